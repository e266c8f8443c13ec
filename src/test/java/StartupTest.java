/*
 * Boots the game, checks the order of screens up to the main menu, then follows the right soft key
 * and UP on to later screens.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartupTest {
    @Test
    public void splashChainPromptTitleAndMainMenu() {
        GameCanvas canvas = GameDriver.start();
        List<Integer> seen = new ArrayList<>();
        // Records each screen id that differs from the last one, for up to 200 frames or until
        // screen 26, so the list keeps the order of the screens shown from 30 on.
        for (int i = 0; i < 200 && GameDriver.screen() != 26; i++) {
            if (seen.isEmpty() || seen.get(seen.size() - 1) != GameDriver.screen())
                seen.add(GameDriver.screen());
            GameDriver.frames(1);
        }
        assertEquals(List.of(30, 32, 31, 25), seen.subList(seen.indexOf(30), seen.size()));
        assertEquals(26, GameDriver.screen());
        assertEquals("screen 1 cached the full-screen height", 220, GameResources.intParams[5]);

        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.untilScreen(2, 5);
        // Reaching screen 2 turns music on and starts the canvas player.
        assertEquals(true, GameDriver.field("musicOn"));
        assertEquals(Player.STARTED, canvas.music.getState());

        GameDriver.press(GameDriver.UP);
        GameDriver.untilScreen(5, 5);
    }
}
