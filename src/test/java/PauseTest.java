/*
 * Tests pause and the pause menu on a shared MIDlet that declined music. The first test turns
 * music on through pause item 64. It then checks that right soft pauses play and stops the music,
 * that holding a key moves nothing, and that resuming restarts the music and play. The second test
 * walks items 63 to 67: wrapping, resume, the music toggle, help returning to the pause menu, and
 * return to the main menu, which releases the level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pause and the pause menu, in level 1 of a game started with music off. */
public class PauseTest {
    @BeforeClass
    public static void toMainMenu() {
        GameDriver.toMainMenu(false);
    }

    @Test
    public void rightSoftKeyPausesWithTheMusicAndResumesWhereItStood() {
        GameDriver.newGame(GameDriver.DOWN, 0);
        // Item 64 is the music switch. SELECT enters edit mode, LEFT turns music on and SELECT
        // leaves edit mode. Left soft then closes the pause menu and returns to play.
        GameDriver.pauseMenuTo(64);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.press(GameDriver.LEFT);
        assertEquals("music on", 60, GameDriver.menuCursor());
        GameDriver.press(GameDriver.SELECT);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(6, 3);
        Player music = GameDriver.canvas.music;
        assertEquals(Player.STARTED, music.getState());

        Enemy hero = GameCanvas.player;
        // Type 0 is taken as a first-wave enemy whose movement shows whether play runs.
        Enemy enemy = GameDriver.awaitSprite(0, 5);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.untilScreen(7, 3);
        assertTrue(music.getState() != Player.STARTED);
        int heroX = hero.posX, enemyX = enemy.posX, energy = hero.energy;
        // RIGHT is held for ten frames while paused. Position and energy must not change.
        GameDriver.hold(GameDriver.RIGHT, 10);
        assertEquals("游戏暂停 on black", 0, GameDriver.pixel(5, 5));
        assertEquals(heroX, hero.posX);
        assertEquals(enemyX, enemy.posX);
        assertEquals(energy, hero.energy);

        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.untilScreen(6, 3);
        assertEquals(Player.STARTED, music.getState());
        GameDriver.frames(2);
        // Enemies move left, so a smaller x shows that frames are running again.
        assertTrue("play goes on", enemy.posX < enemyX);
        GameDriver.leaveGame();
    }

    @Test
    public void pauseMenuWrapsResumesSwitchesMusicShowsHelpAndLeaves() {
        GameDriver.newGame(GameDriver.DOWN, 0);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(10, 3);
        assertEquals(63, GameDriver.menuCursor());
        // UP from 63 wraps to the last item, 67, and DOWN wraps back.
        GameDriver.press(GameDriver.UP);
        assertEquals(67, GameDriver.menuCursor());
        GameDriver.press(GameDriver.DOWN);
        assertEquals(63, GameDriver.menuCursor());
        GameDriver.press(GameDriver.SELECT);
        GameDriver.untilScreen(6, 3);

        // The music state is read rather than assumed, because the other test may already have
        // turned it on.
        boolean musicOn = (Boolean) GameDriver.field("musicOn");
        GameDriver.pauseMenuTo(64);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(musicOn ? 60 : 61, GameDriver.menuCursor());
        // Switches to the other setting and then back, leaving music as it was found.
        GameDriver.press(musicOn ? GameDriver.RIGHT : GameDriver.LEFT);
        assertEquals(!musicOn, GameDriver.field("musicOn"));
        GameDriver.press(musicOn ? GameDriver.LEFT : GameDriver.RIGHT);
        assertEquals(musicOn, GameDriver.field("musicOn"));
        GameDriver.press(GameDriver.SELECT);
        assertEquals(64, GameDriver.menuCursor());

        // One DOWN from 64 reaches help, which opens mode 8. Left soft returns to mode 10.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.untilScreen(8, 3);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(10, 3);

        // One more DOWN reaches 66, which returns to the main menu.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.untilScreen(5, 3);
        assertNull("the level is released", GameCanvas.player);
        assertTrue(GameCanvas.sprites.isEmpty());
    }
}
