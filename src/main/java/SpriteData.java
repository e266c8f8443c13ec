/*
 * Parses one animation resource and draws its frames. load reads, in order, a part table of five
 * shorts per part, then sequences of four-short entries each followed by bounds, then actions
 * listing their steps. draw renders one sequence by looking up each entry's part and passing that
 * part's image rectangle to GameResources.drawPart. getAction reads one step of an action with
 * bounds checks.
 */
import java.io.DataInputStream;

public final class SpriteData {
	// 动作组件数
	public int partCount;
	// 动作组件索引号
	public short[] parts;
	// 动作序列数（有多少个动作列表）
	public int sequenceCount;
	/*
	 * 动作帧列表索引号，一个列表为一个动作帧，
	 * 每个动作列表由 动作组件索引号，X坐标，Y坐标，旋转
	 */
	public short frames[][];
	// 帧数组像素长度
	public short frameBounds[];
	public short hitBounds[];
	// 动作的数目（哪几个帧作为一个动作）
	public int actionCount;
	// 共有多少个动作（每个动作动作包含的帧）
	public short actions[][];

	public SpriteData()
	{
	}

	public final void load(DataInputStream dataInputStream, int spriteStyle)
		throws Exception
	{
		// 每组件数据为5个short（10字节）
		partCount = dataInputStream.readShort();
		parts = new short[partCount * 5];
		for(int part = 0; part < partCount; part++)
		{
			parts[part * 5] = dataInputStream.readShort();
			parts[part * 5 + 1] = dataInputStream.readShort();
			parts[part * 5 + 2] = dataInputStream.readShort();
			parts[part * 5 + 3] = dataInputStream.readShort();
			parts[part * 5 + 4] = dataInputStream.readShort();
		}

		sequenceCount = dataInputStream.readShort();
		frames = new short[sequenceCount][];
		// Sequence s owns frameBounds[4s] to frameBounds[4s+3].
		frameBounds = new short[sequenceCount * 4];
		// Only resource index 11 carries a second set of four bounds per sequence; for others
		// hitBounds stays null.
		if(spriteStyle == 11)
			hitBounds = new short[sequenceCount * 4];
		for(int sequence = 0; sequence < sequenceCount; sequence++)
		{
			short frameCount = dataInputStream.readShort();
			this.frames[sequence] = new short[frameCount * 4];
			for(int frame = 0; frame < frameCount; frame++)
			{
				// 8字节
				this.frames[sequence][frame * 4] = dataInputStream.readShort();
				this.frames[sequence][frame * 4 + 1] = dataInputStream.readShort();
				this.frames[sequence][frame * 4 + 2] = dataInputStream.readShort();
				this.frames[sequence][frame * 4 + 3] = dataInputStream.readShort();
			}

			// 4个short（8字节）
			for(int frameBound = 0; frameBound < 4; frameBound++)
				this.frameBounds[sequence * 4 + frameBound] = dataInputStream.readShort();

			if(spriteStyle == 11)
			{
				for(int frameBound = 0; frameBound < 4; frameBound++)
					hitBounds[sequence * 4 + frameBound] = dataInputStream.readShort();

			}
		}

		actionCount = dataInputStream.readShort();
		actions = new short[actionCount][];
		for(int actionIdx = 0; actionIdx < actionCount; actionIdx++)
		{
			short stepCount = dataInputStream.readShort();
			actions[actionIdx] = new short[stepCount];
			for(int step = 0; step < stepCount; step++)
				actions[actionIdx][step] = dataInputStream.readShort();

		}

	}

	public final int getAction(int action, int step)
	{
		// Out-of-range action or step returns -1 instead of throwing; e.g. with actions[2] of
		// length 3, getAction(2, 3) gives -1.
		if(action < 0 || action >= actionCount)
			return -1;
		if(step < 0 || step >= actions[action].length)
			return -1;
		else
			return actions[action][step];
	}

	public final void draw(int xStart, int yStart, int sequenceIndex, boolean flipFlag)
	{
		short[] frameParts = frames[sequenceIndex];
		int part = 0;
		for(; part < frameParts.length; part += 4)
		{
			// The part index and image rectangle are masked to unsigned 0 to 65535, while dx and
			// dy stay signed so parts can sit left of or above the origin.
			int partIndex = frameParts[part] & 0xffff;
			int dx = frameParts[part + 1];
			int dy = frameParts[part + 2];
			int flag = frameParts[part + 3];
			// flipFlag replaces each entry's own flags with 1, mirroring every part's image
			// horizontally; the dx and dy offsets are used unchanged.
			if(flipFlag)
				flag = 1;
			// Each part entry is laid out as image index, u, v, width, height, matching drawPart's
			// arguments.
			int imageIndex = parts[partIndex * 5] & 0xffff;
			GameResources.drawPart(xStart + dx, yStart + dy, parts[partIndex * 5 + 1] & 0xffff, parts[partIndex * 5 + 2] & 0xffff, 
					parts[partIndex * 5 + 3] & 0xffff, parts[partIndex * 5 + 4] & 0xffff, flag, imageIndex);
		}
	}
}
