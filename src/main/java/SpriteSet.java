import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Up to 16 sets, each made of part groups and animations that name one group per frame.
 */
public class SpriteSet
{
	/**
	 * Sheet id recorded per set slot by load.
	 */
	private static int[] ids = new int[16];

	private static SpriteSet[] cache = new SpriteSet[16];

	private SpriteSet()
	{
	}

	public final short getAnimationCount()
	{
	    return this.animationCount;
	}

	public final short getFrameCount(int animationId)
	{
	    return this.frameCounts[animationId];
	}

	/**
	 * Flipping negates each part offset, mirroring the frame around x and y, for example dx 5
	 * becomes -5, and passes the flip bits on to drawPart.
	 */
	public final void draw(Graphics g, int x, int y, int animationId, boolean flipX, boolean flipY, int frameIndex, int page, int trimTop)
	{
		// flip flags are carried in the high bits of the part id
		int flipXBit = flipX ? Integer.MIN_VALUE : 0;
		int flipYBit = flipY ? 0x40000000 : 0;
		short group = this.frameParts[animationId & 0xffff][frameIndex];
		short parts = this.partCounts[group];
		int partId, dx, dy;
		for (int i = 0; i < parts; i++)
		{
			// A short id with bit 15 set sign-extends. This mask clears bits 24 to 31 so bits 31
			// and 30 come only from the caller, while the stored bits 15 and 14 pass through.
			partId = partIds[group][i] & 0xffffff;
			dx = partDx[group][i];
			if (flipXBit != 0)
			{
				dx = -dx;
			}
			dy = partDy[group][i];
			if (flipYBit != 0)
			{
				dy = -dy;
			}

			this.sheet.drawPart(g, x + dx, y + dy, partId | flipXBit | flipYBit, page, trimTop);
		}
	}

	public static SpriteSet get(int spriteId)
	{
		return cache[spriteId];
	}

	/**
	 * Also releases the sheet cache slot named by this set's sheet id.
	 */
	public static void release(int spriteId)
	{
		if (cache[spriteId] == null)
		{
			return;
		}

		cache[spriteId].partCounts = null;
		if (cache[spriteId].partIds != null)
		{
			for (int i = 0; i < cache[spriteId].partIds.length; i++)
			{
				cache[spriteId].partIds[i] = null;
			}
		}
		cache[spriteId].partIds = null;

		if (cache[spriteId].partDx != null)
		{
			for (int i = 0; i < cache[spriteId].partDx.length; i++)
			{
				cache[spriteId].partDx[i] = null;
			}
		}
		cache[spriteId].partDx = null;

		if (cache[spriteId].partDy != null)
		{
			for (int i = 0; i < cache[spriteId].partDy.length; i++)
			{
				cache[spriteId].partDy[i] = null;
			}
		}
		cache[spriteId].partDy = null;

		// animations data release
		cache[spriteId].frameCounts = null;
		if (cache[spriteId].frameParts != null)
		{
			for (int i = 0; i < cache[spriteId].frameParts.length; i++)
			{
				cache[spriteId].frameParts[i] = null;
			}
		}
		cache[spriteId].frameParts = null;
		if (cache[spriteId].sheet != null)
		{
			SpriteSheet.release(cache[spriteId].sheetId);
		}
		cache[spriteId].sheet = null;
		cache[spriteId] = null;
	}

	/**
	 * Returns the cached set if there is one; an exception before caching returns null.
	 */
	public static SpriteSet load(int spriteId)
	{
		if (cache[spriteId] != null)
		{
			ids[spriteId] = cache[spriteId].sheetId;
			return cache[spriteId];
		}

		SpriteSet sprite = new SpriteSet();
		try
		{
			// Open data file ".bin"
			InputStream in = GameMIDlet.openResourceStream("/a.bin", spriteId);

			GameMIDlet.readByte(in);
			// The second header byte is the id of the sheet this set draws with.
			sprite.sheetId = GameMIDlet.readByte(in);

			ids[spriteId] = sprite.sheetId;

			/* Read part group data */

			// ====[Group count]
			sprite.groupCount = GameMIDlet.readShort(in);

			// allocate ram for part group data
			sprite.partCounts = new short[sprite.groupCount];
			sprite.partIds = new short[sprite.groupCount][];
			sprite.partDx = new byte[sprite.groupCount][];
			sprite.partDy = new byte[sprite.groupCount][];

			// read part group data
			for (int i = 0; i < sprite.groupCount; i++)
			{
				// ====[Part Size] + [|PartID|DX|DY|]...
				sprite.partCounts[i] = GameMIDlet.readShort(in);
				// allocate ram for each part in current group
				sprite.partIds[i] = new short[sprite.partCounts[i]];
				sprite.partDx[i] = new byte[sprite.partCounts[i]];
				sprite.partDy[i] = new byte[sprite.partCounts[i]];

				for (int j = 0; j < sprite.partCounts[i]; j++)
				{
					sprite.partIds[i][j] = GameMIDlet.readShort(in);
					sprite.partDx[i][j] = GameMIDlet.readByte(in);
					sprite.partDy[i][j] = GameMIDlet.readByte(in);
				}
			}

			// ===== [Read frame data]
			sprite.animationCount = GameMIDlet.readShort(in);

			// allocate ram for frame data
			sprite.frameCounts = new short[sprite.animationCount];
			sprite.frameParts = new short[sprite.animationCount][];

			for (int i = 0; i < sprite.animationCount; i++)
			{
				// frame size
				sprite.frameCounts[i] = GameMIDlet.readShort(in);
				// allocate subframe ram
				sprite.frameParts[i] = new short[sprite.frameCounts[i]];

				for (int j = 0; j < sprite.frameCounts[i]; j++)
				{
					// [Sub frame] (Part group IDs)...
					sprite.frameParts[i][j] = GameMIDlet.readByte(in);
					if (sprite.frameParts[i][j] < 0)
					{
						sprite.frameParts[i][j] += 256;
					}
				}
			}

			// ===== [Read sprite info]
			sprite.originX = GameMIDlet.readShort(in);
			sprite.originY = GameMIDlet.readShort(in);
			sprite.boundsWidth = GameMIDlet.readShort(in);
			sprite.boundsHeight = GameMIDlet.readShort(in);


			/* Save this sprite */
			cache[spriteId] = sprite;

			/* Dispose resources */
			 in.close();

			/* Load texture image and allocate data */
			sprite.sheet = SpriteSheet.load(sprite.sheetId);
			 ids[spriteId] = sprite.sheetId;
			return sprite;
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	/* sprite composer */
	private short groupCount; /* total part groups stored inside the sprite */
	private short[] partCounts; /* part count for each group frame */
	private short[][] partIds; /* encoded part ids for each group frame */
	private byte[][] partDx; /* signed x offsets for each drawn part */
	private byte[][] partDy; /* signed y offsets for each drawn part */
	private short animationCount; /* total animations stored in this sprite */
	private short[] frameCounts; /* frame count for each animation */
	private short[][] frameParts; /* part group id for each animation frame */

	public short originX;
	public short originY;
	public short boundsWidth;
	public short boundsHeight; /* sprite metadata */

	private short sheetId; /* sheet id read from the sprite data */

	private SpriteSheet sheet; /* loaded sprite sheet for this sprite */

}
