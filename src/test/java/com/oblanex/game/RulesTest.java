/*
 * Checks the game's rules by driving its classes directly on the emulator device, with no MIDlet
 * loop running. Before each test the memory record store is wiped and the _that fields of the
 * record store and key engine are cleared, so getInstance builds fresh ones; then a new MainEngine
 * is made. Tests step everything by hand, feeding keys through frame and calling update or
 * updateStateProcess, so frames happen exactly in the order of the calls.
 */
package com.oblanex.game;

import static com.oblanex.game.Game.*;
import static org.junit.Assert.*;

import com.oblanex.game.tools.ICKeyEngine;
import com.oblanex.game.tools.ICMusic;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The rules the jobs rest on, through the game's classes on the emulator's device, frame by
 * frame.
 */
public class RulesTest {
	private MainEngine engine;
	private ICKeyEngine keys;

	@Before
	public void setUp() throws Exception {
		((MemoryRecordStoreManager) Game.host().getRecordStoreManager()).deleteStores();
		Game.set(GMRecordStore.class, "_that", null);
		Game.set(ICKeyEngine.class, "_that", null);
		keys = ICKeyEngine.getInstance();
		// Built with null, as no MIDlet runs here.
		engine = new MainEngine(null);
	}

	private GMLevel play(int level) {
		// Replaces the engine's game engine, which level code reaches through the engine; later
		// asserts read engine._gameEngine._level for the current level.
		engine._gameEngine = new GMGameEngine(engine, (byte) level);
		return engine._gameEngine._level;
	}

	/** One frame in which the keys were pressed and released. */
	private void frame(int... codes) {
		for (int i = 0; i < codes.length; i++) {
			keys.keyPressed(codes[i]);
			keys.keyReleased(codes[i]);
		}
		// Presses and releases only become visible to wasKeyPressed and the released buffer after
		// update.
		keys.update();
	}

	@Test
	public void recordStoreSavesLoadsAndInsertsTiedScoresAbove() throws Exception {
		GMRecordStore rs = GMRecordStore.getInstance();
		// A second 300 goes above the first, and 50, under the lowest 100, is refused.
		assertTrue(rs.setNewMaxScore(300, "AAA"));
		assertTrue(rs.setNewMaxScore(300, "BBB"));
		assertFalse(rs.setNewMaxScore(50, "CCC"));
		rs.setLanguageID(1);
		rs.setSoundEnabled(true);
		rs.setMaxLevelUnlocked(4);
		rs.saveSettings();

		// Dropping the instance makes getInstance read the saved store back.
		Game.set(GMRecordStore.class, "_that", null);
		rs = GMRecordStore.getInstance();
		assertArrayEquals(new String[] { "BBB", "AAA", "CPU", "CPU", "CPU" }, rs.getScoreNamesArray());
		assertArrayEquals(new int[] { 300, 300, 100, 100, 100 }, rs.getScoreValuesArray());
		assertEquals(100, rs.getMinScore());
		assertEquals(1, rs.getLanguageID());
		assertTrue(rs.isSoundEnabled());
		assertEquals(4, rs.getMaxLevelUnlocked());
	}

	@Test
	public void resetKeepsLanguageAndSoundAndLevelsStayInOneToSix() {
		GMRecordStore rs = GMRecordStore.getInstance();
		// Levels clamp to 1..6: 9 becomes 6 and 0 becomes 1.
		rs.setMaxLevelUnlocked(9);
		assertEquals(6, rs.getMaxLevelUnlocked());
		rs.setMaxLevelUnlocked(0);
		assertEquals(1, rs.getMaxLevelUnlocked());
		rs.setMaxLevelUnlocked(5);
		rs.setLanguageID(1);
		rs.setSoundEnabled(true);
		rs.setNewMaxScore(500, "XYZ");
		// Reset restores level 1 and the CPU 100 table but keeps language and sound.
		rs.resetSettings();
		assertEquals(1, rs.getMaxLevelUnlocked());
		assertEquals("CPU", rs.getScoreNamesArray()[0]);
		assertEquals(100, rs.getScoreValuesArray()[0]);
		assertEquals(1, rs.getLanguageID());
		assertTrue(rs.isSoundEnabled());
	}

	@Test
	public void keyEngineMasksAndPressAndReleaseWithinOneFrame() {
		keys.keyPressed(UP);
		// UP holds KEY_NUM2, and a mask matches when any of its bits is held, so NUM2|NUM8 matches
		// while NUM8 alone does not.
		assertTrue(keys.isKeyPressed(ICKeyEngine.KEY_NUM2 | ICKeyEngine.KEY_NUM8));
		assertFalse(keys.isKeyPressed(ICKeyEngine.KEY_NUM8));
		// The pressed-this-frame flag is only set by update.
		assertFalse(keys.wasKeyPressed(ICKeyEngine.KEY_NUM2));
		keys.keyReleased(UP);
		keys.keyPressed(FIRE);
		keys.keyReleased(FIRE);
		// An unknown code holds no key.
		keys.keyPressed(12345);
		assertFalse(keys.isAnyKeyPressed());
		keys.update();
		// FIRE counts as KEY_NUM5; keys pressed and released within one frame both show in the
		// released buffer after update.
		assertTrue(keys.wasKeyPressed(ICKeyEngine.KEY_NUM5));
		assertEquals(ICKeyEngine.KEY_NUM2 | ICKeyEngine.KEY_NUM5, keys.getReleasedKeyBuffer());
		assertTrue(keys.wasAcceptKeyReleased());
		// The next update empties the buffer again.
		keys.update();
		assertFalse(keys.isAnyKeyReleased());
		// LSK counts as an accept key, like FIRE.
		frame(LSK);
		assertTrue(keys.wasAcceptKeyReleased());
	}

	@Test
	public void engineStateChangesAtTheEndOfTheFrame() throws Exception {
		// changeState only records the request; the state switches at the next updateStateProcess.
		engine.changeState(MainEngine.STATE_HELP);
		assertEquals(MainEngine.STATE_NONE, engine.curr_app_state);
		Game.call(engine, "updateStateProcess");
		assertEquals(MainEngine.STATE_HELP, engine.curr_app_state);
		assertEquals(MainEngine.STATE_NONE, engine.prev_app_state);
		// The process then goes 2, then 0, then stays at 1, the phase in which the state takes
		// keys.
		assertEquals(2, engine.app_state_process);
		Game.call(engine, "updateStateProcess");
		assertEquals(0, engine.app_state_process);
		Game.call(engine, "updateStateProcess");
		assertEquals(1, engine.app_state_process);
		Game.call(engine, "updateStateProcess");
		assertEquals(1, engine.app_state_process);
	}

	@Test
	public void levelLocksTheScrollWhileAGangLivesExceptOnTheRing() throws Exception {
		GMLevel level = play(1);
		// A gang born between updates locks the scroll only at the next updateStateProcess.
		Game.call(level, "updateStateProcess");
		assertEquals(GMLevel.STATE_SCROLLABLE, Game.get(level, "_currState"));
		level.characterHasBorned(IGMDeadNotification.TYPE_MOMIA);
		assertEquals(GMLevel.STATE_SCROLLABLE, Game.get(level, "_currState"));
		Game.call(level, "updateStateProcess");
		assertEquals(GMLevel.STATE_STATIC, Game.get(level, "_currState"));
		// Its death unlocks the level, marks the gang for cleaning and adds 110.
		level.characterHasDead(IGMDeadNotification.TYPE_MOMIA);
		Game.call(level, "updateStateProcess");
		assertEquals(GMLevel.STATE_SCROLLABLE, Game.get(level, "_currState"));
		assertEquals(Boolean.TRUE, Game.get(level, "_shouldCleanEnemyGang"));
		assertEquals(110, engine.getScore());
		// The player's death shows text 43 and adds nothing.
		level.characterHasDead(IGMDeadNotification.TYPE_PLAYER);
		assertEquals(engine.lang[43], Game.get(level, "_popupText"));
		assertEquals(110, engine.getScore());

		// The ring level, 0, does not clean up after its opponent.
		GMLevel ring = play(0);
		ring.characterHasBorned(IGMDeadNotification.TYPE_RED_DEMON);
		ring.characterHasDead(IGMDeadNotification.TYPE_RED_DEMON);
		assertEquals(Boolean.FALSE, Game.get(ring, "_shouldCleanEnemyGang"));
	}

	@Test
	public void tutorialStepsWaitForTheirKeysAndTheInputDelay() throws Exception {
		GMLevel level = play(0);
		GMLevel.Tutorial t = level.new Tutorial();
		// LSK then two updates take the tutorial from step 0 to 1.
		frame(LSK);
		t.update();
		t.update();
		assertEquals((byte) 1, Game.get(t, "_currentTutorialState"));
		// A new message takes no key for a second.
		frame(LSK);
		// Within the first second the message stays up.
		t.update();
		assertTrue(t.isDisplayingTutorialMsg());
		Thread.sleep(1050);
		frame(LSK);
		t.update();
		t.update();
		Thread.sleep(1050);
		frame(LSK);
		t.update();
		// Step 3: the four directions, over several frames.
		frame(UP, LEFT, FIRE);
		// FIRE in the same frame as UP and LEFT does not disturb the direction count, which still
		// needs DOWN and RIGHT in a later frame.
		t.update();
		assertEquals((byte) 2, Game.get(t, "_currentTutorialState"));
		frame(DOWN, RIGHT);
		t.update();
		assertEquals((byte) 3, Game.get(t, "_currentTutorialState"));

		// Step 5 takes the punch only, step 6 the grab.
		Game.set(t, "_currentTutorialState", (byte) 4);
		// Clearing the message flag makes the step take keys at once.
		Game.set(t, "_isDisplayingMsg", false);
		// At step 4 the grab key '1' is ignored; FIRE moves to 5, then '1' moves to 6.
		frame('1');
		t.update();
		assertEquals((byte) 4, Game.get(t, "_currentTutorialState"));
		frame(FIRE);
		t.update();
		Game.set(t, "_isDisplayingMsg", false);
		frame('1');
		t.update();
		assertEquals((byte) 6, Game.get(t, "_currentTutorialState"));

		// Step 8 waits for the opponent; dismissing the last message wins the level.
		Game.set(t, "_currentTutorialState", (byte) 7);
		Game.set(t, "_isDisplayingMsg", false);
		// With no opponent beaten, step 7 shows no message and waits.
		t.update();
		assertFalse(t.isDisplayingTutorialMsg());
		t.setOpponentAsBeatten();
		t.update();
		assertEquals((byte) 8, Game.get(t, "_currentTutorialState"));
		// Zero ends the one-second input delay.
		Game.set(t, "_inputDelayEndTme", 0L);
		frame(LSK);
		t.update();
		assertEquals(engine.lang[41], Game.get(level, "_popupText"));
	}

	@Test
	public void hitsAreIgnoredWhileHurtOrFallingAndTheThirdFalls() throws Exception {
		GMCharPlayer p = play(1)._player;
		// Each pass: one 10-point hit, a second hit during the hurt is ignored, and after 750 ms
		// the player is idle again; the third hit makes the player fall instead.
		for (int hit = 1; hit <= 3; hit++) {
			p.hit(10);
			p.update();
			p.hit(10);
			assertEquals(100 - 10 * hit, p._health);
			assertEquals(hit < 3 ? GMCharacter.STATE_HURT : GMCharacter.STATE_FALL, p.getState());
			Thread.sleep(750);
			p.update();
			assertEquals(GMCharacter.STATE_IDLE, p.getState());
		}
		// A 500-point hit floors health at 0; the next update makes the player dead and shows text
		// 43.
		p.hit(500);
		assertEquals(0, p._health);
		p.update();
		assertEquals(GMCharacter.STATE_DEAD, p.getState());
		assertEquals(engine.lang[43], Game.get(engine._gameEngine._level, "_popupText"));
	}

	@Test
	public void punchAndThrowHurtTheEnemyInFront() throws Exception {
		GMLevel level = play(1);
		GMCharPlayer p = level._player;
		GMCharEnemy enemy = GMCharEnemy.createEnemy(engine, level, false);
		level._enemies = new GMCharEnemy[] { enemy };
		// The enemy stands 2 px past the player's right edge, at the same y.
		enemy.pos_x = p.pos_x + p.getWidth() + 2;
		enemy.pos_y = p.pos_y;
		enemy.update();
		// A punch takes 30 of the enemy's 100.
		keys.keyPressed(FIRE);
		p.update();
		keys.keyReleased(FIRE);
		assertEquals(70, enemy._health);

		// The enemy is not updated, so its hurt is still pending and it lands no punch.
		Thread.sleep(350);
		p.update();
		// The grab key holds the enemy; after 720 ms the throw takes another 20.
		keys.keyPressed('1');
		p.update();
		keys.keyReleased('1');
		assertTrue(enemy.isGrabbed());
		Thread.sleep(720);
		p.update();
		assertEquals(50, enemy._health);
	}

	@Test
	public void eachEnemyTypeHitsAsItsClassSays() {
		GMCharEnemy laguna = new GMCEnLaguna(engine, play(1), false);
		// Next to the player, a GMCEnLaguna punch takes 4 of 100 health and a GMCEnMutante punch
		// takes 34; each play call gives a fresh player.
		laguna._near_player = true;
		laguna.updatePunching();
		assertEquals(96, engine._gameEngine._level._player._health);

		GMCharEnemy mutant = new GMCEnMutante(engine, play(5), false);
		mutant._near_player = true;
		mutant.updatePunching();
		assertEquals(66, engine._gameEngine._level._player._health);
	}

	@Test
	public void musicPlaysNothingWithSoundOffAndIgnoresBadIndexes() throws Exception {
		ICMusic music = new ICMusic();
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/mainmenu_theme.mid"));
		byte[] midi = new byte[in.available()];
		in.readFully(midi);
		int id = music.loadSound(midi, ICMusic.SOUND_MIDI);
		assertEquals(ICMusic.NO_SOUND, music.loadSound(null, ICMusic.SOUND_MIDI));
		// Sound is off in the fresh store, so nothing plays.
		music.playSound(id, true);
		assertFalse(music.isSound(id));
		GMRecordStore.getInstance().setSoundEnabled(true);
		// An index past the loaded ones plays nothing.
		music.playSound(id + 5, true);
		assertEquals(ICMusic.NO_SOUND, music.actualSound);
		music.playSound(id, true);
		assertTrue(music.isSound(id));
		// hideNotify stops the playing sound and showNotify resumes it.
		music.hideNotify();
		assertFalse(music.isSound(id));
		music.showNotify();
		assertTrue(music.isSound(id));
		music.stopAllSound();
		assertFalse(music.isSound(id));
		// A freed slot before the last is not handed out again over a live player.
		int last = music.loadSound(midi, ICMusic.SOUND_MIDI);
		// The next load gets the slot after the last one, not the freed id.
		music.unloadSound(id);
		assertEquals(last + 1, music.loadSound(midi, ICMusic.SOUND_MIDI));
		// An unknown type loads nothing.
		assertEquals(ICMusic.NO_SOUND, music.loadSound(midi, -1));
	}
}
