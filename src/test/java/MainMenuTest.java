/*
 * Tests the main menu on a single MIDlet that declined music. Every test must end back on mode 5,
 * because the next one starts from there. Items run from 50 to 55, and menuCursor reads the game's
 * own cursor. The tests cover cursor wrapping, the music switch's edit mode, help and about
 * paging, the ranking loaded from the record store, hide and show, and the mapping of key codes to
 * the bits in GameResources.intParams[0].
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens, on one MIDlet answered "no" at the music prompt. */
public class MainMenuTest {
    @BeforeClass
    public static void toMainMenu() {
        GameDriver.toMainMenu(false);
        assertEquals(false, GameDriver.field("musicOn"));
        assertNull(GameDriver.canvas.music);
    }

    @Test
    public void upAndDownWrapAndSelectOpensTheItem() {
        GameDriver.menuCursorTo(50);
        // Up from the first item wraps to the last one, 55.
        GameDriver.press(GameDriver.UP);
        assertEquals(55, GameDriver.menuCursor());
        // A second UP lands on 54, which opens the about screen, mode 9.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.untilScreen(9, 3);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(5, 3);
        // From 54, one DOWN gives 55 and the next wraps to 50.
        for (int i = 0; i < 2; i++)
            GameDriver.press(GameDriver.DOWN);
        assertEquals(50, GameDriver.menuCursor());
        // Two more downs reach 52, the ranking, which is mode 11.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.untilScreen(11, 3);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(5, 3);
    }

    @Test
    public void musicSwitchEditMode() {
        GameDriver.openMenuItem(51);
        // In edit mode the cursor shows the setting: 60 for on and 61 for off.
        assertEquals("off shows 61", 61, GameDriver.menuCursor());
        GameDriver.press(GameDriver.LEFT);
        assertEquals(60, GameDriver.menuCursor());
        assertEquals(true, GameDriver.field("musicOn"));
        assertEquals(Player.STARTED, GameDriver.canvas.music.getState());
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(61, GameDriver.menuCursor());
        assertEquals(false, GameDriver.field("musicOn"));
        assertTrue(GameDriver.canvas.music.getState() != Player.STARTED);
        // DOWN is ignored while editing, so the cursor keeps the setting value.
        GameDriver.press(GameDriver.DOWN);
        assertEquals("down does nothing in edit mode", 61, GameDriver.menuCursor());
        GameDriver.press(GameDriver.SELECT);
        assertEquals(51, GameDriver.menuCursor());
        assertEquals(5, GameDriver.screen());
    }

    @Test
    public void helpAndAboutPageWithinTheirPagesAndGoBack() {
        GameDriver.openMenuItem(53);
        GameDriver.untilScreen(8, 3);
        int pages = (Integer) GameDriver.field("pageCount");
        assertTrue("the help text spans pages", pages > 0);
        // pages + 1 downs try to go one page past the end. The index stops at pageCount without
        // wrapping, so the pages are 0 to pageCount.
        for (int i = 0; i <= pages; i++)
            GameDriver.press(GameDriver.DOWN);
        assertEquals(pages, GameDriver.field("pageIndex"));
        GameDriver.press(GameDriver.UP);
        assertEquals(pages - 1, GameDriver.field("pageIndex"));
        for (int i = 0; i < pages; i++)
            GameDriver.press(GameDriver.UP);
        assertEquals(0, GameDriver.field("pageIndex"));
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(5, 3);

        GameDriver.openMenuItem(54);
        GameDriver.untilScreen(9, 3);
        GameDriver.press(GameDriver.DOWN);
        // One DOWN reaches page 1, or stays on 0 when the about text has a single page.
        assertEquals(Math.min(1, (Integer) GameDriver.field("pageCount")), GameDriver.field("pageIndex"));
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(5, 3);
    }

    @Test
    public void rankingShowsTheFiveStoredScores() throws Exception {
        GameDriver.openMenuItem(52);
        GameDriver.untilScreen(11, 3);
        // Before any score is written, the ranking must show five zeros.
        assertArrayEquals(new int[5], (int[]) GameDriver.field("highScores"));
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(5, 3);

        // Opening the ranking above created the records that storeScores overwrites here.
        GameDriver.storeScores(50, 40, 30, 20, 10);
        GameDriver.openMenuItem(52);
        GameDriver.untilScreen(11, 3);
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, (int[]) GameDriver.field("highScores"));
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(5, 3);
    }

    @Test
    public void hidingShowsScreenFiftyAndLeftSoftKeyReturns() {
        // Hiding on the main menu leaves mode 5 as it is.
        GameDriver.canvas.hideNotify();
        GameDriver.frames(1);
        assertEquals("the main menu stays", 5, GameDriver.screen());
        GameDriver.canvas.showNotify();

        GameDriver.openMenuItem(53);
        GameDriver.untilScreen(8, 3);
        GameDriver.canvas.hideNotify();
        // On the help screen, hiding switches straight to mode 50. Mode 50 holds after showing
        // until left soft returns to help, mode 8.
        assertEquals(50, GameDriver.screen());
        GameDriver.canvas.showNotify();
        GameDriver.frames(2);
        assertEquals(50, GameDriver.screen());
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(8, 3);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(5, 3);
    }

    @Test
    public void deviceKeyCodesReachTheMenusAsTheirKeys() {
        GameDriver.openMenuItem(52);
        GameDriver.untilScreen(11, 3);
        // Each pair is a key code and the bit it sets in intParams[0] while held.
        int[][] keys = {
            {GameDriver.RIGHT_SOFT, 0x20000}, {GameDriver.SELECT, 0x40000}, {GameDriver.UP, 0x1000},
            {GameDriver.DOWN, 0x4000}, {GameDriver.LEFT, 0x8000}, {GameDriver.RIGHT, 0x2000}
        };
        for (int[] key : keys) {
            GameDriver.canvas.keyPressed(key[0]);
            GameDriver.frames(1);
            assertEquals("key " + key[0], key[1], GameResources.intParams[0]);
            GameDriver.canvas.keyReleased(key[0]);
            // Checked without waiting a frame, so keyReleased itself must clear the bits.
            assertEquals(0, GameResources.intParams[0]);
        }
        // None of these keys leaves the ranking. Only left soft does, as the final press shows.
        assertEquals("none of them leaves the ranking", 11, GameDriver.screen());
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(5, 3);
    }
}
