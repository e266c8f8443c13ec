/*
 * Loads each of the 17 sprite resources with GameResources.loadAnimation and checks the SpriteData
 * it leaves in GameResources.animations against the matching PNG sheet and against the sequences
 * play reaches. Parts are read as five entries each and frames as groups of four entries, while
 * actions hold frame ids. The general checks run first. The specific sequences of the eyeball,
 * dragon, fiend, lblis and two heroes are then checked through the run and contains helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The 17 sprite files, as GameResources.loadAnimation reads them, against what the step methods play. */
public class AnimationDataTest {
    // sequences each type's step method and GameCanvas play, by resource index
    private static final int[] SEQUENCES = {2, 1, 1, 1, 2, 1, 2, 3, 3, 1, 19, 11, 6, 4, 2, 2, 1};

    @Test
    public void everySequenceAndFrameTheCodePlays() throws Exception {
        // loadAnimation must run before the array is read, because it is what fills
        // GameResources.animations at this index.
        for (int index = 0; index < 17; index++) {
            GameResources.loadAnimation(index);
            SpriteData data = GameResources.animations[index];
            String name = "index " + index;
            assertTrue(name + " sequences", data.actionCount >= SEQUENCES[index]);
            BufferedImage sheet = ImageIO.read(GameResources.class.getResource("/res/pic/" + index + ".png"));
            for (int part = 0; part < data.partCount; part++) {
                // A part is read here as five entries: sheet index, x, y, width and height. It
                // must come from the sheet of its own index and lie wholly inside it. For example,
                // x 100 plus width 30 passes only on a sheet at least 130 wide.
                assertEquals(name + " part sheet", index, data.parts[part * 5]);
                assertTrue(name + " part inside its sheet", data.parts[part * 5 + 1] + data.parts[part * 5 + 3] <= sheet.getWidth()
                        && data.parts[part * 5 + 2] + data.parts[part * 5 + 4] <= sheet.getHeight());
            }
            int frames = data.sequenceCount;
            // The first entry of every four in a frame refers to a part, so it must be below
            // partCount.
            for (int f = 0; f < frames; f++)
                for (int p = 0; p < data.frames[f].length; p += 4)
                    assertTrue(name + " frame part", data.frames[f][p] < data.partCount);
            // type 11 shows an action id plus up to 35 (advanceFrame's mode and stateTimer offsets)
            int reach = index == 11 ? 35 : 0;
            // Only the first SEQUENCES[index] actions are checked. Every id plus reach must be a
            // real frame, so with 100 frames type 11 accepts ids up to 64 and the others up to 99.
            for (int s = 0; s < SEQUENCES[index]; s++) {
                assertTrue(name + " sequence " + s + " is empty", data.actions[s].length > 0);
                for (short id : data.actions[s])
                    assertTrue(name + " frame id " + id, id >= 0 && id + reach < frames);
            }
            // Only type 11 carries hit bounds, four per frame. Every other type must leave them
            // null.
            if (index == 11)
                assertEquals(frames * 4, data.hitBounds.length);
            else
                assertNull(data.hitBounds);
        }
        SpriteData[] a = GameResources.animations;

        // run counts consecutive repeats, so frame 6 must appear at least twice in a row within
        // sequence 1.
        assertTrue("eyeball fires on frame 6, held while the laser grows", run(a[7].actions[1], 6) >= 2);
        assertTrue("dragon's entrance reaches mid-screen", a[10].actions[2].length >= 40);
        assertTrue("dragon has its breath frames", a[10].sequenceCount >= 155);
        List<Integer> breath = new ArrayList<>();
        // Frames 124 to 142 and 148 to 154 are the ones counted as breath. They are gathered from
        // sequences 8 through 17.
        for (int s = 8; s <= 17; s++)
            for (short id : a[10].actions[s])
                if (id >= 124 && id <= 142 || id >= 148 && id <= 154)
                    breath.add((int) id);
        assertTrue("dragon's attacks breathe", !breath.isEmpty());
        // Each pair is a fiend sequence index and the least length it must have.
        int[][] fiendMinimum = {{1, 15}, {3, 15}, {9, 10}, {10, 10}, {4, 7}, {7, 8}};
        for (int[] m : fiendMinimum)
            assertTrue("fiend sequence " + m[0], a[11].actions[m[0]].length >= m[1]);
        // In lblis sequences 0 to 5, frames 8 to 27 may appear only in sequences 2 and 3.
        for (int s = 0; s < 6; s++)
            for (short id : a[12].actions[s])
                assertTrue("lblis frame " + id + " needs three hit boxes", id < 8 || id > 27 || s == 2 || s == 3);
        assertTrue("lblis spins", contains(a[12].actions[2], 8) || contains(a[12].actions[3], 8));
        for (int id = 5; id <= 9; id++)
            assertTrue("雷震子 skill frame " + id, contains(a[14].actions[1], id));
        for (int id = 3; id <= 7; id++)
            assertTrue("哪吒 skill frame " + id, contains(a[15].actions[1], id));
    }

    private static boolean contains(short[] ids, int id) {
        // A longest run above zero means the id occurs at all.
        return run(ids, id) > 0;
    }

    /** Longest run of id in a row. */
    private static int run(short[] ids, int id) {
        // The counter restarts on any other id, so {6, 6, 1, 6} gives 2 for id 6.
        int best = 0, now = 0;
        for (short i : ids) {
            now = i == id ? now + 1 : 0;
            best = Math.max(best, now);
        }
        return best;
    }
}
