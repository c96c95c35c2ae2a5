package com.oblanex.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test harness: the real MIDlet in MicroEmulator headless, loaded by the emulator's MIDlet class
 * loader as the start command does, so its classes are reached by reflection. Keys go to
 * MainEngine.keyPressed/keyReleased as a player's would.
 */
public class Game {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	private static Common emulator;
	public final MIDlet midlet;

	private Game(MIDlet midlet) {
		this.midlet = midlet;
	}

	/** The emulator, with no MIDlet yet: the device and the RMS that direct tests use. */
	public static synchronized Common host() throws Exception {
		if (emulator == null) {
			emulator = (Common) get(new Headless(), "emulator");
			emulator.initParams(new ArrayList(Arrays.asList("--quiet", "--rms", "memory", "--resizableDevice", "240", "320",
					"--propertiesjad", "goldenmask.jad", "--appclasspath", "target/classes",
					"com.oblanex.game.MainMIDlet")),
					new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		}
		return emulator;
	}

	/** Starts the MIDlet; fresh drops the RMS data of earlier runs. */
	public static synchronized Game start(boolean fresh) throws Exception {
		host();
		if (fresh) {
			((MemoryRecordStoreManager) emulator.getRecordStoreManager()).deleteStores();
		}
		emulator.initMIDlet(true);
		return new Game(MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * Ends the game loop and waits for its thread, which then ends the MIDlet. The interrupt frees
	 * a thread left waiting on the display of a MIDlet already ended.
	 */
	public void stop() throws Exception {
		set(midlet, "running", false);
		Object engine = engine();
		if (engine != null) {
			set(engine, "running", false);
		}
		Thread thread = (Thread) get(midlet, "thread");
		thread.interrupt();
		thread.join(10000);
	}

	public Object engine() throws Exception {
		return call(midlet.getClass().getClassLoader().loadClass("com.oblanex.game.MainEngine"), "getInstance");
	}

	/** A field of the engine, by a dotted path such as "_gameEngine._level._player". */
	public Object e(String path) throws Exception {
		return get(engine(), path);
	}

	public int state() throws Exception {
		return ((Byte) e("curr_app_state")).intValue();
	}

	/** Holds a key for a few frames. */
	public void hold(int code) throws Exception {
		call(engine(), "keyPressed", Integer.valueOf(code));
		Thread.sleep(150);
		call(engine(), "keyReleased", Integer.valueOf(code));
		Thread.sleep(150);
	}

	/** A press and release, then a few frames for the game to act on it. */
	public void key(int... codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			call(engine(), "keyPressed", Integer.valueOf(codes[i]));
			call(engine(), "keyReleased", Integer.valueOf(codes[i]));
			Thread.sleep(150);
		}
	}

	public void waitState(int state) throws Exception {
		// Keys count from the state's RUN phase on.
		for (int i = 0; i < 200 && (state() != state || ((Byte) e("app_state_process")).byteValue() != 1); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(50);
		if (state() != state) {
			throw new AssertionError("state " + state() + ", expected " + state);
		}
	}

	/** Through the logo, language, sound question and splash to the main menu. */
	public void toMainMenu(boolean sound) throws Exception {
		toMainMenu(sound, false);
	}

	public void toMainMenu(boolean sound, boolean spanish) throws Exception {
		waitState(MainEngine.STATE_LANGUAGE_SELECT);
		key(spanish ? DOWN : UP, FIRE);
		waitState(MainEngine.STATE_SOUND_QUESTION);
		key(sound ? LSK : RSK);
		waitState(MainEngine.STATE_SPLASH);
		key(FIRE);
		waitState(MainEngine.STATE_MAIN_MENU);
	}

	/** Unlocks up to the level and starts it from the level select. */
	public void playLevel(int level) throws Exception {
		call(settings(), "setMaxLevelUnlocked", Integer.valueOf(level + 1));
		key(FIRE);
		waitState(MainEngine.STATE_SELECT_LEVEL);
		key(FIRE);
		waitState(MainEngine.STATE_GAMEPLAY);
		while (e("_gameEngine") == null) {
			Thread.sleep(20);
		}
	}

	/** Polls a dotted engine path until it is not null. */
	public Object waitFor(String path) throws Exception {
		for (int i = 0; i < 200 && e(path) == null; i++) {
			Thread.sleep(50);
		}
		return e(path);
	}

	public boolean playing(String soundIdPath) throws Exception {
		return ((Boolean) call(e("soundManager"), "isSound", e(soundIdPath))).booleanValue();
	}

	public Object settings() throws Exception {
		return e("_settings");
	}

	public static Object get(Object o, String path) throws Exception {
		for (String name : path.split("\\.")) {
			if (o == null) {
				return null;
			}
			o = o.getClass().isArray() ? java.lang.reflect.Array.get(o, Integer.parseInt(name)) : field(o, name).get(o);
		}
		return o;
	}

	public static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) throws Exception {
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException ex) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A method by name and argument count; a Class target calls a static one. */
	public static Object call(Object o, String name, Object... args) throws Exception {
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(o instanceof Class ? null : o, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
