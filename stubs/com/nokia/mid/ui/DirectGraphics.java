package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, with only the members the game calls. It does
 * the drawing on MIDP 2.0's Graphics: mirrored images through drawRegion, and translucent ARGB
 * polygons and ARGB4444 pixels as RGB images drawn with alpha blending.
 */
public class DirectGraphics
{
	public static final int FLIP_HORIZONTAL = 0x2000;
	public static final int FLIP_VERTICAL = 0x4000;
	public static final int TYPE_USHORT_4444_ARGB = 4444;

	private final Graphics g;

	DirectGraphics(Graphics g)
	{
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		int transform = Sprite.TRANS_NONE;
		boolean h = (manipulation & FLIP_HORIZONTAL) != 0;
		boolean v = (manipulation & FLIP_VERTICAL) != 0;
		if (h && v)
			transform = Sprite.TRANS_ROT180;
		else if (h)
			transform = Sprite.TRANS_MIRROR;
		else if (v)
			transform = Sprite.TRANS_MIRROR_ROT180;
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
				anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/** Fills the polygon (even-odd rule, pixel centres) with the ARGB colour, alpha included. */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor)
	{
		if ((argbColor >>> 24) == 0 || nPoints < 3)
			return;
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++)
		{
			minX = Math.min(minX, xPoints[xOffset + i]);
			maxX = Math.max(maxX, xPoints[xOffset + i]);
			minY = Math.min(minY, yPoints[yOffset + i]);
			maxY = Math.max(maxY, yPoints[yOffset + i]);
		}
		int w = maxX - minX, h = maxY - minY;
		if (w <= 0 || h <= 0)
			return;
		int[] rgb = new int[w * h];
		for (int row = 0; row < h; row++)
		{
			double py = minY + row + 0.5;
			for (int col = 0; col < w; col++)
			{
				double px = minX + col + 0.5;
				boolean inside = false;
				for (int i = 0, j = nPoints - 1; i < nPoints; j = i++)
				{
					double xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
					double xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
					if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi)
						inside = !inside;
				}
				if (inside)
					rgb[row * w + col] = argbColor;
			}
		}
		g.drawImage(Image.createRGBImage(rgb, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws ARGB4444 pixels; without transparency the alpha nibble is ignored. */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
			int width, int height, int manipulation, int format)
	{
		int[] rgb = new int[width * height];
		for (int row = 0; row < height; row++)
		{
			for (int col = 0; col < width; col++)
			{
				int p = pixels[offset + row * scanlength + col];
				int a = transparency ? (p >> 12 & 0xF) * 17 : 0xFF;
				rgb[row * width + col] = a << 24 | (p >> 8 & 0xF) * 17 << 16 | (p >> 4 & 0xF) * 17 << 8 | (p & 0xF) * 17;
			}
		}
		g.drawImage(Image.createRGBImage(rgb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
