/*
 * Fights the two mid-bosses of one game: the eyeball (type 7) in level 1 and the flydog (type 8)
 * in level 3. The helper finds the first wave led by the given type and jumps to it. It keeps the
 * hero's energy full until the boss has fired and, for the eyeball, held a course. It then kills
 * the boss and checks that the wave closed, that the score rose by the expected bonus and that
 * play went on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The eyeball in level 1 and the flydog in level 3, with their escorts. */
public class MidBossTest {
    /** Brings the wave led by type, lets it fire, kills it and sees the wave closed. */
    private static void fightsWithEscortsAndClosesItsWave(int type, boolean laser) {
        int wave = 0;
        // A wave's leader type is at [0][0]. Null entries are skipped, and the loop expects such a
        // wave to exist in the level.
        while (GameCanvas.waves[wave] == null || GameCanvas.waves[wave][0][0] != type)
            wave++;
        // enemyCount must start at 0, so the escorts counted later all belong to this wave.
        assertEquals("no escort group yet this level", 0, GameDriver.canvas.enemyCount);
        GameDriver.skipToWave(wave);
        Enemy boss = GameDriver.awaitSprite(type, 50);
        // Type 1 sprites are the escorts that arrive with the boss.
        GameDriver.awaitSprite(1, 50);
        assertTrue("escort groups", GameDriver.canvas.enemyCount > 0);
        // steady starts true for the flydog, so only the eyeball must show a held course.
        boolean fired = false, steady = !laser;
        for (int i = 0; i < 600 && !(fired && steady); i++) {
            GameCanvas.player.energy = 120;
            GameDriver.frames(1);
            // The flydog counts as having fired once at least eight type 8 bullets are alive at
            // the same time.
            fired |= laser ? GameCanvas.laser != null : countBullets(8) >= 8;
            // after its entrance the eyeball keeps each rolled course while stateTimer counts down
            steady |= boss.sequence == 0 && boss.pendingAction == 0 && boss.stateTimer > 1 && boss.stateTimer < 15;
        }
        assertTrue("it fires", fired);
        assertTrue("it holds a course between rolls", steady);
        int score = (Integer) GameDriver.field("score");
        boss.energy = 0;
        for (int i = 0; i < 60 && GameCanvas.sprites.contains(boss); i++)
            GameDriver.frames(1);
        assertFalse("its death closes the wave", GameCanvas.sprites.contains(boss));
        assertTrue(GameCanvas.waveIndex > wave);
        // The gain must be 1700 less 100 per escort group still alive, within 60 either way. With
        // 2 groups left that is 1500, give or take 60.
        assertEquals(1700 - GameDriver.canvas.enemyCount * 100, (Integer) GameDriver.field("score") - score, 60);
        GameDriver.frames(20);
        assertEquals("play goes on", 6, GameDriver.screen());
        assertFalse(GameCanvas.sprites.isEmpty());
    }

    private static int countBullets(int type) {
        // A bullet's type is read from element 6, and null slots are skipped.
        int n = 0;
        for (int[] bullet : GameCanvas.bullets)
            if (bullet != null && bullet[6] == type)
                n++;
        return n;
    }

    @Test
    public void eyeballFiresItsLaserAndFlydogItsEightWayShots() {
        GameDriver.toMainMenu(false);
        GameDriver.newGame(GameDriver.DOWN, 0);
        fightsWithEscortsAndClosesItsWave(7, true);
        // Clearing levels 1 and 2 brings play to level 3, where the flydog appears.
        GameDriver.clearLevel();
        GameDriver.clearLevel();
        assertEquals(3, GameCanvas.level);
        fightsWithEscortsAndClosesItsWave(8, false);
    }
}
