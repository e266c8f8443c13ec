/*
 * Opens the pause menu in level 1 and moves up from its first item so that it wraps to the last
 * one, then selects it. It waits for the MIDlet to end, then checks the quit flag and that the
 * level's player was released.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuExitTest {
    @Test
    public void exitItemEndsTheGameAndTheMidlet() throws Exception {
        GameDriver.toMainMenu(false);
        GameDriver.newGame(GameDriver.DOWN, 0);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(10, 3);
        GameDriver.press(GameDriver.UP);
        // Pressed directly, since press would wait on frames that a stopped loop never runs.
        GameDriver.canvas.keyPressed(GameDriver.SELECT);
        // quit runs on the game thread once the loop has ended
        for (int i = 0; i < 1000 && GMIDlet.instance != null; i++)
            Thread.sleep(5);
        assertNull(GMIDlet.instance);
        assertTrue("quit requested", GameResources.boolFlags[2]);
        assertNull("the level is released", GameCanvas.player);
    }
}
