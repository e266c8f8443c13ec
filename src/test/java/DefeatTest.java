/*
 * Drives level 1 into defeat and checks the defeat screen and the ranking that follows. The
 * ranking is seeded with five scores first. Play then runs until the first wave scores, and the
 * hero's energy is zeroed. During screen 12 the hero must rise and then fall, and black bars and
 * the caption must show at sampled pixels. Once the main menu returns, the new score must sit in
 * its ranked place both in the record store and in the ranking screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DefeatTest {
    @Test
    public void noEnergyFallsClosesTheBarsAndKeepsTheScore() throws Exception {
        GameDriver.toMainMenu(false);
        // the ranking creates the store's five records
        GameDriver.openMenuItem(52);
        GameDriver.untilScreen(11, 3);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(5, 3);
        // Known scores make the insert position of the new score predictable.
        GameDriver.storeScores(50, 40, 30, 20, 10);

        GameDriver.newGame(GameDriver.DOWN, 0);
        // The loop stops at the first frame where the score reaches 30, or after 200 frames.
        for (int i = 0; i < 200 && (Integer) GameDriver.field("score") < 30; i++)
            GameDriver.frames(1);
        int score = (Integer) GameDriver.field("score");
        assertTrue("the first wave scores", score >= 30 && score < 50);
        Enemy hero = GameCanvas.player;
        hero.energy = 0;
        // Zero energy must bring defeat mode 12 within three frames.
        GameDriver.untilScreen(12, 3);
        // The height is taken at the start of defeat, so the jump and the fall are both measured
        // against it.
        int y = hero.posY;
        GameDriver.frames(2);
        assertTrue("the hero jumps", hero.posY < y);
        GameDriver.frames(3);
        assertTrue("then falls", hero.posY > y);
        boolean caption = false, bars = false;
        for (int i = 0; i < 60 && GameDriver.screen() == 12; i++) {
            // Bars count as seen once a pixel near the top and one near the bottom are both black
            // on the same frame.
            bars |= GameDriver.pixel(100, 5) == 0 && GameDriver.pixel(100, 214) == 0;
            // the caption is drawn centred on x 88 from y 88, once stateCounter passes 17
            int lit = 0;
            for (int x = 60; x < 116 && GameDriver.canvas.stateCounter > 17; x++)
                lit += GameDriver.pixel(x, 95) != 0 ? 1 : 0;
            caption |= lit > 10 && GameDriver.screen() == 12;
            GameDriver.frames(1);
        }
        assertTrue("closing bars", bars);
        assertTrue("游戏失败", caption);
        GameDriver.untilScreen(5, 3);

        // The expected ranking puts the new score third and drops the lowest seed, 10.
        int[] expected = {50, 40, score, 30, 20};
        assertArrayEquals(expected, GameDriver.storedScores());
        GameDriver.openMenuItem(52);
        GameDriver.untilScreen(11, 3);
        assertArrayEquals(expected, (int[]) GameDriver.field("highScores"));
    }
}
