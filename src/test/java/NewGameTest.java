/*
 * Starts a new game with each hero from a shared main menu and checks level 1 in play. It checks
 * the hero id and sprite type, that shots are fired by themselves and fly right, that the hero
 * moves down, the hero's colour at its position, the HUD strip and that the first wave moves left.
 * Each test then leaves through the pause menu, so the next one starts on the main menu again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** A new game with each hero, from hero select to level 1 in play. */
public class NewGameTest {
    @BeforeClass
    public static void toMainMenu() {
        GameDriver.toMainMenu(false);
    }

    private static void playsLevelOne(int key, int times, int heroId, int spriteType, int heroColour) {
        GameDriver.newGame(key, times);
        assertEquals(heroId, GameCanvas.heroId);
        assertEquals(1, GameCanvas.level);
        Enemy player = GameCanvas.player;
        assertEquals(spriteType, player.type);
        GameDriver.frames(8);

        int[][] shot = null;
        // The last non-null attack slot is the one followed.
        for (int[][] slot : GameCanvas.playerAttacks)
            if (slot != null)
                shot = slot;
        assertTrue("the hero fires by itself", shot != null);
        int x = shot[0][0];
        GameDriver.frames(1);
        assertTrue("its shots fly right", shot[0][0] > x);

        GameDriver.hold(GameDriver.DOWN, 4);
        // The hero must end below row 88 after DOWN is held for four frames.
        assertTrue("the hero moves down", player.posY > 88);
        GameDriver.frames(1);
        // The pixel at the hero's own position identifies which hero is drawn.
        assertEquals("the hero is drawn", heroColour, GameDriver.pixel(player.posX, player.posY));
        assertEquals("the HUD strip", 0x46321e, GameDriver.pixel(80, 219));

        assertFalse("the first wave comes in", GameCanvas.sprites.isEmpty());
        Enemy enemy = (Enemy) GameCanvas.sprites.elementAt(0);
        int enemyX = enemy.posX;
        GameDriver.frames(2);
        assertTrue(enemy.posX < enemyX);
        GameDriver.leaveGame();
    }

    @Test
    public void jiangZiyaAfterDownWrapsPastTheLast() {
        // Hero select starts on 70. One DOWN gives 71, three DOWNs wrap back to 70 and one UP
        // wraps to 72.
        playsLevelOne(GameDriver.DOWN, 3, 70, 13, 0xfac878);
    }

    @Test
    public void leiZhenzi() {
        playsLevelOne(GameDriver.DOWN, 1, 71, 14, 0x78dcfa);
    }

    @Test
    public void nezhaAfterUpWrapsPastTheFirst() {
        playsLevelOne(GameDriver.UP, 1, 72, 15, 0xfa7878);
    }
}
