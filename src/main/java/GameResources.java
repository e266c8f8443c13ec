/*
 * Holds shared static state and loaders for images and sprite animations. loadAnimation opens one
 * of 17 .dat files by index, parses it into a SpriteData stored in animations, then closes the
 * stream; loadImage and unloadImage cache or drop PNGs in images by index. drawPart copies a
 * rectangle of a cached image to GameCanvas.graphics, optionally mirrored, and SpriteData.draw
 * calls it once per part. random must be assigned before either random helper runs.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameResources {
	
	public static Image images[];
	public static int intParams[] = new int[50];
	public static byte byteBuffer[] = new byte[40];
	public static Font font;
	public static boolean boolFlags[] = new boolean[30];
	// "请按左软键继续"
	public static char promptChars[] = {
		'\u8BF7', '\u6309', '\u5DE6', '\u8F6F', '\u952E', '\u7EE7', '\u7EED'
	};
	public static DataInputStream streams[] = new DataInputStream[17];
	public static Random random;
	public static SpriteData animations[] = new SpriteData[17];

	public GameResources()
	{
	}

	public static final DataInputStream openResource(String fileName)
	{
		// The project's own class, so the lookup runs through the loader that holds the jar; the
		// paths used start with "/" so they resolve from the jar root.
		return new DataInputStream(GameResources.class.getResourceAsStream(fileName));
	}

	public static final int randomBelow(int value)
	{
		// Shifting left then unsigned right clears the sign bit, so the result is in 0 to value-1;
		// e.g. nextInt -7 (0xFFFFFFF9) becomes 0x7FFFFFF9. A value of 0 throws
		// ArithmeticException.
		return (random.nextInt() << 1 >>> 1) % value;
	}

	public static final int randomInt(int value)
	{
		// Keeps nextInt's sign, so the result ranges from -(value-1) to value-1.
		return random.nextInt() % value;
	}

	public static final void loadAnimation(int resIndex)
	{
		try
		{
			switch (resIndex)
			{
			case 0:
				streams[0] = openResource("/res/date/eagle.dat");
				break;

			case 1:
				streams[1] = openResource("/res/date/bird.dat");
				break;

			case 2:
				streams[2] = openResource("/res/date/ghost.dat");
				break;

			case 3:
				streams[3] = openResource("/res/date/bluebat.dat");
				break;

			case 4:
				streams[4] = openResource("/res/date/greenbat.dat");
				break;

			case 5:
				streams[5] = openResource("/res/date/thunderbird.dat");
				break;

			case 6:
				streams[6] = openResource("/res/date/deadhead.dat");
				break;

			case 7:
				streams[7] = openResource("/res/date/eyeball.dat");
				break;

			case 8:
				streams[8] = openResource("/res/date/flydog.dat");
				break;

			case 9:
				streams[9] = openResource("/res/date/cloudblock.dat");
				break;

			case 10:
				streams[10] = openResource("/res/date/dragon.dat");
				break;

			case 11:
				streams[11] = openResource("/res/date/fiend.dat");
				break;

			case 12:
				streams[12] = openResource("/res/date/lblis.dat");
				break;

			case 13:
				streams[13] = openResource("/res/date/jzy.dat");
				break;

			case 14:
				streams[14] = openResource("/res/date/lzz.dat");
				break;

			case 15:
				streams[15] = openResource("/res/date/nezha.dat");
				break;

			case 16:
				streams[16] = openResource("/res/date/blast.dat");
				break;
			}
			// resIndex doubles as the load style, so index 11 also gets hitBounds. An index
			// outside 0 to 16 matches no case and throws an out-of-bounds exception here, which
			// the catch prints.
			animations[resIndex] = new SpriteData();
			animations[resIndex].load(streams[resIndex], resIndex);
			// The stream is only needed during parsing; once the data sits in animations it is
			// closed and its slot released.
			streams[resIndex].close();
			streams[resIndex] = null;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public static final boolean isFlipHorizontal(int flipFlags)
	{
		if((flipFlags & 1) != 0)
			return true;
		else
			return false;
	}

	public static final boolean isFlipVertical(int flipFlags)
	{
		if((flipFlags & 2) != 0)
			return true;
		else
			return false;
	}

	public static final void drawPart(int x, int y, int u, int v, int width, int height, int flipFlags, int imageIndex)
	{
		int transform = Sprite.TRANS_NONE;
		// clipRect intersects with the current clip to confine drawing to the width by height box
		// at x,y; afterwards the clip is reset to 0,0,intParams[4],intParams[5] rather than to its
		// earlier value.
		GameCanvas.graphics.clipRect(x, y, width, height);
		// Flag bit 1 maps to TRANS_MIRROR and bit 2 to TRANS_MIRROR_ROT180; both together give
		// TRANS_ROT180.
		transform |= ((isFlipHorizontal(flipFlags)) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
		transform |= ((isFlipVertical(flipFlags)) ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
		// Unflipped, the whole image is drawn shifted by (u,v) and the clip crops it, e.g. u=32
		// places image column 32 at x. Anchor 20 is TOP|LEFT.
		if(transform == Sprite.TRANS_NONE)
			GameCanvas.graphics.drawImage(images[imageIndex], x - u, y - v, 20);
		else
			GameCanvas.graphics.drawRegion(images[imageIndex], u, v, width, height, transform, x, y, 20);
		GameCanvas.graphics.setClip(0, 0, intParams[4], intParams[5]);
	}

	public static final void loadImage(int index)
	{
		try
		{
			if(index < 0)
				return;
			// Loaded lazily and cached: index 3 reads /res/pic/3.png once. images must already be
			// allocated; otherwise the exception is caught and printed.
			if(images[index] == null)
				images[index] = Image.createImage("/res/pic/" + index + ".png");
		}catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public static final void unloadImage(int index)
	{
		try
		{
			if(index < 0)
				return;
			// Dropping the reference lets the image be collected; a later loadImage reads it from
			// the jar again.
			if(images[index] != null)
				images[index] = null;
		}catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

}
