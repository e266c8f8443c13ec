/*
 * Runs the whole game on one canvas. A background thread calls updateScreen and then paints, about
 * every 83 ms, and both branch on screenModes[0], a screen id that moves from the splashes,
 * loading screens and menus to the scrolling shooter and back. Key events only set or clear bits
 * in hud[0], which the update step reads and usually clears, so input takes effect on the game
 * thread. During play, one frame runs scrolling, hero input, hero specials, enemy fire,
 * collisions, sprites, pickups, waves and removal in that order; they share the static arrays
 * (playerAttacks, bullets, laser, superShot, skillTwo, specialEffects) and the sprites and effects
 * vectors. Screen entry goes through setScreen, which does that screen's loading before switching;
 * images sit in GameResources slots loaded and unloaded in step with the screens. High scores are
 * kept in a five-record store, and MIDI music is handled through one Player and its listener
 * callback.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{   private static final long FRAME_DELAY = 83L;
    
    /**
     * Set only while paint runs, so the paint helpers can draw without a Graphics argument. paint
     * sets it back to null on return, so those helpers work only when called from paint.
     */
    public static Graphics graphics;
    /**
     * The hero. createPlayer makes it when screen 6 is entered, and releaseAssets(6) drops it.
     * Most update and paint methods of the play screens use it without a null test, so they rely
     * on screen 6 having been entered first.
     */
    public static Enemy player;
    /**
     * Live enemies and bosses. spawnGroup and spawnBoss add to it; removeDeadSprites and
     * updateSprites remove from it while iterating and step the index back after each removal.
     */
    public static Vector sprites = new Vector();
    /**
     * Sprites added by addEffect at killed enemies. They run and paint every frame but take no
     * part in collisions.
     */
    public static Vector effects = new Vector();

    /**
     * Frame counter shared by the timed screens (loading, splashes, defeat, level clear, level
     * end). Each screen resets it to 0 when it leaves, and setScreen resets it on entering 3, 12,
     * 13 and 14.
     */
    public int stateCounter;
    /**
     * Holds the result of the last keyToMask call. Because it is a field, a code that matches no
     * case returns the previous key's mask.
     */
    public int keyMask;
    /**
     * Frames run so far; the key handlers stamp press and release times with it.
     */
    public long tick;
    /**
     * Frame of the latest press; keyPressed stores its distance from the last release in hud[3].
     */
    public long keyPressTick;
    /**
     * Frame of the latest release; keyReleased stores its distance from the last press in hud[2].
     */
    public long keyReleaseTick;
    // hud[0]: pressed keys, hud[2]/hud[3]: key timings, hud[4]/hud[5]: screen size,
    // hud[6]: character width, hud[7]: font height
    private int[] hud;
    /**
     * Alias of GameResources.byteBuffer, set by initArrays. [0] is the current screen id.
     * setScreen saves the screen being left in [4], or in [7] when entering 50 or 5.
     */
    private byte[] screenModes;
    /**
     * Alias of GameResources.boolFlags. [0] means a key is held, [1] means a new press may be
     * recorded, [2] tells run to quit, and [7] lets run advance frames. setScreen and showNotify
     * set [7], and nothing here clears it.
     */
    private boolean[] flags;
    /**
     * Snowflake x positions for the title card, filled by initSnow.
     */
    private int[] flakeX = new int[16];
    /**
     * Snowflake y positions; initSnow puts 12 flakes in the top third and 4 between half and two
     * thirds of the height.
     */
    private int[] flakeY = new int[16];
    /**
     * Left edge that centres image 39 on the title card, set by initSnow.
     */
    private int drawOffsetX;
    /**
     * Six main menu labels in the order of menuCursor 50..55, which updateScreen case 5 acts on
     * and paintMenu draws 24 px apart.
     */
    private String[] menuItems = {
        new String("开始游戏"),
        new String("音乐开关"),
        new String("最高得分"),
        new String("帮助信息"),
        new String("关于我们"),
        new String("退出游戏")
    };

    // Help text; '&' starts a new line
    private String helpText = new String(
        "游戏描述:&"+
        "轩辕黄帝完成第一次封神大典打开了神界与人界之间的大门,人界能享有诸神赐予的能力与物质,但也滋养了西歧城外妖魔鬼怪的生长,因此姜子牙带领着雷震子和哪吒前去清除妖魔&游戏内容:&玩家通过控制所选主角消灭出现的敌人,直到通过所有关卡,获取高分。&游戏规则(应用操作方法):&移动:方向键或2/4/6/8键;&子弹自动发射&神器攻击:5键(需要一定的能量值);&法术攻击:#键(需要一定的能量值);&神符攻击:*键;&右软键:暂停，确定。&左软键:呼出菜单，返回。&中间键:确定。&注:杀死白色幽灵可获取各种提升道具。&示例无线代理发行&发行商网站:&http://mbox.publisher.example &客服电话:&000-00000000&客服email:&service@publisher.example&内容提供:&示例软件有限公司&官方网站:&www.developer.example&版本号:1.0.0");

    /**
     * Text for screen 9. It uses the same '&' line marker as helpText and is paged by parseText in
     * the same 160 x 180 box.
     */
    private String aboutText = new String(
            "示例无线代理发行&发行商网站:&http://mbox.publisher.example &客服电话:&000-00000000&客服email:&service@publisher.example&内容提供:&示例软件有限公司&官方网站:&www.developer.example&版本号:1.0.0");
    /**
     * Selection id used by every menu: 50..55 for the main items, 60 and 61 for music on and off
     * while the music item is being edited, 63..67 for the pause items and 70..72 for the heroes.
     * The paint methods highlight by matching these values, and heroId is copied from 70..72.
     */
    private byte menuCursor = 50;
    /**
     * Whether music plays. Screen 26 sets it; the menus change it with left and right while
     * editing the music item.
     */
    private boolean musicOn = false;
    /**
     * Score of the current game; setScreen(6) sets it to 0, while the level change in screen 14
     * keeps it.
     */
    private int score;
    /**
     * The five best scores, best first, mirroring records 1..5 of the record store.
     */
    private int[] highScores = new int[5];
    /**
     * Index of the first character of each page. parseText builds it and drawPagedText starts
     * drawing from it.
     */
    private short[] lineBreaks;
    /**
     * Page shown on screens 8 and 9. parseText reuses it as a counter and then sets it back to 0.
     */
    private int pageIndex;
    /**
     * Index of the last page, 0 when the text fits on one page; up and down on screens 8 and 9
     * keep pageIndex within 0..pageCount.
     */
    private int pageCount;
    /**
     * 1 when help was opened from the pause menu, so its back key returns to screen 10 and not to
     * the main menu.
     */
    private byte helpFromPause = 0;
    /**
     * Chosen hero as its menu id 70, 71 or 72. createPlayer, the attack code and the HUD all
     * switch on it, and image slot heroId - 57 holds its graphics.
     */
    public static byte heroId;
    /**
     * When true during play, updateScreen moves to screen 13. loadLevel clears it, and nothing in
     * this class sets it true.
     */
    public static boolean playerDead = false;
    /**
     * Set by checkDefeat once the hero's energy is 0 or less; on the next frame checkDefeat enters
     * the defeat screen 12.
     */
    public static boolean deathHandled = false;
    /**
     * Current level, 1..3; setScreen(6) starts at 1 and screen 14 raises it.
     */
    public static byte level;
    /**
     * Far background tiles, all references to one image made by loadImages; drawn at the x
     * positions in farLayerX.
     */
    private Image[] farLayer;
    /**
     * Near strip tiles, drawn in front of the sprites on levels 1 and 2 and behind them on level
     * 3.
     */
    private Image[] nearLayer;
    /**
     * Ground pieces, set by loadLevel for levels 1 and 3.
     */
    private Image[] groundLayer;
    /**
     * X of each far tile; scrollLayer moves them.
     */
    private int[] farLayerX;
    /**
     * X of each near tile.
     */
    private int[] nearLayerX;
    /**
     * X of each ground piece.
     */
    private int[] groundX;
    /**
     * Y offsets of the level 1 ground pieces, added to 87 when drawn.
     */
    private int[] groundY;
    /**
     * Number of kind-2 enemies spawned this game. addPickup uses its value when one dies to choose
     * the drop.
     */
    private int spawnType;
    /**
     * Three pickup slots {x, y}: power in slot 0, energy in 1 and a skill-3 charge in 2, each null
     * when empty.
     */
    private int[][] pickups;
    /**
     * Ring of 20 volley slots. Each holds an array of shots {x, y, kind, damage, vx, vy, width,
     * height}, plus [8], the hit-once flag of hero 72. A slot is set to null as a whole when any
     * of its shots leaves the field or hits.
     */
    public static int[][][] playerAttacks;
    /**
     * Slot the next volley is written to; advanceAttackSlot moves it on.
     */
    public byte attackSlot;
    /**
     * State of the running skill 1, with a layout that depends on the hero (see fireSkill); null
     * when the skill is not running.
     */
    public static int[] superShot;
    /**
     * State of skill 2; hero 70 keeps its shield points here and hero 72 its bouncing box.
     */
    public static int[] skillTwo;
    /**
     * State of skill 3: hero 70's pellets, hero 71's summon or hero 72's wave.
     */
    public static int[][] specialEffects;
    /**
     * Frames since the current special started; endSpecial resets it. Hero 70's ring size and the
     * movement of hero 71's summon depend on it.
     */
    public static int attackTimer;
    /**
     * 0 when no special runs, otherwise the number of the running skill, 1..3. fireSkill starts a
     * skill only from 0.
     */
    public static int specialState;
    /**
     * Position in the firing cycle run by tickAttack; rows are fired when it is 5 or more.
     */
    public int frameCounter;
    /**
     * Shot strength 0..4. It rises with power pickups and picks the volley layout and damage in
     * spawnAttack.
     */
    public int powerLevel;
    /**
     * Ring of 100 enemy bullets in makeBullet's layout. bulletIndex is the next slot written, and
     * writing replaces whatever is there.
     */
    public static int[][] bullets;
    /**
     * Next bullet slot to write; advanceBulletIndex moves it on.
     */
    public byte bulletIndex;
    /**
     * Counts pattern-7 bullets; spinPhase / 3 becomes the tag of type-2 bullets, and it wraps from
     * 21 to 0.
     */
    public byte spinPhase;
    /**
     * Beam of a type-7 enemy in makeBullet's layout, with [5] reused as its current length,
     * growing left from x [0].
     */
    public static int[] laser;
    /**
     * The level's wave table from loadWaves. Finished waves are set to null, and the whole table
     * becomes null once the boss spawns.
     */
    public static int[][][] waves;
    /**
     * Next wave to release.
     */
    public static int waveIndex;
    /**
     * Wave released last; the escort logic in spawnWave checks its first entry.
     */
    public int currentWave;
    /**
     * 0 waits for an empty field, 1 releases the next wave, 2 retires the current wave and
     * releases the next, and larger values count down by one per frame toward 2.
     */
    public static int waveState;
    /**
     * 1 while an escort group is out; cleared once fewer than 3 sprites remain, so the next group
     * can come.
     */
    public int waveSpawnFlag;
    /**
     * Escort groups spawned this level, at most 16. addScore also lowers the score of kind 7 and 8
     * enemies by 100 per group.
     */
    public int enemyCount;
    /**
     * Store kept open during a read or write; readScore and writeScore close it and set it to null
     * in finally.
     */
    public RecordStore recordStore;
    /**
     * The one MIDI Player; playMusic recreates it only when the track changes.
     */
    public Player music;
    /**
     * Track loaded in music, -1 before any.
     */
    private int currentMusic = -1;
    /**
     * Track resumeMusic and screen 50 restart.
     */
    private int lastMusic = -1;
    /**
     * Plays left: -1 loops, a positive count goes down in playerUpdate, and 0 means stopped or
     * finished. At 0, resumeMusic picks a track by screen.
     */
    private int musicRepeats = 0;

    /**
     * Builds the canvas and starts the game thread. screenModes[0] is 1, so the first frame lays
     * out the HUD and starts the splash screens.
     */
    public GameCanvas() 
    {
    	super();
        // Asks for garbage collection before the shared arrays are set up.
        System.gc();
        initArrays();
        screenModes[ 0 ] = 1;
        tick = 0L;
        // Full screen before the loop can start, since screen 1 caches the size it finds.
        setFullScreenMode( true );
        // Showing the canvas brings showNotify, which sets flags[7]; until then run only yields
        // and no frame runs.
        Display.getDisplay( GMIDlet.instance ).setCurrent( this );
        ( new Thread( this ) ).start();
    }

    /**
     * Resets the shared GameResources arrays and points screenModes and flags at them, so other
     * code reading those arrays sees the same screen id and flags. flags[1] starts true so the
     * first key press registers.
     */
    public final void initArrays()
    {
        GameResources.font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        // Seeded from the clock, so enemy slots and drift differ from run to run.
        GameResources.random = new Random( System.currentTimeMillis() );
        for ( int i = 0; i < 50; i++ )
            GameResources.intParams[ i ] = 0;
        for ( int i = 0; i < 40; i++ )
            GameResources.byteBuffer[ i ] = 0;
        for ( int i = 0; i < 30; i++ )
            GameResources.boolFlags[ i ] = false;
        screenModes = GameResources.byteBuffer;
        flags = GameResources.boolFlags;
        flags[ 1 ] = true;
        flags[ 0 ] = false;
    }

    /**
     * Fills hud[4..13] with the screen size, one character width, the font height and the screen's
     * halves and thirds. For example, a 176 x 208 canvas gives hud[8] 88, hud[9] 58, hud[10] 117,
     * hud[11] 104, hud[12] 69 and hud[13] 138. It also sets hud, which is null until this runs, so
     * painting and key handling that use hud depend on screen 1 having run.
     */
    private void layoutHud()
    {
        GameResources.intParams[ 4 ] = getWidth();
        GameResources.intParams[ 5 ] = getHeight();
        // Width of GameResources.promptChars[0], used everywhere as the unit for centring text.
        GameResources.intParams[ 6 ] = GameResources.font.charWidth( GameResources.promptChars[ 0 ] );
        GameResources.intParams[ 7 ] = GameResources.font.getHeight();
        GameResources.intParams[ 8 ] = GameResources.intParams[ 4 ] / 2;
        GameResources.intParams[ 9 ] = GameResources.intParams[ 4 ] / 3;
        GameResources.intParams[ 10 ] = ( GameResources.intParams[ 4 ] * 2 ) / 3;
        GameResources.intParams[ 11 ] = GameResources.intParams[ 5 ] / 2;
        GameResources.intParams[ 12 ] = GameResources.intParams[ 5 ] / 3;
        GameResources.intParams[ 13 ] = ( GameResources.intParams[ 5 ] * 2 ) / 3;
        hud = GameResources.intParams;
    }

    /**
     * When the canvas is hidden, the game moves to hint screen 50 unless it is already there or on
     * the main menu. setScreen saves the screen being left, so screen 50 can return to it. Music
     * is paused with its repeat count kept, so it can continue afterwards.
     */
    public final void hideNotify() 
    {
        if( screenModes[ 0 ] != 50 && screenModes[ 0 ] != 5 )
            setScreen( 50 );
        if( musicOn )
            pauseMusic();
    }
    /**
     * Sets flags[7] so frames run. Music restarts here only on the main menu; other screens
     * restart it when they are left.
     */
    public final void showNotify() 
    {
        flags[ 7 ] = true;
        if( screenModes[ 0 ] == 5 && musicOn )
            resumeMusic();
    }

    /**
     * Records only the first key of a press. flags[1] is cleared here and set again on release, so
     * a key pressed while another is held does not reach hud[0]. hud[3] gets the frames between
     * the last release and this press.
     */
    public final void keyPressed(int keyCode) 
    {
        int converted = GMIDlet.minisoyoKeyConvert(keyCode);
        if(flags[1])
        {
            hud[0] |= keyToMask(converted);
            flags[0] = true;
            flags[1] = false;
        }
        keyPressTick = tick;
        hud[3] = (int)(keyPressTick - keyReleaseTick);
    }

    /**
     * Clears this key's bit even if its press was not recorded, allows presses again and stores
     * the hold time in frames in hud[2].
     */
    public final void keyReleased(int keyCode) 
    {
        int converted = GMIDlet.minisoyoKeyConvert(keyCode);
        hud[0] = hud[0] & ~keyToMask(converted);
        flags[1] = true;
        flags[0] = false;
        keyReleaseTick = tick;
        hud[2] = (int)(keyReleaseTick - keyPressTick);
    }

    /**
     * Maps a converted key code to one bit of hud[0]. Codes below KEY_POUND are matched by
     * absolute value: 1 gives 0x1000, 2 0x8000, 5 0x2000, 6 0x4000, 8 or 20 0x40000, 21 0x10000
     * and 22 0x20000. KEY_STAR gives 0x400, KEY_POUND 0x800, and digit keys 1 << digit.
     * updateScreen tests pairs: 0x1004 is code 1 or '2', 0x4100 code 6 or '8', 0x8010 code 2 or
     * '4', 0x2040 code 5 or '6', and 0x40020 code 8 or 20 or '5'.
     */
    private int keyToMask(int keyCode) 
    {
        if (keyCode < Canvas.KEY_POUND) {
            switch (Math.abs(keyCode)) {
                case 1:
                    keyMask = 4096;
                    break;
                case 2:
                    keyMask = 32768;
                    break;
                case 8:
                case 20:
                    keyMask = 262144;
                    break;
                case 6:
                    keyMask = 16384;
                    break;
                case 5:
                    keyMask = 8192;
                    break;
                case 21:
                    keyMask = 65536;
                    break;
                case 22:
                    keyMask = 131072;
                    break;
            }

        } else if (keyCode < Canvas.KEY_NUM0) {
            switch (keyCode) {
                case Canvas.KEY_STAR:
                    keyMask = 1024;
                    break;
                case Canvas.KEY_POUND:
                    keyMask = 2048;
                    break;
                case 9:
                    keyMask = 131072;
                    break;
            }

        } else if (keyCode <= Canvas.KEY_NUM9) {
            // Parsed as 1 << (keyCode - KEY_NUM0), so KEY_NUM5 gives 0x20 and KEY_NUM8 gives
            // 0x100.
            keyMask = 1 << keyCode - Canvas.KEY_NUM0;
        }
        return keyMask;
    }

    /**
     * Runs one frame of logic for the current screen. Menu screens act on hud[0] and clear it, so
     * one press acts once; timed screens count stateCounter; the play screens run the game steps.
     * Most changes go through setScreen, but returns to a screen that must keep its state (play,
     * main menu, pause menu) assign screenModes[0] directly and skip the entry code.
     */
    public final void updateScreen()
    {
        switch(screenModes[0])
        {
        case 1:
            // First frame: the canvas size is final because full screen mode was set in the
            // constructor, so the layout is taken now and the splash sequence begins.
            layoutHud();
            setScreen(30);
            break;

        // Title image: any key bit goes to the main menu.
        case 2:
            if(hud[0] != 0)
            {
                setScreen(5);
                hud[0] = 0;
            }
            break;

        // Loading screen: one step per frame for stateCounter 0..30. Each step loads at most a few
        // resources, so the bar in paintLoading moves steadily; after step 30 the game starts on
        // screen 6.
        case 3:
            switch(stateCounter)
            {
            // Steps 7 and 10 load image and animation, since the stateCounter <= 16 test holds
            // only for them; steps 27..29 load only images, the level 1 scenery that loadLevel
            // uses.
            case 7:
            case 10:
            case 27:
            case 28:
            case 29:
                if(stateCounter <= 16)
                    GameResources.loadAnimation(stateCounter);
                GameResources.loadImage(stateCounter);
                break;

            // Image 35 is loaded only for hero 71; image 36, loaded at step 26 for every hero,
            // supplies the HUD charge icon.
            case 25:
                if(heroId == 71)
                    GameResources.loadImage(35);
                break;

            case 26:
                GameResources.loadImage(36);
                break;
            }
            // Steps 0..3 load slots 0..3 with image and animation. Steps 16..18 load images, and
            // an animation only for 16, the slot addEffect's sprites use.
            if(stateCounter < 4)
            {
                GameResources.loadAnimation(stateCounter);
                GameResources.loadImage(stateCounter);
            } else
            if(stateCounter >= 16 && stateCounter <= 18)
            {
                if(stateCounter <= 16)
                    GameResources.loadAnimation(stateCounter);
                GameResources.loadImage(stateCounter);
            }
            // heroId - 57 maps heroes 70, 71 and 72 to slots 13, 14 and 15, the numbers
            // createPlayer passes to Enemy; hero 72 also needs image 13 for its shots.
            if(stateCounter == heroId - 57)
            {
                GameResources.loadImage(stateCounter);
                GameResources.loadAnimation(stateCounter);
                if(heroId == 72)
                    GameResources.loadImage(13);
            }
            stateCounter++;
            // There are 31 steps (0..30), so the progress bar shows 30 segments before play starts
            // on screen 6.
            if(stateCounter > 30)
            {
                setScreen(6);
                stateCounter = 0;
            }
            break;

        // Hero select: up and down wrap the cursor through 70..72, and confirm (0x20000 or
        // 0x40000) starts loading. heroId is set after setScreen(3), which works because loading
        // reads it only on later frames.
        case 4:
            if((hud[0] & 0x1004) != 0)
            {
                if(menuCursor <= 72 && menuCursor >= 70)
                    menuCursor--;
                if(menuCursor == 69)
                    menuCursor = 72;
                hud[0] = 0;
            } else
            if((hud[0] & 0x4100) != 0)
            {
                if(menuCursor <= 72 && menuCursor >= 70)
                    menuCursor++;
                if(menuCursor == 73)
                    menuCursor = 70;
                hud[0] = 0;
            } else
            if((hud[0] & 0x20000) != 0 || (hud[0] & 0x40000) != 0)
            {
                setScreen(3);
                heroId = menuCursor;
                hud[0] = 0;
            }
            break;

        // Main menu: up and down wrap through 50..55. They do nothing in music editing (60/61),
        // where only left, right and confirm act.
        case 5:
            if((hud[0] & 0x1004) != 0)
            {
                if(menuCursor <= 55 && menuCursor >= 50)
                    menuCursor--;
                if(menuCursor == 49)
                    menuCursor = 55;
                hud[0] = 0;
            } else
            if((hud[0] & 0x4100) != 0)
            {
                if(menuCursor <= 55 && menuCursor >= 50)
                    menuCursor++;
                if(menuCursor == 56)
                    menuCursor = 50;
                hud[0] = 0;
            } else
            if((hud[0] & 0x2040) != 0)
            {
                if(menuCursor == 60)
                {
                    menuCursor = 61;
                    musicOn = false;
                    pauseMusic();
                }
            } else
            if((hud[0] & 0x8010) != 0)
            {
                if(menuCursor == 61)
                {
                    menuCursor = 60;
                    musicOn = true;
                    resumeMusic();
                }
                hud[0] = 0;
            } else
            if((hud[0] & 0x20000) != 0 || (hud[0] & 0x40000) != 0)
            {
                // Confirm opens the chosen item; item 51 enters music editing showing the current
                // setting, and confirming on 60/61 leaves it.
                switch(menuCursor)
                {
                case 50:
                    setScreen(4);
                    break;

                case 51:
                    if(musicOn)
                        menuCursor = 60;
                    else
                        menuCursor = 61;
                    break;

                case 52:
                    setScreen(11);
                    break;

                case 53:
                    setScreen(8);
                    break;

                case 54:
                    setScreen(9);
                    break;

                case 55:
                    setScreen(100);
                    break;

                case 60:
                case 61:
                    menuCursor = 51;
                    break;
                }
                hud[0] = 0;
            }
            break;

        // One frame of play. Input moves the hero before the specials follow it, enemy fire and
        // bullet movement come before hits are tested, and dead sprites are removed only after
        // every sprite has acted, so an enemy killed this frame still runs its behaviour once
        // more.
        case 6:
            scrollLayers();
            handlePlayerInput();
            updateSpecial();
            fireEnemyBullets();
            checkBulletHits();
            checkAttackHits();
            updateSprites();
            updatePickups();
            spawnWave();
            removeDeadSprites();
            checkDefeat();
            // Screen 13 is also entered from here when playerDead is set; it keeps the field
            // running while the hero leaves.
            if(playerDead)
                setScreen(13);
            break;

        // Paused: only 0x20000 leaves. The direct assignment returns to play without setScreen(6),
        // which would start a new game.
        case 7:
            if((hud[0] & 0x20000) != 0)
            {
                if(musicOn)
                    resumeMusic();
                screenModes[0] = 6;
                hud[0] = 0;
            }
            break;

        // Help text: the back bit returns to the pause menu when help was opened from it
        // (helpFromPause 1), otherwise to the main menu. Up and down page through 0..pageCount.
        // Assigning the mode directly skips setScreen's entry code, so the target screen keeps its
        // state.
        case 8:
            if((hud[0] & 0x10000) != 0)
            {
                if(helpFromPause == 1)
                {
                    helpFromPause = 0;
                    screenModes[0] = 10;
                } else
                {
                    screenModes[0] = 5;
                }
                hud[0] = 0;
            } else
            if((hud[0] & 0x4100) != 0)
            {
                if(pageIndex < pageCount)
                    pageIndex++;
                hud[0] = 0;
            } else
            if((hud[0] & 0x1004) != 0)
            {
                if(pageIndex > 0)
                    pageIndex--;
                hud[0] = 0;
            }
            break;

        // About text: paged like help, but back always returns to the main menu.
        case 9:
            if((hud[0] & 0x10000) != 0)
            {
                screenModes[0] = 5;
                hud[0] = 0;
            } else
            if((hud[0] & 0x4100) != 0)
            {
                if(pageIndex < pageCount)
                    pageIndex++;
                hud[0] = 0;
            } else
            if((hud[0] & 0x1004) != 0)
            {
                if(pageIndex > 0)
                    pageIndex--;
                hud[0] = 0;
            }
            break;

        // Pause menu: up and down wrap through 63..67, and music editing uses 60/61 as on the main
        // menu.
        case 10:
            if((hud[0] & 0x1004) != 0)
            {
                if(menuCursor <= 67 && menuCursor >= 63)
                    menuCursor--;
                if(menuCursor == 62)
                    menuCursor = 67;
                hud[0] = 0;
            } else
            if((hud[0] & 0x4100) != 0)
            {
                if(menuCursor <= 67 && menuCursor >= 63)
                    menuCursor++;
                if(menuCursor == 68)
                    menuCursor = 63;
                hud[0] = 0;
            } else
            if((hud[0] & 0x2040) != 0)
            {
                if(menuCursor == 60)
                {
                    menuCursor = 61;
                    musicOn = false;
                    pauseMusic();
                }
            } else
            if((hud[0] & 0x8010) != 0)
            {
                if(menuCursor == 61)
                {
                    menuCursor = 60;
                    musicOn = true;
                    resumeMusic();
                }
                hud[0] = 0;
            } else
            if((hud[0] & 0x20000) != 0 || (hud[0] & 0x40000) != 0)
            {
                switch(menuCursor)
                {
                // Resume by direct assignment so the level continues from where it stopped.
                case 63:
                    screenModes[0] = 6;
                    break;

                case 60:
                case 61:
                    menuCursor = 64;
                    break;

                case 64:
                    if(musicOn)
                        menuCursor = 60;
                    else
                        menuCursor = 61;
                    break;

                case 65:
                    // helpFromPause is set after the switch so help's back key returns here;
                    // setScreen(8) also pages the help text.
                    setScreen(8);
                    helpFromPause = 1;
                    break;

                case 66:
                    setScreen(5);
                    // setScreen(5) runs first and then the game's state and images are released,
                    // which also drops the hero.
                    releaseAssets(6);
                    break;

                case 67:
                    setScreen(100);
                    releaseAssets(6);
                    break;
                }
                hud[0] = 0;
            } else
            if((hud[0] & 0x10000) != 0)
            {
                screenModes[0] = 6;
                hud[0] = 0;
            }
            break;

        // Ranking: back returns to the main menu.
        case 11:
            if((hud[0] & 0x10000) != 0)
            {
                screenModes[0] = 5;
                hud[0] = 0;
            }
            break;

        case 12:
            // Defeat: the field keeps moving and enemies keep acting, but checkBulletHits is not
            // called, so the hero takes no more damage.
            scrollLayers();
            updateAttacks();
            fireEnemyBullets();
            checkAttackHits();
            updatePickups();
            spawnWave();
            // Sprites and effects run directly here, without the freezing and off-screen removal
            // done by updateSprites.
            for(int i = 0; i < sprites.size(); i++)
                ((Enemy)sprites.elementAt(i)).runBehavior();
            for(int i = 0; i < effects.size(); i++)
                ((Enemy)effects.elementAt(i)).runBehavior();
            // The defeated hero jumps up and then falls off the screen
            switch(stateCounter)
            {
            // Step 0 drops the specials and sends the hero toward the screen middle, x 88, at 2 px
            // a frame while it rises 5 px.
            case 0:
                skillTwo = null;
                superShot = null;
                specialEffects = null;
                if(player.posX > 88)
                    player.speedX = -2;
                else
                    player.speedX = 2;
                player.posX += player.speedX;
                player.posY -= 5;
                stateCounter = 1;
                break;

            // Steps 1 and 2 rise 5 px each, 15 px in all with step 0. Step 3 drops 10 px and still
            // drifts; step 4 keeps dropping 10 px a frame with no drift.
            case 1:
            case 2:
                player.posX += player.speedX;
                player.posY -= 5;
                stateCounter++;
                break;

            case 3:
                player.posX += player.speedX;
                player.posY += 10;
                stateCounter++;
                break;

            case 4:
                player.posY += 10;
                break;
            }
            // Once the hero is below y 196, the counter goes on from 5 each frame. After 20 the
            // game is released, the menu entered and the score saved, while paint closes the bars
            // from step 5 on (step - 4).
            if(player.posY > 196)
            {
                stateCounter++;
                if(stateCounter > 19)
                {
                    stateCounter = 0;
                    releaseAssets(6);
                    setScreen(5);
                    saveHighScores();
                }
            }
            break;

        // Level cleared: the field keeps moving while the hero moves by speedX each frame. After
        // its x passes 176, the counter runs, paint closes the bars 10 px per step, and at 16 the
        // level-end screen follows.
        case 13:
            scrollLayers();
            updateSprites();
            updateSpecial();
            fireEnemyBullets();
            player.posX += player.speedX;
            if(player.posX > 176)
            {
                stateCounter++;
                if(stateCounter > 15)
                {
                    stateCounter = 0;
                    setScreen(14);
                }
            }
            break;

        // Shows the level-end text for 25 frames while loadLevelAssets swaps images, one step per
        // frame. After level 3 the game ends and the score is saved. Otherwise the next level
        // starts by direct assignment, which skips setScreen(6), so createPlayer and the score and
        // power resets do not run and score and powerLevel carry over.
        case 14:
            stateCounter++;
            loadLevelAssets();
            if(stateCounter > 24)
            {
                if(level < 3)
                {
                    level++;
                    loadLevel();
                    screenModes[0] = 6;
                } else
                {
                    releaseAssets(6);
                    saveHighScores();
                    setScreen(5);
                }
                stateCounter = 0;
            }
            break;

        // Preload: 31 frames. On counter values 19..26 (after advanceState increments) it loads
        // images 19..26, used by the title, menu and hero select screens; the music prompt 26
        // follows.
        case 25:
            advanceState(30, (byte)26);
            if(stateCounter >= 19 && stateCounter <= 26)
                GameResources.loadImage(stateCounter);
            break;

        // First splash (image 37) for 8 frames, then screen 32.
        case 30:
            advanceState(7, (byte)32);
            break;

        // Title card for 10 frames, then the preload screen 25.
        case 31:
            advanceState(9, (byte)25);
            break;

        // Second splash (image 38) for 10 frames, then the title card 31.
        case 32:
            advanceState(9, (byte)31);
            break;

        // Interruption hint: only 0x10000 leaves. The screen saved in screenModes[7] by
        // setScreen(50) is restored directly, so an interrupted game resumes as it was, and music
        // restarts if it still had plays left.
        case 50:
            if((hud[0] & 0x10000) != 0)
            {
                if(screenModes[0] != 50 && screenModes[0] != 5)
                    screenModes[0] = screenModes[4];
                else
                    screenModes[0] = screenModes[7];
                if(musicOn && musicRepeats != 0)
                    playMusic(lastMusic, musicRepeats);
                hud[0] = 0;
            }
            break;

        // Sets the quit flag; run leaves its loop after this frame and calls GMIDlet.quit.
        case 100:
            flags[2] = true;
            stopMusic();
            break;
        // Music prompt: 0x20000, paired with the bottom-right label, turns music on and plays
        // track 1 once; 0x10000, paired with the bottom-left label, leaves it off. Both go on to
        // the title image.
        case 26:
            if ((hud[0] & 131072) != 0) {
                musicOn = true;
                playMusic(1, 1);
                setScreen(2);
                hud[0] = 0;
            } else if ((hud[0] & 65536) != 0) {
                musicOn = false;
                setScreen(2);
                hud[0] = 0;
            }
            break;
        }
        System.gc();
    }

    /**
     * Draws the current screen into g, which is kept in the static graphics for the helpers and
     * cleared afterwards. Screens without a case here, such as 1 and 100, draw nothing. Anchor 20
     * is Graphics.TOP | Graphics.LEFT.
     */
    public final void paint(Graphics g)
    {
        graphics = g;
        switch(screenModes[0])
        {
        case 2:
            graphics.drawImage(GameResources.images[25], 0, 0, 20);
            break;

        case 50:
            paintExitHint();
            break;

        case 26:
            graphics.setColor(0);
            graphics.fillRect(0, 0, hud[4], hud[5]);
            graphics.setColor(0xffffff);
            graphics.setFont(GameResources.font);
            // Text is centred by subtracting about half its width, counted in character widths,
            // e.g. 2 * hud[6] for a four-character line.
            graphics.drawString("开启音乐？", hud[4] / 2 - 2 * hud[6], hud[5] / 2 - hud[7] / 2, 20);
            graphics.drawString("关闭", 0, hud[5] - hud[7], 20);
            graphics.drawString("开启", hud[4] - 2 * hud[6], hud[5] - hud[7], 20);
            break;

        case 4:
            paintHeroSelect();
            break;

        case 5:
            paintMenu();
            break;

        case 10:
            paintPauseMenu();
            break;

        case 11:
            paintRanking();
            break;

        case 8:
            paintHelpScroll();
            break;

        case 9:
            paintAboutScroll();
            break;

        // Play screen layers, back to front: scenery, sprites, pickups, shots and specials, enemy
        // bullets, foreground scenery, HUD.
        case 6:
            paintBackground();
            paintSprites();
            paintPickups();
            paintAttacks();
            paintBullets();
            paintForegroundLayer();
            paintHud();
            break;

        case 12:
        case 13:
            paintBackground();
            paintSprites();
            paintAttacks();
            paintBullets();
            paintForegroundLayer();
            paintHud();
            // Screen 12 shows the closing bars only after the hero has fallen (step above 4);
            // screen 13 draws them from its own count.
            if(screenModes[0] == 12)
            {
                if(stateCounter > 4)
                    paintDefeat(stateCounter - 4);
            } else
            {
                paintDefeat(stateCounter);
            }
            break;

        case 7:
            paintPausedScreen();
            break;

        case 31:
            paintTitleCard();
            break;

        case 30:
            paintSplash(37);
            break;

        case 32:
            paintSplash(38);
            break;

        // Level-end screen: red text centred about six characters wide, with a final message after
        // level 3.
        case 14:
            g.setColor(0);
            g.fillRect(0, 0, hud[4], hud[5]);
            g.setColor(255, 0, 0);
            g.setFont(GameResources.font);
            switch(level)
            {
            case 1:
                graphics.drawString("第一关结束", hud[4] / 2 - hud[6] * 3, hud[5] / 2, 20);
                break;
            case 2:
                graphics.drawString("第二关结束", hud[4] / 2 - hud[6] * 3, hud[5] / 2, 20);
                break;
            case 3:
                graphics.drawString("恭喜，闯关成功", hud[4] / 2 - hud[6] * 3, hud[5] / 2, 20);
                break;
            }
            break;
        case 3:
        case 25:
            paintLoading();
            break;
        }
        graphics = null;
    }

    /**
     * Switches to the given screen after running its entry code. The screen being left is saved in
     * screenModes[7] when entering 50 or 5, and in screenModes[4] otherwise. hud[0..3] are cleared
     * so a key held across the switch does nothing on the new screen. If entry code throws, the
     * exception is printed and the mode stays unchanged, because the assignment comes last.
     */
    private void setScreen(int screen) 
    {
        try 
        {
            if(screen == 50 || screen == 5)
                screenModes[7] = screenModes[0];
            else
                screenModes[4] = screenModes[0];
            // Lets run start frames if it has not yet, as on the very first switch.
            flags[7] = true;
            switch (screen) {
                case 25:
                    GameResources.loadImage(34);
                    releaseAssets(31);
                    break;

                case 30:
                    // Screen 30 is the first one entered after layout, so it allocates the 40-slot
                    // image table that every later loadImage fills.
                    GameResources.images = new Image[40];
                    GameResources.loadImage(37);
                    break;

                case 31:
                    GameResources.loadImage(39);
                    // initSnow needs image 39's width, so the image is loaded first; entering 31
                    // also drops the first splash image 37.
                    initSnow(GameResources.images[39].getWidth());
                    releaseAssets(32);
                    break;

                case 32:
                    GameResources.loadImage(38);
                    releaseAssets(30);
                    break;

                case 4:
                    menuCursor = 70;
                    break;

                case 5:
                    // Entering the main menu drops the title image, loads the portraits 19..21 for
                    // hero select and restarts menu music.
                    releaseAssets(2);
                    for (int j = 0; j < 3; j++) {
                        GameResources.loadImage(19 + j);
                    }

                    menuCursor = 50;
                    if (musicOn) {
                        playMusic(1, 1);
                    }
                    break;

                case 12:
                case 13:
                case 14:
                    stateCounter = 0;
                    break;

                case 26:
                    musicOn = false;
                    break;

                default:
                    break;

                // New game: level 1, a fresh hero, then loadLevel, which resets that hero's
                // sequence, then score and power back to 0.
                case 6:
                    level = 1;
                    createPlayer();
                    loadLevel();
                    score = 0;
                    powerLevel = 0;
                    break;
                // Loading drops the portraits, which hero select no longer needs.
                case 3:
                    stateCounter = 0;
                    releaseAssets(5);
                    break;
                case 8:
                    // Help and about are paged now into lineBreaks, which needs hud[7]; both use a
                    // 160 x 180 box with 1 px letter spacing, the same values paintHelpScroll and
                    // paintAboutScroll draw with.
                    parseText( helpText, 160, 180, 1);
                    break;
                case 9:
                    parseText(aboutText, 160, 180, 1);
                    break;
                case 10:
                    menuCursor = 63;
                    break;

                case 11:
                    loadHighScores();
                    break;
            }
            // Clearing the key state keeps a key that is still held from acting on the new screen.
            hud[3] = hud[2] = hud[1] = hud[0] = 0;
            screenModes[0] = (byte) screen;
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Builds one level's scenery from GameResources images, starts its music and resets all play
     * state. Each farLayerX or nearLayerX reads its image width before the matching loadImages
     * call unloads that slot, so that order must stay. setScreen(6) calls it for level 1 and
     * screen 14 for levels 2 and 3; the hero is reset, not recreated.
     */
    public final void loadLevel() 
    {
        switch (level) {

            case 1:
                // Two far tiles placed end to end, at x 0 and at the image's width.
                farLayerX = new int[] {
                    0, GameResources.images[28].getWidth()
                };
                farLayer = loadImages(2, (byte) 28);
                nearLayerX = new int[] {
                    0, GameResources.images[27].getWidth(), 2 * GameResources.images[27].getWidth()
                };
                nearLayer = loadImages(3, (byte) 27);
                // Level 1 ground pieces are scattered at fixed x positions, drawn at y 87 +
                // groundY.
                groundX = (new int[] {
                    20, 70, 130, 160, 200, 240, 290, 340
                });
                groundY = (new int[] {
                    0, 20, 40, 35, 25, 45, 15, 10
                });
                groundLayer = loadImages(8, (byte) 29);
                if (musicOn) {
                    playMusic(2, -1);
                }
                break;

            case 2:
                // Level 2 has far and near layers only; its paint and scroll code never touch the
                // ground arrays.
                farLayerX = new int[] {
                    0, GameResources.images[33].getWidth(), 2 * GameResources.images[33].getWidth()
                };
                farLayer = loadImages(3, (byte) 33);
                nearLayerX = new int[] {
                    0, GameResources.images[27].getWidth(), 2 * GameResources.images[27].getWidth()
                };
                nearLayer = loadImages(3, (byte) 27);
                if (musicOn) {
                    playMusic(1, -1);
                }

                break;

            case 3:
                // Level 3's far layer is one picture drawn at (0, 0) and never scrolled.
                farLayerX = (new int[] {
                    0
                });
                farLayer = loadImages(1, (byte) 30);
                nearLayerX = new int[] {
                    0, GameResources.images[31].getWidth(), 2 * GameResources.images[31].getWidth()
                };
                nearLayer = loadImages(3, (byte) 31);
                groundX = new int[] {
                    0, GameResources.images[32].getWidth(), 2 * GameResources.images[32].getWidth(), 3 * GameResources.images[32].getWidth(), 4 * GameResources.images[32].getWidth(), 5 * GameResources.images[32].getWidth()
                };
                groundLayer = loadImages(6, (byte) 32);
                if (musicOn) {
                    playMusic(3, -1);
                }
                break;
        }
        // Fresh containers for each level: 20 volley slots, 100 bullet slots and 3 pickup slots.
        playerAttacks = new int[20][][];
        bullets = new int[100][];
        pickups = new int[3][];
        sprites.removeAllElements();
        effects.removeAllElements();
        waveIndex = 0;
        currentWave = 0;
        enemyCount = 0;
        specialState = 0;
        attackTimer = 0;
        frameCounter = 0;
        bulletIndex = 0;
        spinPhase = 0;
        attackSlot = 0;
        // Loads the level's waves and sets waveIndex to 0, so spawnWave releases wave 0 on the
        // next play frame.
        loadWaves(level);
        skillTwo = null;
        superShot = null;
        specialEffects = null;
        deathHandled = false;
        playerDead = false;
        if (player != null) {
            player.reset();
            player.setSequence(0);
        }
    }

    /**
     * Called on each frame of screen 14 with stateCounter 1..25, spreading image work over frames.
     * From level 1 to 2, step 1 drops enemy slots 7 and 10 and scenery 27..29, later steps load
     * enemy slots 5, 6, 9 and 12, and 27 and 33 are loaded for loadLevel(2). From level 2 to 3,
     * 27, 12, 33 and 9 go, and 4, 8, 11 and scenery 30..32 come. After level 3 nothing is loaded.
     */
    public final void loadLevelAssets() 
    {
        switch (level) {
            case 1:
                switch (stateCounter) {
                    case 1:
                        GameResources.unloadImage(7);
                        GameResources.unloadImage(10);
                        GameResources.unloadImage(27);
                        GameResources.unloadImage(28);
                        GameResources.unloadImage(29);
                        break;

                    case 5:
                    case 6:
                    case 9:
                    case 12:
                        GameResources.loadImage(stateCounter);
                        GameResources.loadAnimation(stateCounter);
                        break;

                    case 13:
                        // Level 2 uses the same near-strip image as level 1, but both
                        // loadLevel(1)'s loadImages and step 1 left slot 27 empty, so it is loaded
                        // again.
                        GameResources.loadImage(27);
                        break;

                    case 14:
                        GameResources.loadImage(33);
                        break;
                }
                break;

            case 2:
                switch (stateCounter) {
                    case 1:
                        GameResources.unloadImage(27);
                        GameResources.unloadImage(12);
                        GameResources.unloadImage(33);
                        GameResources.unloadImage(9);
                        break;

                    case 4:
                    case 8:
                    case 11:
                        GameResources.loadImage(stateCounter);
                        GameResources.loadAnimation(stateCounter);
                        break;

                    case 13:
                    case 14:
                    case 15:
                        // stateCounter + 17 maps steps 13..15 to images 30..32, the level 3
                        // scenery.
                        GameResources.loadImage(stateCounter + 17);
                        break;
                }
                break;
        }
    }

    /**
     * Frees what the given screen held. For 6 it drops all play state, the hero and both sprite
     * lists, and unloads slots 0..18, 35 and 36 (those loaded by screen 3) and the scenery slots
     * 27..33, so the next game starts from empty slots. Exceptions are printed and not passed on.
     */
    private void releaseAssets(int screen) 
    {
        try {
            switch (screen) {
                case 2:
                    GameResources.unloadImage(25);
                    break;

                case 5:
                    for (int j = 0; j < 3; j++) {
                        GameResources.unloadImage(19 + j);
                    }

                    break;

                case 6:
                    groundLayer = null;
                    nearLayer = null;
                    farLayer = null;
                    groundY = null;
                    groundX = null;
                    nearLayerX = null;
                    farLayerX = null;
                    playerAttacks = null;
                    skillTwo = null;
                    superShot = null;
                    specialEffects = null;
                    specialState = 0;
                    attackTimer = 0;
                    spawnType = 0;
                    powerLevel = 0;
                    frameCounter = 0;
                    attackSlot = 0;
                    bullets = null;
                    laser = null;
                    spinPhase = 0;
                    bulletIndex = 0;
                    pickups = null;
                    waves = null;
                    enemyCount = 0;
                    waveSpawnFlag = 0;
                    waveState = 0;
                    currentWave = 0;
                    waveIndex = 0;
                    player = null;
                    sprites.removeAllElements();
                    effects.removeAllElements();
                    for (int j = 0; j < 19; j++) {
                        GameResources.unloadImage(j);
                    }
                    GameResources.unloadImage(35);
                    GameResources.unloadImage(36);
                    for (int j = 0; j < 7; j++) {
                        GameResources.unloadImage(27 + j);
                    }
                    break;

                case 12:
                case 13:
                    player = null;
                    break;

                case 25:
                    GameResources.unloadImage(39);
                    break;

                case 31:
                    GameResources.unloadImage(38);
                    break;

                case 32:
                    GameResources.unloadImage(37);
                    break;

                default:
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Game loop on its own thread. Each frame updates, paints and waits until FRAME_DELAY ms have
     * passed since the frame began. Until flags[7] is set the loop only yields, and it ends once
     * screen 100 sets flags[2].
     */
    public final void run() 
    {
        do {
            if (flags[2]) {
                break;
            }
            // Yielding on every pass lets the key and paint callbacks run while the loop waits.
            Thread.yield();
            if (flags[7]) {
                long start = System.currentTimeMillis();
                updateScreen();
                repaintFrame();
                tick++;
                System.gc();
                while (true) {
                    Thread.yield();
                    long elapsed = System.currentTimeMillis() - start;
                    // elapsed < 0 ends the wait if the system clock goes backwards.
                    if (elapsed >= FRAME_DELAY || elapsed < 0L) {
                        break;
                    }
                }
            }
        } while (true);

        GMIDlet.quit();
    }

    /**
     * serviceRepaints blocks until paint has run, so an update never overlaps a paint and static
     * graphics is valid only inside it.
     */
    public final void repaintFrame() {
        repaint();
        serviceRepaints();
    }

    /**
     * Draws the loading screen. Screen 3 first shows a short control summary; both loading screens
     * then draw a 101 x 6 frame 15 px above the bottom and one 2 x 3 segment per finished step, 3
     * px apart, shading from red toward green as k grows. At 30 steps the last segment starts 89
     * px into the frame.
     */
    private void paintLoading() 
    {
        String lines[] = {
            "游戏说明", "子弹自动发射", "5键:神器攻击", "#键:法术攻击", "*键:神符攻击", "详见帮助信息"
        };
        graphics.setColor(0);
        graphics.fillRect(0, 0, hud[4], hud[5]);
        if (screenModes[0] == 3) {
            graphics.setColor(0xffffff);
            graphics.setFont(GameResources.font);
            graphics.drawString(lines[0], hud[4] / 2 - 2 * hud[6], 10, 20);

            for (int j = 1; j < lines.length; j++) {
                graphics.drawString(lines[j], hud[4] / 2 - 3 * hud[6], 30 + 20 * j, 20);
            }

        }
        graphics.setColor(14998532);
        graphics.drawRoundRect((hud[4] - 101) / 2, hud[5] - 15, 101, 6, 2, 2);

        for (int k = 0; k < stateCounter; k++) {
            graphics.setColor(250 - k * 7, 150 + k * 3, k * 3);
            graphics.fillRect((hud[4] - 101) / 2 + 3 * k + 2, hud[5] - 15 + 2, 2, 3);
        }

    }

    /**
     * labelX centres a four-character label in the 82 px button image and labelY centres the font
     * in its 20 px height; a character width of 12 gives labelX = 17. Items sit 24 px apart from y
     * 34, and the highlighted item is redrawn in yellow at the same place.
     */
    private void paintMenu() 
    {
        int j = 0;
        int labelX = (82 - 4 * hud[6]) / 2;
        int labelY = (20 - hud[7]) / 2;
        graphics.setFont(GameResources.font);
        graphics.setColor(128);
        graphics.fillRect(0, 0, hud[4], hud[5]);
        // Image 26 fills the area between the two bands of image 23 drawn at the top and bottom
        // edges.
        graphics.drawImage(GameResources.images[26], 0, GameResources.images[23].getHeight(), 20);
        graphics.drawImage(GameResources.images[23], 0, 0, 20);
        graphics.drawImage(GameResources.images[23], 0, hud[5] - GameResources.images[23].getHeight(), 20);

        for (j = 0; j < menuItems.length; j++) {
            graphics.drawImage(GameResources.images[22], 47, 34 + j * 24, 20);
            graphics.setColor(50, 197, 199);
            graphics.drawString(menuItems[j], 47 + labelX, 34 + j * 24 + labelY, 20);
        }

        // The highlight draws the chosen label again in yellow at its row. In music editing
        // (60/61) the second button is drawn again with a one-character state and a red arrow
        // pointing to the key that changes it: right while on (60), left while off (61).
        switch (menuCursor) {
            default:
                break;

            case 50:
                graphics.setColor(255, 241, 0);
                graphics.drawString(menuItems[0], 47 + labelX, 34 + labelY, 20);
                break;

            case 60:
                graphics.drawImage(GameResources.images[22], 47, 58, 20);
                graphics.setColor(255, 241, 0);
                graphics.drawString("开", 47 + labelX + 18, 58 + labelY, 20);
                graphics.setColor(255, 0, 0);
                graphics.fillTriangle(125, 68, 119, 64, 119, 72);
                break;

            case 61:
                graphics.drawImage(GameResources.images[22], 47, 58, 20);
                graphics.setColor(255, 241, 0);
                graphics.drawString("关", 47 + labelX + 18, 58 + labelY, 20);
                graphics.setColor(255, 0, 0);
                graphics.fillTriangle(51, 68, 57, 64, 57, 72);
                break;

            case 51:
                graphics.setColor(255, 241, 0);
                graphics.drawString(menuItems[1], 47 + labelX, 58 + labelY, 20);
                break;

            case 52:
                graphics.setColor(255, 241, 0);
                graphics.drawString(menuItems[2], 47 + labelX, 82 + labelY, 20);
                break;

            case 53:
                graphics.setColor(255, 241, 0);
                graphics.drawString(menuItems[3], 47 + labelX, 106 + labelY, 20);
                break;

            case 54:
                graphics.setColor(255, 241, 0);
                graphics.drawString(menuItems[4], 47 + labelX, 130 + labelY, 20);
                break;

            case 55:
                graphics.setColor(255, 241, 0);
                graphics.drawString(menuItems[5], 47 + labelX, 154 + labelY, 20);
                break;
        }
    }

    /**
     * Each 22 x 44 clip window shows one frame of the hero strip in image 24, chosen by shifting
     * the draw x. Window 20..42 with x 20 shows strip x 0, window 32..54 with x 10 shows strip x
     * 22, and window 20..42 with x -24 shows strip x 44. paintHud uses the same offsets 0, 22 and
     * 44 for the hero face. The portrait (19..21) follows cursor 70..72.
     */
    private void paintHeroSelect() 
    {
        int panelX = hud[4] / 2 - GameResources.images[22].getWidth() / 2;
        int labelX = (82 - 4 * hud[6]) / 2;
        int labelY = (20 - hud[7]) / 2;
        int bottomPanelY = hud[5] - GameResources.images[23].getHeight() + 5;
        int portrait = 19;
        graphics.drawImage(GameResources.images[26], 0, GameResources.images[23].getHeight(), 20);
        graphics.drawImage(GameResources.images[23], 0, 0, 20);
        graphics.drawImage(GameResources.images[23], 0, hud[5] - GameResources.images[23].getHeight(), 20);
        graphics.drawImage(GameResources.images[22], panelX, 5, 20);
        graphics.drawImage(GameResources.images[22], panelX, bottomPanelY, 20);
        graphics.setClip(20, 48, 22, 44);
        graphics.drawImage(GameResources.images[24], 20, 48, 20);
        graphics.setClip(32, 82, 22, 44);
        graphics.drawImage(GameResources.images[24], 10, 82, 20);
        graphics.setClip(20, 116, 22, 44);
        graphics.drawImage(GameResources.images[24], -24, 116, 20);
        graphics.setClip(0, 0, hud[4], hud[5]);
        graphics.setFont(GameResources.font);
        graphics.setColor(50, 197, 199);
        // Names below use labelX + 6 because they are three characters wide; the third is padded
        // with a space to match.
        graphics.drawString("人物选择", panelX + labelX, 5 + labelY, 20);
        graphics.setColor(255, 241, 0);
        switch (menuCursor) {
            default:
                break;

            case 70:
                portrait = 19;
                graphics.drawString("姜子牙", panelX + labelX + 6, bottomPanelY + labelY, 20);
                break;

            case 71:
                portrait = 20;
                graphics.drawString("雷震子", panelX + labelX + 6, bottomPanelY + labelY, 20);
                break;

            case 72:
                portrait = 21;
                graphics.drawString(" 哪吒", panelX + labelX + 6, bottomPanelY + labelY, 20);
                break;
        }
        // The portrait is aligned to the right edge and sits just above the bottom band of image
        // 23.
        graphics.drawImage(GameResources.images[portrait], hud[4] - GameResources.images[portrait].getWidth(), hud[5] - GameResources.images[23].getHeight() - GameResources.images[portrait].getHeight(), 20);
    }

    /**
     * Same layout as paintMenu for five items 29 px apart (y 34, 63, 92, 121, 150). Cursor 63..67
     * highlights them, and 60/61 draw item 64's button again for music editing, with arrows 5 px
     * lower than on the main menu.
     */
    private void paintPauseMenu() 
    {
        int j = 0;
        int labelX = (82 - 4 * hud[6]) / 2;
        int labelY = (20 - hud[7]) / 2;
        String labels[] = {
            "返回游戏", "音乐开关", "帮助信息", "返回菜单", "退出游戏"
        };
        graphics.setFont(GameResources.font);
        graphics.setColor(128);
        graphics.fillRect(0, 0, hud[4], hud[5]);
        graphics.drawImage(GameResources.images[26], 0, GameResources.images[23].getHeight(), 20);
        graphics.drawImage(GameResources.images[23], 0, 0, 20);
        graphics.drawImage(GameResources.images[23], 0, hud[5] - GameResources.images[23].getHeight(), 20);

        for (j = 0; j < labels.length; j++) {
            graphics.drawImage(GameResources.images[22], 47, 34 + j * 29, 20);
            graphics.setColor(50, 197, 199);
            graphics.drawString(labels[j], 47 + labelX, 34 + j * 29 + labelY, 20);
        }

        switch (menuCursor) {
            default:
                break;

            case 63:
                graphics.setColor(255, 241, 0);
                graphics.drawString(labels[0], 47 + labelX, 34 + labelY, 20);
                break;

            case 60:
                graphics.drawImage(GameResources.images[22], 47, 63, 20);
                graphics.setColor(255, 241, 0);
                graphics.drawString("开", 47 + labelX + 18, 63 + labelY, 20);
                graphics.setColor(255, 0, 0);
                graphics.fillTriangle(125, 73, 119, 69, 119, 77);
                break;

            case 61:
                graphics.drawImage(GameResources.images[22], 47, 63, 20);
                graphics.setColor(255, 241, 0);
                graphics.drawString("关", 47 + labelX + 18, 63 + labelY, 20);
                graphics.setColor(255, 0, 0);
                graphics.fillTriangle(51, 73, 57, 69, 57, 77);
                break;

            case 64:
                graphics.setColor(255, 241, 0);
                graphics.drawString(labels[1], 47 + labelX, 63 + labelY, 20);
                break;

            case 65:
                graphics.setColor(255, 241, 0);
                graphics.drawString(labels[2], 47 + labelX, 92 + labelY, 20);
                break;

            case 66:
                graphics.setColor(255, 241, 0);
                graphics.drawString(labels[3], 47 + labelX, 121 + labelY, 20);
                break;

            case 67:
                graphics.setColor(255, 241, 0);
                graphics.drawString(labels[4], 47 + labelX, 150 + labelY, 20);
                break;
        }
    }

    /**
     * Hint shown on screen 50, centred for about six characters on a black screen.
     */
    private void paintExitHint() 
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, hud[4], hud[5]);
        graphics.setColor(15342790);
        graphics.setFont(GameResources.font);
        graphics.drawString("按左软键返回", hud[4] / 2 - 3 * hud[6], hud[5] / 2 - hud[7] / 2, 20);
    }

    /**
     * Screen 7 text: a centred label and a corner label placed two characters in from the right
     * edge.
     */
    public final void paintPausedScreen() 
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, hud[4], hud[5]);
        graphics.setFont(GameResources.font);
        graphics.setColor(0xffffff);
        graphics.drawString("游戏暂停", hud[4] / 2 - 2 * hud[6], hud[5] / 2 - hud[7] / 2, 20);
        graphics.drawString("返回", hud[4] - 2 * hud[6], hud[5] - 5 - hud[7], 20);
    }

    /**
     * Each row shows its rank digit (glyph i + 1) at x 10, then six score digits from the screen
     * middle, most significant first, on rows 29 px apart from y 33. Glyph d sits at x 30 + 5d in
     * image 34, so digit 7 comes from x 65.
     */
    public final void paintRanking() 
    {
        graphics.setColor(128);
        graphics.fillRect(0, 0, hud[4], hud[5]);
        graphics.drawImage(GameResources.images[26], 0, GameResources.images[23].getHeight(), 20);
        graphics.drawImage(GameResources.images[23], 0, 0, 20);
        graphics.drawImage(GameResources.images[23], 0, hud[5] - GameResources.images[23].getHeight(), 20);
        graphics.setFont(GameResources.font);
        graphics.setColor(16708762);
        graphics.drawString("排行榜", hud[4] / 2 - 3 * hud[6] / 2, 6, 20);

        for (int i = 0; i < highScores.length; i++) {
            int digits[] = digitsOf(highScores[i]);
            GameResources.drawPart(10, 33 + 29 * i, 30 + (i + 1) * 5, 0, 5, 11, 0, 34);

            for (int j = 0; j < digits.length; j++) {
                GameResources.drawPart(hud[4] / 2 + j * 6, 33 + 29 * i, 30 + digits[digits.length - j - 1] * 5, 0, 5, 11, 0, 34);
            }

        }
    }

    /**
     * Black screen with the current page of aboutText; the page starts come from parseText run on
     * entry.
     */
    public final void paintAboutScroll() 
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, hud[4], hud[5]);
        drawPagedText(graphics, aboutText, 5, 5, 160, 180, pageIndex, 1);
    }

    /**
     * Black screen with the current page of helpText.
     */
    public final void paintHelpScroll() 
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, hud[4], hud[5]);
        drawPagedText(graphics, helpText, 5, 5, 160, 180, pageIndex, 1);
    }

    /**
     * Bottom HUD with its bar row at barY = hud[5] - 20. The bars are 1 px lines whose lengths come
     * from player values: energy 120 gives (120 - 4) / 2 = 58 px, and spawnTimer 600 gives (600 -
     * 20) / 10 = 58 px. Each animTimer charge draws a 20 px icon. The score label sits at x 92,
     * followed by six digits 6 px apart from x 123.
     */
    private void paintHud() {
        int i = 0;
        int barY = hud[5] - 24 + 4;
        int digits[] = digitsOf(score);
        graphics.drawImage(GameResources.images[18], 0, hud[5] - GameResources.images[18].getHeight() + 4, 20);
        switch (heroId) {
            case 72:
                GameResources.drawPart(8, barY - 20, 44, 0, 22, 44, 0, 24);
                break;

            case 70:
                GameResources.drawPart(8, barY - 20, 0, 0, 22, 44, 0, 24);
                break;

            case 71:
                GameResources.drawPart(8, barY - 20, 22, 0, 22, 44, 0, 24);
                break;
        }
        // The thresholds match where the bars have length: energy 5 gives (5 - 4) / 2 = 0 px, and
        // spawnTimer 29 gives (29 - 20) / 10 = 0 px.
        if (player.energy > 5) {
            graphics.setColor(16711752);
            graphics.fillRect(30, barY, (player.energy - 4) / 2, 1);
        }
        if (player.spawnTimer > 29) {
            graphics.setColor(44775);
            graphics.fillRect(30, barY + 7, (player.spawnTimer - 20) / 10, 1);
        }
        if (player.animTimer >= 0) {
            for (int k = 0; k < player.animTimer; k++) {
                GameResources.drawPart(30 + k * 20, barY + 11, 38, 0, 20, 10, 0, 17);
            }

            // While skill 3 runs, the spent charge shrinks over attackTimer 1..3 in the next icon
            // slot, using pieces of image 36 at x 0, 15 and 28, each 1 px further in.
            if (specialState == 3) {
                switch (attackTimer) {
                    case 1:
                        GameResources.drawPart(30 + player.animTimer * 20, barY + 7, 0, 0, 15, 16, 0, 36);
                        break;

                    case 2:
                        GameResources.drawPart(30 + player.animTimer * 20 + 1, barY + 7 + 1, 15, 0, 13, 16, 0, 36);
                        break;

                    case 3:
                        GameResources.drawPart(30 + player.animTimer * 20 + 2, barY + 7 + 2, 28, 0, 10, 16, 0, 36);
                        break;
                }
            }
        }
        GameResources.drawPart(92, barY - 1, 0, 0, 30, 11, 0, 34);
        for (i = 0; i < digits.length; i++) {
            GameResources.drawPart(123 + i * 6, barY, 30 + digits[digits.length - i - 1] * 5, 0, 5, 11, 0, 34);
        }
    }

    /**
     * Splits value into six decimal digits, least significant first; 1234 gives {4, 3, 2, 1, 0,
     * 0}, and digits above the sixth are dropped. Callers read the array from the end to draw the
     * most significant digit first.
     */
    public final int[] digitsOf(int value) {
        int digits[] = new int[6];
        for (int j = 0; j < digits.length; j++) {
            digits[j] = value % 10;
            value /= 10;
        }

        return digits;
    }

    /**
     * Returns count references to the single image in slot index and then unloads the slot, so the
     * level holds the only reference. The slot must be loaded, and any width read from it must
     * happen before this call.
     */
    private Image[] loadImages(int count, byte index) {
        Image images[] = new Image[count];
        for (int j = 0; j < images.length; j++) {
            images[j] = GameResources.images[index];
        }
        GameResources.unloadImage(index);
        return images;
    }

    /**
     * Moves every tile left 1 px and sends a tile that reaches limit to the right screen edge.
     * With limit -208 on a 176 px screen, a tile at -207 moves to -208 and jumps to 176.
     */
    private void scrollLayer(int positions[], int limit)
    {
        for (int j = 0; j < positions.length; j++) {
            positions[j] -= 1;
            if (positions[j] <= limit) {
                positions[j] = hud[4];
            }
        }
    }

    /**
     * Scrolls only the layers each level draws with moving x: level 2 has no ground, and level 3's
     * far layer stays still.
     */
    public final void scrollLayers() {
        switch (level) {
            case 1:
                scrollLayer(farLayerX, -338);
                scrollLayer(nearLayerX, -208);
                scrollLayer(groundX, -176);
                break;

            case 2:
                scrollLayer(farLayerX, -292);
                scrollLayer(nearLayerX, -208);
                break;

            case 3:
                scrollLayer(nearLayerX, -208);
                scrollLayer(groundX, -76);
                break;
        }
    }

    /**
     * Layers behind the sprites: the far layer, plus ground pieces on level 1 and the near strip
     * at y 70 on level 3.
     */
    private void paintBackground() {
        switch (level) {
            case 1:
                for (int i = 0; i < farLayer.length; i++) {
                    graphics.drawImage(farLayer[i], farLayerX[i], 0, 20);
                }

                for (int j = 0; j < groundLayer.length; j++) {
                    graphics.drawImage(groundLayer[j], groundX[j], 87 + groundY[j], 20);
                }

                break;

            case 2:
                for (int k = 0; k < farLayer.length; k++) {
                    graphics.drawImage(farLayer[k], farLayerX[k], 0, 20);
                }

                break;

            case 3:
                graphics.drawImage(farLayer[0], 0, 0, 20);
                for (int l = 0; l < nearLayer.length; l++) {
                    graphics.drawImage(nearLayer[l], nearLayerX[l], 70, 20);
                }

                break;
        }
    }

    /**
     * Layer drawn over sprites and bullets: the near strip at y 149 on levels 1 and 2, the ground
     * strip at y 148 on level 3.
     */
    private void paintForegroundLayer() 
    {
        switch (level) {
            case 1:
            case 2:
                for (int i = 0; i < nearLayer.length; i++) {
                    graphics.drawImage(nearLayer[i], nearLayerX[i], 149, 20);
                }

                break;

            case 3:
                for (int j = 0; j < groundLayer.length; j++) {
                    graphics.drawImage(groundLayer[j], groundX[j], 148, 20);
                }

                break;
        }
    }

    /**
     * Closes black bars 10 px per step from the top and bottom; step 9 covers 90 px at each edge.
     * From stateCounter 18, which only screen 12 reaches, the text is centred at (88, 88), where
     * anchor 17 is HCENTER | TOP.
     */
    public final void paintDefeat(int step) 
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, hud[4], step * 10);
        graphics.fillRect(0, hud[5] - step * 10, hud[4], step * 10);
        if (stateCounter > 17) {
            graphics.setColor(0xffffff);
            graphics.drawString("游戏失败", 88, 88, 17);
        }
    }

    /**
     * Writes hero shots into playerAttacks[attackSlot]. power is powerLevel 0..4 and row is the
     * step tickAttack is on. Hero 70 builds one volley over several rows at entry shot + row *
     * perRow; heroes 71 and 72 ignore row and fill one slot per group (71) or per call (72).
     */
    public final void spawnAttack(int power, int row) 
    {
        int offsetY = 0;
        int spacing = 0;
        int perRow = 0;
        int total = 0;
        switch (heroId) {
            case 70:
                // Hero 70: power 0 gives 3 rows of 1 shot, power 1 3 rows of 2, powers 2 and 4 3
                // rows of 3, and power 3 4 rows of 3, matching the rows tickAttack(7) and
                // tickAttack(8) fire.
                switch (power) {
                    case 0:
                        offsetY = 10;
                        spacing = 0;
                        perRow = 1;
                        total = 3;
                        break;

                    case 1:
                        offsetY = 16;
                        spacing = 8;
                        perRow = 2;
                        total = 6;
                        break;

                    case 2:
                    case 3:
                    case 4:
                        perRow = 3;
                        offsetY = 20;
                        spacing = 8;
                        if (power == 3) {
                            total = 12;
                        } else {
                            total = 9;
                        }
                        break;
                }
                // The slot array is made on the first row written into an empty slot; later rows
                // fill their entries in it.
                if (playerAttacks[attackSlot] == null) {
                    playerAttacks[attackSlot] = new int[total][8];
                }
                for (int shot = 0; shot < perRow; shot++) {
                    playerAttacks[attackSlot][shot + row * perRow][0] = player.posX + 12;
                    // A row's shots are stacked spacing px apart from posY - offsetY; power 1 puts
                    // two shots at posY - 16 and posY - 8, 12 px ahead of the hero.
                    playerAttacks[attackSlot][shot + row * perRow][1] = (player.posY - offsetY) + spacing * shot;
                    // Kind 2, the second shot graphic, is used for every power 4 shot and for the
                    // fourth row of power 3.
                    if (power == 4 || power == 3 && row == 3) {
                        playerAttacks[attackSlot][shot + row * perRow][2] = 2;
                    } else {
                        playerAttacks[attackSlot][shot + row * perRow][2] = 1;
                    }
                    switch (power) {
                        case 0:
                            playerAttacks[attackSlot][shot + row * perRow][3] = 12;
                            break;

                        case 1:
                            playerAttacks[attackSlot][shot + row * perRow][3] = 15;
                            break;

                        case 2:
                            playerAttacks[attackSlot][shot + row * perRow][3] = 20;
                            break;

                        case 3:
                            playerAttacks[attackSlot][shot + row * perRow][3] = 25;
                            break;

                        case 4:
                            playerAttacks[attackSlot][shot + row * perRow][3] = 30;
                            break;
                    }
                    // Every hero 70 shot moves 8 px right per frame with no vertical drift and has
                    // a 4 x 4 hit box.
                    playerAttacks[attackSlot][shot + row * perRow][4] = 8;
                    playerAttacks[attackSlot][shot + row * perRow][5] = 0;
                    playerAttacks[attackSlot][shot + row * perRow][6] = 4;
                    playerAttacks[attackSlot][shot + row * perRow][7] = 4;
                }

                if (row == total / perRow) {
                    advanceAttackSlot();
                }
                break;

            // Hero 71: one to three groups, each in its own slot. Once power is above 0, group 0
            // rises at 6 px a frame (kind 2), group 1 flies straight (kind 1) and group 2 falls
            // (kind 3); power 0 has only a straight group 0.
            case 71:
            {
                int shots = 0;
                switch (power) {
                    case 0:
                        offsetY = 5;
                        spacing = 0;
                        perRow = 1;
                        total = 0;
                        break;

                    case 1:
                        offsetY = 5;
                        spacing = 0;
                        perRow = 3;
                        total = 0;
                        break;

                    case 2:
                        offsetY = 10;
                        spacing = 5;
                        perRow = 3;
                        total = 0;
                        break;

                    case 3:
                        offsetY = 20;
                        spacing = 5;
                        perRow = 3;
                        total = 0;
                        break;

                    case 4:
                        offsetY = 25;
                        spacing = 5;
                        perRow = 3;
                        total = 0;
                        break;
                }
                // Shots per group: power 2 puts 2 in the middle group, power 3 2 in each, and
                // power 4 3 in the middle and 2 in the others. The middle group hits harder at
                // powers 2 and 4 (20 against 10, 30 against 20).
                for (int group = 0; group < perRow; group++) {
                    switch (power) {
                        case 0:
                        case 1:
                            shots = 1;
                            break;

                        case 2:
                            shots = group != 1 ? 1 : 2;
                            break;

                        case 3:
                            shots = 2;
                            break;

                        case 4:
                            shots = group != 1 ? 2 : 3;
                            break;
                    }
                    if (playerAttacks[attackSlot] == null) {
                        playerAttacks[attackSlot] = new int[shots][8];
                    }
                    for (int part = 0; part < shots; part++) {
                        playerAttacks[attackSlot][part][0] = player.posX + 5;
                        // total runs across groups, so each shot lies spacing px below the last.
                        // At power 3 the six shots sit at posY - 20, -15, -10, -5, 0 and +5.
                        playerAttacks[attackSlot][part][1] = (player.posY - offsetY) + spacing * total;
                        switch (power) {
                            case 0:
                                playerAttacks[attackSlot][part][3] = 10;
                                break;

                            case 1:
                                playerAttacks[attackSlot][part][3] = 10;
                                break;

                            case 2:
                                playerAttacks[attackSlot][part][3] = group != 1 ? 10 : 20;
                                break;

                            case 3:
                                playerAttacks[attackSlot][part][3] = 20;
                                break;

                            case 4:
                                playerAttacks[attackSlot][part][3] = group != 1 ? 20 : 30;
                                break;
                        }
                        playerAttacks[attackSlot][part][4] = 8;
                        switch (group) {
                            case 0:
                                if (power > 0) {
                                    playerAttacks[attackSlot][part][2] = 2;
                                    playerAttacks[attackSlot][part][5] = -6;
                                    playerAttacks[attackSlot][part][6] = 9;
                                    playerAttacks[attackSlot][part][7] = 9;
                                } else {
                                    playerAttacks[attackSlot][part][2] = 1;
                                    playerAttacks[attackSlot][part][5] = 0;
                                    playerAttacks[attackSlot][part][6] = 14;
                                    // The straight power 0 shot is 14 wide and shots * 3 tall, 3
                                    // px for its single shot.
                                    playerAttacks[attackSlot][part][7] = shots * 3;
                                }
                                break;

                            case 1:
                                playerAttacks[attackSlot][part][2] = 1;
                                playerAttacks[attackSlot][part][5] = 0;
                                playerAttacks[attackSlot][part][6] = 14;
                                playerAttacks[attackSlot][part][7] = 3;
                                break;

                            case 2:
                                playerAttacks[attackSlot][part][2] = 3;
                                playerAttacks[attackSlot][part][5] = 6;
                                playerAttacks[attackSlot][part][6] = 9;
                                playerAttacks[attackSlot][part][7] = 9;
                                break;
                        }
                        total++;
                    }

                    // Each group gets its own slot, so its shots leave the field, or hit, as one
                    // unit.
                    advanceAttackSlot();
                }

                break;
            }

            // Hero 72: one call fills one slot with 1 or 2 shots and moves on. Powers 0 and 1 fire
            // 8 x 8 kind 1 shots for 15 or 20, powers 2 and 3 fire 10 x 8 kind 2 shots for 30 or
            // 40, and power 4 one 40 x 14 kind 3 shot for 50.
            case 72:
                switch (power) {
                    case 0:
                    case 2:
                    case 4:
                        offsetY = power != 4 ? 4 : 7;
                        spacing = 0;
                        perRow = 1;
                        total = 1;
                        break;

                    case 1:
                        offsetY = 7;
                        spacing = 6;
                        perRow = 2;
                        total = 2;
                        break;

                    case 3:
                        offsetY = 7;
                        spacing = 8;
                        perRow = 2;
                        total = 2;
                        break;
                }
                if (playerAttacks[attackSlot] == null) {
                    playerAttacks[attackSlot] = new int[total][9];
                }
                for (int shot = 0; shot < perRow; shot++) {
                    playerAttacks[attackSlot][shot + row * perRow][0] = player.posX + 5;
                    playerAttacks[attackSlot][shot + row * perRow][1] = (player.posY - offsetY) + spacing * shot;
                    switch (power) {
                        case 0:
                        case 1:
                            playerAttacks[attackSlot][shot + row * perRow][2] = 1;
                            playerAttacks[attackSlot][shot + row * perRow][6] = 8;
                            playerAttacks[attackSlot][shot + row * perRow][7] = 8;
                            if (power == 0) {
                                playerAttacks[attackSlot][shot + row * perRow][3] = 15;
                            } else {
                                playerAttacks[attackSlot][shot + row * perRow][3] = 20;
                            }
                            break;

                        case 2:
                        case 3:
                            playerAttacks[attackSlot][shot + row * perRow][2] = 2;
                            if (power == 2) {
                                playerAttacks[attackSlot][shot + row * perRow][3] = 30;
                            } else {
                                playerAttacks[attackSlot][shot + row * perRow][3] = 40;
                            }
                            playerAttacks[attackSlot][shot + row * perRow][6] = 10;
                            playerAttacks[attackSlot][shot + row * perRow][7] = 8;
                            break;

                        case 4:
                            playerAttacks[attackSlot][shot + row * perRow][2] = 3;
                            playerAttacks[attackSlot][shot + row * perRow][3] = 50;
                            playerAttacks[attackSlot][shot + row * perRow][6] = 40;
                            playerAttacks[attackSlot][shot + row * perRow][7] = 14;
                            break;
                    }
                    // [8] = 1 lets a power 3 shot deal damage once and keep flying through enemies
                    // (see checkAttackHits).
                    if (power >= 3) {
                        playerAttacks[attackSlot][shot + row * perRow][8] = 1;
                    } else {
                        playerAttacks[attackSlot][shot + row * perRow][8] = 0;
                    }
                    playerAttacks[attackSlot][shot + row * perRow][4] = 8;
                    playerAttacks[attackSlot][shot + row * perRow][5] = 0;
                }
                advanceAttackSlot();
                break;
        }
    }

    /**
     * Moves to the next of the 20 volley slots and wraps to 0. A slot whose earlier shots are
     * still flying is written into as it is.
     */
    public final void advanceAttackSlot() 
    {
        attackSlot++;
        if (attackSlot >= playerAttacks.length) {
            attackSlot = 0;
        }
    }

    /**
     * Moves everything the hero has fired and grows the enemy laser: its length goes 0, 48, 96,
     * 144, 192 and then stops. Shots with a non-zero kind move by [4] and [5]; a slot is dropped
     * whole once any of its shots leaves the 176 x 176 field. The chosen hero's specials then
     * move.
     */
    public final void updateAttacks()
    {
        if(laser != null && laser[5] < 148)
            laser[5] += 48;
        if(playerAttacks != null)
        {
            for(int i = 0; i < playerAttacks.length; i++)
            {
                if(playerAttacks[i] == null)
                    continue;
                for(int j = 0; j < playerAttacks[i].length; j++)
                {
                    if(playerAttacks[i][j][2] != 0)
                    {
                        playerAttacks[i][j][0] += playerAttacks[i][j][4];
                        playerAttacks[i][j][1] += playerAttacks[i][j][5];
                    }
                    if(playerAttacks[i][j][0] >= 176 || playerAttacks[i][j][1] < 0 || playerAttacks[i][j][1] >= 176)
                    {
                        // With the slot now null, the inner loop must stop, as the next index
                        // would read the freed slot.
                        playerAttacks[i] = null;
                        break;
                    }
                }

            }

        }
        switch(heroId)
        {
        // Hero 71: the skill 1 beam moves 10 px right per frame. While attackTimer is below 15,
        // the summon wanders in steps of 8, stepping back 8 when it is outside x 91..173 or y
        // 3..156; above 15 it moves right 8 px a frame.
        case 71:
            if(superShot != null)
                superShot[0] += 10;
            if(specialEffects == null)
                break;
            if(attackTimer < 15)
            {
                if(specialEffects[0][0] > 91 && specialEffects[0][0] < 173)
                    specialEffects[0][0] += GameResources.randomInt(2) * 8;
                else
                if(specialEffects[0][0] < 91)
                    specialEffects[0][0] += 8;
                else
                if(specialEffects[0][0] > 173)
                    specialEffects[0][0] -= 8;
                if(specialEffects[0][1] > 3 && specialEffects[0][1] < 156)
                    specialEffects[0][1] += GameResources.randomInt(2) * 8;
                else
                if(specialEffects[0][1] < 3)
                    specialEffects[0][1] += 8;
                else
                if(specialEffects[0][1] > 156)
                    specialEffects[0][1] -= 8;
            } else
            if(attackTimer > 15)
                specialEffects[0][0] += 8;
            // [2] steps 0, 1, 2 and wraps to 0, picking the summon frame drawn at x [2] * 37.
            if(specialEffects[0][2] < 3)
            {
                specialEffects[0][2]++;
                if(specialEffects[0][2] >= 3)
                {
                    specialEffects[0][2] = 0;
                    break;
                }
            }
            break;

        // Hero 72: the skill 2 box bounces inside 176 x 176. At a side it turns back at 8 px per
        // frame with a new vertical speed (randomBelow(8) + 1) * dir; at the top or bottom it gets
        // a new vertical speed and a horizontal one of 8 * dir. The skill 3 wave moves 15 px right
        // per frame.
        case 72:
            if(skillTwo != null)
            {
                int dir;
                // Draws randomInt(2) until it is non-zero and uses it as the direction factor.
                for(dir = 0; dir == 0; dir = GameResources.randomInt(2));
                if(skillTwo[0] + skillTwo[3] >= 176)
                {
                    skillTwo[6] = -8;
                    skillTwo[7] = (GameResources.randomBelow(8) + 1) * dir;
                } else
                if(skillTwo[0] <= 0)
                {
                    skillTwo[6] = 8;
                    skillTwo[7] = (GameResources.randomBelow(8) + 1) * dir;
                }
                if(skillTwo[1] + skillTwo[4] >= 176)
                {
                    skillTwo[6] = 8 * dir;
                    skillTwo[7] = -(GameResources.randomBelow(8) + 1);
                } else
                if(skillTwo[1] <= 0)
                {
                    skillTwo[6] = 8 * dir;
                    skillTwo[7] = GameResources.randomBelow(8) + 1;
                }
                skillTwo[0] += skillTwo[6];
                skillTwo[1] += skillTwo[7];
            }
            if(specialEffects != null)
                specialEffects[0][0] += 15;
            break;

        // Hero 70's pellets move by [2] and [3] each frame; the pellet that starts at offset (6,
        // 6) moves 11 px right and 11 down per frame.
        case 70:
            if(specialEffects == null)
                break;
            for(int k = 0; k < specialEffects.length; k++)
            {
                if(specialEffects[k] == null)
                    continue;
                specialEffects[k][0] += specialEffects[k][2];
                specialEffects[k][1] += specialEffects[k][3];
            }

            break;
        }
    }

    /**
     * Draws the hero's regular shots and then its active specials. Hero 70's shots come from image
     * 13, hero 71's are built from rectangles and triangles by kind, and hero 72's come from
     * images 13 and 15. Hero 72's kinds 3 and 4 swap on every paint, so power 4 shots alternate
     * between two frames.
     */
    private void paintAttacks()
    {
        if(playerAttacks != null)
        {
            for(int i = 0; i < playerAttacks.length; i++)
            {
                if(playerAttacks[i] == null)
                    continue;
                for(int j = 0; j < playerAttacks[i].length; j++)
                {
                    switch(heroId)
                    {
                    case 70:
                        if(playerAttacks[i][j][2] == 1)
                        {
                            GameResources.drawPart(playerAttacks[i][j][0], playerAttacks[i][j][1], 56, 26, 8, 8, 0, 13);
                            break;
                        }
                        if(playerAttacks[i][j][2] == 2)
                            GameResources.drawPart(playerAttacks[i][j][0], playerAttacks[i][j][1], 0, 24, 8, 8, 0, 13);
                        break;

                    case 71:
                    {
                        int[][] Xs= null;
                        int[][] Ys = null;
                        switch(playerAttacks[i][j][2])
                        {
                        case 1:
                            graphics.setColor(60159);
                            graphics.fillRect(playerAttacks[i][j][0], playerAttacks[i][j][1] + 2, 6, 2);
                            graphics.setColor(30975);
                            graphics.fillRect(playerAttacks[i][j][0] + 3, playerAttacks[i][j][1], 2, 6);
                            graphics.setColor(13368062);
                            graphics.fillRect(playerAttacks[i][j][0] + 6, playerAttacks[i][j][1] + 2, 8, 2);
                            break;

                        case 2:
                            // Kind 2, the rising shot, is three quads slanting up to the right,
                            // each filled as two triangles; kind 3 below mirrors it downward.
                            Xs = (new int[][] {
                                {
                                    playerAttacks[i][j][0], playerAttacks[i][j][0] + 1, playerAttacks[i][j][0] + 5, playerAttacks[i][j][0] + 4
                                }, {
                                    playerAttacks[i][j][0] + 4, playerAttacks[i][j][0] + 5, playerAttacks[i][j][0] + 11, playerAttacks[i][j][0] + 10
                                }, {
                                    playerAttacks[i][j][0] + 2, playerAttacks[i][j][0] + 3, playerAttacks[i][j][0] + 4, playerAttacks[i][j][0] + 3
                                }
                            });
                            Ys = new int[][] {
                                {
                                    playerAttacks[i][j][1], playerAttacks[i][j][1] + 1, playerAttacks[i][j][1] - 3, playerAttacks[i][j][1] - 4
                                }, {
                                    playerAttacks[i][j][1] - 4, playerAttacks[i][j][1] - 3, playerAttacks[i][j][1] - 9, playerAttacks[i][j][1] - 10
                                }, {
                                    playerAttacks[i][j][1] - 4, playerAttacks[i][j][1] + 1, playerAttacks[i][j][1], playerAttacks[i][j][1] - 5
                                }
                            };
                            for(int k = 0; k < 3; k++)
                            {
                                switch(k)
                                {
                                case 0:
                                    graphics.setColor(60159);
                                    break;

                                case 1:
                                    graphics.setColor(13368062);
                                    break;

                                case 2:
                                    graphics.setColor(30975);
                                    break;
                                }
                                graphics.fillTriangle(Xs[k][0], Ys[k][0], Xs[k][1], Ys[k][1], Xs[k][2], Ys[k][2]);
                                graphics.fillTriangle(Xs[k][0], Ys[k][0], Xs[k][2], Ys[k][2], Xs[k][3], Ys[k][3]);
                            }

                            break;

                        case 3:
                            Xs = new int[][] {
                                {
                                    playerAttacks[i][j][0], playerAttacks[i][j][0] - 1, playerAttacks[i][j][0] + 3, playerAttacks[i][j][0] + 4
                                }, {
                                    playerAttacks[i][j][0] + 4, playerAttacks[i][j][0] + 3, playerAttacks[i][j][0] + 9, playerAttacks[i][j][0] + 10
                                }, {
                                    playerAttacks[i][j][0] + 3, playerAttacks[i][j][0] + 2, playerAttacks[i][j][0] + 3, playerAttacks[i][j][0] + 4
                                }
                            };
                            Ys = new int[][] {
                                {
                                    playerAttacks[i][j][1], playerAttacks[i][j][1] + 1, playerAttacks[i][j][1] + 5, playerAttacks[i][j][1] + 4
                                }, {
                                    playerAttacks[i][j][1] + 4, playerAttacks[i][j][1] + 5, playerAttacks[i][j][1] + 11, playerAttacks[i][j][1] + 10
                                }, {
                                    playerAttacks[i][j][1] + 1, playerAttacks[i][j][1] + 6, playerAttacks[i][j][1] + 7, playerAttacks[i][j][1] + 2
                                }
                            };
                            for(int l = 0; l < 3; l++)
                            {
                                switch(l)
                                {
                                case 0:
                                    graphics.setColor(60159);
                                    break;

                                case 1:
                                    graphics.setColor(13368062);
                                    break;

                                case 2:
                                    graphics.setColor(30975);
                                    break;
                                }
                                graphics.fillTriangle(Xs[l][0], Ys[l][0], Xs[l][1], Ys[l][1], Xs[l][2], Ys[l][2]);
                                graphics.fillTriangle(Xs[l][0], Ys[l][0], Xs[l][2], Ys[l][2], Xs[l][3], Ys[l][3]);
                            }

                            break;
                        }
                        break;
                    }

                    case 72:
                        switch(playerAttacks[i][j][2])
                        {
                        case 1:
                            GameResources.drawPart(playerAttacks[i][j][0], playerAttacks[i][j][1], 0, 24, playerAttacks[i][j][6], playerAttacks[i][j][7], 0, 13);
                            break;

                        case 2:
                            GameResources.drawPart(playerAttacks[i][j][0], playerAttacks[i][j][1], 82, 0, playerAttacks[i][j][6], playerAttacks[i][j][7], 0, 15);
                            break;

                        case 3:
                            GameResources.drawPart(playerAttacks[i][j][0], playerAttacks[i][j][1], 100, 0, playerAttacks[i][j][6] + 4, playerAttacks[i][j][7] - 2, 0, 15);
                            playerAttacks[i][j][2] = 4;
                            break;

                        case 4:
                            GameResources.drawPart(playerAttacks[i][j][0], playerAttacks[i][j][1], 105, 12, playerAttacks[i][j][6], playerAttacks[i][j][7], 0, 15);
                            playerAttacks[i][j][2] = 3;
                            break;
                        }
                        break;
                    }
                }

            }

        }
        switch(heroId)
        {
        case 71:
            if(superShot != null)
                GameResources.drawPart(superShot[0], superShot[1], 0, 13, 90, 10, 0, 14);
            if(specialEffects != null)
                GameResources.drawPart(specialEffects[0][0], specialEffects[0][1], specialEffects[0][2] * 37, 0, 37, 46, 0, 35);
            break;

        case 72:
            if(skillTwo != null)
                switch(skillTwo[5])
                {
                case 0:
                    GameResources.drawPart(skillTwo[0], skillTwo[1], 0, 25, skillTwo[3], skillTwo[4], 0, 15);
                    skillTwo[5] = 1;
                    break;

                case 1:
                    GameResources.drawPart(skillTwo[0], skillTwo[1], 38, 25, skillTwo[3], skillTwo[4], 0, 15);
                    skillTwo[5] = 0;
                    break;
                }
            if(specialEffects != null)
                GameResources.drawPart(specialEffects[0][0], specialEffects[0][1], 78, 32, specialEffects[0][2], specialEffects[0][3], 0, 15);
            break;

        case 70:
            if(superShot != null)
            {
                // Hero 70's skill 1 beam is four 38 px segments, drawn in one of two frames chosen
                // by [4], which flips on every paint.
                if(superShot[4] == 0)
                {
                    for(int j1 = 0; j1 < 4; j1++)
                    {
                        GameResources.drawPart(superShot[0] + 20 + 38 * j1, superShot[1], 10, 26, 20, 8, 0, 13);
                        GameResources.drawPart(superShot[0] + 38 * j1, superShot[1], 30, 26, 20, 8, 0, 13);
                    }

                    superShot[4] = 1;
                } else
                if(superShot[4] == 1)
                {
                    for(int i1 = 0; i1 < 4; i1++)
                    {
                        GameResources.drawPart(superShot[0] + 38 * i1, superShot[1], 10, 24, 20, 8, 0, 13);
                        GameResources.drawPart(superShot[0] + 18 + 38 * i1, superShot[1], 30, 24, 20, 8, 0, 13);
                        superShot[4] = 0;
                    }

                }
            }
            if(specialEffects == null)
                break;
            for(int k1 = 0; k1 < specialEffects.length; k1++)
            {
                if(specialEffects[k1] != null)
                    GameResources.drawPart(specialEffects[k1][0], specialEffects[k1][1], 0, 24, 8, 10, 0, 13);
            }

            graphics.setColor(255, 255, 0);
            // The ring's diameter grows 26 px per frame of attackTimer around the hero, so at
            // attackTimer 0 it has no size.
            graphics.drawArc(player.posX - (26 * attackTimer) / 2, player.posY - (26 * attackTimer) / 2, 26 * attackTimer, 26 * attackTimer, 0, 360);
            break;
        }
    }

    /**
     * Creates the chosen hero with its image slot (13, 14 or 15) and speed (4, 6 or 5 for heroes
     * 70, 71 and 72), at (30, 88) with energy 120, one skill-3 charge and 600 points of skill
     * power in spawnTimer.
     */
    public final void createPlayer()
    {
        switch(heroId)
        {
        case 70:
            player = new Enemy(13, 13);
            player.setSequence(0);
            player.setSpeed(4, 4);
            break;

        case 72:
            player = new Enemy(15, 15);
            player.setSequence(0);
            player.setSpeed(5, 5);
            break;

        case 71:
            player = new Enemy(14, 14);
            player.setSequence(0);
            player.setSpeed(6, 6);
            break;
        }
        if(player != null)
        {
            player.setPosition(30, 88);
            player.energy = 120;
            player.animTimer = 1;
            player.spawnTimer = 600;
        }
    }

    /**
     * scoreValue holds the score addScore adds when the boss dies.
     */
    public final void spawnBoss() 
    {
        // Each level's boss uses the image slot loaded for that level: 10 on level 1, 12 on level
        // 2 and 11 on level 3.
        switch (level) {
            case 1:
            {
                Enemy boss = new Enemy(10, 10);
                boss.setSequence(2);
                boss.setPosition(128, 176);
                boss.setSpeed(2, 2);
                boss.scoreValue = 3000;
                boss.energy = 1000;
                boss.damage = 20;
                sprites.addElement(boss);
                break;
            }

            case 2:
            {
                Enemy boss = new Enemy(12, 12);
                boss.setSequence(0);
                boss.setPosition(128, 180);
                boss.setSpeed(6, 6);
                boss.scoreValue = 5000;
                boss.energy = 2000;
                boss.damage = 15;
                sprites.addElement(boss);
                break;
            }

            case 3:
            {
                Enemy boss = new Enemy(11, 11);
                boss.setSequence(0);
                boss.setPosition(196, 80);
                boss.setSpeed(5, 5);
                boss.scoreValue = 4000;
                boss.energy = 1000;
                boss.damage = 35;
                sprites.addElement(boss);
                break;
            }
        }
    }

    /**
     * Runs one behaviour step for the hero and every sprite. The hero freezes while hero 71's
     * skill 3 runs. While any specialEffects exist, enemies only count their timers unless they
     * are a dying boss or big enemy.
     */
    public final void updateSprites() {
        if (heroId != 71 || specialEffects == null || specialState != 3) {
            player.runBehavior();
        }
        for (int i = 0; i < sprites.size(); i++) {
            Enemy enemy = (Enemy) sprites.elementAt(i);
            enemy.tickSpawnTimer();
            if (specialEffects != null) {
                enemy.tickAnimTimer();
                // While a special is active only dying bosses keep animating
                if (enemy.type == 10 && enemy.sequence == 3 || enemy.type == 11 && enemy.sequence == 8 || enemy.type == 12 && enemy.sequence == 5 || enemy.type == 7 && enemy.sequence == 2 || enemy.type == 8 && enemy.sequence == 2) {
                    enemy.runBehavior();
                }
            } else {
                enemy.runBehavior();
            }
            // Enemies more than 50 px past the left edge are removed, except type 10, the level 1
            // boss.
            if (enemy.posX < -50 && enemy.type != 10) {
                sprites.removeElement(enemy);
                i--;
            }
        }

        for (int j = 0; j < effects.size(); j++) {
            Enemy effect = (Enemy) effects.elementAt(j);
            effect.runBehavior();
        }
    }

    /**
     * Draws sprites through updateBehavior. An enemy is skipped on frames when its animTimer is
     * odd, and checkAttackHits sets a zero animTimer to 1 on a hit; type 8 is also hidden at
     * stateTimer 5 or 7. The hero is skipped while counter is odd, except on screens 12 and 13.
     * Type 11 gets an extra 55 x 35 part during frames 9..14 of states 1 and 3, placed by
     * per-frame offsets, e.g. frame 10 at (posX - 67, posY + 29).
     */
    public final void paintSprites() {
        for (int i = 0; i < sprites.size(); i++) {
            Enemy enemy = (Enemy) sprites.elementAt(i);
            if (enemy.type != 8) {
                if (enemy.animTimer % 2 == 0) {
                    enemy.updateBehavior();
                }
                continue;
            }
            if (enemy.stateTimer == 5 || enemy.stateTimer == 7) {
                continue;
            }
            if (enemy.animTimer % 2 == 0) {
                enemy.updateBehavior();
            }
        }

        for (int j = 0; j < effects.size(); j++) {
            Enemy effect = (Enemy) effects.elementAt(j);
            effect.updateBehavior();
        }

        if (player.counter % 2 == 0 || screenModes[0] == 12 || screenModes[0] == 13) {
            player.updateBehavior();
        }
        for (int k = 0; k < sprites.size(); k++) {
            Enemy enemy2 = (Enemy) sprites.elementAt(k);
            if (enemy2.type != 11 || enemy2.animTimer % 2 != 0) {
                continue;
            }
            int offset[] = new int[2];
            switch (enemy2.state) {
                case 1:
                case 3:
                    if (enemy2.state == 1 || enemy2.state == 3) {
                        switch (enemy2.frameIndex) {
                            case 9:
                                offset = (new int[] {
                                    -45, 38
                                });
                                break;

                            case 10:
                                offset = (new int[] {
                                    -67, 29
                                });
                                break;

                            case 11:
                                offset = (new int[] {
                                    -65, 8
                                });
                                break;

                            case 12:
                                offset = (new int[] {
                                    -70, -10
                                });
                                break;

                            case 13:
                                offset = (new int[] {
                                    -74, -15
                                });
                                break;

                            case 14:
                                offset = (new int[] {
                                    -45, 40
                                });
                                break;
                        }
                    }
                    switch (enemy2.state) {
                        case 1:
                            if (enemy2.frameIndex >= 9 && enemy2.frameIndex <= 14) {
                                GameResources.drawPart(enemy2.posX + offset[0], enemy2.posY + offset[1], 73, 0, 55, 35, 0, 11);
                            }
                            break;

                        case 3:
                            if (enemy2.frameIndex >= 9 && enemy2.frameIndex <= 14) {
                                GameResources.drawPart(enemy2.posX + offset[0], enemy2.posY + offset[1], 109, 186, 55, 35, 0, 11);
                            }
                            break;
                    }
                    break;
            }
        }

    }

    /**
     * Moves the hero by its speed while keeping its box within y 0..166 and x 0..176; up wins over
     * down and left over right when both are held. Movement bits are not cleared, so holding a
     * direction moves the hero every frame.
     */
    public final void handlePlayerInput() 
    {
        if (heroId != 71 || specialEffects == null || specialState != 3) {
            if ((hud[0] & 0x1004) != 0) {
                if (player.posY - player.speedY - player.boxHeight / 2 > 0) {
                    player.posY -= player.speedY;
                }
            } else if ((hud[0] & 0x4100) != 0 && player.posY + player.speedY + player.boxHeight / 2 < 166) {
                player.posY += player.speedY;
            }
            if ((hud[0] & 0x8010) != 0) {
                if (player.posX - player.speedX - player.boxWidth / 2 > 0) {
                    player.posX -= player.speedX;
                }
            } else if ((hud[0] & 0x2040) != 0 && player.posX + player.speedX + player.boxWidth / 2 < 176) {
                player.posX += player.speedX;
            }
        }
        // The pause keys clear hud[0], so the skill tests below see nothing on this frame.
        if ((hud[0] & 0x10000) != 0) {
            setScreen(10);
            hud[0] = 0;
        } else if ((hud[0] & 0x20000) != 0) {
            if (musicOn) {
                pauseMusic();
            }
            setScreen(7);
            hud[0] = 0;
        }
        if ((hud[0] & 0x40020) != 0) {
            // Skill 1 clears the keys and returns, so one press starts at most one skill.
            fireSkill(1);
            hud[0] = 0;
            return;
        }
        if ((hud[0] & 0x800) != 0) {
            fireSkill(2);
            hud[0] = 0;
        } else if ((hud[0] & 0x400) != 0) {
            fireSkill(3);
            hud[0] = 0;
        }
    }

    /**
     * Starts a special only while none runs (specialState 0). Skills 1 and 2 cost spawnTimer and
     * skill 3 one animTimer charge. Costs: hero 72 160 and 450, hero 71 120 and 300, hero 70 150
     * and 600. superShot, skillTwo and specialEffects hold the state of skills 1, 2 and 3, with
     * per-hero layouts.
     */
    public final void fireSkill(int skill)
    {
        switch(heroId)
        {
        case 72:
            switch(skill)
            {
            case 1:
                if(player.spawnTimer >= 160 && specialState == 0)
                {
                    player.spawnTimer -= 160;
                    attackTimer = 0;
                    specialState = 1;
                    player.setSequence(1);
                    // Hero 72 skill 1 {x, y, duration 9, ...} ends when attackTimer passes 9;
                    // while it runs, updateBullets removes bullets touching the hero.
                    superShot = (new int[] {
                        player.posX + 5, player.posY, 9, 35, 20
                    });
                }
                break;

            case 2:
                if(player.spawnTimer >= 450 && specialState == 0)
                {
                    player.spawnTimer -= 450;
                    attackTimer = 0;
                    specialState = 2;
                    // Hero 72 skill 2 box {x, y, duration 48, width 38, height 35, frame, vx 8, vy
                    // 0}.
                    skillTwo = (new int[] {
                        player.posX + 5, player.posY - 18, 48, 38, 35, 0, 8, 0
                    });
                }
                break;

            case 3:
                if(player.animTimer > 0 && specialState == 0)
                {
                    player.animTimer--;
                    attackTimer = 0;
                    specialState = 3;
                    // Hero 72 skill 3 wave {x, y, width 67, height 25}; it ends when x reaches
                    // 176.
                    specialEffects = (new int[][] {
                        new int[] {
                            player.posX, player.posY - 13, 67, 25
                        }
                    });
                }
                break;
            }
            break;

        case 71:
            switch(skill)
            {
            case 1:
                if(player.spawnTimer >= 120 && specialState == 0)
                {
                    player.spawnTimer -= 120;
                    attackTimer = 0;
                    specialState = 1;
                    // Hero 71 beam {x, y, duration 8, width 90, height 10}.
                    superShot = (new int[] {
                        player.posX + 5, player.posY - 5, 8, 90, 10
                    });
                }
                break;

            case 2:
                if(player.spawnTimer >= 300 && specialState == 0)
                {
                    player.spawnTimer -= 300;
                    attackTimer = 0;
                    specialState = 2;
                    // Hero 71 skill 2 also heals 10 energy, capped at 120; {60} is its duration in
                    // frames.
                    player.energy += 10;
                    if(player.energy > 120)
                        player.energy = 120;
                    skillTwo = (new int[] {
                        60
                    });
                    player.setSequence(1);
                }
                break;

            case 3:
                // The extra null test keeps a summon that is still lingering after its end from
                // being replaced.
                if(player.animTimer > 0 && specialState == 0 && specialEffects == null)
                {
                    player.animTimer--;
                    attackTimer = 0;
                    specialState = 3;
                    // Summon {x, y, frame, linger counter, width 38, height 46}, placed a third of
                    // the way across the screen at the hero's height.
                    specialEffects = (new int[][] {
                        new int[] {
                            hud[4] / 3, player.posY - 23, 0, 0, 38, 46
                        }
                    });
                }
                break;
            }
            break;

        case 70:
            switch(skill)
            {
            case 1:
                if(player.spawnTimer >= 150 && specialState == 0)
                {
                    player.spawnTimer -= 150;
                    attackTimer = 0;
                    specialState = 1;
                    player.setSequence(1);
                    // Hero 70 beam {x, y, duration 4, 40, frame}; updateHeroOne keeps it at the
                    // hero each frame.
                    superShot = (new int[] {
                        player.posX + 12, player.posY - 12, 4, 40, 0
                    });
                }
                break;

            case 2:
                if(player.spawnTimer >= 600 && specialState == 0)
                {
                    player.spawnTimer -= 600;
                    attackTimer = 0;
                    specialState = 2;
                    // Hero 70 shield {duration 60, shield points 200}.
                    skillTwo = (new int[] {
                        60, 200
                    });
                    player.setSequence(2);
                }
                break;

            case 3:
                if(player.animTimer > 0 && specialState == 0)
                {
                    player.animTimer--;
                    attackTimer = 0;
                    specialState = 3;
                    // Eight pellets {dx, dy, vx, vy} around the hero, one per 45 degrees, each
                    // moving outward; the loop below turns the offsets into screen positions.
                    specialEffects = (new int[][] {
                        new int[] {
                            10, -4, 16, 0
                        }, new int[] {
                            6, 6, 11, 11
                        }, new int[] {
                            -4, 10, 0, 16
                        }, new int[] {
                            -15, 6, -11, 11
                        }, new int[] {
                            -18, -4, -16, 0
                        }, new int[] {
                            -15, -15, -11, -11
                        }, new int[] {
                            -4, -18, 0, -14
                        }, new int[] {
                            6, -15, 11, -11
                        }
                    });
                    for(int i = 0; i < specialEffects.length; i++)
                    {
                        specialEffects[i][0] += player.posX;
                        specialEffects[i][1] += player.posY;
                    }

                    player.setSequence(3);
                }
                break;
            }
            break;
        }
    }

    /**
     * Runs the chosen hero's special and firing logic, then updateAttacks moves everything fired,
     * so new shots move on the frame they appear.
     */
    public final void updateSpecial() {
        switch (heroId) {
            case 71:
                updateHeroTwo();
                break;

            case 72:
                updateHeroThree();
                break;

            case 70:
                updateHeroOne();
                break;
        }
        updateAttacks();
    }

    /**
     * Hero 70 keeps firing with no special or with the shield (state 2); powers 0, 1, 2 and 4 use
     * an 8-frame cycle, and power 3 a 9-frame one so its fourth row fits. The beam follows the
     * hero and ends when attackTimer reaches 5; the burst ends at 11.
     */
    public final void updateHeroOne() {
        switch (specialState) {
            case 0:
            case 2:
                switch (powerLevel) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                        tickBossTimer();
                        tickAttack(7);
                        break;

                    case 3:
                        tickBossTimer();
                        tickAttack(8);
                        break;
                }
                break;

            case 1:
                if (superShot != null) {
                    superShot[0] = player.posX + 12;
                    superShot[1] = player.posY - 12;
                    attackTimer++;
                    if (attackTimer > superShot[2]) {
                        endSpecial();
                        superShot = null;
                    }
                }
                break;

            case 3:
                if (specialEffects != null) {
                    attackTimer++;
                    if (attackTimer > 10) {
                        endSpecial();
                        specialEffects = null;
                    }
                }
                break;
        }
    }

    /**
     * Hero 71 fires only while no special runs. The beam ends after attackTimer passes 8, skill 2
     * after 60 and skill 3 after 30. Ending skill 3 resets the summon's [3], and the block below
     * keeps the summon until [3] passes 60, so its immunity and bullet clearing last that long
     * too.
     */
    public final void updateHeroTwo() {
        switch (specialState) {
            case 0:
                switch (powerLevel) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        tickAttack(5);
                        break;
                }
                break;

            case 1:
                if (superShot != null) {
                    attackTimer++;
                    if (attackTimer > superShot[2]) {
                        endSpecial();
                        superShot = null;
                    }
                }
                break;

            case 2:
                if (skillTwo != null) {
                    attackTimer++;
                    if (attackTimer > skillTwo[0]) {
                        endSpecial();
                        skillTwo = null;
                    }
                }
                break;

            case 3:
                if (specialEffects != null) {
                    attackTimer++;
                    if (attackTimer > 30) {
                        endSpecial();
                        specialEffects[0][3] = 0;
                    }
                }
                break;
        }
        if (specialEffects != null && specialState != 3) {
            specialEffects[0][3]++;
            if (specialEffects[0][3] > 60) {
                specialEffects = null;
            }
        }
    }

    /**
     * Hero 72 keeps firing during skills 1 and 2 but not during skill 3. Skill 1 ends after
     * attackTimer passes 9, skill 2 after 48 (skillTwo[2]), and skill 3 when its wave reaches x
     * 176.
     */
    public final void updateHeroThree() {
        switch (specialState) {
            case 0:
                switch (powerLevel) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        tickAttack(5);
                        break;
                }
                break;

            case 1:
                if (superShot != null) {
                    attackTimer++;
                    if (attackTimer > superShot[2]) {
                        endSpecial();
                        superShot = null;
                    }
                }
                tickAttack(5);
                break;

            case 2:
                if (skillTwo != null) {
                    attackTimer++;
                    if (attackTimer > skillTwo[2]) {
                        endSpecial();
                        skillTwo = null;
                    }
                }
                tickAttack(5);
                break;

            case 3:
                if (specialEffects != null && specialEffects[0][0] >= 176) {
                    endSpecial();
                    specialEffects = null;
                }
                break;
        }
    }

    /**
     * Hero 70's shield timer: it ends the shield when its points are used up or attackTimer passes
     * 60.
     */
    public final void tickBossTimer() {
        if (skillTwo != null) {
            attackTimer++;
            if (skillTwo[1] <= 0 || attackTimer > skillTwo[0]) {
                endSpecial();
                skillTwo = null;
            }
        }
    }

    /**
     * Firing cycle of lastFrame + 1 frames: frames 0..4 are idle, frames 5..lastFrame each spawn
     * one row (row = frameCounter - 5), then the counter wraps and the next volley uses a new slot.
     * Example: lastFrame 7 gives an 8-frame cycle with rows 0, 1 and 2.
     */
    public final void tickAttack(int lastFrame) {
        if (frameCounter >= 5) {
            spawnAttack(powerLevel, frameCounter - 5);
        }
        frameCounter++;
        if (frameCounter > lastFrame) {
            frameCounter = 0;
            advanceAttackSlot();
        }
    }

    /**
     * Kinds 7 and 8 score 1700 minus 100 per escort group spawned, so 16 groups leave 100. The
     * other listed kinds add scoreValue, set by initSprite or spawnBoss.
     */
    public final void addScore(Enemy enemy) {
        switch (enemy.kind) {
            default:
                break;

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
                score += enemy.scoreValue;
                break;

            case 7:
            case 8:
                score += 1700 - enemyCount * 100;
                break;
        }
    }

    /**
     * Death takes two frames to reach the defeat screen: the frame energy falls to 0 sets
     * deathHandled, and the next one switches to screen 12.
     */
    public final void checkDefeat() {
        if (deathHandled) {
            setScreen(12);
        }
        if (player.energy <= 0 && !deathHandled) {
            deathHandled = true;
        }
    }

    /**
     * Applies enemy fire to the hero. The laser hurts only while its tag [7] is -1 (hero 70's
     * shield sets it to 0) and the hero's counter is 0. Each bullet overlapping the hero deals its
     * damage [8] and is removed. If it was type 2, the type-2 bullets with the same tag checked
     * after it in this pass are removed too; pattern 7 gives all three bullets of a volley one
     * tag.
     */
    public final void checkBulletHits()
    {
        int hitTag = -1;
        if(laser != null && overlaps(laser[0] - laser[5], laser[1], laser[5], laser[3], player, 0) && player.counter == 0 && laser[7] == -1)
            damagePlayer(laser[8]);
        for(int j = 0; j < bullets.length; j++)
        {
            if(bullets[j] != null && overlaps(bullets[j][0], bullets[j][1], bullets[j][2], bullets[j][3], player, 0))
            {
                if(bullets[j][6] == 2)
                    hitTag = bullets[j][7];
                damagePlayer(bullets[j][8]);
                bullets[j] = null;
            }
            if(bullets[j] != null && bullets[j][6] == 2 && bullets[j][7] == hitTag)
                bullets[j] = null;
        }

    }

    /**
     * player.counter works as a hit lock: damage applies only while it is 0, and a hit sets it to
     * 1. Hero 71 takes no damage while its beam or summon exists, and such hits remove the laser
     * instead. Hero 72 takes damage normally, and its skill 3 also removes the laser. Hero 70's
     * shield takes damage from its points; without a shield, energy takes it.
     */
    public final void damagePlayer(int damage) 
    {
        switch (heroId) {
            case 71:
                if (superShot == null && specialEffects == null) {
                    if (player.counter == 0) {
                        player.counter = 1;
                        player.energy -= damage;
                    }
                } else {
                    laser = null;
                }
                break;

            case 72:
                if (player.counter == 0) {
                    player.counter = 1;
                    player.energy -= damage;
                }
                if (specialEffects != null) {
                    laser = null;
                }
                break;

            case 70:
                if (skillTwo != null) {
                    skillTwo[1] -= damage;
                    if (skillTwo[1] <= 0) {
                        endSpecial();
                        skillTwo = null;
                    }
                    if (laser != null) {
                        switch (laser[7]) {
                            default:
                                break;

                            case -1:
                                laser[7] = 0;
                                break;
                        }
                    }
                } else {
                    if (specialEffects != null) {
                        laser = null;
                    }
                    if (player.counter == 0) {
                        player.counter = 1;
                        player.energy -= damage;
                    }
                }
                break;
        }
    }

    /**
     * Shots first collide with destructible type-9 bullets (32 x 16 box), then with on-screen
     * enemies. The first hit consumes the whole slot, except hero 72's power-3 shots. Type 12 in
     * frame id 8 or later and type 11 in state 5 take no damage but still stop the shot.
     */
    public final void checkAttackHits()
    {
        if(playerAttacks != null)
        {
            for(int i = 0; i < playerAttacks.length; i++)
            {
                if(playerAttacks[i] == null)
                    continue;
                for(int j = 0; j < playerAttacks[i].length; j++)
                {
                    for(int k = 0; k < bullets.length; k++)
                    {
                        if(bullets[k] == null || bullets[k][6] != 9 || !overlapsBox(playerAttacks[i][j][0], playerAttacks[i][j][1], playerAttacks[i][j][6], playerAttacks[i][j][7], bullets[k][0], bullets[k][1], 0, 0, 32, 16))
                            continue;
                        // A hero 70 shot hitting such a bullet restarts the firing cycle in a
                        // fresh slot, since the slot it came from is now null.
                        if(heroId == 70)
                        {
                            frameCounter = 0;
                            advanceAttackSlot();
                        }
                        bullets[k] = null;
                        playerAttacks[i] = null;
                        break;
                    }

                    if(playerAttacks[i] == null)
                        break;
                    for(int l = 0; l < sprites.size(); l++)
                    {
                        Enemy enemy = (Enemy)sprites.elementAt(l);
                        if(!overlaps(playerAttacks[i][j][0], playerAttacks[i][j][1], playerAttacks[i][j][6], playerAttacks[i][j][7], enemy, 0) || !isOnScreen(enemy))
                            continue;
                        if(!(enemy.type == 12 && enemy.animIndex >= 8) && !(enemy.type == 11 && enemy.state == 5))
                        {
                            // Hero 72 at power 3 pierces: [8] lets a shot deal damage once, and
                            // the shot then keeps flying.
                            if(heroId == 72 && powerLevel == 3)
                            {
                                if(playerAttacks[i][j][8] == 1)
                                {
                                    enemy.energy -= playerAttacks[i][j][3];
                                    playerAttacks[i][j][8] = 0;
                                }
                            } else
                            {
                                enemy.energy -= playerAttacks[i][j][3];
                            }
                            if(enemy.animTimer == 0)
                                enemy.animTimer = 1;
                        }
                        // Type 4 with pattern 1 steps subState 1, 2, 3, 1 on every hit, even while
                        // it takes no damage.
                        if(enemy.type == 4 && enemy.pattern == 1)
                        {
                            enemy.subState++;
                            if(enemy.subState > 3)
                                enemy.subState = 1;
                        }
                        if(heroId != 72 || powerLevel != 3)
                            playerAttacks[i] = null;
                        break;
                    }

                    if(playerAttacks[i] == null)
                        break;
                }

            }

        }
        switch(heroId)
        {
        case 71:
            resolveHeroTwoHits();
            break;

        case 72:
            resolveHeroThreeHits();
            break;

        case 70:
            resolveHeroOneHits();
            break;
        }
    }

    /**
     * Applies hero 70's specials to bullets and enemies.
     */
    public final void resolveHeroOneHits()
    {
        // Beam: removes type-9 bullets under its 154 x 6 box and hits each on-screen enemy with
        // twice the regular shot damage for the power, 40 at power 2. An enemy is hit only while
        // its spawnTimer is 0, and the hit sets it to 1.
        if(superShot != null)
        {
            for(int i = 0; i < bullets.length; i++)
                if(bullets[i] != null && bullets[i][6] == 9 && overlapsBox(superShot[0], superShot[1], 154, 6, bullets[i][0], bullets[i][1], 0, 0, 32, 16))
                    bullets[i] = null;

            for(int j = 0; j < sprites.size(); j++)
            {
                Enemy enemy = (Enemy)sprites.elementAt(j);
                if(!overlaps(superShot[0], superShot[1], 154, 4, enemy, 0) || enemy.spawnTimer != 0 || !isOnScreen(enemy) || enemy.type == 11 && enemy.state == 5)
                    continue;
                int damage = 0;
                switch(powerLevel)
                {
                case 0:
                    damage = 12;
                    break;

                case 1:
                    damage = 15;
                    break;

                case 2:
                    damage = 20;
                    break;

                case 3:
                    damage = 25;
                    break;

                case 4:
                    damage = 30;
                    break;
                }
                enemy.energy -= 2 * damage;
                enemy.spawnTimer = 1;
            }

        }
        // Shield ram. Touching a kind 7..12 enemy cancels the shield outright. An enemy with less
        // energy than the remaining points is killed and its energy taken from the points; one
        // with at least as much loses the remaining points and the shield ends.
        if(skillTwo != null)
        {
            for(int k = 0; k < sprites.size(); k++)
            {
                Enemy enemy1 = (Enemy)sprites.elementAt(k);
                if(!player.collidesWith(enemy1))
                    continue;
                if(enemy1.kind == 7 || enemy1.kind == 8 || enemy1.kind == 9 || enemy1.kind == 10 || enemy1.kind == 11 || enemy1.kind == 12)
                {
                    skillTwo = null;
                    break;
                }
                if(enemy1.energy >= skillTwo[1])
                {
                    if(enemy1.type != 11 || enemy1.state != 5)
                        enemy1.energy -= skillTwo[1];
                    skillTwo = null;
                    break;
                }
                skillTwo[1] -= enemy1.energy;
                enemy1.energy = 0;
            }

            // endSpecial runs whenever the ram ended the shield, through contact or used-up
            // points.
            if(skillTwo == null)
                endSpecial();
        }
        // Burst: while it exists every enemy bullet is cleared each frame. On its first frame
        // (attackTimer 1) every on-screen enemy loses 30, and each pellet deals 130 to the first
        // enemy it touches and is used up.
        if(specialEffects != null)
        {
            for(int l = 0; l < bullets.length; l++)
                bullets[l] = null;

            if(attackTimer == 1)
            {
                for(int i1 = 0; i1 < sprites.size(); i1++)
                {
                    Enemy enemy2 = (Enemy)sprites.elementAt(i1);
                    if(isOnScreen(enemy2))
                        enemy2.energy -= 30;
                }

            }
            for(int j1 = 0; j1 < specialEffects.length; j1++)
            {
                if(specialEffects[j1] == null)
                    continue;
                for(int k1 = 0; k1 < sprites.size(); k1++)
                {
                    Enemy enemy3 = (Enemy)sprites.elementAt(k1);
                    if(!overlaps(specialEffects[j1][0], specialEffects[j1][1], 10, 10, enemy3, 0) || !isOnScreen(enemy3))
                        continue;
                    if(enemy3.type != 11 || enemy3.state != 5)
                        enemy3.energy -= 130;
                    specialEffects[j1] = null;
                    break;
                }

            }

        }
    }

    /**
     * Applies hero 71's specials. The beam deals 10 per frame to the first on-screen enemy it
     * covers, and an immune type 11 in state 5 ends the search. Skill 2 clears type-9 bullets near
     * the hero's hit boxes and deals 20 per frame to the first enemy touching them. The summon
     * clears every enemy bullet each frame it exists and deals 10 to on-screen enemies on its
     * first frame.
     */
    public final void resolveHeroTwoHits()
    {
        if(superShot != null)
        {
            for(int i = 0; i < bullets.length; i++)
                if(bullets[i] != null && bullets[i][6] == 9 && overlapsBox(superShot[0], superShot[1], superShot[3], superShot[4], bullets[i][0], bullets[i][1], 0, 0, 32, 16))
                    bullets[i] = null;

            for(int j = 0; j < sprites.size(); j++)
            {
                Enemy enemy = (Enemy)sprites.elementAt(j);
                if(overlaps(superShot[0], superShot[1], superShot[3], superShot[4], enemy, 0) && isOnScreen(enemy))
                {
                    if(enemy.type == 11 && enemy.state == 5)
                        break;
                    enemy.energy -= 10;
                    break;
                }
            }

        }
        if(skillTwo != null)
        {
            for(int k = 0; k < bullets.length; k++)
                if(bullets[k] != null && bullets[k][6] == 9)
                {
                    // Box offsets {left, top, right, bottom} around each bullet position, 32 x 16
                    // as in checkAttackHits.
                    int box[] = {
                        -16, -8, 16, 8
                    };
                    if(player.overlapsAnyHitBox(bullets[k][0], bullets[k][1], box))
                        bullets[k] = null;
                }

            for(int l = 0; l < sprites.size(); l++)
            {
                Enemy enemy1 = (Enemy)sprites.elementAt(l);
                if(player.overlapsAnyHitBox(enemy1.posX, enemy1.posY, enemy1.localBox) && isOnScreen(enemy1))
                {
                    if(enemy1.type == 11 && enemy1.state == 5)
                        break;
                    enemy1.energy -= 20;
                    break;
                }
            }

        }
        if(specialEffects != null)
        {
            for(int i1 = 0; i1 < bullets.length; i1++)
                bullets[i1] = null;

            if(specialState == 3 && attackTimer == 1)
            {
                for(int j1 = 0; j1 < sprites.size(); j1++)
                {
                    Enemy enemy2 = (Enemy)sprites.elementAt(j1);
                    if(isOnScreen(enemy2))
                        enemy2.energy -= 10;
                }

            }
        }
    }

    /**
     * Applies hero 72's specials. The bouncing box clears type-9 bullets it covers and deals 30 to
     * the first enemy it covers; the wave deals 300. Both hit only while the enemy's spawnTimer is
     * 0 and set it to 1.
     */
    public final void resolveHeroThreeHits()
    {
        if(skillTwo != null)
        {
            for(int i = 0; i < bullets.length; i++)
                if(bullets[i] != null && bullets[i][6] == 9 && overlapsBox(skillTwo[0], skillTwo[1], skillTwo[3], skillTwo[4], bullets[i][0], bullets[i][1], 0, 0, 32, 16))
                    bullets[i] = null;

            for(int j = 0; j < sprites.size(); j++)
            {
                Enemy enemy = (Enemy)sprites.elementAt(j);
                if(overlaps(skillTwo[0], skillTwo[1], skillTwo[3], skillTwo[4], enemy, 0) && isOnScreen(enemy))
                {
                    if(enemy.type == 11 && enemy.state == 5)
                        break;
                    if(enemy.spawnTimer == 0)
                        enemy.energy -= 30;
                    enemy.spawnTimer = 1;
                    break;
                }
            }

        }
        if(specialEffects != null)
        {
            for(int k = 0; k < sprites.size(); k++)
            {
                Enemy enemy1 = (Enemy)sprites.elementAt(k);
                if(overlaps(specialEffects[0][0], specialEffects[0][1], specialEffects[0][2], specialEffects[0][3], enemy1, 0) && enemy1.spawnTimer == 0 && isOnScreen(enemy1))
                {
                    if(enemy1.type == 11 && enemy1.state == 5)
                        break;
                    enemy1.energy -= 300;
                    enemy1.spawnTimer = 1;
                    break;
                }
            }

        }
    }

    /**
     * True when the position is left of the right edge and strictly between the top and bottom.
     * There is no left bound, so an enemy past the left edge still counts.
     */
    public final boolean isOnScreen(Enemy enemy)
    {
        if(enemy.posX < hud[4] && enemy.posY > 0 && enemy.posY < hud[5])
            return true;
        return false;
    }

    /**
     * Returns to normal fire: clears the special counters, starts a fresh volley slot and sets the
     * hero back to sequence 0. Callers set the special's own array to null.
     */
    public final void endSpecial()
    {
        frameCounter = 0;
        attackTimer = 0;
        specialState = 0;
        advanceAttackSlot();
        player.setSequence(0);
    }

    /**
     * Tests the rectangle (x, y, width, height) against the enemy's box, given as offsets {left,
     * top, right, bottom} from its position; boxType 1 uses hitBoxes[0], anything else localBox. A
     * box that starts exactly at the rectangle's right or bottom edge still counts. Example: x 0,
     * width 10 and an enemy at x 15 with left -5 give dx + left = 10, not above 10, so the x test
     * passes.
     */
    public final boolean overlaps(int x, int y, int width, int height, Enemy enemy, int boxType)
    {
        int box[] = null;
        int dx = enemy.posX - x;
        int dy = enemy.posY - y;
        if(boxType == 1)
            box = enemy.hitBoxes[0];
        else
            box = enemy.localBox;
        if(dx + box[0] > width || dy + box[1] > height)
            return false;
        if(dx + box[2] <= 0 || dy + box[3] <= 0)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Same test as overlaps with an explicit box; (0, 0, 32, 16) treats the other point as the
     * top-left corner of a 32 x 16 area.
     */
    public final boolean overlapsBox(int x, int y, int width, int height, int otherX, int otherY, int left, int top, int right, int bottom)
    {
        int box[] = null;
        int dx = otherX - x;
        int dy = otherY - y;
        box = (new int[] {
            left, top, right, bottom
        });
        if(dx + box[0] > width || dy + box[1] > height)
            return false;
        if(dx + box[2] <= 0 || dy + box[3] <= 0)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Releases waves from the level table. After a wave spawns, waveState becomes its first
     * entry's delay: 0 waits for an empty field, 1 or 2 releases the next wave on the next frame,
     * and a delay d above 2 releases it d - 2 frames later, so 52 gives 50 frames. Once waveIndex
     * reaches the table length, the boss spawns and waves becomes null.
     */
    public final void spawnWave()
    {
        if(sprites.size() == 0 && waveState == 0 || waveState == 2)
        {
            if(waveState == 2)
                waves[currentWave] = null;
            waveState = 1;
            if(waveIndex == waves.length)
            {
                waves = null;
                spawnBoss();
            }
        }
        if(waves == null)
            return;
        // While the current wave is led by a type 7 or 8 enemy, escort groups of four type-1
        // enemies keep coming: a new group once fewer than 3 sprites remain, up to 16 per level.
        if(waves[currentWave] != null && (waves[currentWave][0][0] == 7 || waves[currentWave][0][0] == 8))
            if(waveSpawnFlag == 0 && enemyCount < 16)
            {
                spawnGroup((byte)1, (byte)107, (byte)113, 14, 2, 4);
                enemyCount++;
                waveSpawnFlag = 1;
            } else
            if(sprites.size() < 3)
                waveSpawnFlag = 0;
        // Wave 0 is released on the first play frame whatever waveState holds.
        if(waveIndex < waves.length && (waveIndex == 0 || waveState == 1) && waves[waveIndex] != null)
        {
            for(int i = 0; i < waves[waveIndex].length; i++)
                spawnGroup((byte)waves[waveIndex][i][0], (byte)waves[waveIndex][i][1], (byte)waves[waveIndex][i][2], waves[waveIndex][i][3], waves[waveIndex][i][4], waves[waveIndex][i][5]);

            waveState = waves[waveIndex][0][6];
            currentWave = waveIndex;
            waveIndex++;
        }
        if(waveState > 2)
            waveState--; 
    }

    /**
     * i-- after a removal keeps the next sprite from being skipped. Kinds 7, 8, 10, 11 and 12
     * stay in the list: they switch once to a dying sequence, and the sequence check stops them
     * scoring twice.
     */
    public final void removeDeadSprites()
    {
        for(int i = 0; i < sprites.size(); i++)
        {
            Enemy enemy = (Enemy)sprites.elementAt(i);
            if(enemy.energy > 0)
                continue;
            switch(enemy.kind)
            {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
                addEffect(enemy.posX, enemy.posY);
                addScore(enemy);
                sprites.removeElement(enemy);
                i--;
                break;

            case 2:
                // Kind 2 also drops a pickup, chosen by spawnType, at the enemy's position.
                addEffect(enemy.posX, enemy.posY);
                addPickup(enemy.posX, enemy.posY);
                addScore(enemy);
                sprites.removeElement(enemy);
                i--;
                break;

            case 7:
                if(enemy.sequence != 2)
                {
                    enemy.setSequence(2);
                    addScore(enemy);
                    if(laser != null)
                        laser = null;
                }
                break;

            case 8:
                if(enemy.sequence != 2)
                {
                    enemy.setSequence(2);
                    addScore(enemy);
                }
                break;

            case 9:
                addScore(enemy);
                sprites.removeElement(enemy);
                i--;
                break;

            case 10:
                if(enemy.sequence != 3)
                {
                    enemy.setSequence(3);
                    addScore(enemy);
                }
                break;

            case 11:
                if(enemy.sequence != 8)
                {
                    enemy.setSequence(8);
                    addScore(enemy);
                }
                break;

            case 12:
                if(enemy.sequence != 5)
                {
                    enemy.setSequence(5);
                    addScore(enemy);
                }
                break;

            default:
                break;
            }
        }

    }

    /**
     * Adds a sprite from slot 16 at the given position to effects; it runs and draws each frame
     * without collisions.
     */
    public final void addEffect(int x, int y)
    {
        Enemy enemy = new Enemy(16, 16);
        enemy.setSequence(0);
        enemy.setPosition(x, y);
        effects.addElement(enemy);
    }

    /**
     * spawnType counts kind-2 enemies spawned this game, and its value when one dies picks the
     * drop. 1, 2, 6, 8 and 10 give power (slot 0); 3, 7 and 11 energy (slot 1); 4, 5, 9 and 12 a
     * skill-3 charge (slot 2). Other counts drop nothing. A new drop replaces one still present in
     * the same slot.
     */
    public final void addPickup(int x, int y)
    {
        switch(spawnType)
        {
        case 1:
        case 2:
        case 6:
        case 8:
        case 10:
            pickups[0] = (new int[] {
                x, y
            });
            break;

        case 3:
        case 7:
        case 11:
            pickups[1] = (new int[] {
                x, y
            });
            break;

        case 4:
        case 5:
        case 9:
        case 12:
            pickups[2] = (new int[] {
                x, y
            });
            break;
        }
    }

    /**
     * Pickups drift left 1 px per frame and vanish below x -10. The hero collects one when it
     * overlaps the 20 x 15 pickup box. Power rises to at most 4, and the firing cycle restarts in
     * a new slot so the next volley uses the new layout. Energy gains 60 only while above 0,
     * capped at 120, or the hero gains one skill-3 charge.
     */
    public final void updatePickups()
    {
        for(int i = 0; i < pickups.length; i++)
        {
            if(pickups[i] == null)
                continue;
            pickups[i][0]--;
            if(pickups[i][0] < -10)
            {
                pickups[i] = null;
                continue;
            }
            if(!overlaps(pickups[i][0], pickups[i][1], 20, 15, player, 0))
                continue;
            pickups[i] = null;
            switch(i)
            {
            case 0:
                powerLevel++;
                if(powerLevel > 4)
                    powerLevel = 4;
                frameCounter = 0;
                advanceAttackSlot();
                break;

            case 1:
                if(player.energy > 0)
                    player.energy += 60;
                if(player.energy > 120)
                    player.energy = 120;
                break;

            case 2:
                player.animTimer++;
                break;
            }
        }

    }

    /**
     * Each pickup slot has its own 20 x 15 icon at x i * 20 in image 17.
     */
    private void paintPickups() 
    {
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i] != null) {
                GameResources.drawPart(pickups[i][0], pickups[i][1], i * 20, 0, 20, 15, 0, 17);
            }
        }

    }

    /**
     * Lets each enemy fire by its type, mostly on set values of its counter, then moves every
     * bullet. While any specialEffects exist, bullets are not moved.
     */
    public final void fireEnemyBullets() 
    {
        int vx = 0;
        int vy = 0;
        for (int i = 0; i < sprites.size(); i++) {
            Enemy enemy = (Enemy) sprites.elementAt(i);
            switch (enemy.type) {
                case 1:
                case 2:
                case 3:
                    // Types 1..3 use the shared patterns in fireTypedBullets, chosen by the
                    // enemy's mode.
                    fireTypedBullets(enemy.mode, enemy.type, enemy.posX, enemy.posY, enemy.flipped, enemy.counter);
                    break;

                case 7:
                    if (enemy.counter == 1) {
                        // Type 7 opens a beam 20 px left of itself, 6 px tall and dealing 20;
                        // updateAttacks then grows it to the left.
                        laser = makeBullet(enemy.type, enemy.posX - 20, enemy.posY - 3, 0, 0, 48, 6, -1, 20);
                    }
                    break;

                case 8:
                    // Type 8 fires eight 4 x 4 bullets for 10, one per 45 degrees, 6 px per step
                    // on each axis.
                    if (enemy.counter == 1) {
                        int dirs[][] = {
                            {
                                0, -6
                            }, {
                                6, -6
                            }, {
                                6, 0
                            }, {
                                6, 6
                            }, {
                                0, 6
                            }, {
                                -6, 6
                            }, {
                                -6, 0
                            }, {
                                -6, -6
                            }
                        };
                        for (int l = 0; l < dirs.length; l++) {
                            bullets[bulletIndex] = makeBullet(enemy.type, enemy.posX, enemy.posY, dirs[l][0], dirs[l][1], 4, 4, -1, 10);
                            advanceBulletIndex();
                        }

                    }
                    break;

                case 9:
                    // Type 9 fires four 30 x 20 bullets diagonally; updateBullets bounces them for
                    // 16 frames and then turns them toward the hero.
                    if (enemy.counter == 0 && enemy.stateTimer > 1) {
                        int dirs[][] = {
                            {
                                3, -3
                            }, {
                                3, 3
                            }, {
                                -3, 3
                            }, {
                                -3, -3
                            }
                        };
                        for (int l = 0; l < dirs.length; l++) {
                            bullets[bulletIndex] = makeBullet(enemy.type, enemy.posX - 15 - 16, enemy.posY - 10 - 8, dirs[l][0], dirs[l][1], 30, 20, 0, 5);
                            advanceBulletIndex();
                        }

                    }
                    break;

                case 10:
                    // Type 10 fires a three-way fan on counters 1, 3 and 5. Type 10 bullets move
                    // by x -= vx, so vx 8 sends them left.
                    if (enemy.counter >= 1 && enemy.counter < 6 && enemy.counter % 2 == 1) {
                        int dirs[][] = {
                            {
                                8, -8
                            }, {
                                8, 0
                            }, {
                                8, 8
                            }
                        };
                        for (int l = 0; l < dirs.length; l++) {
                            bullets[bulletIndex] = makeBullet(enemy.type, enemy.posX + 40, enemy.posY - 18, dirs[l][0], dirs[l][1], 4, 4, 0, 6);
                            advanceBulletIndex();
                        }

                    }
                    if (enemy.counter == 1) {
                        // On counter 1 it also fires a 20 x 20 aimed bullet: vx is -6, moving
                        // right, when the hero is to its right, and vy comes from aimX clamped to
                        // ±6.
                        vx = player.posX - enemy.posX > 0 ? -6 : 6;
                        vy = aimX(enemy, -10, 26, 0, 6);
                        if (player.posX == enemy.posX - 26) {
                            vx = 0;
                        }
                        if (vy > 6) {
                            vy = 6;
                        } else if (vy < -6) {
                            vy = -6;
                        }
                        bullets[bulletIndex] = makeBullet(enemy.type, enemy.posX - 36, enemy.posY, vx, vy, 20, 20, 1, 25);
                        advanceBulletIndex();
                    }
                    break;

                case 11:
                    // Type 11 in mode 1 fires an aimed bullet at counter 1, and at counter 3 with
                    // action 2 a second one aimed 16 px up and left of the hero, after which
                    // counter goes back to 2 and action to 0.
                    if (enemy.mode == 1) {
                        if (enemy.counter == 1) {
                            vx = player.posX - (enemy.posX + enemy.localBox[0] - 9) > 0 ? -6 : 6;
                            vy = aimX(enemy, -enemy.localBox[1] + 11, -enemy.localBox[0] + 9, 0, 6);
                            if (player.posX == enemy.posX + enemy.localBox[0] + 16) {
                                vx = 0;
                            }
                            bullets[bulletIndex] = makeBullet(enemy.type, enemy.posX + enemy.localBox[0] - 25, enemy.posY + enemy.localBox[1] - 11, vx, vy, 30, 24, 0, 10);
                            advanceBulletIndex();
                        }
                        if (enemy.counter == 3 && enemy.action == 2) {
                            vx = player.posX - (enemy.posX + enemy.localBox[0] - 9) > 0 ? -6 : 6;
                            vy = aimX(enemy, -enemy.localBox[1] + 11, -enemy.localBox[0] + 9, -16, 6);
                            if (player.posX == enemy.posX + enemy.localBox[0] + 16) {
                                vx = 0;
                            }
                            enemy.counter = 2;
                            enemy.action = 0;
                            bullets[bulletIndex] = makeBullet(enemy.type, enemy.posX + enemy.localBox[0] - 25, enemy.posY + enemy.localBox[1] - 11, vx, vy, 30, 24, 0, 10);
                            advanceBulletIndex();
                        }
                    }
                    // subState 1 or 2 fires a 12 x 12 bullet from one of two mouths and sets
                    // subState to 0. vy comes from aimVelocity; vx = -vy * dx / |dy| is then cut
                    // so |vx| + |vy| stays at most 16, and vy 0 gives a flat ±12. Example: dx 100
                    // and dy 20 give vy 2 and vx -10, flipped to 10 since vy > 0, so the bullet
                    // moves 10 left and 2 down.
                    switch (enemy.subState) {
                        case 1:
                            vy = aimVelocity(enemy.posX - 55 - player.posX, player.posY - (enemy.posY + 29), 16);
                            if (player.posY - (enemy.posY + 29) != 0) {
                                vx = (-vy * (enemy.posX - 55 - player.posX)) / Math.abs(player.posY - (enemy.posY + 29));
                                if (Math.abs(vx) + Math.abs(vy) > 16) {
                                    if (vx > 0) {
                                        vx = 16 - Math.abs(vy);
                                    } else if (vx < 0) {
                                        vx = Math.abs(vy) - 16;
                                    }
                                }
                                if (vy == 0) {
                                    if (enemy.posX - 55 - player.posX > 0) {
                                        vx = 12;
                                    } else {
                                        vx = -12;
                                    }
                                } else if (vy > 0) {
                                    vx *= -1;
                                }
                            }
                            enemy.subState = 0;
                            bullets[bulletIndex] = makeBullet(enemy.type, enemy.posX - 57, enemy.posY + 27, vx, vy, 12, 12, 1, 10);
                            advanceBulletIndex();
                            break;

                        case 2:
                            vy = aimVelocity(enemy.posX - 59 - (player.posX - 12), (player.posY - 12) - (enemy.posY + 22), 16);
                            if ((player.posY - 12) - (enemy.posY + 22) != 0) {
                                vx = (-vy * (enemy.posX - 59 - (player.posX - 12))) / Math.abs((player.posY - 12) - (enemy.posY + 22));
                                if (Math.abs(vx) + Math.abs(vy) > 16) {
                                    if (vx > 0) {
                                        vx = 16 - Math.abs(vy);
                                    } else if (vx < 0) {
                                        vx = Math.abs(vy) - 16;
                                    }
                                }
                                if (vy == 0) {
                                    if (enemy.posX - 59 - (player.posX - 12) > 0) {
                                        vx = 12;
                                    } else {
                                        vx = -12;
                                    }
                                } else if (vy > 0 && enemy.posX - 59 - (player.posX - 12) < 0) {
                                    vx *= -1;
                                }
                            }
                            enemy.subState = 0;
                            bullets[bulletIndex] = makeBullet(enemy.type, enemy.posX - 59, enemy.posY + 20, vx, vy, 12, 12, 1, 10);
                            advanceBulletIndex();
                            break;
                    }
                    break;

                case 12:
                    // Type 12 in mode 1 fires a 6 x 6 straight bullet on every third counter.
                    if (enemy.mode == 1 && enemy.counter > 0 && enemy.counter % 3 == 0) {
                        bullets[bulletIndex] = makeBullet(enemy.type, enemy.posX - 27, enemy.posY - 12, 6, 0, 6, 6, 0, 10);
                        advanceBulletIndex();
                    }
                    // subState 1 adds a 12 x 12 bullet aimed by subMode: a multiple of 3, or mode
                    // 1, aims at the hero; multiples of 4 or 5 aim 24 px to one side chosen at
                    // random; other positive values aim further off by a random extra.
                    if (enemy.subState == 1) {
                        vx = player.posX - (enemy.posX - 10) > 0 ? -12 : 12;
                        if (enemy.subMode > 0 && enemy.subMode % 3 == 0 || enemy.mode == 1) {
                            vy = aimX(enemy, 33, 10, 0, 12);
                            if (player.posX == enemy.posX - 10) {
                                vx = 0;
                            }
                        } else if (enemy.subMode > 0 && (enemy.subMode % 4 == 0 || enemy.subMode % 5 == 0)) {
                            if (GameResources.randomBelow(2) == 0) {
                                vy = aimX(enemy, 33, 10, 24, 12);
                            } else {
                                vy = aimX(enemy, 33, 10, -24, 12);
                            }
                            if (player.posX == enemy.posX - 10) {
                                vx = 8;
                            }
                        } else if (enemy.subMode > 0) {
                            if (GameResources.randomBelow(2) == 0) {
                                vy = aimX(enemy, 33, 10, 24 + GameResources.randomBelow(41), 12);
                            } else {
                                vy = aimX(enemy, 33, 10, -24 - GameResources.randomBelow(41), 12);
                            }
                        }
                        bullets[bulletIndex] = makeBullet(enemy.type, enemy.posX - 16, enemy.posY - 39, vx, vy, 12, 12, 1, 20);
                        advanceBulletIndex();
                    }
                    break;
            }
        }

        if (specialEffects != null) {
            return;
        } else {
            updateBullets();
            return;
        }
    }

    /**
     * Moves each enemy bullet by its type. It frees any bullet outside 0..176 on either axis and,
     * while hero 72's skill 1 runs, any touching the hero's first hit box. The move block ends in
     * continue, and breaking out of it reaches the line that frees the slot.
     */
    public final void updateBullets()
    {
        if(bullets != null)
        {
            for(int i = 0; i < bullets.length; i++)
            {
                if(bullets[i] == null)
                    continue;
                move:
                {
                    if(bullets[i][0] < 0 || bullets[i][1] < 0 || bullets[i][0] > 176 || bullets[i][1] > 176 || heroId == 72 && superShot != null && overlaps(bullets[i][0], bullets[i][1], bullets[i][2], bullets[i][3], player, 1))
                        break move;
                    switch(bullets[i][6])
                    {
                    case 1:
                    case 2:
                    case 3:
                    case 8:
                        // Types 1..3 and 8 move by moveBullet mode 6, subtracting vx and vy.
                        moveBullet(6, i);
                        break;

                    // Type 9 uses [7] as its age. For 16 frames it bounces off x 144 and y 160,
                    // and since x -= vx a positive vx moves left. Afterwards it steps toward the
                    // hero's y by |vx| * |dy| / |dx|, capped at 3, so vx 3, dy 40 and dx 60 give 2
                    // px, while x keeps moving left whatever the sign of vx.
                    case 9:
                        if(bullets[i][7] >= 16)
                        {
                            if(player.posX - bullets[i][0] != 0)
                                bullets[i][5] = (Math.abs(bullets[i][4]) * Math.abs(bullets[i][1] - player.posY)) / Math.abs(player.posX - bullets[i][0]);
                            else
                                bullets[i][5] = 0;
                            if(bullets[i][5] > 3)
                                bullets[i][5] = 3;
                            else
                            if(bullets[i][5] < -3)
                                bullets[i][5] = -3;
                            if(bullets[i][1] > player.posY)
                                bullets[i][1] -= bullets[i][5];
                            else
                                bullets[i][1] += bullets[i][5];
                            if(bullets[i][4] < 0)
                                bullets[i][0] += bullets[i][4];
                            else
                                bullets[i][0] -= bullets[i][4];
                        } else
                        {
                            if(bullets[i][0] >= 144)
                                bullets[i][4] *= -1;
                            if(bullets[i][1] >= 160)
                                bullets[i][5] *= -1;
                            bullets[i][0] -= bullets[i][4];
                            bullets[i][1] += bullets[i][5];
                            bullets[i][7]++;
                        }
                        break;

                    case 10:
                    case 11:
                    case 12:
                        // Types 10..12 subtract vx but add vy, the opposite vertical sign from
                        // types 1..3.
                        bullets[i][0] -= bullets[i][4];
                        bullets[i][1] += bullets[i][5];
                        break;
                    }
                    continue;
                }
                bullets[i] = null;
            }

        }
    }

    /**
     * Draws bullets by type: types 1, 2, 3 and 8 are two-colour circles, type 9 a sprite from
     * image 9, and types 10..12 use [7] to choose a square, a spark cluster, a sprite or rings.
     * The laser is drawn as five horizontal bands over its 6 px height, from x laser[0] - laser[5]
     * to laser[0].
     */
    private void paintBullets() {
        if (bullets != null) {
            for (int i = 0; i < bullets.length; i++) {
                if (bullets[i] == null) {
                    continue;
                }
                switch (bullets[i][6]) {
                    case 1:
                        graphics.setColor(16571136);
                        graphics.fillArc(bullets[i][0], bullets[i][1], bullets[i][2], bullets[i][3], 0, 360);
                        graphics.setColor(16515226);
                        graphics.fillArc(bullets[i][0] + 1, bullets[i][1], bullets[i][2] - 2, bullets[i][3] - 2, 0, 360);
                        break;

                    case 2:
                        graphics.setColor(16527104);
                        graphics.fillArc(bullets[i][0], bullets[i][1], bullets[i][2], bullets[i][3], 0, 360);
                        graphics.setColor(16754688);
                        graphics.drawArc(bullets[i][0], bullets[i][1], bullets[i][2], bullets[i][3], 0, 360);
                        break;

                    case 3:
                        graphics.setColor(10288896);
                        graphics.fillArc(bullets[i][0], bullets[i][1], bullets[i][2], bullets[i][3], 0, 360);
                        graphics.setColor(35583);
                        graphics.drawArc(bullets[i][0], bullets[i][1], bullets[i][2], bullets[i][3], 0, 360);
                        break;

                    case 8:
                        graphics.setColor(16289840);
                        graphics.fillArc(bullets[i][0], bullets[i][1], bullets[i][2], bullets[i][3], 0, 360);
                        graphics.setColor(3419636);
                        graphics.drawArc(bullets[i][0], bullets[i][1], bullets[i][2], bullets[i][3], 0, 360);
                        break;

                    case 9:
                        GameResources.drawPart(bullets[i][0], bullets[i][1], 38, 0, bullets[i][2], bullets[i][3], 0, 9);
                        break;

                    case 12:
                        switch (bullets[i][7]) {
                            case 0:
                                graphics.setColor(16253176);
                                graphics.fillRect(bullets[i][0], bullets[i][1] + 2, bullets[i][2], bullets[i][3] - 4);
                                graphics.fillRect(bullets[i][0] + 2, bullets[i][1], bullets[i][2] - 4, bullets[i][3]);
                                graphics.setColor(16302288);
                                graphics.fillRect(bullets[i][0] + 2, bullets[i][1] + 2, bullets[i][2] - 4, bullets[i][3] - 4);
                                break;

                            case 1:
                                graphics.setColor(14160040);
                                graphics.fillArc(bullets[i][0], bullets[i][1], bullets[i][2], bullets[i][3], 0, 360);
                                graphics.setColor(16281824);
                                graphics.fillArc(bullets[i][0] + 1, bullets[i][1] + 1, bullets[i][2] - 2, bullets[i][3] - 2, 0, 360);
                                graphics.setColor(16514043);
                                graphics.fillArc(bullets[i][0] + 3, bullets[i][1] + 3, bullets[i][2] - 6, bullets[i][3] - 6, 0, 360);
                                break;
                        }
                        break;

                    case 10:
                        switch (bullets[i][7]) {
                            case 0:
                                graphics.setColor(16364544);
                                graphics.fillRect(bullets[i][0], bullets[i][1] + 1, bullets[i][2], bullets[i][3] - 2);
                                graphics.fillRect(bullets[i][0] + 1, bullets[i][1], bullets[i][2] - 2, bullets[i][3]);
                                graphics.setColor(12403500);
                                graphics.fillRect(bullets[i][0] + 1, bullets[i][1] + 1, bullets[i][2] - 2, bullets[i][3] - 2);
                                break;

                            case 1:
                                GameResources.drawPart(bullets[i][0], bullets[i][1], 177, 154, bullets[i][2], bullets[i][3], 0, 10);
                                break;
                        }
                        break;

                    case 11:
                        int sparks[][] = {
                            {
                                2, 4
                            }, {
                                11, 0
                            }, {
                                25, 5
                            }, {
                                0, 10
                            }, {
                                8, 16
                            }, {
                                22, 10
                            }, {
                                4, 22
                            }, {
                                20, 20
                            }, {
                                29, 15
                            }
                        };
                        switch (bullets[i][7]) {
                            case 0:
                                for (int k = 0; k < sparks.length; k++) {
                                    graphics.setColor(12403500);
                                    graphics.fillRect(bullets[i][0] + sparks[k][0], bullets[i][1] + sparks[k][1] + 1, 4, 2);
                                    graphics.fillRect(bullets[i][0] + sparks[k][0] + 1, bullets[i][1] + sparks[k][1], 2, 4);
                                    graphics.setColor(16364544);
                                    graphics.fillRect(bullets[i][0] + sparks[k][0] + 1, bullets[i][1] + sparks[k][1] + 1, 2, 2);
                                }

                                break;

                            case 1:
                                graphics.setColor(14160040);
                                graphics.fillArc(bullets[i][0], bullets[i][1], bullets[i][2], bullets[i][3], 0, 360);
                                graphics.setColor(16281824);
                                graphics.fillArc(bullets[i][0] + 1, bullets[i][1] + 1, bullets[i][2] - 2, bullets[i][3] - 2, 0, 360);
                                graphics.setColor(16514043);
                                graphics.fillArc(bullets[i][0] + 3, bullets[i][1] + 3, bullets[i][2] - 6, bullets[i][3] - 6, 0, 360);
                                break;
                        }
                        break;
                }
            }

        }
        if (laser != null) {
            graphics.setColor(10896640);
            graphics.fillRect(laser[0] - laser[5], laser[1], laser[5], 1);
            graphics.fillRect(laser[0] - laser[5], (laser[1] + laser[3]) - 1, laser[5], 1);
            graphics.setColor(15765568);
            graphics.fillRect(laser[0] - laser[5], laser[1] + 1, laser[5], 1);
            graphics.fillRect(laser[0] - laser[5], (laser[1] + laser[3]) - 2, laser[5], 1);
            graphics.setColor(16774539);
            graphics.fillRect(laser[0] - laser[5], laser[1] + 2, laser[5], 2);
        }
    }

    // Bullet layout: x, y, width, height, vx, vy, type, tag, damage
    public final int[] makeBullet(int type, int x, int y, int vx, int vy, int width, int height, int tag, int damage) 
    {
        int bullet[] = new int[9];
        bullet[0] = x;
        bullet[1] = y;
        bullet[2] = width;
        bullet[3] = height;
        bullet[4] = vx;
        bullet[5] = vy;
        bullet[6] = type;
        bullet[7] = tag;
        bullet[8] = damage;
        return bullet;
    }

    /**
     * Moves to the next of the 100 bullet slots and wraps to 0, so the next write replaces the
     * oldest slot.
     */
    public final void advanceBulletIndex() {
        bulletIndex++;
        if (bulletIndex >= bullets.length) {
            bulletIndex = 0;
        }
    }

    /**
     * Steps bullet index: modes 1 and 7 move only x, modes 2..6 move x and y, both by subtracting
     * the velocity, and other modes do nothing. updateBullets passes 6.
     */
    public final void moveBullet(int mode, int index) {
        switch (mode) {
            case 0:
            default:
                break;

            case 1:
            case 7:
                bullets[index][0] -= bullets[index][4];
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                bullets[index][0] -= bullets[index][4];
                bullets[index][1] -= bullets[index][5];
                break;
        }
    }

    /**
     * Builds the bullets of an enemy of type 1..3 from its pattern (the enemy's mode) once its
     * counter reaches the firing value, usually 1. Pattern 0 fires nothing.
     */
    public final void fireTypedBullets(int pattern, int type, int x, int y, boolean flipped, int counter) 
    {
        int bulletType = type;
        int bx = x;
        int by = y;
        int width = 0;
        int height = 0;
        int vx = 0;
        int vy = 0;
        int tag = 0;
        int damage = 0;
        int dir;
        // dir is -1 for a flipped shooter; as moveBullet subtracts vx, vx = dir * 6 sends an
        // unflipped shooter's bullets to the left.
        if (flipped) {
            dir = -1;
        } else {
            dir = 1;
        }
        // The type sets the spawn offset, speed, size and damage: type 1 is 6 x 6 for 5, type 2 4
        // x 4 for 5 tagged by spinPhase, and type 3 4 x 4 at speed 8 for 10.
        switch (bulletType) {
            case 1:
                bx -= dir * 10;
                by -= 2;
                vx = dir * 6;
                vy = 6;
                width = 6;
                height = 6;
                tag = -1;
                damage = 5;
                break;

            case 2:
                bx -= dir * 10;
                by -= 3;
                vx = dir * 6;
                vy = 0;
                width = 4;
                height = 4;
                tag = spinPhase / 3;
                damage = 5;
                break;

            case 3:
                bx -= dir * 6;
                by -= 10;
                vx = dir * 8;
                vy = 8;
                width = 4;
                height = 4;
                tag = -1;
                damage = 10;
                break;
        }
        switch (pattern) {
            case 0:
                return;

            case 1:
                if (counter == 1) {
                    bullets[bulletIndex] = makeBullet(bulletType, bx, by, vx, 0, width, height, tag, damage);
                    advanceBulletIndex();
                }
                break;

            case 2:
                if (counter == 1) {
                    if (Math.abs(player.posX - bx) != 0) {
                        // Aimed shot: vy = |vx| * (by - heroY) / |heroX - bx|, and with y -= vy
                        // the bullet reaches the hero's height as it reaches its x. A hero 30 px
                        // below and 60 px away with vx 6 gives vy -3, 3 px down per frame.
                        vy = (Math.abs(vx) * (by - player.posY)) / Math.abs(player.posX - bx);
                    }
                    bullets[bulletIndex] = makeBullet(bulletType, bx, by, vx, vy, width, height, tag, damage);
                    advanceBulletIndex();
                }
                break;

            case 3:
                if (counter == 1) {
                    // Four-way fan from the base speeds; vx 6 and vy 6 give (3, 6), (6, 3), (6,
                    // -3) and (3, -6).
                    int dirs[][] = {
                        {
                            vx / 2, vy
                        }, {
                            vx, vy / 2
                        }, {
                            vx, -vy / 2
                        }, {
                            vx / 2, -vy
                        }
                    };
                    for (int n = 0; n < dirs.length; n++) {
                        bullets[bulletIndex] = makeBullet(bulletType, bx, by, dirs[n][0], dirs[n][1], width, height, tag, damage);
                        advanceBulletIndex();
                    }

                }
                break;

            case 4:
                // A five-way fan on counter 1, then a narrower four-way one on counter 2 that uses
                // thirds instead of halves.
                switch (counter) {
                    case 1:
                    {
                        int dirs[][] = {
                            {
                                vx / 2, vy
                            }, {
                                vx, vy / 2
                            }, {
                                vx, 0
                            }, {
                                vx, -vy / 2
                            }, {
                                vx / 2, -vy
                            }
                        };
                        for (int n = 0; n < dirs.length; n++) {
                            bullets[bulletIndex] = makeBullet(bulletType, bx, by, dirs[n][0], dirs[n][1], width, height, tag, damage);
                            advanceBulletIndex();
                        }

                        break;
                    }

                    case 2:
                    {
                        int dirs[][] = {
                            {
                                vx / 3, vy
                            }, {
                                vx, vy / 3
                            }, {
                                vx, -vy / 3
                            }, {
                                vx / 3, -vy
                            }
                        };
                        for (int n = 0; n < dirs.length; n++) {
                            bullets[bulletIndex] = makeBullet(bulletType, bx, by, dirs[n][0], dirs[n][1], width, height, tag, damage);
                            advanceBulletIndex();
                        }

                        break;
                    }
                }
                break;

            case 5:
                if (counter == 1) {
                    // Eight directions around the shooter, full speed along the axes and half
                    // speed on the diagonals.
                    int dirs[][] = {
                        {
                            0, vy
                        }, {
                            vx / 2, vy / 2
                        }, {
                            vx, 0
                        }, {
                            vx / 2, -vy / 2
                        }, {
                            0, -vy
                        }, {
                            -vx / 2, -vy / 2
                        }, {
                            -vx, 0
                        }, {
                            -vx / 2, vy / 2
                        }
                    };
                    for (int n = 0; n < dirs.length; n++) {
                        bullets[bulletIndex] = makeBullet(bulletType, bx, by, dirs[n][0], dirs[n][1], width, height, tag, damage);
                        advanceBulletIndex();
                    }

                }
                break;

            case 6:
                if (counter == 1) {
                    // Five bullets 3 px apart vertically with vertical speeds -3, -1, 1, 3, 5 and
                    // horizontal speeds vx - 1, vx, vx, vx - 1, vx - 2.
                    for (int n = 0; n < 5; n++) {
                        if (n >= 2) {
                            bullets[bulletIndex] = makeBullet(bulletType, bx, by + n * 3, vx - (n - 2), 1 + 2 * (n - 2), width, height, tag, damage);
                        } else {
                            bullets[bulletIndex] = makeBullet(bulletType, bx, by + n * 3, (vx - 1) + n, -3 + 2 * n, width, height, tag, damage);
                        }
                        advanceBulletIndex();
                    }

                }
                break;

            case 7:
                if (counter == 1) {
                    // Three bullets in a line, 2 * width apart in x. spinPhase moves by three per
                    // volley and wraps from 21 to 0, so the three share one tag.
                    for (int n = 0; n < 3; n++) {
                        bullets[bulletIndex] = makeBullet(bulletType, bx - n * 2 * width, by, vx, vy, width, height, spinPhase / 3, damage);
                        spinPhase++;
                        if (spinPhase / 3 > 6) {
                            spinPhase = 0;
                        }
                        advanceBulletIndex();
                    }

                }
                break;
        }
    }

    /**
     * Chooses a spawn slot for enemy index of a group and passes it, with type (a code 100..111
     * taken from shootInterval), to setSpawnPosition. Codes 100..102 use slot 0. Other codes draw
     * randomBelow(range) until the slot differs from previous: range 5 for 106, 107 and 111, 3 for
     * 108..110, 7 for 105 and 4 for 103. spawnGroup starts previous at 0, so the first enemy of a
     * group also avoids slot 0. Returns the slot for the next call.
     */
    public final int fireCount(byte type, int index, Enemy enemy, int previous)
    {
        int range = 0;
        int slot = 0;
        switch(type)
        {
        case 106:
        case 107:
        case 111:
            range = 5;
            break;

        case 108:
        case 109:
        case 110:
            range = 3;
            break;

        case 105:
            range = 7;
            break;

        case 103:
            range = 4;
            break;
        }
        // Pick a slot different from the previous enemy's
        if(type != 100 && type != 101 && type != 102)
        {
            for(; previous == slot; slot = GameResources.randomBelow(range));
            previous = slot;
        }
        enemy.setSpawnPosition(type, index, slot);
        return previous;
    }

    /**
     * Creates count enemies of one type from a wave entry's parameters, applies initSprite's
     * stats, places each through fireCount and adds it to sprites. Each kind-2 enemy raises
     * spawnType, which later decides its pickup.
     */
    public final void spawnGroup(byte type, byte shootInterval, byte pendingAction, int subMode, int mode, int count) {
        int slot = 0;
        for (int l = 0; l < count; l++) {
            Enemy enemy = new Enemy(type, type);
            enemy.shootInterval = shootInterval;
            enemy.pendingAction = pendingAction;
            enemy.subMode = subMode;
            enemy.mode = mode;
            enemy = initSprite(type, enemy);
            slot = fireCount(enemy.shootInterval, l, enemy, slot);
            if (enemy.kind == 2) {
                spawnType++;
            }
            sprites.addElement(enemy);
        }

    }

    /**
     * Per-type stats. scoreValue holds the score value; types 7 and 8 get 0 because addScore scores
     * them from enemyCount.
     */
    public final Enemy initSprite(byte type, Enemy enemy)
    {
        int speedX = 0;
        int speedY = 0;
        int energy = 0;
        int damage = 0;
        int value = 0;
        // Types without a case get zero speed, energy, damage and score.
        switch(type)
        {
        case 0:
            speedX = 4;
            speedY = 4;
            energy = 10;
            damage = 10;
            value = 10;
            break;

        case 1:
            speedX = 5;
            speedY = 5;
            energy = 24;
            damage = 0;
            value = 10;
            break;

        case 2:
            speedX = 3;
            speedY = 3;
            energy = 100;
            damage = 0;
            value = 100;
            break;

        case 5:
            speedX = 10;
            speedY = 10;
            energy = 10;
            damage = 10;
            value = 15;
            break;

        case 3:
            speedX = 4;
            speedY = 4;
            energy = 120;
            damage = 0;
            value = 25;
            break;

        case 6:
            speedX = 3;
            speedY = 3;
            energy = 75;
            damage = 20;
            value = 100;
            break;

        case 4:
            speedX = 6;
            speedY = 6;
            energy = 150;
            damage = 15;
            value = 25;
            break;

        case 7:
            speedX = 3;
            speedY = 3;
            energy = 400;
            damage = 0;
            value = 0;
            break;

        case 8:
            speedX = 5;
            speedY = 5;
            energy = 500;
            damage = 15;
            value = 0;
            break;

        case 9:
            speedX = 1;
            speedY = 1;
            energy = 3000;
            damage = 20;
            value = 2000;
            break;
        }
        enemy.setSpeed(speedX, speedY);
        enemy.energy = energy;
        enemy.damage = damage;
        enemy.scoreValue = value;
        enemy.setSequence(0);
        return enemy;
    }

    // Wave entry: type, shootInterval, pendingAction, subMode, mode, count, delay
    public final void loadWaves(byte stage) 
    {
        switch (stage) {
            case 1:
                // Wave 17 here is the type-7 enemy that spawnWave escorts; delays 52 and 32
                // release the next wave 50 and 30 frames later, and 0 waits for an empty field.
                waves = new int[][][]{{{0, 100, 0, 1, 0, 4, 0}}, {{0, 110, 0, 1, 0, 5, 0}}, {{1, 108, 114, 14, 2, 4, 0}},
                        {{0, 103, 0, 4, 0, 4, 0}, {0, 100, 0, 4, 0, 3, 0}}, {{1, 108, 114, 1, 2, 4, 52}},
                        {{2, 100, 0, 1, 7, 1, 52}}, {{0, 106, 112, 14, 0, 3, 0}, {3, 108, 114, 11, 3, 2, 0}},
                        {{1, 108, 114, 14, 2, 4, 0}}, {{0, 110, 0, 1, 0, 5, 0}}, {{1, 106, 112, 14, 2, 5, 0}},
                        {{3, 106, 112, 11, 3, 1, 52}, {0, 107, 113, 14, 0, 5, 52}}, {{2, 100, 0, 1, 7, 1, 32}},
                        {{0, 103, 0, 4, 0, 6, 0}}, {{0, 106, 112, 14, 0, 5, 0}, {3, 109, 114, 0, 3, 2, 0}},
                        {{1, 106, 112, 14, 2, 5, 0}}, {{0, 100, 0, 1, 0, 5, 0}}, {{1, 105, 0, 7, 2, 4, 0}},
                        {{7, 106, 112, 1, 0, 1, 0}}, {{0, 100, 0, 1, 0, 5, 0}}, {{0, 110, 0, 1, 0, 5, 0}},
                        {{1, 105, 0, 7, 2, 4, 0}}, {{2, 100, 0, 1, 7, 1, 52}}, {{1, 105, 0, 7, 2, 4, 0}},
                        {{1, 106, 113, 14, 2, 5, 0}, {1, 107, 112, 15, 2, 3, 0}},
                        {{0, 103, 0, 4, 0, 4, 0}, {0, 100, 0, 4, 0, 3, 0}},
                        {{1, 106, 113, 14, 2, 5, 52}, {3, 108, 114, 11, 3, 2, 52}}, {{0, 103, 0, 4, 0, 4, 32}},
                        {{2, 100, 0, 1, 1, 1, 0}},
                        {{0, 103, 0, 4, 0, 4, 32}, {0, 106, 0, 1, 0, 3, 32}, {0, 107, 0, 4, 0, 5, 32}},
                        {{1, 106, 113, 14, 2, 5, 52}, {1, 107, 112, 15, 2, 3, 52}}, {{0, 100, 0, 1, 0, 5, 0}}};
                break;

            case 2:
                // Runs of single type-5 entries with delay 7 release one enemy every 5 frames;
                // each run ends with delay 0, which waits for the field to clear.
                waves = new int[][][]{{{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 0}},
                        {{0, 103, 0, 6, 0, 4, 0}, {1, 106, 0, 7, 2, 4, 0}}, {{1, 106, 112, 15, 2, 5, 0}},
                        {{0, 103, 0, 4, 0, 4, 0}, {0, 100, 0, 4, 0, 3, 0}}, {{1, 105, 0, 7, 2, 6, 32}},
                        {{2, 100, 0, 1, 7, 1, 52}}, {{0, 110, 0, 4, 0, 5, 0}},
                        {{3, 106, 112, 11, 3, 1, 0}, {0, 107, 113, 14, 0, 5, 0}}, {{1, 106, 0, 1, 2, 5, 0}},
                        {{6, 106, 0, 1, 0, 3, 32}, {6, 102, 0, 1, 0, 1, 32}, {6, 101, 0, 1, 0, 1, 32}},
                        {{0, 110, 0, 1, 0, 5, 0}}, {{1, 106, 112, 14, 2, 5, 0}},
                        {{3, 109, 114, 11, 3, 2, 0}, {0, 106, 112, 14, 0, 5, 0}}, {{1, 106, 112, 14, 2, 5, 0}},
                        {{0, 103, 0, 4, 0, 4, 32}, {0, 106, 0, 1, 0, 3, 32}, {0, 107, 0, 4, 0, 5, 32}},
                        {{2, 100, 0, 1, 7, 1, 32}}, {{1, 106, 112, 14, 2, 5, 0}},
                        {{0, 103, 0, 4, 0, 4, 0}, {0, 100, 0, 4, 0, 3, 0}}, {{9, 106, 0, 1, 0, 1, 0}},
                        {{3, 106, 112, 11, 6, 1, 0}, {0, 107, 113, 14, 0, 5, 0}},
                        {{1, 106, 113, 14, 2, 5, 0}, {1, 107, 112, 15, 2, 3, 0}},
                        {{3, 109, 114, 11, 3, 2, 0}, {0, 106, 112, 14, 0, 5, 0}}, {{6, 111, 0, 1, 0, 2, 3}},
                        {{6, 102, 0, 1, 0, 1, 3}}, {{6, 100, 0, 1, 0, 1, 3}}, {{6, 101, 0, 1, 0, 1, 9}},
                        {{5, 105, 0, 4, 0, 1, 7}, {5, 103, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}, {5, 103, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}, {5, 103, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}, {5, 103, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}, {5, 103, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}, {5, 103, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 0}, {5, 103, 0, 4, 0, 1, 0}}, {{0, 111, 0, 4, 0, 5, 0}},
                        {{1, 106, 113, 14, 2, 5, 0}, {1, 107, 112, 15, 2, 3, 0}},
                        {{3, 109, 114, 11, 3, 2, 0}, {0, 106, 112, 14, 0, 5, 0}},
                        {{0, 103, 0, 4, 0, 4, 32}, {0, 106, 0, 1, 0, 3, 32}, {0, 107, 0, 4, 0, 5, 32}},
                        {{2, 100, 0, 1, 7, 1, 0}}, {{0, 103, 0, 6, 0, 4, 0}, {1, 106, 0, 7, 2, 4, 0}},
                        {{3, 106, 112, 11, 6, 1, 52}, {0, 107, 113, 14, 0, 5, 52}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 0}},
                        {{0, 105, 0, 4, 0, 5, 0}}};
                break;

            case 3:
                // Level 3 also has a type-8 wave, escorted like type 7, and delay 22 gives 20
                // frames between waves.
                waves = new int[][][]{{{1, 106, 112, 14, 2, 5, 0}}, {{4, 106, 112, 14, 0, 1, 32}},
                        {{0, 103, 0, 4, 0, 5, 0}, {0, 100, 0, 4, 0, 5, 0}},
                        {{3, 106, 112, 11, 6, 1, 0}, {5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 0}},
                        {{0, 103, 0, 6, 0, 4, 0}, {1, 106, 0, 7, 2, 4, 0}}, {{0, 100, 0, 1, 0, 5, 0}},
                        {{1, 106, 112, 14, 2, 5, 0}}, {{3, 108, 114, 11, 3, 2, 52}, {1, 106, 113, 14, 2, 5, 52}},
                        {{2, 100, 0, 1, 7, 1, 32}}, {{0, 105, 0, 7, 0, 4, 0}},
                        {{3, 109, 114, 11, 6, 2, 0}, {0, 106, 112, 14, 0, 5, 0}},
                        {{4, 106, 112, 14, 0, 1, 0}, {1, 106, 112, 15, 2, 5, 0}},
                        {{6, 106, 0, 1, 0, 3, 0}, {6, 102, 0, 1, 0, 1, 0}, {6, 101, 0, 1, 0, 1, 0}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 0}}, {{4, 106, 113, 14, 0, 1, 0}, {4, 107, 112, 14, 0, 1, 0}},
                        {{3, 109, 114, 11, 6, 2, 52}, {0, 106, 112, 14, 0, 5, 52}}, {{2, 100, 0, 1, 7, 1, 32}},
                        {{1, 106, 112, 14, 2, 5, 0}}, {{3, 109, 114, 4, 3, 2, 0}, {0, 106, 112, 14, 0, 5, 0}},
                        {{0, 110, 0, 4, 0, 5, 0}}, {{3, 108, 114, 11, 3, 2, 0}, {1, 106, 113, 14, 2, 5, 0}},
                        {{3, 108, 114, 11, 6, 2, 0}, {1, 106, 113, 14, 2, 5, 0}}, {{6, 110, 0, 1, 0, 2, 3}},
                        {{6, 101, 0, 1, 0, 1, 3}}, {{6, 100, 0, 1, 0, 1, 3}}, {{6, 102, 0, 1, 0, 1, 0}},
                        {{3, 106, 112, 11, 6, 1, 52}, {0, 107, 113, 14, 0, 5, 52}}, {{2, 100, 0, 1, 7, 1, 32}},
                        {{0, 110, 0, 4, 0, 5, 0}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 22}}, {{1, 106, 112, 14, 2, 5, 0}},
                        {{3, 108, 114, 11, 6, 2, 0}, {1, 106, 113, 14, 2, 5, 0}},
                        {{0, 103, 0, 6, 0, 4, 22}, {1, 106, 0, 7, 2, 4, 22}},
                        {{3, 108, 114, 11, 3, 2, 0}, {1, 106, 113, 14, 2, 5, 0}},
                        {{4, 108, 114, 14, 0, 2, 0}, {1, 106, 112, 15, 2, 5, 0}}, {{8, 100, 0, 1, 0, 1, 0}},
                        {{0, 103, 0, 4, 0, 4, 0}, {0, 106, 0, 1, 0, 3, 0}, {0, 107, 0, 4, 0, 5, 0}},
                        {{3, 108, 114, 4, 3, 2, 0}, {1, 106, 113, 14, 2, 5, 0}},
                        {{4, 106, 113, 14, 0, 1, 0}, {3, 109, 114, 11, 3, 2, 0}},
                        {{0, 106, 113, 4, 0, 4, 0}, {1, 107, 112, 14, 2, 5, 0}, {0, 103, 0, 4, 0, 4}},
                        {{6, 111, 0, 1, 0, 2, 3}}, {{6, 101, 0, 1, 0, 1, 3}}, {{6, 100, 0, 1, 0, 1, 3}},
                        {{6, 102, 0, 1, 0, 1, 22}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 0}}, {{3, 108, 114, 11, 6, 2, 0}, {1, 106, 113, 14, 2, 5, 0}},
                        {{2, 100, 0, 1, 7, 1, 0}}, {{1, 106, 113, 14, 2, 5, 0}, {1, 107, 112, 15, 2, 3, 0}},
                        {{4, 108, 114, 14, 0, 2, 0}, {3, 106, 112, 11, 6, 1, 0}, {0, 107, 113, 14, 0, 5, 0}},
                        {{6, 111, 0, 1, 0, 5, 0}, {3, 109, 114, 4, 3, 2, 0}},
                        {{4, 108, 114, 14, 0, 2, 0}, {5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 7}},
                        {{5, 105, 0, 4, 0, 1, 7}}, {{5, 105, 0, 4, 0, 1, 0}},
                        {{4, 108, 114, 14, 0, 2, 52}, {3, 106, 112, 11, 6, 1, 52}, {0, 107, 113, 14, 0, 5, 52}},
                        {{2, 100, 0, 1, 7, 1, 0}}, {{0, 103, 0, 4, 0, 4, 0}, {0, 100, 0, 4, 0, 3, 0}},
                        {{3, 109, 114, 11, 6, 2, 0}, {0, 106, 112, 14, 0, 5, 0}},
                        {{4, 108, 115, 14, 0, 1, 0}, {3, 109, 114, 4, 3, 2, 0}}, {{0, 100, 0, 1, 0, 5, 0}}};
                break;

            default:
                break;
        }
        waveIndex = 0;
    }

    /**
     * Finds the first character index of each page of text. '&' ends a line, and a line also wraps
     * once the next character would reach width. lineBreaks holds 20 page starts; an overflow is
     * caught and logged. pageCount becomes the last page index, 0 for a one-page text, and
     * pageIndex is reset to 0. text must not be empty, and hud[7] must already be set by layoutHud.
     * Example: a 16 px font gives 180 / 16 = 11 lines per page.
     */
    public final int parseText(String text, int width, int height, int spacing)
    {
        int index = 0;
        int line = 1;
        int linesPerPage = height / hud[7];
        int lineWidth = 0;
        char ch = ' ';
        char next = text.charAt(0);
        if(lineBreaks != null)
            lineBreaks = null;
        lineBreaks = new short[20];
        lineBreaks[0] = 0;
        pageIndex = 0;
        try
        {
            for(; index < text.length(); index++)
            {
                ch = next;
                int charWidth = GameResources.font.charWidth(ch);
                if(index < text.length() - 1)
                    next = text.charAt(index + 1);
                if(ch == '&')
                {
                    line++;
                    lineWidth = 0;
                    // line counts from 1, so reaching linesPerPage + 1 means the page is full and
                    // the next page starts after this character.
                    if(line == linesPerPage + 1)
                    {
                        pageIndex++;
                        line = 1;
                        lineBreaks[pageIndex] = (short)(index + 1);
                    }
                } else
                if((lineWidth += charWidth + spacing) + charWidth >= width)
                {
                    line++;
                    lineWidth = 0;
                    if(line == linesPerPage + 1)
                    {
                        pageIndex++;
                        line = 1;
                        lineBreaks[pageIndex] = (short)(index + 1);
                    }
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("error ch = " + ch);
        }
        pageCount = (byte)pageIndex;
        pageIndex = 0;
        return index / linesPerPage;
    }

    /**
     * Draws one page from lineBreaks[pageIndex], one character at a time, until the page's line
     * count is reached or the text ends, wrapping as parseText counted. Triangles at the right
     * edge show that more pages lie below (page != pageCount) or above (page != 0).
     */
    public final void drawPagedText(Graphics g, String text, int x, int y, int width, int height, int page, int spacing)
    {
        int index = lineBreaks[pageIndex];
        int line = 0;
        int lines = height / hud[7];
        int cx = x;
        char ch = ' ';
        char next = text.charAt(index);
        g.setClip(0, 0, hud[4], hud[5]);
        g.setColor(0xffffff);
        g.setFont(GameResources.font);
        try
        {
            while(index < text.length() && line < lines) 
            {
                ch = next;
                int charWidth = GameResources.font.charWidth(ch);
                if(index < text.length() - 1)
                    next = text.charAt(index + 1);
                if(ch == '&')
                {
                    line++;
                    cx = x;
                } else
                {
                    g.setColor(175, 183, 216);
                    g.drawSubstring(text, index, 1, cx, y + line * hud[7], 20);
                    cx += charWidth + spacing;
                    if(cx + charWidth >= width + x)
                    {
                        line++;
                        cx = x;
                    }
                }
                index++;
            }
        }
        catch(Exception e)
        {
            System.out.println("error ch = " + ch);
        }
        g.setColor(255, 255, 255);
        g.setClip(0, 0, hud[4], hud[5]);
        if(page != pageCount)
            g.fillTriangle(x + width + 1, (y + height) - 10, x + width + 7, (y + height) - 10, x + width + 4, y + height);
        if(page != 0)
            g.fillTriangle(x + width + 4, y, x + width + 1, y + 10, x + width + 7, y + 10);
    }

    /**
     * Appends one record holding the int 0. readScore and writeScore call it until the store has
     * five records, so a new store starts with five zero scores.
     */
    private final void initRecordStore() 
    {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeInt(0);
            byte data[] = byteStream.toByteArray();
            recordStore.addRecord(data, 0, data.length);
        } catch (Exception exception) {
            System.out.println("rmsInit() addRecord error! " + exception.getMessage());
        }
        try {
            System.gc();
        } catch (Exception exception1) {
        }
    }

    /**
     * Returns the int in record recordId (1..5) of store "fsb", creating missing records as 0. The
     * store is closed after each call, so loading five scores opens it five times. Any store error
     * yields 0.
     */
    private final int readScore(int recordId)
    {
        int value = 0;
        try
        {
            recordStore = RecordStore.openRecordStore("fsb", true);
            while (recordStore.getNumRecords() < 5){
                initRecordStore();
            }
            byte data[] = recordStore.getRecord(recordId);
            if(data != null)
            {
                try
                {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    value = dataStream.readInt();
                    dataStream.close();
                }
                catch(IOException ioexception)
                {
                    System.out.println("rmsReadS()stream read Error " + ioexception.getMessage());
                }
            }
        }
        catch(RecordStoreException recordstoreexception)
        {
            System.out.println("rmsread() Error " + recordstoreexception.getMessage());
        }
        finally
        {
            try
            {
                recordStore.closeRecordStore();
                recordStore = null;
                System.gc();
            }
            catch(Exception exception1)
            {
                System.out.println("rms close Error " + exception1.getMessage());
            }
        }
        return value;
    }

    /**
     * Stores value as a 4-byte int in record recordId (1..5), opening and padding the store when
     * none is open, and closes it in finally. Stream or store errors are printed, and the value is
     * not stored.
     */
    private final void writeScore(int recordId, int value)
    {
        try
        {
            try
            {
                byte data[];
                try
                {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream dataStream = new DataOutputStream(byteStream);
                    dataStream.writeInt(value);
                    data = byteStream.toByteArray();
                    dataStream.close();
                } 
                catch(IOException ioexception)
                {
                    System.out.println("stream Error");
                    throw new RecordStoreException();
                }
                if(recordStore == null)
                {
                    recordStore = RecordStore.openRecordStore("fsb", true);
                    while (recordStore.getNumRecords() < 5){
                        initRecordStore();
                    }
                }
                try
                {
                    recordStore.setRecord(recordId, data, 0, data.length);
                }
                catch(RecordStoreException recordstoreexception1)
                {
                    System.out.println("rms setRecord Error " + recordstoreexception1.getMessage());
                }
            }
            catch(RecordStoreException recordstoreexception)
            {
                System.out.println("rmsWrite() Error " + recordstoreexception.getMessage());
            }
        }
        finally
        {
            try
            {
                recordStore.closeRecordStore();
                recordStore = null;
                System.gc();
            }
            catch(Exception exception1)
            {
                System.out.println("rms close Error " + exception1.getMessage());
            }
        }
    }

    /**
     * Reads records 1..5 into highScores for the ranking screen, opening and closing the store for
     * each.
     */
    private final void loadHighScores() 
    {
        try {
            for (int i = 0; i < highScores.length; i++) {
                highScores[i] = readScore(i + 1);
            }

            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Walks from rank 5 up to rank 1, reading each stored score and moving the new score up past
     * every score it equals or beats. Stored {500, 400, 300, 200, 100} with score 350 become {500,
     * 400, 350, 300, 200}, and 100 drops out. All five records are then written back.
     */
    private final void saveHighScores()
    {
        int i = 0;
        for(i = highScores.length - 1; i >= 0; i--)
        {
            highScores[i] = readScore(i + 1);
            if(score >= highScores[i])
            {
                int displaced = highScores[i];
                highScores[i] = score;
                if(i < highScores.length - 1)
                    highScores[i + 1] = displaced;
            }
        }

        for(i = 0; i < highScores.length; i++)
            writeScore(i + 1, highScores[i]);

    }

    /**
     * Plays the track read from "/res/music/" + track + ".mid", e.g. track 2 is /res/music/2.mid.
     * The Player is recreated only when there is none or the track changes, after stopping and
     * closing the old one; otherwise start resumes where stop left it. repeats < 0 loops forever,
     * repeats > 0 plays that many times, and 0 keeps the previous count.
     */
    public final void playMusic(int track, int repeats)
    {
        try
        {
            if(music == null || currentMusic != track)
            {
                if(music != null)
                {
                    music.stop();
                    music.close();
                    music = null;
                    System.gc();
                    Thread.sleep(20L);
                }
                music = Manager.createPlayer(
                        getClass().getResourceAsStream("/res/music/" + track + ".mid"), "audio/midi");
                music.addPlayerListener(this);
            }
            if(repeats < 0)
                musicRepeats = -1;
            else
            if(repeats > 0)
                musicRepeats = repeats;
            currentMusic = track;
            lastMusic = track;
            music.start();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Stops playback and sets musicRepeats to 0, so a later resumeMusic picks its track by screen
     * instead of continuing the old count.
     */
    public final void stopMusic() 
    {
        if (music != null) {
            try {
                music.stop();
                musicRepeats = 0;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops playback but keeps musicRepeats, so resumeMusic can restart the same track with the
     * plays it had left.
     */
    private void pauseMusic() 
    {
        if (music != null) {
            try {
                music.stop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Restarts the last track with its remaining count when plays are left. Otherwise it chooses
     * by screen: track 1 once on the main menu, or the level's looping track on the pause menu (2,
     * 1 and 3 for levels 1..3, as loadLevel plays them).
     */
    private void resumeMusic()
    {
        if(musicRepeats != 0)
        {
            playMusic(lastMusic, musicRepeats);
            return;
        }
        switch(screenModes[0])
        {
        case 5:
            playMusic(1, 1);
            break;

        case 10:
            switch(level)
            {
            case 1:
                playMusic(2, -1);
                break;

            case 2:
                playMusic(1, -1);
                break;

            case 3:
                playMusic(3, -1);
                break;
            }
            break;
        }
    }

    /**
     * Player callback at the end of a track: a positive count goes down and the track restarts
     * while plays remain, and -1 restarts it every time. playMusic(1, 2) plays twice and leaves
     * musicRepeats at 0. Exceptions are ignored.
     */
    public final void playerUpdate(Player musicPlayer, String event, Object eventData)
    {
        try
        {
            if(event.equals(END_OF_MEDIA))
                if(musicRepeats > 0)
                {
                    musicRepeats--;
                    if(musicRepeats > 0)
                        musicPlayer.start();
                } else
                if(musicRepeats < 0)
                    musicPlayer.start();
        }
        catch(Exception e) { }
    }

    /**
     * Counts frames on a timed screen and switches to next after limit + 1 frames; limit 7 gives 8
     * frames.
     */
    public final void advanceState(int limit, byte next)
    {
        stateCounter++;
        if(stateCounter > limit)
        {
            setScreen(next);
            stateCounter = 0;
        }
    }

    /**
     * Fills the screen white, then draws the screen-sized top-left part of image imageIndex.
     */
    public final void paintSplash(int imageIndex)
    {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, hud[4], hud[5]);
        GameResources.drawPart(0, 0, 0, 0, hud[4], hud[5], 0, imageIndex);
    }

    /**
     * Draws the sky and flakes, then image 39 clipped to start a third of the way down and centred
     * by drawOffsetX; anchor 0 is treated as TOP | LEFT.
     */
    public final void paintTitleCard()
    {
        paintSkyAndFlakes();
        graphics.setClip(drawOffsetX, hud[5] / 3, hud[4], hud[5]);
        graphics.drawImage(GameResources.images[39], drawOffsetX, hud[5] / 3, 0);
    }

    /**
     * 12 flakes go in the top third and 4 between half and two thirds of the height; j-- repeats a
     * draw that lands above half height. drawOffsetX centres an image of width imageWidth, e.g. 28
     * for a 120 px image on a 176 px screen.
     */
    public final void initSnow(int imageWidth)
    {
        int j = 0;
        for(j = 0; j < 12; j++)
        {
            flakeX[j] = GameResources.randomBelow(hud[4]);
            flakeY[j] = GameResources.randomBelow(hud[5] / 3);
        }

        for(j = 12; j < 16; j++)
        {
            flakeX[j] = GameResources.randomBelow(hud[4]);
            flakeY[j] = GameResources.randomBelow((hud[5] / 3) * 2);
            if(flakeY[j] < hud[5] / 2)
                j--;
        }

        try
        {
            drawOffsetX = (hud[4] - imageWidth) / 2;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * The gradient has hud[5] / 3 steps of two rows each, starting at half height, in colour (i,
     * i, min(255, 5i)), so blue reaches full at i 51; on a 208 px screen it covers rows 104..241,
     * beyond the bottom. Each flake is then a dot, and one flake chosen at random each frame is
     * drawn larger.
     */
    private void paintSkyAndFlakes()
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, hud[4], hud[5]);
        for(int i = 0; i < hud[5] / 3; i++)
        {
            graphics.setColor(i, i, Math.min(255, 5 * i));
            graphics.drawLine(0, i * 2 + hud[5] / 2, hud[4], i * 2 + hud[5] / 2);
            graphics.drawLine(0, i * 2 + hud[5] / 2 + 1, hud[4], i * 2 + hud[5] / 2 + 1);
        }

        graphics.setClip(0, 0, hud[4], hud[5]);
        graphics.setColor(0xffffff);
        for(int j = 0; j < 16; j++)
            drawFlake(graphics, flakeX[j], flakeY[j], 1);

        int sparkle = GameResources.randomBelow(16);
        drawFlake(graphics, flakeX[sparkle], flakeY[sparkle], 2);
    }

    /**
     * Size 1 draws one pixel; size 2 draws a 5 px cross over a 3 x 3 outline.
     */
    private void drawFlake(Graphics g, int x, int y, int size) 
    {
        if (size == 1) {
            g.drawLine(x, y, x, y);
        } else if (size == 2) {
            g.drawLine(x - size, y, x + size, y);
            g.drawLine(x, y - size, x, y + size);
            g.drawRect(x - 1, y - 1, size, size);
        }
    }

    /**
     * Returns the vertical speed that brings a shot to the hero's height as it covers the
     * horizontal gap at speed px per frame: speed * dy / |dx|, clamped to ±speed, and speed when
     * dx is 0. The shot starts at (posX - offsetX, posY - offsetY), and shift moves the target by
     * (shift, shift). Example: speed 6, dx 60 and dy 20 give 2.
     */
    public final int aimX(Enemy enemy, int offsetY, int offsetX, int shift, int speed)
    {
        int result = 0;
        if(player.posX + shift - (enemy.posX - offsetX) == 0)
            result = speed;
        else
            result = (speed * (player.posY + shift - (enemy.posY - offsetY))) / Math.abs(player.posX + shift - (enemy.posX - offsetX));
        if(result > speed)
            result = speed;
        else
        if(result < -speed)
            result = -speed;
        return result;
    }

    /**
     * speed * dy / (|dx| + |dy|), clamped to ±3 speed / 4. Both zero gives -speed, clamped to -3
     * speed / 4. Example with speed 16: dx 30 and dy 10 give 4, and the cap is 12.
     */
    public final int aimVelocity(int dx, int dy, int speed)
    {
        int result = 0;
        if(Math.abs(dx) + Math.abs(dy) == 0)
            result = -speed;
        else
            result = (speed * dy) / (Math.abs(dx) + Math.abs(dy));
        int cap = (3 * speed) / 4;
        if(result > cap)
            result = cap;
        else
        if(result < -cap)
            result = -cap;
        return result;
    }

}
