/*
 * Starts the MIDlet with music on, moves up from the first main-menu item so that it wraps to the
 * last one, and selects it. It then waits for the game thread to clear GMIDlet.instance. Quit flag
 * 2 must be set and the music must no longer be playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitItemStopsMusicEndsTheLoopAndDestroysTheMidlet() throws Exception {
        GameDriver.toMainMenu(true);
        GameCanvas canvas = GameDriver.canvas;
        assertEquals(Player.STARTED, canvas.music.getState());
        GameDriver.press(GameDriver.UP);
        // keyPressed is called directly rather than press, because press waits on frames and
        // frames fails once the loop has stopped.
        canvas.keyPressed(GameDriver.SELECT);
        // quit runs on the game thread once the loop has ended
        for (int i = 0; i < 1000 && GMIDlet.instance != null; i++)
            Thread.sleep(5);
        assertNull(GMIDlet.instance);
        assertTrue("quit requested", GameResources.boolFlags[2]);
        assertTrue(canvas.music.getState() != Player.STARTED);
    }
}
