/*
 * Tests ICFont by drawing onto an off-screen 240×320 image, after Game.host(), and reading the
 * pixels back. Each test draws some text, then calls drawn() to get the bounding box of one
 * colour. drawn() also blanks the image to black, so the next draw starts from an empty screen.
 * setUp loads the font with two single-colour palettes and clears the screen once.
 */
package com.oblanex.game.tools;

import static org.junit.Assert.*;

import com.oblanex.game.Game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * ICFont drawn on the emulator's device: palettes, the box layout and the scroll bound.
 */
public class FontTest {
	private ICFont font;
	private Image screen;
	private Graphics g;

	@Before
	public void setUp() throws Exception {
		Game.host();
		// Palettes exist only for indexes 0 and 1; the tests also use index 3, which has none and
		// is expected to draw white.
		font = new ICFont(new DataInputStream(getClass().getResourceAsStream("/font_menu.ssf")),
				new int[][] { { 0xFFB500 }, { 0xFF573E } });
		screen = Image.createImage(240, 320);
		g = screen.getGraphics();
		// Called only to clear the screen; the returned box is ignored.
		drawn(0);
	}

	/** minX, minY, maxX, maxY of the pixels in the colour, then cleared; null when none. */
	private int[] drawn(int rgb) {
		int[] px = new int[240 * 320];
		screen.getRGB(px, 0, 240, 0, 0, 240, 320);
		int[] box = null;
		for (int i = 0; i < px.length; i++) {
			// getRGB yields ARGB values, so the alpha byte is masked off before comparing with a
			// plain RGB colour.
			if ((px[i] & 0xFFFFFF) == rgb) {
				// Row-major index, e.g. i = 481 gives x = 1, y = 2.
				int x = i % 240, y = i / 240;
				box = box == null ? new int[] { x, y, x, y }
						: new int[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
			}
		}
		// The full clip is restored before the fill, so a clip left on g by the last draw cannot
		// leave pixels uncleared.
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		return box;
	}

	@Test
	public void paletteChoiceAndAnIndexWithNoPalette() {
		font.setCurrentPalette(1);
		font.drawString(g, "Año".toCharArray(), 0, 0, 0);
		assertNotNull(drawn(0xFF573E));
		font.setCurrentPalette(0);
		font.drawString(g, "Año".toCharArray(), 0, 0, 0);
		assertNotNull(drawn(0xFFB500));
		font.setCurrentPalette(3);
		font.drawString(g, "Año".toCharArray(), 0, 0, 0);
		assertNotNull(drawn(0xFFFFFF));
		// The accented character adds width, so "Año" measures wider than "Ao".
		assertTrue(font.getLineWidth("Año".toCharArray()) > font.getLineWidth("Ao".toCharArray()));
	}

	@Test
	public void anchorsPlaceOneLineAndTheBox() {
		font.setCurrentPalette(3);
		char[] text = "Sí".toCharArray();
		int w = font.getLineWidth(text), h = font.getFontHeight();
		font.drawString(g, text, 228, 320, Graphics.RIGHT | Graphics.BOTTOM);
		int[] box = drawn(0xFFFFFF);
		// With RIGHT|BOTTOM at (228, 320) the glyphs end left of x = 228 and lie within one line
		// height above the bottom edge.
		assertTrue(box[2] < 228 && box[0] >= 228 - w && box[1] >= 320 - h);

		// The left soft key's call: a box the screen's height, bottom left, level with the right one.
		font.drawString(g, text, 12, 0, w, 320, Graphics.LEFT | Graphics.BOTTOM);
		int[] left = drawn(0xFFFFFF);
		// The box is exactly the line width w, so the glyphs must fit between 12 and 12 + w.
		assertTrue(left[0] >= 12 && left[2] < 12 + w);
		assertEquals(box[1], left[1]);
		assertEquals(box[3], left[3]);

		font.drawString(g, text, 20, 100, 200, 120, Graphics.HCENTER | Graphics.VCENTER);
		box = drawn(0xFFFFFF);
		// The box spans x = 20..220, so the horizontal centre is 120, with a tolerance of 2
		// pixels; vertically it spans 100..220, centred on 160.
		assertEquals(120, (box[0] + box[2]) / 2, 2);
		assertTrue(box[1] >= 160 - h && box[3] < 160 + h);
	}

	@Test
	public void boxWrapsAtSpacesAndLineBreaks() {
		font.setCurrentPalette(3);
		int h = font.getFontHeight();
		int w = font.getLineWidth("aaa bbb".toCharArray());
		font.drawString(g, "aaa bbb ccc".toCharArray(), 10, 10, w, 300, Graphics.LEFT | Graphics.TOP);
		int[] box = drawn(0xFFFFFF);
		// The box fits only "aaa bbb", so "ccc" wraps to a second line and the bottom lands
		// between 10 + h and 10 + 2h.
		assertTrue(box[2] < 10 + w && box[3] >= 10 + h && box[3] < 10 + 2 * h);
		font.drawString(g, "aaa\nb".toCharArray(), 10, 10, 200, 300, Graphics.RIGHT | Graphics.TOP);
		box = drawn(0xFFFFFF);
		// Right-aligned to x = 210, the wider first line "aaa" reaches further left than "b" alone
		// would.
		assertTrue(box[3] >= 10 + h && box[0] < 210 - font.getLineWidth("b".toCharArray()));
	}

	@Test
	public void scrollingHoldsTheFirstLineWithinTheText() {
		font.setCurrentPalette(3);
		int h = font.getFontHeight();
		StringBuffer text = new StringBuffer("line");
		for (int i = 1; i < 30; i++) {
			text.append("\nline");
		}
		char[] lines = text.toString().toCharArray();
		// 30 lines with 5 visible: a first line of 99 is clamped to 30 − 5 = 25 and returned, and
		// the bar is drawn in green.
		assertEquals(25, font.drawString(g, lines, 0, 0, 240, 5 * h, Graphics.LEFT | Graphics.TOP, 99, 2, 0x00FF00));
		assertNotNull(drawn(0x00FF00));
		// A negative first line is clamped up to 0.
		assertEquals(0, font.drawString(g, lines, 0, 0, 240, 5 * h, Graphics.LEFT | Graphics.TOP, -1, 2, 0x00FF00));
		drawn(0x00FF00);
		// A single line fits in the box, so the result is 0 and no green bar pixels appear.
		assertEquals(0, font.drawString(g, "line".toCharArray(), 0, 0, 240, 5 * h, Graphics.LEFT | Graphics.TOP, 3, 2, 0x00FF00));
		assertNull(drawn(0x00FF00));
	}
}
