/*
 * MIDlet entry point plus key-code translation. Construction stores the singleton and builds the
 * game canvas, and quit ends the app. Raw device codes go through minisoyoKeyConvert to internal
 * codes, minisoyoGameAction turns those or number keys into Canvas actions, and minisoyoKeyCode
 * maps an action back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet {
	
	public static GMIDlet instance;
	
	public GMIDlet()
	{
		// Assigned before the canvas is built, so instance is already set while the GameCanvas
		// constructor runs.
		instance = this;
		new GameCanvas();
	}

	public final void startApp() {
		
	}

	public final void pauseApp() {
		
	}

	public final void destroyApp(boolean unconditional) {
		
	}
	
	public static final void quit()
	{
		// instance is null afterwards, so quit must not be called a second time.
		instance.notifyDestroyed();
		instance = null;
	}
	
	// Maps device key codes to the game's internal key codes
	public static int minisoyoKeyConvert(int keycode)
	{
		// Only -1 to -7 are rewritten; -1 stays -1 and other codes pass through. Apply it once per
		// raw code: raw -2 becomes -6, but a second pass would turn that -6 into -21.
		if(keycode == -6)
			keycode = -21;
		else if(keycode == -7)
			keycode = -22;
		else if(keycode == -5)
			keycode = -20;
		else if(keycode == -1)
			keycode = -1;
		else if(keycode == -2)
			keycode = -6;
		else if(keycode == -3)
			keycode = -2;
		else if(keycode == -4)
			keycode = -5;
		return keycode;
	}
	
	// Maps internal key codes and number keys to game actions
	public static int minisoyoGameAction(int keycode)
	{
		if(keycode == -21){
			// -21 and -22 give 0, the same as an unmapped key. Trace: raw -3 converts to -2, which
			// returns LEFT here.
			return 0;
		}else if (keycode == -22) {
			return 0;	
		}else if (keycode == -20 || keycode == Canvas.KEY_NUM5) {
			return Canvas.FIRE;
		}else if (keycode == -1 || keycode == Canvas.KEY_NUM2) {
			return Canvas.UP;
		}else if (keycode == -6 || keycode == Canvas.KEY_NUM8) {
			return Canvas.DOWN;
		}else if (keycode == -2 || keycode == Canvas.KEY_NUM4) {
			return Canvas.LEFT;
		}else if (keycode == -5 || keycode == Canvas.KEY_NUM6) {
			return Canvas.RIGHT;
		}else if (keycode == Canvas.KEY_POUND) {
			return Canvas.GAME_D;
		}else if (keycode == Canvas.KEY_STAR) {
			return Canvas.GAME_C;
		}else if (keycode == Canvas.KEY_NUM9) {
			return Canvas.GAME_B;
		}else if (keycode == Canvas.KEY_NUM7) {
			return Canvas.GAME_A;
		}else
			return 0;
	}
	
	// Maps a game action back to an internal key code
	public static int minisoyoKeyCode(int gameAction)
	{
		// Reverses minisoyoGameAction for mapped actions, e.g. UP gives -1 and
		// minisoyoGameAction(-1) gives UP again.
		if(gameAction == Canvas.UP) {
			return -1;
		}else if (gameAction == Canvas.DOWN) {
			return -6;
		}else if (gameAction == Canvas.LEFT) {
			return -2;
		}else if (gameAction == Canvas.RIGHT) {
			return -5;
		}else if (gameAction == Canvas.FIRE) {
			return -20;
		}else if (gameAction == Canvas.GAME_A) {
			return Canvas.KEY_NUM7;
		}else if (gameAction == Canvas.GAME_B) {
			return Canvas.KEY_NUM9;
		}else if (gameAction == Canvas.GAME_C) {
			return Canvas.KEY_STAR;
		}else if (gameAction == Canvas.GAME_D) {
			return Canvas.KEY_POUND;
		}else
			return 0;
	}
}
