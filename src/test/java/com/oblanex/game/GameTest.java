/*
 * Runs the whole MIDlet under the Game harness and plays it with key codes, touches and timed
 * sleeps, then checks engine fields read by dotted reflection paths, the last saved settings
 * record, and what the sound manager reports. Most tests start with the record store wiped and
 * walk the boot screens through toMainMenu, so every menu path begins from the same cursor
 * positions. Waiting is done by sleeps or by polling through waitState and waitFor, which lets the
 * game loop run its own frames between keys. The after-test hook ends each started MIDlet before
 * the next test starts another.
 */
package com.oblanex.game;

import static com.oblanex.game.Game.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test a job of the game, through the running MIDlet, keyed as a player does.
 */
public class GameTest {
	private Game game;

	@After
	public void stop() throws Exception {
		// A test that fails before its start call leaves this null, and then there is nothing to
		// end.
		if (game != null) {
			game.stop();
		}
	}

	private Object settings(String method, Object... args) throws Exception {
		// Game.call takes the first declared method with this name and argument count, so the
		// boxed arguments must fit that one method.
		return call(game.settings(), method, args);
	}

	private String saved() throws Exception {
		// Opened with create set to false, so a store that was never saved makes this throw rather
		// than return an empty record.
		RecordStore rs = RecordStore.openRecordStore("goldenmask_settings", false);
		// The newest record has the ID just below the next free one; its first field is a UTF
		// settings line whose prefix the tests compare, such as "false#1#".
		byte[] record = rs.getRecord(rs.getNextRecordID() - 1);
		rs.closeRecordStore();
		return new java.io.DataInputStream(new java.io.ByteArrayInputStream(record)).readUTF();
	}

	/** Waits out the level's end popup; the level index also picks the popup text. */
	private void endsWith(int textId, int state) throws Exception {
		// The pause lets the level show its end popup before its text is read; waitState then
		// waits for the screen the popup leads to.
		Thread.sleep(1500);
		// In these tests 41 follows a won level, 42 the finished game and 43 a lost one.
		assertEquals(((String[]) game.e("lang"))[textId], game.e("_gameEngine._level._popupText"));
		game.waitState(state);
	}

	@Test
	public void startShowsLogoThenLanguageSelect() throws Exception {
		game = Game.start(true);
		assertNotNull(game.engine());
		game.waitState(MainEngine.STATE_LOGO);
		// Two seconds in, the state must still be the logo, so the logo lasts longer than that.
		Thread.sleep(2000);
		assertEquals(MainEngine.STATE_LOGO, game.state());
		game.waitState(MainEngine.STATE_LANGUAGE_SELECT);
	}

	@Test
	public void languageChoiceIsSavedAndUsed() throws Exception {
		game = Game.start(true);
		game.waitState(MainEngine.STATE_LANGUAGE_SELECT);
		// DOWN moves from the first language to the second before FIRE confirms it.
		game.key(DOWN, FIRE);
		game.waitState(MainEngine.STATE_SOUND_QUESTION);
		// The saved line starts with sound off and language 1.
		assertTrue(saved().startsWith("false#1#"));
		String[] lang = (String[]) game.e("lang");
		// Entries 2 and 8 are the sound question and the play item, read here in Spanish.
		assertEquals("¿Quieres sonido?", lang[2]);
		assertEquals("Jugar", lang[8]);
		// The by-name loader reads the same file, which ends with a line break.
		String[] file = (String[]) call(game.engine().getClass().getClassLoader().loadClass("com.oblanex.game.tools.ICFunctions"), "loadLang", "/texts_es.txt");
		assertEquals(lang.length + 1, file.length);
		// The last loaded text equals the by-name result one slot before that result's extra
		// trailing entry.
		assertEquals(lang[lang.length - 1], file[lang.length - 1]);
	}

	@Test
	public void soundQuestionThenBlinkingSplashThenMenu() throws Exception {
		game = Game.start(true);
		game.waitState(MainEngine.STATE_LANGUAGE_SELECT);
		game.key(FIRE);
		game.waitState(MainEngine.STATE_SOUND_QUESTION);
		// The left soft key answers yes, which turns sound on and starts the menu theme.
		game.key(LSK);
		game.waitState(MainEngine.STATE_SPLASH);
		assertEquals(Boolean.TRUE, settings("isSoundEnabled"));
		assertTrue(game.playing("soundIDMainTheme"));
		// Sampled now and again 700 ms later; the two values must differ, which shows the splash
		// text is blinking.
		Object blink = game.e("_shouldPaintSplashtext");
		Thread.sleep(700);
		assertNotEquals(blink, game.e("_shouldPaintSplashtext"));
		// A direction key is enough to leave the splash.
		game.key(LEFT);
		game.waitState(MainEngine.STATE_MAIN_MENU);
	}

	@Test
	public void mainMenuMovesTheCursorAndOpensEntries() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		assertEquals(6, game.e("_numberOfMenuItems"));
		// UP at the top leaves the cursor on 0, and six DOWNs from 0 stop on 5, so the cursor
		// stops at both ends instead of wrapping.
		game.key(UP);
		assertEquals(0, game.e("_currSelectedMenuItem"));
		game.key(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(5, game.e("_currSelectedMenuItem"));
		// Four UPs from 5 land on 1, the high-score entry.
		game.key(UP, UP, UP, UP, FIRE);
		game.waitState(MainEngine.STATE_HIGHSCORE);
	}

	@Test
	public void levelSelectListsUnlockedLevelsFromTheHighest() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		settings("setMaxLevelUnlocked", 3);
		game.key(FIRE);
		game.waitState(MainEngine.STATE_SELECT_LEVEL);
		// One entry per unlocked level, with the cursor starting on the highest, index 2.
		assertEquals(3, game.e("_numberOfMenuItems"));
		assertEquals(2, game.e("_currSelectedMenuItem"));
		game.key(RSK);
		game.waitState(MainEngine.STATE_MAIN_MENU);
		game.key(FIRE);
		game.waitState(MainEngine.STATE_SELECT_LEVEL);
		// UP from index 2 picks index 1, which the level then reports as its number.
		game.key(UP, FIRE);
		game.waitState(MainEngine.STATE_GAMEPLAY);
		assertEquals(Byte.valueOf((byte) 1), game.waitFor("_gameEngine._level._currentLevel"));
	}

	@Test
	public void ringTutorialThenFightWinsTheLevel() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		game.playLevel(0);
		Object tutorial = game.waitFor("_gameEngine._level._tutorial");
		assertNotNull(game.e("_gameEngine._level._enemies.0"));
		// Steps 1 and 2 are read and dismissed.
		game.key(LSK);
		// Each 1.1 s sleep outlasts the one second in which a new tutorial message takes no key.
		Thread.sleep(1100);
		game.key(LSK);
		Thread.sleep(1100);
		game.key(LSK);
		// Step 3 waits for the four directions: fire does not do.
		game.key(FIRE);
		assertEquals((byte) 2, get(tutorial, "_currentTutorialState"));
		game.key(UP, DOWN, LEFT, RIGHT);
		assertEquals((byte) 3, get(tutorial, "_currentTutorialState"));
		Thread.sleep(1100);
		// The punch step then takes FIRE and the grab step the '1' key, whose char code serves as
		// the key code.
		game.key(LSK);
		Thread.sleep(1100);
		game.key(LSK, FIRE);
		Thread.sleep(1100);
		game.key(LSK, '1');
		assertEquals((byte) 6, get(tutorial, "_currentTutorialState"));
		Thread.sleep(1100);
		game.key(LSK);
		Thread.sleep(1100);
		game.key(LSK);
		// Step 8: the fight. The red demon goes down, the last message ends the level; levels
		// unlocked before stay so.
		assertEquals((byte) 7, get(tutorial, "_currentTutorialState"));
		// Raised here so the check after the win shows that winning level 0 does not lower it.
		settings("setMaxLevelUnlocked", 3);
		// A 100-point hit beats the opponent, and the tutorial moves on to its last message.
		call(game.e("_gameEngine._level._enemies.0"), "hit", 100);
		Thread.sleep(1300);
		assertEquals((byte) 8, get(tutorial, "_currentTutorialState"));
		game.key(LSK);
		endsWith(41, MainEngine.STATE_SELECT_LEVEL);
		assertEquals(3, game.e("_numberOfMenuItems"));
	}

	@Test
	public void scrollingLevelLocksForEachGangAndWinsAtTheRightEnd() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		game.playLevel(1);
		// The loop steps the camera 10 px per pass until the level starts ending, stopping at
		// every gang that holds the level static.
		Object level = game.waitFor("_gameEngine._level");
		int gangs = 0;
		while (!((Boolean) get(level, "_isLevelEnding")).booleanValue()) {
			Object enemies = get(level, "_enemies");
			if (enemies != null && get(level, "_currState").equals(GMLevel.STATE_STATIC)) {
				// The scroll is locked until the gang is beaten.
				Object camX = get(level, "_camX");
				// While static, a 50 px camera move leaves _camX where it was.
				call(level, "moveCamBy", 50, 0);
				assertEquals(camX, get(level, "_camX"));
				int score = ((Integer) call(game.engine(), "getScore")).intValue();
				for (int i = 0; i < java.lang.reflect.Array.getLength(enemies); i++) {
					call(java.lang.reflect.Array.get(enemies, i), "hit", 100);
				}
				Thread.sleep(300);
				// Every beaten enemy adds 110 to the score, e.g. a gang of 3 adds 330.
				assertEquals(score + 110 * java.lang.reflect.Array.getLength(enemies), call(game.engine(), "getScore"));
				assertEquals(GMLevel.STATE_SCROLLABLE, get(level, "_currState"));
				gangs++;
			}
			call(level, "moveCamBy", 10, 0);
			Thread.sleep(5);
		}
		// Level 1 holds five gangs before its right end.
		assertEquals(5, gangs);
		endsWith(41, MainEngine.STATE_SELECT_LEVEL);
		assertEquals(3, game.e("_numberOfMenuItems"));
	}

	@Test
	public void otherScrollingLevelsLoadAndTheirFirstGangAppears() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		for (int lv = 2; lv <= 4; lv++) {
			game.playLevel(lv);
			Object level = game.waitFor("_gameEngine._level");
			assertEquals(Byte.valueOf((byte) lv), get(level, "_currentLevel"));
			// Up to 300 steps of 10 px, 3000 px of camera travel, are allowed for the first gang
			// to appear.
			for (int i = 0; i < 300 && get(level, "_enemies.0") == null; i++) {
				call(level, "moveCamBy", 10, 0);
				Thread.sleep(5);
			}
			assertNotNull(get(level, "_enemies.0"));
			// The right soft key pauses; three DOWNs and FIRE pick the pause entry that leaves for
			// the main menu.
			game.key(RSK, DOWN, DOWN, DOWN, FIRE);
			game.waitState(MainEngine.STATE_MAIN_MENU);
		}
	}

	@Test
	public void laboratoryBossEntranceMutantAndGameCompleted() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		game.playLevel(5);
		Object cerebro = game.waitFor("_gameEngine._level._drCerebro");
		// _drCerebro exists while _enemies is still null; the mutant boss appears later and
		// becomes what _drCerebro follows.
		assertNull(game.e("_gameEngine._level._enemies"));
		Object boss = game.waitFor("_gameEngine._level._enemies.0");
		assertEquals("GMCEnMutante", boss.getClass().getSimpleName());
		assertSame(boss, get(cerebro, "_enemyToFollow"));
		// A 200-point hit beats the boss and completes the game; FIRE then leaves for score entry.
		call(boss, "hit", 200);
		endsWith(42, MainEngine.STATE_GAME_COMPLETED);
		game.key(FIRE);
		game.waitState(MainEngine.STATE_ENTER_SCORE);
		assertEquals(150, call(game.engine(), "getScore"));
	}

	@Test
	public void losingUnderTheLowestScoreGoesToLevelSelect() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		game.playLevel(1);
		// A 100-point hit ends the player; a run scoring under the lowest table entry gets no
		// score entry.
		call(game.waitFor("_gameEngine._level._player"), "hit", 100);
		endsWith(43, MainEngine.STATE_SELECT_LEVEL);
	}

	@Test
	public void pauseContinuesRestartsTogglesSoundAndLeaves() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		game.playLevel(1);
		Object engine = game.waitFor("_gameEngine");
		game.key(RSK);
		assertEquals(Boolean.TRUE, get(engine, "_isPaused"));
		game.key(FIRE);
		assertEquals(Boolean.FALSE, get(engine, "_isPaused"));
		game.key(RSK, DOWN, FIRE);
		assertNotSame(engine, game.waitFor("_gameEngine"));
		assertEquals(MainEngine.STATE_GAMEPLAY, game.state());
		game.key(RSK, DOWN, DOWN, FIRE);
		assertEquals(Boolean.TRUE, settings("isSoundEnabled"));
		game.key(DOWN, FIRE);
		game.waitState(MainEngine.STATE_MAIN_MENU);
	}

	@Test
	public void scoreEntryTakesThreeLettersAndSaves() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		game.playLevel(1);
		// 500 puts the run above the table's lowest entry, so losing leads to score entry.
		call(game.engine(), "increaseScoreBy", 500);
		call(game.waitFor("_gameEngine._level._player"), "hit", 100);
		endsWith(43, MainEngine.STATE_ENTER_SCORE);
		// The left soft key's label is drawn in the bottom rows.
		Image shot = Image.createImage(240, 320);
		call(game.engine(), "paintLeftSoftKey", shot.getGraphics(), 15);
		// A new mutable image starts all white, 0xFFFFFFFF, so any other pixel in the 20 rows from
		// y 300 means the label was drawn there.
		int[] rows = new int[240 * 20];
		shot.getRGB(rows, 0, 240, 0, 300, 240, 20);
		assertTrue(java.util.Arrays.stream(rows).anyMatch(px -> px != 0xFFFFFFFF));
		game.key(UP, RIGHT, LEFT);
		assertEquals("", game.e("_scoreNameCache").toString());
		game.key(RIGHT, FIRE);
		// Another move and FIRE still keep the score entry open, so one confirm does not end it.
		assertEquals(MainEngine.STATE_ENTER_SCORE, game.state());
		game.key(DOWN, RIGHT, RIGHT, FIRE);
		game.waitState(MainEngine.STATE_MAIN_MENU);
		// The new 500 tops the table under the entered name.
		assertEquals("BZA", ((String[]) settings("getScoreNamesArray"))[0]);
		assertEquals(500, ((int[]) settings("getScoreValuesArray"))[0]);
	}

	@Test
	public void highScoresShowTheTableAndGoBack() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		// 300 goes to the top; the last of the five entries keeps a default 100.
		settings("setNewMaxScore", 300, "ABC");
		game.key(DOWN, FIRE);
		game.waitState(MainEngine.STATE_HIGHSCORE);
		assertEquals("ABC", ((String[]) settings("getScoreNamesArray"))[0]);
		assertEquals(100, ((int[]) settings("getScoreValuesArray"))[4]);
		game.key(RSK);
		game.waitState(MainEngine.STATE_MAIN_MENU);
	}

	@Test
	public void optionsToggleSoundAndResetKeepsLanguageAndSound() throws Exception {
		game = Game.start(true);
		game.toMainMenu(true);
		game.key(DOWN, DOWN, FIRE);
		game.waitState(MainEngine.STATE_CONFIG_MENU);
		// Each FIRE on the first option toggles sound, saves it, and stops or starts the menu
		// theme.
		game.key(FIRE);
		assertTrue(saved().startsWith("false#"));
		assertFalse(game.playing("soundIDMainTheme"));
		game.key(FIRE);
		assertTrue(saved().startsWith("true#"));
		assertTrue(game.playing("soundIDMainTheme"));
		// Changed directly so the reset below has data to clear.
		settings("setLanguageID", 1);
		settings("setMaxLevelUnlocked", 4);
		settings("setNewMaxScore", 900, "XYZ");
		game.key(DOWN, FIRE);
		game.waitState(MainEngine.STATE_RESETDATA_PROMPT);
		// The right soft key declines the reset, so the unlocked level stays 4.
		game.key(RSK);
		game.waitState(MainEngine.STATE_CONFIG_MENU);
		assertEquals(4, settings("getMaxLevelUnlocked"));
		game.key(DOWN, FIRE);
		game.waitState(MainEngine.STATE_RESETDATA_PROMPT);
		// The left soft key confirms; the saved line keeps sound on and language 1 while level and
		// scores return to 1 and CPU 100.
		game.key(LSK);
		game.waitState(MainEngine.STATE_CONFIG_MENU);
		assertTrue(saved().startsWith("true#1#1#CPU#100#"));
	}

	@Test
	public void helpScrollsAndStopsAtTheEnd() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false, true);
		game.key(DOWN, DOWN, DOWN, FIRE);
		game.waitState(MainEngine.STATE_HELP);
		// Twenty DOWNs go past the end; the first line stops between 1 and 19, held by the help
		// box's limit.
		for (int i = 0; i < 20; i++) {
			game.key(DOWN);
		}
		int end = ((Integer) game.e("help_first_line")).intValue();
		assertTrue(end > 0 && end < 20);
		game.key(UP);
		assertEquals(end - 1, game.e("help_first_line"));
		game.key(RSK);
		game.waitState(MainEngine.STATE_MAIN_MENU);
	}

	@Test
	public void aboutShowsTheDescriptorVersion() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		game.key(DOWN, DOWN, DOWN, DOWN, FIRE);
		game.waitState(MainEngine.STATE_ABOUT);
		// The descriptor gives version 1.0.0, and text 17 carries the $VERSION$ marker for it.
		assertEquals("1.0.0", game.midlet.getAppProperty("MIDlet-Version"));
		assertTrue(((String[]) game.e("lang"))[17].contains("$VERSION$"));
		// DOWN leaves the first line at 0, so the about text has no room to scroll.
		game.key(DOWN);
		assertEquals(0, game.e("about_first_line"));
		game.key(RSK);
		game.waitState(MainEngine.STATE_MAIN_MENU);
	}

	@Test
	public void exitAsksThenSavesAndEnds() throws Exception {
		game = Game.start(true);
		game.toMainMenu(false);
		game.key(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		game.waitState(MainEngine.STATE_EXIT_QUESTION);
		game.key(RSK);
		game.waitState(MainEngine.STATE_MAIN_MENU);
		game.key(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		game.waitState(MainEngine.STATE_EXIT_QUESTION);
		assertSame(game.midlet, MIDletBridge.getCurrentMIDlet());
		// LSK confirms; the MIDlet ends and the emulator no longer reports it as current.
		game.key(LSK);
		assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
		// Settings are saved on the way out: sound off, language 0, level 1.
		assertTrue(saved().startsWith("false#0#1#"));
	}

	@Test
	public void settingsLevelsAndScoresSurviveARestart() throws Exception {
		game = Game.start(true);
		game.toMainMenu(true, true);
		settings("setMaxLevelUnlocked", 3);
		settings("setNewMaxScore", 700, "PER");
		game.stop();
		// Starting with false keeps the record store, so this boot reads what the stopped run
		// saved.
		game = Game.start(false);
		game.waitState(MainEngine.STATE_LANGUAGE_SELECT);
		assertEquals(1, settings("getLanguageID"));
		// Saved language 1 puts the language cursor on its entry.
		assertEquals(1, game.e("_currSelectedMenuItem"));
		assertEquals(Boolean.TRUE, settings("isSoundEnabled"));
		assertEquals(3, settings("getMaxLevelUnlocked"));
		assertEquals("PER", ((String[]) settings("getScoreNamesArray"))[0]);
	}

	@Test
	public void levelTrackAndHitEffectsPlayThroughTheHost() throws Exception {
		game = Game.start(true);
		game.toMainMenu(true);
		assertTrue(game.playing("soundIDMainTheme"));
		game.playLevel(1);
		game.waitFor("_gameEngine");
		// Starting a level swaps the menu theme for the level's own track.
		assertFalse(game.playing("soundIDMainTheme"));
		assertTrue(game.playing("_gameEngine._soundLevel"));
		call(game.e("_gameEngine._level._player"), "hit", 10);
		int played = ((Integer) game.e("soundManager.lastSoundPlayed")).intValue();
		int[] sfx = (int[]) game.e("sfxIds");
		// A 10-point hit plays one of entries 1 to 3 of sfxIds, so any of them passes.
		assertTrue(played == sfx[1] || played == sfx[2] || played == sfx[3]);
	}

	@Test
	public void touchesActAsKeys() throws Exception {
		game = Game.start(true);
		game.waitState(MainEngine.STATE_LANGUAGE_SELECT);
		// Bottom quarter: down.
		call(game.engine(), "pointerPressed", 120, 300);
		call(game.engine(), "pointerReleased", 120, 300);
		Thread.sleep(150);
		assertEquals(1, game.e("_currSelectedMenuItem"));
		// Top quarter, left of the kick area: up.
		call(game.engine(), "pointerPressed", 60, 40);
		call(game.engine(), "pointerReleased", 60, 40);
		Thread.sleep(150);
		assertEquals(0, game.e("_currSelectedMenuItem"));
		// Middle: fire.
		call(game.engine(), "pointerPressed", 120, 160);
		call(game.engine(), "pointerReleased", 120, 160);
		game.waitState(MainEngine.STATE_SOUND_QUESTION);
	}

	@Test
	public void hidingPausesTheGameAndStopsMenuMusic() throws Exception {
		game = Game.start(true);
		game.toMainMenu(true);
		// hideNotify stops the menu theme and showNotify starts it again; during a level, hiding
		// pauses the game.
		call(game.engine(), "hideNotify");
		assertFalse(game.playing("soundIDMainTheme"));
		call(game.engine(), "showNotify");
		assertTrue(game.playing("soundIDMainTheme"));
		game.playLevel(1);
		call(game.engine(), "hideNotify");
		assertEquals(Boolean.TRUE, game.e("_gameEngine._isPaused"));
	}
}
