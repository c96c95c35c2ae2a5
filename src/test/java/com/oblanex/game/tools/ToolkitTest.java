/*
 * Tests the toolkit classes through their public calls: the key queue, action events and
 * behaviors, collision boxes, fixed-point trigonometry scaled by 10000, CRC and PNG palette
 * patching, text helpers and animation timing. resource() loads test files as raw bytes. Only the
 * animation test calls Game.host().
 */
package com.oblanex.game.tools;

import static org.junit.Assert.*;

import com.oblanex.game.Game;
import com.oblanex.game.objects.InvObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The toolkit, through its classes.
 */
public class ToolkitTest {
	/**
	 * Reads a classpath resource one byte at a time until -1 and returns all of its bytes.
	 */
	static byte[] resource(String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		java.io.InputStream in = ToolkitTest.class.getResourceAsStream(name);
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	public void keyboardQueuesKeysInOrder() {
		ICKeyboard kb = new ICKeyboard();
		assertEquals(ICKeyboard.NO_KEY, kb.nextChar());
		kb.keyPressed(Canvas.KEY_NUM7);
		// Code 999 queues nothing: the event read after '7' is the release of -5, which maps to
		// FIRE_BUTTON.
		kb.keyPressed(999);
		kb.keyReleased(-5);
		kb.keyPressed(Canvas.KEY_POUND);
		assertEquals('7', kb.nextChar());
		assertEquals(ICKeyboard.KEY_PRESSED, kb.getLastEvent());
		assertEquals(ICKeyboard.FIRE_BUTTON, kb.nextChar());
		assertEquals(ICKeyboard.KEY_RELEASED, kb.getLastEvent());
		// getLastKeyCode gives the pound key even though its event was never read from the queue.
		assertEquals(Canvas.KEY_POUND, ICKeyboard.getLastKeyCode());
		kb.removeAllEvents();
		assertFalse(kb.getHasMoreKeys());
		// i % 10 cycles through the digits, so both the 1st and the 51st press are '0'.
		for (int i = 0; i < 60; i++) {
			kb.keyPressed(Canvas.KEY_NUM0 + i % 10);
		}
		// Past the 50 slots the oldest events are overwritten.
		assertEquals('0', kb.nextChar());
	}

	@Test
	public void eventsReachEachListenerOnceAndEndABehavior() {
		final int[] calls = new int[2];
		ICActionEvent event = new ICActionEvent();
		ICBehavior behavior = new ICBehavior() {
			protected void updateMe() {
				calls[0]++;
			}

			public void eventCallBack(ICActionEvent e) {
				calls[1]++;
			}
		};
		// Notifying with no listeners must simply do nothing.
		event.notifyEventCallback();
		event.addListener(behavior);
		// Adding the same listener twice still gives a single callback later.
		event.addListener(behavior);
		behavior.setEvent(event);
		// The behavior is not active yet, so updateMe does not run.
		behavior.update();
		behavior.setActive(true);
		behavior.update();
		// behaviorDone deactivates the behavior and fires its event, which gives the one
		// eventCallBack counted; the update after it does not run updateMe.
		behavior.behaviorDone();
		behavior.update();
		assertFalse(behavior.getActive());
		assertArrayEquals(new int[] { 1, 1 }, calls);
		event.removeListener(behavior);
		event.notifyEventCallback();
		assertEquals(1, calls[1]);
	}

	@Test
	public void objectsCollideOnlyWhenTheyOverlap() {
		InvObject a = new InvObject(), b = new InvObject();
		a.setCollisionCoords(2, 0, 10, 10);
		b.setCollisionCoords(0, 0, 10, 10);
		a.setAbPosition(0, 0);
		b.setAbPosition(11, 5);
		assertTrue(a.collision(b));
		// Moving b one pixel, from 11 to 12, takes it out of overlap with a's box.
		b.setAbPosition(12, 5);
		assertFalse(InvObject.collision(a, b));
		assertFalse(a.collision(0, 0, 0, 10));
		a.tcol_x = 11;
		b.tcol_x = 20;
		assertTrue(a.tcollision(b.tcol_x, 5, 10, 10));
		a.m_w = a.m_h = b.m_w = b.m_h = 5;
		assertFalse(a.collisionGraph(b));
		// A point at x = 0 on the area's left edge counts as outside; (5, 5) counts as inside.
		assertTrue(ICFunctions.isPointInArea(5, 5, 0, 10, 0, 10));
		assertFalse(ICFunctions.isPointInArea(0, 5, 0, 10, 0, 10));
	}

	@Test
	public void trigonometryFoldsTheQuadrants() {
		// sin(30°) = 0.5 is returned as 5000; 150, 210, 330, 390 and −30 fold onto ±30° with the
		// sign of their quadrant.
		assertEquals(5000, ICFunctions.sin(150));
		assertEquals(-5000, ICFunctions.sin(210));
		assertEquals(-5000, ICFunctions.sin(330));
		assertEquals(5000, ICFunctions.sin(390));
		assertEquals(-5000, ICFunctions.sin(-30));
		assertEquals(5000, ICFunctions.cos(60));
		assertEquals(-5000, ICFunctions.cos(120));
		assertEquals(-5000, ICFunctions.cos(240));
		assertEquals(5000, ICFunctions.cos(300));
		// arctg inverts tan at this scale and returns 0..180, so −10000 gives 135, and a huge
		// ratio gives 90.
		assertEquals(10000, ICFunctions.tan(45));
		assertEquals(45, ICFunctions.arctg(10000));
		assertEquals(0, ICFunctions.arctg(0));
		assertEquals(135, ICFunctions.arctg(-10000));
		assertEquals(90, ICFunctions.arctg(Integer.MAX_VALUE));
		Random random = new Random(7);
		for (int i = 0; i < 50; i++) {
			// rand includes both bounds, 3 and 6.
			int r = ICFunctions.rand(3, 6, random);
			assertTrue(r >= 3 && r <= 6);
		}
	}

	@Test
	public void crcAndPalettePatchKeepAPngValid() throws Exception {
		// 0xCBF43926 is the standard CRC-32 check value for "123456789"; a zero length gives 0.
		assertEquals(0xCBF43926L, ICFunctions.getCRC32("123456789".getBytes(), 0, 9));
		assertEquals(0L, ICFunctions.getCRC32(new byte[1], 0, 0));
		byte[] font = resource("/font_small.ssf");
		// ISO-8859-1 maps each byte to one char, so indexOf returns the byte offset of the PNG
		// signature inside the font file.
		int start = new String(font, "ISO-8859-1").indexOf("\u0089PNG");
		byte[] png = new byte[font.length - start];
		System.arraycopy(font, start, png, 0, png.length);
		assertTrue(ICFunctions.changePNGPalette(png, new int[] { 0x00123456 }));
		int plte = new String(png, "ISO-8859-1").indexOf("PLTE");
		assertArrayEquals(new byte[] { 0x12, 0x34, 0x56 }, java.util.Arrays.copyOfRange(png, plte + 4, plte + 7));
		// Per the PNG format, the 4-byte length comes before the chunk type, and the CRC covers
		// the type plus the data and is stored right after the data.
		int length = new DataInputStream(new ByteArrayInputStream(png, plte - 4, 4)).readInt();
		CRC32 crc = new CRC32();
		crc.update(png, plte, length + 4);
		assertEquals(crc.getValue(), new DataInputStream(new ByteArrayInputStream(png, plte + 4 + length, 4)).readInt() & 0xFFFFFFFFL);
		// For this image the palette change returns false instead of throwing.
		assertFalse(ICFunctions.changePNGPalette(resource("/menu_bg.png"), new int[] { 0 }));
	}

	@Test
	public void textHelpersReplaceTimeAndReadLanguageFiles() throws Exception {
		// Every occurrence is replaced; an empty pattern or an empty input leaves the text as it
		// is.
		assertEquals("a1b1", ICFunctions.replace("a$X$b$X$", "$X$", "1"));
		assertEquals("abc", ICFunctions.replace("abc", "", "z"));
		assertEquals("", ICFunctions.replace("", "a", "z"));
		// 125000 ms is 2 min 5 s, giving "02:05"; an hour stays in minutes as "60:00".
		assertEquals("02:05", ICFunctions.getTimeText(125000));
		assertEquals("60:00", ICFunctions.getTimeText(3600000));

		// '~' becomes a newline, both "\r\n" and "\n" end an entry, and a missing fourth entry
		// comes back as "".
		String[] lang = ICFunctions.loadLang(new DataInputStream(new ByteArrayInputStream("a~b\r\nc\nd".getBytes())), 4);
		assertArrayEquals(new String[] { "a\nb", "c", "d", "" }, lang);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DataOutputStream(out).writeUTF("x~y");
		// The input holds one writeUTF string, so the second slot stays null, unlike loadLang's
		// "".
		lang = ICFunctions.loadLangUnicode(new DataInputStream(new ByteArrayInputStream(out.toByteArray())), 2);
		assertEquals("x\ny", lang[0]);
		assertNull(lang[1]);
	}

	@Test
	public void animationFramesRunCyclicOrHoldTheLast() throws Exception {
		Game.host();
		ICAnimation sheet = new ICAnimation(new DataInputStream(getClass().getResourceAsStream("/player_golden_mask.lqa")));
		// Animation 1 lasts 400 ms. At 450 ms a cyclic run wraps to 50 ms, which is frame 0, while
		// a non-cyclic run holds the last frame, 1.
		assertEquals(400, sheet.getAnimTime(1));
		assertEquals(0, sheet.getFramePos(1, 150, true));
		assertEquals(1, sheet.getFramePos(1, 250, true));
		assertEquals(0, sheet.getFramePos(1, 450, true));
		assertEquals(1, sheet.getFramePos(1, 450, false));
		assertEquals(24, sheet.getFrameWidth(0, 0));
		assertEquals(36, sheet.getFrameHeight(1, 250));
	}
}
