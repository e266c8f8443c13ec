import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class DefeatTest {
    private static int[] stored() throws Exception {
        RecordStore store = RecordStore.openRecordStore("fsb", true);
        int[] scores = new int[5];
        for (int id = 1; id <= 5; id++) {
            byte[] b = store.getRecord(id);
            scores[id - 1] = (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | b[3] & 0xff;
        }
        store.closeRecordStore();
        return scores;
    }

    @Test
    public void noEnergyFallsClosesTheBarsAndKeepsTheScore() throws Exception {
        GameDriver.toMainMenu(false);
        GameDriver.openMenuItem(52);
        GameDriver.untilScreen(11, 3);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.untilScreen(5, 3);
        RecordStore store = RecordStore.openRecordStore("fsb", false);
        for (int id = 1; id <= 5; id++)
            store.setRecord(id, new byte[] {0, 0, 0, (byte) (60 - 10 * id)}, 0, 4);
        store.closeRecordStore();

        GameDriver.newGame(GameDriver.DOWN, 0);
        for (int i = 0; i < 200 && (Integer) GameDriver.field("score") < 30; i++)
            GameDriver.frames(1);
        int score = (Integer) GameDriver.field("score");
        assertTrue("the first wave scores", score >= 30 && score < 50);
        Enemy hero = GameCanvas.player;
        hero.energy = 0;
        GameDriver.untilScreen(12, 3);
        int y = hero.posY;
        GameDriver.frames(2);
        assertTrue("the hero jumps", hero.posY < y);
        GameDriver.frames(3);
        assertTrue("then falls", hero.posY > y);
        boolean caption = false, bars = false;
        for (int i = 0; i < 60 && GameDriver.screen() == 12; i++) {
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

        int[] expected = {50, 40, score, 30, 20};
        assertArrayEquals(expected, stored());
        GameDriver.openMenuItem(52);
        GameDriver.untilScreen(11, 3);
        assertArrayEquals(expected, (int[]) GameDriver.field("highScores"));
    }
}
