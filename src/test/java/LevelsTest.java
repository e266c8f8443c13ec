/*
 * Plays one game through all three levels and checks each level's background, boss fight, exit and
 * level-end screen. Between levels it checks which images are freed and which are loaded. A second
 * test turns music on through main-menu item 51 and checks the track of each level. It then turns
 * music off again, because both tests share the MIDlet that @BeforeClass brought to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The three levels, each ended by its boss. */
public class LevelsTest {
    // colours of the far layers 28, 33 and 30 at the top left of the play area
    private static final int[] FAR_LAYER = {0x5a8cc8, 0x6e96b4, 0x463c6e};

    @BeforeClass
    public static void toMainMenu() {
        GameDriver.toMainMenu(false);
    }

    /** Red text on the black level-end screen. */
    private static boolean levelEndCaption() {
        // Scans a 96 by 14 area of the screen and returns on the first pixel with any red
        // component.
        for (int x = 40; x < 136; x++)
            for (int y = 110; y < 124; y++)
                if ((GameDriver.pixel(x, y) & 0xff0000) != 0)
                    return true;
        return false;
    }

    @Test
    public void eachBossAttacksDiesAndTheNextLevelFollows() throws Exception {
        GameDriver.newGame(GameDriver.DOWN, 0);
        // Row 0 lists the images freed and loaded after level 1, and row 1 those after level 2.
        int[][] unloaded = {{7, 10, 28, 29}, {9, 12, 33}}, loaded = {{5, 6, 9, 12}, {4, 8, 11}};
        for (int level = 1; level <= 3; level++) {
            assertEquals(level, GameCanvas.level);
            GameDriver.frames(1);
            assertEquals("its far layer", FAR_LAYER[level - 1], GameDriver.pixel(1, 1));
            GameDriver.skipToWave(GameCanvas.waves.length);
            Enemy boss = GameDriver.awaitSprite(GameDriver.BOSS_TYPES[level - 1], 100);
            assertNull("no wave after the boss", GameCanvas.waves);
            Set<Integer> sequences = new HashSet<>();
            int changes = 0;
            // last is updated after every frame, so changes counts sequence switches. The loop
            // ends after four switches or 2000 frames.
            for (int i = 0, last = boss.sequence; i < 2000 && changes < 4; i++, last = boss.sequence) {
                // Energy is refilled every frame so the boss's attacks cannot end the game first.
                GameCanvas.player.energy = 120;
                GameDriver.frames(1);
                changes += boss.sequence != last ? 1 : 0;
                sequences.add(boss.sequence);
            }
            assertTrue("moves through its attacks " + sequences, changes >= 4 && sequences.size() >= 2);
            boss.energy = 0;
            GameDriver.untilScreen(13, 100);
            int x = GameCanvas.player.posX;
            GameDriver.frames(2);
            assertTrue("the hero leaves to the right", GameCanvas.player.posX > x);
            GameDriver.untilScreen(14, 100);
            GameDriver.frames(1);
            assertTrue(levelEndCaption());
            if (level < 3) {
                GameDriver.untilScreen(6, 40);
                for (int image : unloaded[level - 1])
                    assertNull("image " + image, GameResources.images[image]);
                for (int image : loaded[level - 1])
                    assertNotNull("image " + image, GameResources.images[image]);
                // The next boss's animation must be loaded: type 12 for level 2 and type 11 for
                // level 3.
                assertNotNull(GameResources.animations[level == 1 ? 12 : 11]);
                GameDriver.frames(2);
                assertFalse("play goes on", GameCanvas.sprites.isEmpty());
            }
        }
        GameDriver.untilScreen(5, 40);
        int score = (Integer) GameDriver.field("score");
        assertTrue(score >= 3000 + 5000 + 4000);
        // The first stored record is the top place, so this run's score must lead the ranking.
        assertEquals("the score is kept", score, GameDriver.storedScores()[0]);
    }

    @Test
    public void eachLevelPlaysItsOwnTrack() {
        GameDriver.openMenuItem(51);
        // Item 51 opens the music switch. LEFT sets it on and SELECT leaves edit mode.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.newGame(GameDriver.DOWN, 0);
        // The expected track numbers for levels 1, 2 and 3.
        int[] tracks = {2, 1, 3};
        for (int level = 1; level <= 3; level++) {
            assertEquals(tracks[level - 1], GameDriver.field("currentMusic"));
            assertEquals(Player.STARTED, GameDriver.canvas.music.getState());
            GameDriver.clearLevel();
        }
        GameDriver.openMenuItem(51);
        // RIGHT turns music back off, so other tests in this class keep the silent state set at
        // start.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SELECT);
    }
}
