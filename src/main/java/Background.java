/*
 * Holds one background image chosen by a byte index and paints it at y 40, or for index 11 from
 * the top, shifted left by offsetX. setIndex and activate load on the calling thread, while
 * startLoad loads on a new thread and raises the loading flag, which run clears. While image is
 * null, paint fills a black band instead.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Background implements Runnable
{
	public CalendarHelper game;

	/**
	 * -1 means no background yet, so the first index always differs and triggers a load.
	 */
	public byte bgIndex = -1;

	public boolean loading;

	public int offsetX;

	public Image image;

	/**
	 * Per-tile (dx, dy) shift used by paintTile; tile 3 draws the image at (-2, 38).
	 */
	public static final byte[][] offsets = new byte[][]
	{
		{
			-2, 0
		},
		{
			2, -2
		},
		{
			0, 0
		},
		{
			-2, -2
		},
		{
			0, 2
		}
	};

	public static Image buffer = Image.createImage(258, 338);

	public static byte lastIndex = -1;

	public static final int[] colors = new int[]
	{
		6155526, 45184, 16609049, 8899583
	};

	public Background(CalendarHelper game)
	{
		this.game = game;
	}

	public void activate(boolean newGame)
	{
		if (newGame)
		{
			int index = 6;
			if (this.bgIndex != index)
			{
				this.bgIndex = (byte) index;
				loadImage(this.bgIndex);
			}
		}
	}

	public final void setOffsetX(int offset)
	{
		this.offsetX = offset;
	}

	public final int getOffsetX()
	{
		return this.offsetX;
	}

	public final void paint(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		if (this.image == null)
		{
			g.setColor(0);
			g.fillRect(0, 40, 240, 200);
		}
		else if (this.bgIndex == 11)
		{
			// While a text box is shown, the image is clipped to the top 240x240 square.
			if (GameScreen.isTextBoxShown())
			{
				paintSquare(g);
				return;
			}
			g.drawImage(this.image, -this.offsetX, 0, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.drawImage(this.image, 0, 40, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Tiles 0 to 4 use offsets, 5 and above fill white, and negative tiles draw nothing.
	 */
	public final void paintTile(Graphics g, int tile)
	{
		if (this.image == null)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0, 40, 240, 200);
		}
		else if (tile >= 5)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0, 40, 240, 200);
		}
		else if (tile >= 0)
		{
			g.drawImage(this.image, offsets[tile][0], 40 + offsets[tile][1], Graphics.TOP | Graphics.LEFT);
		}

	}

	public final void paintSquare(Graphics g)
	{
		g.setClip(0, 0, 240, 240);
		g.drawImage(this.image, -this.offsetX, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}

	public final void clearBackground(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 240, 240);
	}

	public final void setIndex(byte index)
	{
		if (this.bgIndex != index)
		{
			this.bgIndex = index;
			loadImage(this.bgIndex);
		}
	}

	/**
	 * Loads run one at a time. Loading stays set while a later startLoad has changed the index, so
	 * it clears only after that index is loaded.
	 */
	public final synchronized void run()
	{
		byte index = this.bgIndex;
		loadImage(index);
		loading = index != this.bgIndex;
	}

	/**
	 * Two indices share a file: index 6 reads part 0 of /bkPng_4.bin, and index 11 reads part 1 of
	 * /bkPng_6.bin. Clearing first drops the old image before the new one loads.
	 */
	public final void loadImage(byte index)
	{
		this.image = null;
		this.image = GameMIDlet.loadImage("/bkPng_" + (index / 2 + 1) + ".bin", index % 2);
	}

	public final boolean isLoading()
	{
		return this.loading;
	}

	public final boolean startLoad(byte index)
	{
		// Returns false without starting a thread when the index is already current.
		if (this.bgIndex != index)
		{
			this.bgIndex = index;
			loading = true;
			new Thread(this).start();
			return true;
		}
		else
			return false;

	}

	public final void releaseImage()
	{
		this.image = null;
	}

}
