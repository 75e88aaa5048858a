import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Atlas of rectangular parts. The 21 cache slots are indexed by sheet id and filled only by load.
 */
public class SpriteSheet
{
	private short partCount; /* total sprite parts packed in this texture */
	private short[] offsetsY; /* per-part Y offsets inside the atlas */
	private short[] offsetsX; /* per-part X offsets inside the atlas */
	private short[] heights; /* per-part height */
	private short[] widths; /* per-part width */

	private int imageWidth; /* atlas image width */
	private int imageHeight; /* atlas image height */
	private int imageCount; /* number of atlas pages loaded for this sprite */

	private static SpriteSheet[] cache = new SpriteSheet[21]; /* cache slot managed by load and release */

	private SpriteSheet()
	{
	}

	/**
	 * The low 12 bits pick the part, bits 31/30 are the caller's flips and bits 15/14 are stored
	 * flips. page picks the image page, and trimTop trims that many rows off the top of the
	 * clip.
	 */
	public void drawPart(Graphics g, int posX, int posY, int partIndex, int page, int trimTop)
	{
		int transformFlags = 0;
		int dx, dy;
		// bits 31/15 and 30/14 of the part id carry the horizontal and vertical flip flags
		int flags = partIndex;
		partIndex = partIndex & 0xfff;
		flipX = flags >> 31 & 1;
		storedFlipX = flags >> 15 & 1;
		// Opposite flips mirror the source x. With imageWidth 100 and a part at x 10 and width 20,
		// bit 31 alone draws it from posX-20 to posX, and bit 15 alone draws it from posX to
		// posX+20.
		if ((flipX ^ storedFlipX) != 0 /* flipX != storedFlipX */)
		{
			transformFlags |= DirectGraphics.FLIP_HORIZONTAL;
			if (flipX > 0)
			{
				dx = posX - (imageWidth - offsetsX[partIndex]);
				posX -= widths[partIndex];
			}
			else
			{
				dx = posX - (imageWidth - offsetsX[partIndex] - widths[partIndex]);
			}
		}
		else
		{
			dx = posX - offsetsX[partIndex];
			// Both flips cancel the image flip but still anchor the part at its right edge.
			if (flipX > 0 && storedFlipX > 0)
			{
				dx -= widths[partIndex];
				posX -= widths[partIndex];
			}
		}

		flipY = flags >> 30 & 1;
		storedFlipY = flags >> 14 & 1;
		if ((flipY ^ storedFlipY) != 0)
		{
			transformFlags |= DirectGraphics.FLIP_VERTICAL;
			if (flipY > 0)
			{
				dy = posY - (imageHeight - offsetsY[partIndex]);
				posY -= heights[partIndex];
			}
			else
			{
				dy = posY - (imageHeight - offsetsY[partIndex] - heights[partIndex]);
			}
		}
		else
		{
			dy = posY - offsetsY[partIndex];
			if ((flipY > 0 && storedFlipY > 0))
			{
				dy -= heights[partIndex];
				posY -= heights[partIndex];
			}
		}

		// Only flipped parts go through Nokia DirectGraphics.
		if (transformFlags == 0)
		{
			g.setClip(posX, posY + trimTop, widths[partIndex], heights[partIndex] - trimTop);
			g.drawImage(this.images[page], dx, dy, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			DirectGraphics graphics = DirectUtils.getDirectGraphics(g);
			g.setClip(posX, posY + trimTop, widths[partIndex], heights[partIndex] - trimTop);
			graphics.drawImage(this.images[page], dx, dy, 0, transformFlags);
		}
	}
	public final int getPartWidth(int index)
	{
		return this.widths[index];
	}

	public final int getPartHeight(int index)
	{
		return this.heights[index];
	}

	public static final SpriteSheet get(int index)
	{
		return cache[index];
	}

	public static void release(int index)
	{
		if (cache[index] == null)
		{
			return;
		}

		// release part data
		cache[index].offsetsX = null;
		cache[index].offsetsY = null;
		cache[index].widths = null;
		cache[index].heights = null;

		if (cache[index].images != null)
		{
			for (int i = 0; i < cache[index].imageCount; i++)
			{
				cache[index].images[i] = null;
			}
		}
		cache[index].images = null;
		cache[index] = null;
	}

	/**
	 * Returns the cached sheet if there is one; on any exception it returns null and caches
	 * nothing.
	 */
	public static SpriteSheet load(int index)
	{
		if (cache[index] != null)
		{
			return cache[index];
		}

		SpriteSheet sheet = new SpriteSheet();
		try
		{
			InputStream in = GameMIDlet.openResourceStream("/t.bin", index);
			GameMIDlet.readByte(in);
			GameMIDlet.readByte(in);

			// part count
			sheet.partCount = GameMIDlet.readShort(in);

			// read parts
			sheet.offsetsX = new short[sheet.partCount];
			sheet.offsetsY = new short[sheet.partCount];
			sheet.widths = new short[sheet.partCount];
			sheet.heights = new short[sheet.partCount];

			for (int i = 0; i < sheet.partCount; i++)
			{
				// [X][Y][W][H]
				sheet.offsetsX[i] = GameMIDlet.readShort(in);
				sheet.offsetsY[i] = GameMIDlet.readShort(in);
				// Sizes are unsigned bytes, so -1 becomes 255.
				sheet.widths[i] = GameMIDlet.readByte(in);
				if (sheet.widths[i] < 0)
				{
					sheet.widths[i] += 256;
				}
				sheet.heights[i] = GameMIDlet.readByte(in);
				if (sheet.heights[i] < 0)
				{
					sheet.heights[i] += 256;
				}
			}

			sheet.imageCount = GameMIDlet.readByte(in);

			// Only sheet 8 keeps more than one page.
			if (index != 8)
			{
				sheet.imageCount = 1;
			}

			short patchOffset = 0;
			short patchLength = 0;
			byte[] patchBuffer = null;

			sheet.images = new Image[sheet.imageCount];
			if (sheet.imageCount > 1)
			{
				// each further page patches the image data at this offset and length
				patchOffset = GameMIDlet.readShort(in);
				patchLength = GameMIDlet.readShort(in);
			}
			byte[] imageData = GameMIDlet.readResourceBytes("/actorPng.bin", index);
			int i = 0;
			for (i = 0; i < sheet.imageCount; i++)
			{
				// Each extra page overwrites patchLength bytes at patchOffset in the same buffer
				// and decodes it again, so changes carry into later pages.
				if (i > 0)
				{
					if (patchBuffer == null)
						patchBuffer = new byte[patchLength];

					new DataInputStream(in).readFully(patchBuffer);
					System.arraycopy(patchBuffer, 0, imageData, patchOffset, patchLength);
				}
				sheet.images[i] = Image.createImage(imageData, 0, imageData.length);
			}
			patchBuffer = null;
			imageData = null;

			// Flip mirroring for every page uses the size of page 0.
			sheet.imageWidth = sheet.images[0].getWidth();
			sheet.imageHeight = sheet.images[0].getHeight();
			cache[index] = sheet;
			in.close();
			return sheet;
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	/**
	 * Image array for textures
	 */
	public Image[] images;

	/**
	 * Scratch values that are valid only within one drawPart call and shared by all sheets.
	 */
	private static int flipX;
	private static int storedFlipX;
	private static int flipY;
	private static int storedFlipY;

}
