/*
 * Shares one GameCanvas per JVM in a static field, so every test class in a run sees the state the
 * previous steps left. Input helpers press and release keys on the canvas, then wait on
 * canvas.tick so the game loop has handled each step before the next check. Navigation helpers
 * chain these presses with untilScreen, which reads the mode at GameResources.byteBuffer[0].
 * Private canvas state is read by reflection and static game fields are written directly. Scores
 * go through the "fsb" record store as 4-byte big-endian ints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts the real MIDlet once per JVM in MicroEmulator's Headless host and drives its canvas
 * through keyPressed/keyReleased, waiting on the canvas' own frame counter tick.
 */
final class GameDriver {
    /**
     * These are the negative key codes handed straight to keyPressed and keyReleased.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /** The boss sprite type of levels 1, 2 and 3. */
    static final int[] BOSS_TYPES = {10, 12, 11};

    static GameCanvas canvas;

    static GameCanvas start() {
        // Only the first call launches the MIDlet. Later calls return the same canvas, so state
        // carries over between tests.
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GMIDlet"});
            // The host sets the canvas current on its own event thread.
            for (int i = 0; i < 2000 && canvas == null; i++) {
                sleep();
                canvas = (GameCanvas) Display.getDisplay(GMIDlet.instance).getCurrent();
            }
        }
        return canvas;
    }

    /** The screen mode, screenModes[0], which aliases GameResources.byteBuffer. */
    static int screen() {
        return GameResources.byteBuffer[0];
    }

    /** Waits until the game loop has run n more frames. */
    static void frames(int n) {
        // The target is counted from the tick at entry. The deadline allows 10 s plus 1 s per
        // frame, so 3 frames may take up to 13 s before the test fails.
        long end = canvas.tick + n;
        long deadline = System.currentTimeMillis() + 10000L + n * 1000L;
        while (canvas.tick < end) {
            if (System.currentTimeMillis() > deadline)
                fail("the game loop stopped at tick " + canvas.tick);
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the waiting helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Waits, frame by frame, for the screen mode; fails after maxFrames. */
    static void untilScreen(int mode, int maxFrames) {
        // The mode is checked before each frame, so an already reached mode costs no frame. After
        // maxFrames the assertion reports the mode actually shown.
        for (int i = 0; i < maxFrames && screen() != mode; i++)
            frames(1);
        assertEquals("screen mode", mode, screen());
    }

    static void hold(int key, int n) {
        canvas.keyPressed(key);
        frames(n);
        // The extra frame after release lets the game see the key go up before the next press.
        canvas.keyReleased(key);
        frames(1);
    }

    static void press(int key) {
        hold(key, 2);
    }

    /** From start-up to the main menu, answering the music prompt. */
    static void toMainMenu(boolean music) {
        start();
        // Mode 26 is where the music prompt is answered. Right soft means yes and left soft means
        // no.
        untilScreen(26, 200);
        press(music ? RIGHT_SOFT : LEFT_SOFT);
        untilScreen(2, 5);
        press(SELECT);
        untilScreen(5, 5);
    }

    static int menuCursor() {
        return (Byte) field("menuCursor");
    }

    /** Moves the main-menu cursor down to item (50..55). */
    static void menuCursorTo(int item) {
        // At most six presses, one per item, so the loop always ends even if the item is never
        // reached.
        for (int i = 0; i < 6 && menuCursor() != item; i++)
            press(DOWN);
    }

    static void openMenuItem(int item) {
        menuCursorTo(item);
        press(SELECT);
    }

    /** From the main menu: hero select, key pressed times, select, loading, then level 1. */
    static void newGame(int key, int times) {
        openMenuItem(50);
        untilScreen(4, 3);
        // The key is pressed times times on hero select, which is mode 4. Mode 3 is passed on the
        // way to play, which is mode 6.
        for (int i = 0; i < times; i++)
            press(key);
        press(SELECT);
        untilScreen(3, 3);
        untilScreen(6, 40);
    }

    /** From play: the pause menu, then down to item (63..67). */
    static void pauseMenuTo(int item) {
        press(LEFT_SOFT);
        untilScreen(10, 3);
        // At most five presses, one per pause item.
        for (int i = 0; i < 5 && menuCursor() != item; i++)
            press(DOWN);
    }

    /** Through the pause menu's 返回菜单 back to the main menu. */
    static void leaveGame() {
        pauseMenuTo(66);
        press(SELECT);
        untilScreen(5, 3);
    }

    /** Pauses play, runs change while nothing moves, and resumes. */
    static void whilePaused(Runnable change) {
        press(RIGHT_SOFT);
        untilScreen(7, 3);
        change.run();
        press(RIGHT_SOFT);
        untilScreen(6, 3);
    }

    /** Makes wave index the next to come, and clears the field through the game's own deaths. */
    static void skipToWave(int index) {
        // The wave index and energies are changed while paused, so no frame runs between the two
        // changes. Zero energy leaves the removal to the game's own death handling.
        whilePaused(() -> {
            GameCanvas.waveIndex = index;
            for (Object sprite : GameCanvas.sprites)
                ((Enemy) sprite).energy = 0;
        });
    }

    /** The first sprite of type, waiting for it up to maxFrames. */
    static Enemy awaitSprite(int type, int maxFrames) {
        for (int i = 0; i <= maxFrames; i++) {
            // Iterates over a copy because the game thread changes sprites between frames.
            for (Object sprite : GameCanvas.sprites.toArray())
                if (((Enemy) sprite).type == type)
                    return (Enemy) sprite;
            frames(1);
        }
        fail("no sprite of type " + type);
        // Never reached, since fail throws. The return only satisfies the compiler.
        return null;
    }

    /** Brings the level's boss and kills it; the game's own loop then moves on to the next level. */
    static void clearLevel() {
        int level = GameCanvas.level;
        // An index equal to waves.length is one past the last wave, which brings the boss.
        skipToWave(GameCanvas.waves.length);
        // The boss type comes from BOSS_TYPES, indexed by level minus 1.
        awaitSprite(BOSS_TYPES[level - 1], 100).energy = 0;
        untilScreen(13, 100);
        untilScreen(14, 100);
        // After level 3 the game returns to the main menu (5). After levels 1 and 2 play resumes
        // (6).
        untilScreen(level < 3 ? 6 : 5, 40);
    }

    /** RGB of a pixel on the phone's screen, as last painted. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off so results compare directly with 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    /** The five scores kept in record store "fsb", records 1..5, one int each. */
    static int[] storedScores() throws Exception {
        // getRecord is expected to find records 1 to 5. They exist only once the ranking has been
        // opened.
        RecordStore store = RecordStore.openRecordStore("fsb", true);
        int[] scores = new int[5];
        for (int id = 1; id <= 5; id++)
            scores[id - 1] = new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readInt();
        store.closeRecordStore();
        return scores;
    }

    static void storeScores(int... scores) throws Exception {
        // Opening without create means the store must already exist, so this fails before the
        // ranking has been opened.
        RecordStore store = RecordStore.openRecordStore("fsb", false);
        for (int id = 1; id <= 5; id++) {
            int s = scores[id - 1];
            // Written big-endian so that storedScores' readInt reads the same value back.
            store.setRecord(id, new byte[] {(byte) (s >> 24), (byte) (s >> 16), (byte) (s >> 8), (byte) s}, 0, 4);
        }
        store.closeRecordStore();
    }

    static Object field(String name) {
        try {
            // getDeclaredField finds only fields declared on GameCanvas itself, not on its
            // superclasses.
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
