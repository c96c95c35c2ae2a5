package com.oblanex.game.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font read from a stream: font height, the characters it holds as a UTF string, one width
 * byte per character, then an indexed PNG strip with the glyphs side by side in that order.
 * Palette index 0 of the strip is the glyph colour, so a palette recolours the text.
 */
public class ICFont
{
	private int			height;
	private String		chars;
	private short[]		glyphX;
	private short[]		glyphW;
	/** One image per palette, then the strip in its own colours last. */
	private Image[]		images;
	private Image		current;

	/**
	 * Each palette is a list of colours packed 0xIIRRGGBB, as ICFunctions.changePNGPalette takes
	 * them. palettes may be null.
	 */
	public ICFont(DataInputStream dis, int[][] palettes)
	{
		try
		{
			height = dis.readUnsignedByte();
			chars = dis.readUTF();
			glyphX = new short[chars.length()];
			glyphW = new short[chars.length()];
			int x = 0;
			for (int i = 0; i < glyphW.length; i++)
			{
				glyphX[i] = (short)x;
				glyphW[i] = (short)dis.readUnsignedByte();
				x += glyphW[i];
			}

			// The PNG takes the rest of the stream.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			for (int readed = dis.read(buffer); readed != -1; readed = dis.read(buffer))
			{
				baos.write(buffer, 0, readed);
			}
			final byte[] png = baos.toByteArray();
			dis.close();

			final int numPalettes = palettes == null ? 0 : palettes.length;
			images = new Image[numPalettes + 1];
			for (int i = 0; i < numPalettes; i++)
			{
				byte[] copy = new byte[png.length];
				System.arraycopy(png, 0, copy, 0, png.length);
				ICFunctions.changePNGPalette(copy, palettes[i]);
				images[i] = Image.createImage(copy, 0, copy.length);
			}
			images[numPalettes] = Image.createImage(png, 0, png.length);
			current = images[numPalettes];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * An index with no palette draws the font in its own colours.
	 */
	public void setCurrentPalette(int palette)
	{
		current = images[(palette >= 0 && palette < images.length) ? palette : images.length - 1];
	}

	public int getFontHeight()
	{
		return height;
	}

	public int getLineWidth(char[] text)
	{
		return getLineWidth(text, 0, text.length);
	}

	private int getLineWidth(char[] text, int start, int end)
	{
		int w = 0;
		for (int i = start; i < end; i++)
		{
			int idx = chars.indexOf(text[i]);
			if (idx >= 0)
			{
				w += glyphW[idx];
			}
		}
		return w;
	}

	/**
	 * One line at a point, placed by a MIDP anchor: LEFT, HCENTER or RIGHT with TOP, VCENTER or
	 * BOTTOM. Anchor 0 is TOP | LEFT.
	 */
	public void drawString(Graphics g, char[] text, int x, int y, int anchor)
	{
		int w = getLineWidth(text);
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= w >> 1;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= height >> 1;
		}
		else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
		{
			y -= height;
		}
		drawLine(g, text, 0, text.length, x, y);
	}

	/**
	 * The text wrapped at w and laid out in the box by the anchor: LEFT, HCENTER or RIGHT inside
	 * x..x+w; TOP from y, VCENTER in the middle of y..y+h, BOTTOM ending on y+h.
	 */
	public void drawString(Graphics g, char[] text, int x, int y, int w, int h, int anchor)
	{
		Vector lines = wrap(text, w);
		drawLines(g, text, lines, 0, lines.size(), x, y, w, h, anchor);
	}

	/**
	 * The same box drawn from line firstLine, with only the lines that fit in h and a scrollbar of
	 * the given width and colour when the text is longer than the box. Returns firstLine held
	 * within 0 and the last first line that still fills the box.
	 */
	public int drawString(Graphics g, char[] text, int x, int y, int w, int h, int anchor,
			int firstLine, int scrollbarWidth, int scrollbarColor)
	{
		Vector lines = wrap(text, w - scrollbarWidth);
		final int visible = Math.max(1, h / height);
		final int total = lines.size();
		firstLine = Math.max(0, Math.min(firstLine, total - visible));
		drawLines(g, text, lines, firstLine, Math.min(total, firstLine + visible), x, y,
				w - scrollbarWidth, h, anchor);

		if (total > visible)
		{
			final int barY = y + firstLine * h / total;
			final int barH = Math.max(1, visible * h / total);
			g.setClip(x + w - scrollbarWidth, barY, scrollbarWidth, barH);
			g.setColor(scrollbarColor);
			g.fillRect(x + w - scrollbarWidth, barY, scrollbarWidth, barH);
		}
		return firstLine;
	}

	/**
	 * Start and end offsets of each line: breaks at '\n', and at the last space that keeps a line
	 * within width. A word wider than width gets a line of its own.
	 */
	private Vector wrap(char[] text, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		while (start <= text.length)
		{
			int end = start;
			int lastBreak = -1;
			int lineW = 0;
			while (end < text.length && text[end] != '\n')
			{
				if (text[end] == ' ')
				{
					lastBreak = end;
				}
				lineW += getLineWidth(text, end, end + 1);
				if (lineW > width && lastBreak > start)
				{
					end = lastBreak;
					break;
				}
				end++;
			}
			lines.addElement(new int[] { start, end });
			// Skips the space or '\n' the line broke at.
			start = end + 1;
		}
		return lines;
	}

	private void drawLines(Graphics g, char[] text, Vector lines, int from, int to, int x, int y,
			int w, int h, int anchor)
	{
		final int blockH = (to - from) * height;
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y += (h - blockH) >> 1;
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y += h - blockH;
		}
		for (int i = from; i < to; i++)
		{
			int[] line = (int[])lines.elementAt(i);
			int lineX = x;
			int lineW = getLineWidth(text, line[0], line[1]);
			if ((anchor & Graphics.HCENTER) != 0)
			{
				lineX += (w - lineW) >> 1;
			}
			else if ((anchor & Graphics.RIGHT) != 0)
			{
				lineX += w - lineW;
			}
			drawLine(g, text, line[0], line[1], lineX, y + (i - from) * height);
		}
	}

	private void drawLine(Graphics g, char[] text, int start, int end, int x, int y)
	{
		for (int i = start; i < end; i++)
		{
			int idx = chars.indexOf(text[i]);
			if (idx >= 0)
			{
				// Like ICAnimation.drawSprite: the clip is set to the glyph and not restored.
				g.setClip(x, y, glyphW[idx], height);
				g.drawImage(current, x - glyphX[idx], y, Graphics.TOP | Graphics.LEFT);
				x += glyphW[idx];
			}
		}
	}
}
