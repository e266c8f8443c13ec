/*
 * Drives level 1 of a new game through GameDriver by holding keys for a set number of frames, then
 * reads GameCanvas statics and the hero Enemy to check movement limits, skill costs and
 * exclusivity, damage and scoring, ghost pickups and the HUD bars. The class setup reaches the
 * main menu once. Each test starts its own game with newGame, and backToMenu leaves it after every
 * test, so the next test starts from the menu again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Play from the keys, in level 1 of a new game. */
public class PlayTest {
    /**
     * Digit keys are passed as their character codes. In these tests 8 moves the hero to a larger
     * posY, 2 to a smaller one, 4 left and 6 right, while 5, # and * start the skills seen as
     * specialState 1, 2 and 3.
     */
    private static final int KEY_2 = '2', KEY_4 = '4', KEY_5 = '5', KEY_6 = '6', KEY_8 = '8', POUND = '#', STAR = '*';

    @BeforeClass
    public static void toMainMenu() {
        GameDriver.toMainMenu(false);
    }

    @After
    public void backToMenu() {
        GameDriver.leaveGame();
    }

    private static void untilSpecialEnds() {
        // Waits at most 100 frames for specialState to return to 0 and fails if a skill is still
        // active, so a later press is not refused just because one is running.
        for (int i = 0; i < 100 && GameCanvas.specialState != 0; i++)
            GameDriver.frames(1);
        assertEquals("skill still running", 0, GameCanvas.specialState);
    }

    private static int score() {
        // Reads the canvas field named score through GameDriver and unboxes it as an Integer.
        return (Integer) GameDriver.field("score");
    }

    @Test
    public void arrowsAndDigitsMoveTheHeroInsideThePlayArea() {
        GameDriver.newGame(GameDriver.DOWN, 1);
        Enemy hero = GameCanvas.player;
        int x = hero.posX, y = hero.posY;
        GameDriver.hold(GameDriver.RIGHT, 3);
        assertTrue(hero.posX > x);
        GameDriver.hold(KEY_8, 3);
        assertTrue(hero.posY > y);
        // Holding UP and 4 for the same three frames undoes both moves, and the tolerance of 6
        // allows for steps of unequal size.
        GameDriver.hold(GameDriver.UP, 3);
        GameDriver.hold(KEY_4, 3);
        assertEquals(x, hero.posX, 6);
        assertEquals(y, hero.posY, 6);

        // Forty frames are enough to reach each edge. The gap between the box edge and the border
        // must be positive but no larger than one step, so the box stops before it leaves the 176
        // by 166 area.
        GameDriver.hold(KEY_2, 40);
        assertTrue("top", hero.posY - hero.boxHeight / 2 > 0 && hero.posY - hero.boxHeight / 2 <= hero.speedY);
        GameDriver.hold(GameDriver.LEFT, 40);
        assertTrue("left", hero.posX - hero.boxWidth / 2 > 0 && hero.posX - hero.boxWidth / 2 <= hero.speedX);
        GameDriver.hold(GameDriver.DOWN, 40);
        assertTrue("bottom", hero.posY + hero.boxHeight / 2 < 166 && hero.posY + hero.boxHeight / 2 >= 166 - hero.speedY);
        GameDriver.hold(KEY_6, 40);
        assertTrue("right", hero.posX + hero.boxWidth / 2 < 176 && hero.posX + hero.boxWidth / 2 >= 176 - hero.speedX);
    }

    @Test
    public void skillsRunOneAtATimeAndPayTheirCost() {
        GameDriver.newGame(GameDriver.DOWN, 0);
        Enemy hero = GameCanvas.player;
        // A new game starts with 600 skill energy, held in spawnTimer.
        assertEquals(600, hero.spawnTimer);
        GameDriver.hold(KEY_5, 1);
        assertEquals(1, GameCanvas.specialState);
        assertNotNull("the beam", GameCanvas.superShot);
        // Skill 1 costs 150, and the bound leaves room for up to 20 units regained around the
        // press.
        assertTrue("paid 150", hero.spawnTimer < 600 - 150 + 5 * 4);
        untilSpecialEnds();
        // # needs the full 600, which has not come back yet, so nothing starts and skillTwo stays
        // null.
        GameDriver.hold(POUND, 1);
        assertEquals("600 are not there yet", 0, GameCanvas.specialState);
        assertNull(GameCanvas.skillTwo);

        // * spends a charge counted in animTimer instead of skill energy, which leaves animTimer
        // at 0.
        GameDriver.hold(STAR, 1);
        assertEquals(3, GameCanvas.specialState);
        assertEquals("the charge is spent", 0, hero.animTimer);
        untilSpecialEnds();
        GameDriver.hold(STAR, 1);
        assertEquals("no charge left", 0, GameCanvas.specialState);

        // After 40 frames skill energy is back at 600, and # then drains almost all of it for the
        // shield.
        GameDriver.frames(40);
        assertEquals(600, hero.spawnTimer);
        GameDriver.hold(POUND, 1);
        assertEquals("the shield", 2, GameCanvas.specialState);
        assertTrue(hero.spawnTimer < 5 * 4);
        GameDriver.frames(35);
        int skillEnergy = hero.spawnTimer;
        assertTrue(skillEnergy >= 150);
        // After 35 frames there is enough energy for skill 1, yet SELECT is refused while the
        // shield runs and takes no energy.
        GameDriver.hold(GameDriver.SELECT, 1);
        assertEquals("skill 1 waits for the shield", 2, GameCanvas.specialState);
        assertNull(GameCanvas.superShot);
        assertTrue(hero.spawnTimer >= skillEnergy);
    }

    @Test
    public void enemyShotsAndContactTakeEnergyAndKillsScore() {
        GameDriver.newGame(GameDriver.UP, 1);
        Enemy hero = GameCanvas.player;
        // The eagle is made too strong to die on contact, and the loop waits for the hero's energy
        // to first drop from its starting 120.
        Enemy eagle = GameDriver.awaitSprite(0, 5);
        eagle.energy = 10000;
        for (int i = 0; i < 200 && hero.energy == 120; i++)
            GameDriver.frames(1);
        assertEquals("an eagle's contact", 110, hero.energy);
        // With its energy at 0, the eagle adds at least 10 points by the next frame.
        eagle.energy = 0;
        GameDriver.frames(1);
        assertTrue("the eagle scores", score() >= 10);

        GameDriver.skipToWave(2);
        GameDriver.awaitSprite(1, 50);
        int energy = hero.energy;
        // The loop stops at the first change in energy, which must be a bird's shot costing 5.
        for (int i = 0; i < 400 && hero.energy == energy; i++)
            GameDriver.frames(1);
        assertEquals("a bird's shot", energy - 5, hero.energy);
    }

    @Test
    public void ghostsDropPickupsTheHeroCollects() {
        GameDriver.newGame(GameDriver.DOWN, 1);
        Enemy hero = GameCanvas.player;
        int[][] pickups = (int[][]) GameDriver.field("pickups");
        // the n-th ghost of a game drops power, power, energy, then a charge
        int[] ghostWaves = {5, 11, 21, 27}, slots = {0, 0, 1, 2};
        for (int i = 0; i < ghostWaves.length; i++) {
            int score = score();
            GameDriver.skipToWave(ghostWaves[i]);
            Enemy ghost = GameDriver.awaitSprite(2, 50);
            // The ghost is gone from sprites once it is killed, and each kill adds at least 100
            // points.
            for (int f = 0; f < 300 && GameCanvas.sprites.contains(ghost); f++)
                GameDriver.frames(1);
            assertTrue("the ghost scores", score() >= score + 100);
            int slot = slots[i];
            assertNotNull("ghost " + i + " drops", pickups[slot]);
            // Energy is first lowered to 50, so the gain of 60 still has room below the starting
            // 120.
            if (slot == 1)
                hero.energy = 50;
            int power = GameDriver.canvas.powerLevel, charges = hero.animTimer, energy = hero.energy;
            // Loops until the pickup is taken or its first value reaches 0. Energy keeps the value
            // from the frame before, and the energy check accepts up to 10 less than the full 60.
            for (int f = 0; f < 300 && pickups[slot] != null && pickups[slot][0] > 0; f++) {
                energy = hero.energy;
                GameDriver.frames(1);
            }
            assertNull("collected", pickups[slot]);
            if (slot == 0)
                assertEquals(power + 1, GameDriver.canvas.powerLevel);
            else if (slot == 1)
                assertTrue("energy gains 60", hero.energy >= energy + 60 - 10);
            else
                assertEquals(charges + 1, hero.animTimer);
        }
        // at power 2 雷震子 fires three groups: one shot climbing, two straight for 20, one dropping
        boolean climbing = false, straight = false, dropping = false;
        // The flags are ORed over 12 frames because the three groups need not all be present in
        // the same frame.
        for (int f = 0; f < 12; f++) {
            GameDriver.frames(1);
            for (int[][] slot : GameCanvas.playerAttacks) {
                if (slot == null)
                    continue;
                climbing |= slot.length == 1 && slot[0][5] == -6;
                straight |= slot.length == 2 && slot[0][5] == 0 && slot[1][3] == 20;
                dropping |= slot.length == 1 && slot[0][5] == 6;
            }
        }
        assertTrue(climbing && straight && dropping);
    }

    @Test
    public void hudShowsEnergySkillEnergyAndCharges() {
        // At the start both the energy and skill bars end at x 87 on their rows, with the strip
        // colour right after them, and the charge icon is drawn at (35, 215).
        GameDriver.newGame(GameDriver.DOWN, 0);
        GameDriver.frames(2);
        int strip = 0x46321e, energy = 0xff0048, skill = 0x00aee7, charge = 0x00e678;
        assertEquals(energy, GameDriver.pixel(30 + 57, 200));
        assertEquals(strip, GameDriver.pixel(30 + 58, 200));
        assertEquals(skill, GameDriver.pixel(30 + 57, 207));
        assertEquals(strip, GameDriver.pixel(30 + 58, 207));
        assertEquals(charge, GameDriver.pixel(35, 215));
        GameCanvas.player.energy = 60;
        GameDriver.hold(STAR, 1);
        GameDriver.frames(1);
        // At energy 60 the energy bar ends at x 57 instead of 87, going from 58 pixels at 120 to
        // 28, and the spent charge clears its icon.
        assertEquals(energy, GameDriver.pixel(30 + 27, 200));
        assertEquals(strip, GameDriver.pixel(30 + 28, 200));
        assertTrue("the charge is gone", GameDriver.pixel(35, 215) != charge);
    }
}
