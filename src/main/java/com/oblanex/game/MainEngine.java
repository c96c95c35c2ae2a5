/*
 * Runs the game's screen flow as a single full-screen canvas: a fixed-rate loop in run() updates
 * key state, calls process() for the current state and repaints. Each screen is a state number
 * with a processX handler, which branches on the phase in app_state_process, and a paintX painter.
 * changeState only records the next state, and updateStateProcess applies it at the end of the
 * same frame. Fonts, texts and sounds are loaded in the constructor, images on state entry, and
 * all screens share them through fields; _currSelectedMenuItem also carries the chosen level into
 * gameplay. Key and touch events feed the key engine and the virtual d-pad, which the handlers
 * poll.
 */
package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICFont;
import com.oblanex.game.tools.ICFunctions;
import com.oblanex.game.tools.ICKeyEngine;
import com.oblanex.game.tools.ICMusic;
import com.oblanex.game.tools.ICResourceManager;
import com.oblanex.game.tools.bspr.BSDebug;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MainCanvas of the engine, holding all the game flow
 * 
 */
public class MainEngine extends Canvas {
	/**
	 * Screen states; process and paint switch on curr_app_state. STATE_NONE is the start value of
	 * all three state fields, and in next_app_state it also means no change is pending.
	 */
	public static final byte
			/* Game Engine states */
	        STATE_NONE = -1,
			STATE_LANGUAGE_SELECT = 0, 
			STATE_LOADING = 1,
			STATE_LOGO = 2, 
			STATE_SOUND_QUESTION = 3, 
			STATE_SPLASH = 4,
			STATE_MAIN_MENU = 5, 
			STATE_GAMEPLAY = 6, 
			STATE_CONFIG_MENU = 7,
			STATE_HELP = 8, 
			STATE_ABOUT = 9, 
			STATE_EXIT_QUESTION = 10,
			STATE_SELECT_LEVEL = 11,
			STATE_RESETDATA_PROMPT = 12,
			STATE_GAME_COMPLETED = 13,
			STATE_HIGHSCORE = 14,
			STATE_ENTER_SCORE = 15;

	/* State process phases */
	private static final byte
			STATE_INIT = 0,
			STATE_RUN = 1,
			STATE_END = 2;

	/* Key masks */
	private static final int
			KEY_UP = 4,
			KEY_LEFT = 16,
			KEY_FIRE = 32,
			KEY_RIGHT = 64,
			KEY_DOWN = 256,
			LSK = 4096,
			RSK = 8192;

	/**
	 * Pixel gap between a softkey label and the left or right screen edge.
	 */
	private static final int SK_TEXT_HORIZONTAL_OFFSET = 12;
	
	/** Singleton instance */
	private static MainEngine m_instance;
	/**
	 * Owning MIDlet; read for the MIDlet-Version property in paintAbout and passed to the ad
	 * manager on exit.
	 */
	private final MainMIDlet _theMIDlet;
	/**
	 * Set while a level is being played: created on entering gameplay and dropped by
	 * destroyGameEngine. hideNotify and showNotify check it to choose between pausing the game and
	 * notifying the music.
	 */
	public GMGameEngine _gameEngine = null;

	/** Sound manager loads and plays the audio snippets in the game */
	public ICMusic soundManager = null;

	/* Module references */
	private final ICResourceManager resManager;
	/**
	 * Polled by the process handlers; run() calls its update() before process(), so release checks
	 * see this frame's input.
	 */
	private final ICKeyEngine _keyEngine;
	private GMRecordStore _settings;

	/* Resources */
	/** Logo animation */
	private ICAnimation my_inodelogo = null;

	/** Menu items sprites */
	public ICAnimation menu_icons = null;

	/** Background for menus and gameplay */
	public Image bck_image = null;

	/** Resources for first intro screen */
	private Image _goldenMaskImg = null;
	/**
	 * These splash images are loaded only in processSplash, but the main menu, options menu and
	 * level select painters read the mask and title images, so those screens rely on the splash
	 * having run first.
	 */
	private Image _monstersImg = null;
	private Image _gameTitleImg = null;

	/** Fonts */
	public ICFont fnt_menu = null,
			fnt_small = null;

	/** Array of strings, representing the texts */
	public String[] lang = null;

	/**
	 * Keeps run() looping; run() sets it true on entry.
	 */
	private boolean running;

	/** Current score */
	private int _currentScore;

	/* State process variables */
	private long lastProcessTime, state_time,
			pauseTime = 0,
			_logoEndingTime;

	/** For menu item handling */
	private int _currSelectedMenuItem, _numberOfMenuItems;

	/* Module variables */
	private static int MAX_PROCESS = 40;

	/**
	 * paint() draws it on top of every screen, and all pointer callbacks go to it.
	 */
	private GMVirtualDpad _virtualDPad;

	/******************** APP STATES *****************************/
	public byte prev_app_state, curr_app_state, next_app_state;
	/**
	 * Phase of the current state, one of STATE_INIT, STATE_RUN or STATE_END; paint() draws only in
	 * STATE_RUN.
	 */
	public byte app_state_process;

	/******************** METHODS *****************************/
	public MainEngine(MainMIDlet gm) {
		setFullScreenMode(true);
		m_instance = this;
		this._theMIDlet = gm;

		curr_app_state = STATE_NONE;
		prev_app_state = STATE_NONE;
		next_app_state = STATE_NONE;

		_settings = GMRecordStore.getInstance();
		resManager = ICResourceManager.getInstance();
		_keyEngine = ICKeyEngine.getInstance();

		// fnt_menu gets a set of colour palettes; the menu painters select palette 0 for normal
		// text and 1 for the selected item.
		fnt_menu = new ICFont(resManager.getResourceAsStream("font_menu.ssf"),
				new int[][] {
						{ 0xFFB500 },
						{ 0xFF573E },
						{ 0x658CFF }
				});
		fnt_small = new ICFont(resManager.getResourceAsStream("font_small.ssf"), null);
		// Sprite 0 of this sheet is the selection arrow drawn by the menu painters.
		menu_icons = new ICAnimation(resManager.getResourceAsStream("menu_sprites.lqa"));
		_virtualDPad = new GMVirtualDpad(this);
		// Touch controls are shown only if the device reports pointer events.
		_virtualDPad.setVirtualDPadVisible(hasPointerEvents());

		// Texts load here because paintLanguageSelect, the first screen that draws text, reads
		// lang[0] and lang[1].
		loadLanguage();

		soundManager = new ICMusic();
		// The main theme ID is kept for looped playback on the splash, menus and level select.
		soundIDMainTheme = soundManager.loadSound("mainmenu_theme.mid");

		// sfxIds[i] is the sound loaded from SFX_NAMES[i]; playSFX indexes it with SFX constants,
		// so those constants must be positions in SFX_NAMES.
		sfxIds = new int[Constants.InGame.SFX_NAMES.length];
		for (int i = 0; i < Constants.InGame.SFX_NAMES.length; i++) {
			sfxIds[i] = soundManager.loadSound(Constants.InGame.SFX_NAMES[i]);
		}
	}

	public void loadLanguage() {
		// Dropping the old array and requesting GC frees the previous language's strings before
		// the new file is read.
		lang = null;
		System.gc();

		// The stored ID picks the file, so setLanguageID must come before this call, as in
		// processLanguageSelect.
		int languageID = _settings.getLanguageID();

		// Only LANG_EN and LANG_ES load a file; any other ID leaves lang null.
		if (languageID == Constants.Settings.LANG_EN) {
			lang = ICFunctions.loadLang(
					ICResourceManager.getInstance().getResourceAsStream("texts_en.txt"),
					Constants.Text.NUM_TEXT_LINES
			);
			for (int i = 0; i < Constants.Text.NUM_TEXT_LINES; i++) {
				try {
					// The line's bytes in the platform default encoding are decoded again as
					// UTF-8; if UTF-8 is unsupported, the line keeps its loaded form.
					lang[i] = new String(lang[i].getBytes(), "UTF-8");
				} catch (UnsupportedEncodingException ex) {
				}
			}
		} else if (languageID == Constants.Settings.LANG_ES) {
			lang = ICFunctions.loadLang(
					ICResourceManager.getInstance().getResourceAsStream("texts_es.txt"),
					Constants.Text.NUM_TEXT_LINES
			);
			for (int i = 0; i < Constants.Text.NUM_TEXT_LINES; i++) {
				try {
					lang[i] = new String(lang[i].getBytes(), "UTF-8");
				} catch (UnsupportedEncodingException ex) {
				}
			}
		}
	}


	/**
	 * Returns the last constructed engine, or null once run() has finished.
	 */
	public static MainEngine getInstance() {
		return m_instance;
	}

	void run() {
		running = true;
		while (running) {
			// Frame start time; the sleep below pads each frame out to MAX_PROCESS ms.
			lastProcessTime = System.currentTimeMillis();

			// Update the key state
			_keyEngine.update();

			process();
			repaint();
			// serviceRepaints makes paint finish before the frame time is measured, so the drawing
			// time counts toward the frame.
			serviceRepaints();

			long time = System.currentTimeMillis() - pauseTime;

			// Example: if update and paint took 15 ms, the loop sleeps 25 ms, giving about one
			// frame per 40 ms; a frame that takes 40 ms or more still sleeps 1 ms.
			if (time - lastProcessTime < MAX_PROCESS) {
				sleep(MAX_PROCESS - (int) (time - lastProcessTime));
			} else {
				sleep(1);
			}
			// Adds the whole frame, sleep included; updateStateProcess resets it to 0 on each
			// switch, so it counts ms spent in the current state, and paintLogo animates from it.
			state_time += System.currentTimeMillis() - pauseTime - lastProcessTime;
		}
		// After the loop exits, getInstance() returns null.
		m_instance = null;
	}

	public void changeState(byte newState) {
		System.gc();
		// Only records the target, and updateStateProcess applies it at the end of the current
		// process() call; if a handler calls changeState twice in one frame, the last call wins.
		next_app_state = newState;
		app_state_process = STATE_END;
	}

	public void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException ex) {
		}
	}

	/**
	 * This method does all the processing for the game state corresponding to
	 * the current value of curr_app_state
	 */
	private void process() {
		// STATE_NONE occurs only on the first frame and sends the flow to the logo;
		// STATE_LOADING's handler does nothing.
		switch (curr_app_state) {
			case STATE_NONE:
				changeState(STATE_LOGO);
				break;
			case STATE_LANGUAGE_SELECT:
				processLanguageSelect();
				break;
			case STATE_LOADING:
				processLoading();
				break;
			case STATE_LOGO:
				processLogo();
				break;
			case STATE_SOUND_QUESTION:
				processSoundQuestion();
				break;
			case STATE_MAIN_MENU:
				processMainMenu();
				break;
			case STATE_SPLASH:
				processSplash();
				break;
			case STATE_GAMEPLAY:
				processGameplay();
				break;
			case STATE_CONFIG_MENU:
				processOptionMenu();
				break;
			case STATE_HELP:
				processHelp();
				break;
			case STATE_ABOUT:
				processAbout();
				break;
			case STATE_EXIT_QUESTION:
				processExitQuestion();
				break;
			case STATE_SELECT_LEVEL:
				processLevelSelectMenu();
				break;
			case STATE_RESETDATA_PROMPT:
				processDeleteDataPrompt();
				break;
			case STATE_GAME_COMPLETED:
				processGameCompleted();
				break;
			case STATE_HIGHSCORE:
				processHighscore();
				break;
			case STATE_ENTER_SCORE:
				processEnterScore();
				break;
		}
		// Runs after the handler, so a changeState made this frame takes effect before repaint().
		updateStateProcess();
	}

	/**
	 * 
	 * Update the current state process
	 * 
	 */
	private void updateStateProcess() {
		// Phase order: a switch leaves the phase at STATE_END, so a new state first runs its
		// handler once in STATE_END, then once in STATE_INIT, then in STATE_RUN until the next
		// changeState. Example: after changeState(STATE_LOGO), processLogo sees END, then INIT
		// loads the logo, then RUN waits for the timer.
		switch (app_state_process) {

			case STATE_INIT:
				app_state_process = STATE_RUN;
				break;

			case STATE_END:
				// A state is pending: switch to it and keep STATE_END; prev_app_state gets the old
				// state, which the Back keys later return to.
				if (next_app_state != STATE_NONE) {
					prev_app_state = curr_app_state;
					curr_app_state = next_app_state;
					next_app_state = STATE_NONE;
					state_time = 0;
				} else {
					// Nothing pending, so the END frame is over and INIT runs next frame.
					app_state_process = STATE_INIT;
				}
				break;
		}
	}

	/*************************************************************************************************************************************************************
	 * 
	 * ********************************************************** MAIN PROCESS FLOW
	 * ***********************************************************************
	 * 
	 * 
	 *************************************************************************************************************************************************************/
	protected void hideNotify() {
		// During gameplay, the game engine is paused instead of the music; outside gameplay, the
		// sound manager is told the canvas is hidden.
		if (_gameEngine != null)
			_gameEngine.setPause(true);
		else {
			if (soundManager != null)
				soundManager.hideNotify();
		}
	}

	protected void showNotify() {
		// Only the sound manager is notified, and only outside gameplay; the game engine gets no
		// call here.
		if (_gameEngine == null) {
			if (soundManager != null)
				soundManager.showNotify();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected void paint(Graphics g) {
		// INIT and END frames paint nothing, so each painter runs only after its state's INIT has
		// loaded its resources.
		if (app_state_process != STATE_RUN) {
			return; // Nothing to paint
		}

		switch (curr_app_state) {
			case STATE_LANGUAGE_SELECT:
				paintLanguageSelect(g);
				break;
			case STATE_LOADING:
				paintLoading(g);
				break;
			case STATE_LOGO:
				paintLogo(g);
				break;
			case STATE_SOUND_QUESTION:
				paintSoundQuestion(g);
				break;
			case STATE_MAIN_MENU:
				paintMainMenu(g);
				break;
			case STATE_SPLASH:
				paintSplash(g);
				break;
			case STATE_GAMEPLAY:
				paintGameplay(g);
				break;
			case STATE_CONFIG_MENU:
				paintOptionsMenu(g);
				break;
			case STATE_HELP:
				paintHelp(g);
				break;
			case STATE_ABOUT:
				paintAbout(g);
				break;
			case STATE_EXIT_QUESTION:
				paintExitQuestion(g);
				break;
			case STATE_SELECT_LEVEL:
				paintLevelSelectMenu(g);
				break;
			case STATE_RESETDATA_PROMPT:
				paintDeleteDataPrompt(g);
				break;
			case STATE_GAME_COMPLETED:
				paintGameCompleted(g);
				break;
			case STATE_HIGHSCORE:
				paintHighscore(g);
				break;
			case STATE_ENTER_SCORE:
				paintEnterScore(g);
				break;
		}
		// Drawn last, so the touch controls sit above every screen.
		_virtualDPad.paintVirtualDPad(g);
	}

	/*************************************************************************************************************************************************************
	 * 
	 * ********************************************************** GAME LOGIC STARTS HERE
	 * ***********************************************************************
	 * 
	 *************************************************************************************************************************************************************/
	public void processLanguageSelect() {
		if (app_state_process == STATE_INIT) {
			// Starts the cursor on the stored language, using the language ID directly as the row
			// index.
			_currSelectedMenuItem = _settings.getLanguageID();
		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				if (_keyEngine.wasKeyReleased(KEY_UP)) {
					if (_currSelectedMenuItem > 0) {
						_currSelectedMenuItem--;
					}
				} else if (_keyEngine.wasKeyReleased(KEY_DOWN)) {
					if (_currSelectedMenuItem < 1) { // 1 = _numberOfMenuItems - 1
						_currSelectedMenuItem++;
					}
				} else if (_keyEngine.wasKeyReleased(KEY_FIRE)) {
					// Row 0 maps to LANG_EN and row 1 to LANG_ES, matching the rows
					// paintLanguageSelect draws from lang[0] and lang[1].
					if (_currSelectedMenuItem == 0) {
						_settings.setLanguageID(Constants.Settings.LANG_EN);
					} else if (_currSelectedMenuItem == 1) {
						_settings.setLanguageID(Constants.Settings.LANG_ES);
					}

					// Saved before the reload so the choice persists; loadLanguage then reads the
					// ID just set.
					_settings.saveSettings();
					loadLanguage();

					changeState(STATE_SOUND_QUESTION);
				}
			}
		} else if (app_state_process == STATE_END) {
		}
	}

	public void processLoading() {
		if (app_state_process == STATE_INIT) {

		} else if (app_state_process == STATE_RUN) {

		} else if (app_state_process == STATE_END) {

		}
	}

	public void processLogo() {
		if (app_state_process == STATE_INIT) {
			// The animation is built only if it isn't already present; the menu background serves
			// as the logo backdrop.
			if (my_inodelogo == null)
				my_inodelogo = new ICAnimation(resManager
						.getResourceAsStream("logo_inode.lqa"));
			bck_image = ICResourceManager.getInstance().getImage("menu_bg.png");
			// An absolute time; RUN moves to language select once the clock passes it.
			_logoEndingTime = System.currentTimeMillis() + Constants.Menu.INODE_LOGO_DELAY;
		} else if (app_state_process == STATE_RUN) {
			if (_logoEndingTime < System.currentTimeMillis())
				changeState(STATE_LANGUAGE_SELECT);
		} else if (app_state_process == STATE_END) {
			// Runs in the END frame right after the switch into this state, before INIT reloads
			// the animation.
			my_inodelogo = null;
		}
	}

	/**
	 * Timer for the blinking text
	 */
	long _splashTextTiltTimer = 0;

	/**
	 * Blink flag shared by the splash prompt and the enter-score cursor letter; each flips it when
	 * its own timer passes.
	 */
	boolean _shouldPaintSplashtext;

	public void processSplash() {
		if (app_state_process == STATE_INIT) {
			_shouldPaintSplashtext = false;
			// The prompt starts hidden and first appears TILT_DELAY ms after entry.
			_splashTextTiltTimer = System.currentTimeMillis() + TILT_DELAY;

			bck_image = ICResourceManager.getInstance().getImage("splash.png");

			// LANG_EN picks "title_en.png"; any other ID picks "title_es.png".
			_gameTitleImg = ICResourceManager.getInstance().getImage(
					"title_" + (_settings.getLanguageID() == Constants.Settings.LANG_EN ? "en" : "es") + ".png"
			);
			_goldenMaskImg = ICResourceManager.getInstance().getImage("goldenmask.png");
			_monstersImg = ICResourceManager.getInstance().getImage("monsters.png");

			// The splash starts the looped main theme; the main menu and level select only start
			// it if isSound is false for it.
			soundManager.playSound(soundIDMainTheme, true);
		} else if (app_state_process == STATE_RUN) {
			// Any released key leaves the splash; the blink update below still runs this frame.
			if (_keyEngine.isAnyKeyReleased()) {
				changeState(STATE_MAIN_MENU);
			}

			boolean timerExpired = _splashTextTiltTimer < System.currentTimeMillis();
			if (timerExpired) {
				// Re-arming from the current time gives an on/off blink of TILT_DELAY ms, 650 ms
				// each way.
				_splashTextTiltTimer = System.currentTimeMillis() + TILT_DELAY;
				_shouldPaintSplashtext = !_shouldPaintSplashtext;
			}
		} else if (app_state_process == STATE_END) {

		}
	}

	/**
	 * Name being typed, at most MAX_SCORE_NAME_LENGTH letters; created in INIT and set to null in
	 * END.
	 */
	private StringBuffer _scoreNameCache;

	/**
	 * Letter under the cursor as a char code from 'A' to 'Z', or 0 once the name is full.
	 */
	private int _currentScoreLetter;

	private static final int MAX_SCORE_NAME_LENGTH = 3;

	private static final int SCORE_LETTER_TILT_DELAY = 500;

	private void processEnterScore() {
		if (app_state_process == STATE_INIT) {
			// Check if it's a highscore
			if (_settings.getMinScore() > _currentScore) {
				changeState(STATE_SELECT_LEVEL);
				resetScore();
				curr_app_state = STATE_MAIN_MENU;
			}
			_scoreNameCache = new StringBuffer("");
			// Entry starts on 'A', and the cursor letter blinks every SCORE_LETTER_TILT_DELAY ms,
			// reusing the splash timer and flag.
			_currentScoreLetter = 'A';
			_splashTextTiltTimer = System.currentTimeMillis() + SCORE_LETTER_TILT_DELAY;

		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				if (_keyEngine.wasKeyReleased(LSK | KEY_FIRE)) {
					// Confirm works only with three letters: the score and name go to the record
					// store, then the score is reset.
					if (_scoreNameCache.length() == MAX_SCORE_NAME_LENGTH) {
						_settings.setNewMaxScore(_currentScore, _scoreNameCache.toString());
						changeState(MainEngine.STATE_MAIN_MENU);
						resetScore();
					}
				} else if (_keyEngine.wasKeyReleased(KEY_UP)) {
					// UP steps forward and wraps, so 'Z' becomes 'A'.
					_currentScoreLetter = (_currentScoreLetter + 1 == 'Z' + 1) ?
							'A' : (_currentScoreLetter + 1);
				} else if (_keyEngine.wasKeyReleased(KEY_LEFT)) {
					// Delete the last entered letter
					int lastCharIdx = _scoreNameCache.length() - 1;
					if (lastCharIdx >= 0) {
						// The removed letter becomes the cursor letter again: LEFT on "AB" with
						// cursor 'C' leaves "A" with cursor 'B'.
						_currentScoreLetter = _scoreNameCache.charAt(lastCharIdx);
						_scoreNameCache.deleteCharAt(lastCharIdx);
					}
				} else if (_keyEngine.wasKeyReleased(KEY_RIGHT)) {
					int length = _scoreNameCache.length();
					if (length < MAX_SCORE_NAME_LENGTH) {
						// RIGHT commits the cursor letter. Example: "AB" plus 'C' gives "ABC" and
						// sets the cursor to 0, which paintEnterScore draws in the blink slot.
						_scoreNameCache.append((char) _currentScoreLetter);
						if (length + 1 < MAX_SCORE_NAME_LENGTH) {
							// We have more letters to enter
							_currentScoreLetter = 'A';
						} else {
							_currentScoreLetter = 0;
						}
					}
				} else if (_keyEngine.wasKeyReleased(KEY_DOWN)) {
					// DOWN steps back and wraps, so 'A' becomes 'Z'.
					_currentScoreLetter = (_currentScoreLetter - 1 == 'A' - 1) ?
							'Z' : (_currentScoreLetter - 1);
				}
			}

			boolean timerExpired = _splashTextTiltTimer < System.currentTimeMillis();
			if (timerExpired) {
				_splashTextTiltTimer = System.currentTimeMillis() + SCORE_LETTER_TILT_DELAY;
				_shouldPaintSplashtext = !_shouldPaintSplashtext;
			}
		} else if (app_state_process == STATE_END) {
			_scoreNameCache = null;
		}
	}

	public void processSoundQuestion() {
		if (app_state_process == STATE_INIT) {

		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				// The left softkey answers yes and the right answers no, matching the TXT_YES and
				// TXT_NO labels that paintSoundQuestion draws.
				if (_keyEngine.wasKeyReleased(LSK)) {
					_settings.setSoundEnabled(true);
					changeState(STATE_SPLASH);
				} else if (_keyEngine.wasKeyReleased(RSK)) {
					_settings.setSoundEnabled(false);
					changeState(STATE_SPLASH);
				}
			}
		} else if (app_state_process == STATE_END) {
		}
	}

	public void processMainMenu() {
		if (app_state_process == STATE_INIT) {
			// The cursor starts on the first item each time the menu is entered.
			_currSelectedMenuItem = 0;
			bck_image = ICResourceManager.getInstance().getImage("menu_bg.png");
			// Must match the number of cases in the FIRE switch and the texts TXT_MENU_MAIN_PLAY to
			// TXT_MENU_MAIN_EXIT.
			_numberOfMenuItems = Constants.Menu.NUMBER_OF_MENU_ITEMS;

			// Starts the theme only when isSound is false for it, and leaves it alone otherwise.
			if (!soundManager.isSound(soundIDMainTheme)) {
				soundManager.playSound(soundIDMainTheme, true);
			}
		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				if (_keyEngine.wasKeyReleased(KEY_UP)) {
					if (_currSelectedMenuItem > 0) {
						_currSelectedMenuItem--;
					}
				} else if (_keyEngine.wasKeyReleased(KEY_DOWN)) {
					if (_currSelectedMenuItem < _numberOfMenuItems - 1) {
						_currSelectedMenuItem++;
					}
				} else if (_keyEngine.wasKeyReleased(KEY_FIRE)) {
					// Item order matches the texts from TXT_MENU_MAIN_PLAY on that paintMainMenu
					// draws; item 0 opens level select rather than a level.
					switch (_currSelectedMenuItem) {
						case 0:
							changeState(STATE_SELECT_LEVEL);
							break;
						case 1:
							changeState(STATE_HIGHSCORE);
							break;
						case 2:
							changeState(STATE_CONFIG_MENU);
							break;
						case 3:
							changeState(STATE_HELP);
							break;
						case 4:
							changeState(STATE_ABOUT);
							break;
						case 5:
							changeState(STATE_EXIT_QUESTION);
							break;
					}
				}
			}
		} else if (app_state_process == STATE_END) {
		}
	}

	public void processGameplay() {
		if (app_state_process == STATE_INIT) {
			// Won't rebuild an existing engine. The menu theme stops before the level starts, and
			// the level index is _currSelectedMenuItem, set by the level select menu.
			if (_gameEngine == null) {
				soundManager.stopSound(soundIDMainTheme);
				_gameEngine = new GMGameEngine(this, (byte) _currSelectedMenuItem);
			}
		} else if (app_state_process == STATE_RUN) {
			if (_gameEngine != null) {
				// One game update per frame; the engine's status then decides whether the level
				// continues, restarts or ends.
				_gameEngine.update();

				switch (_gameEngine.getStatus()) {
					case GMGameEngine.STATUS_RETURN_MAIN_MENU:
						destroyGameEngine();
						soundManager.playSound(soundIDMainTheme, true);
						changeState(STATE_MAIN_MENU);
						break;
					case GMGameEngine.STATUS_RESTART_LEVEL:
						// A restart rebuilds the engine for the same level index without a state
						// change, so the phase stays RUN.
						destroyGameEngine();
						_gameEngine = new GMGameEngine(this, (byte) _currSelectedMenuItem);
						break;
					case GMGameEngine.STATUS_GAME_COMPLETED:
						destroyGameEngine();
						soundManager.playSound(soundIDMainTheme, true);
						changeState(STATE_GAME_COMPLETED);
						break;
					case GMGameEngine.STATUS_LEVEL_SELECT:
						destroyGameEngine();
						soundManager.playSound(soundIDMainTheme, true);

						changeState(STATE_SELECT_LEVEL);
						break;
					case GMGameEngine.STATUS_ENTER_SCORE:
						destroyGameEngine();
						soundManager.playSound(soundIDMainTheme, true);
						changeState(STATE_ENTER_SCORE);
						break;
				}
			}
		} else if (app_state_process == STATE_END) {
			// Frees any engine whenever this END branch runs.
			destroyGameEngine();
		}
	}

	private void destroyGameEngine() {
		// Calls destroy only when an engine exists, then clears the reference and requests GC;
		// with no engine, only the GC request remains.
		if (_gameEngine != null)
			_gameEngine.destroy();
		_gameEngine = null;
		System.gc();
	}

	int help_first_line = 0;

	public void processHelp() {
		if (app_state_process == STATE_INIT) {
			// Each entry scrolls the help text back to the top.
			help_first_line = 0;
		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				if (_keyEngine.wasKeyReleased(RSK)) {
					// Back returns to whichever state opened help, as recorded in prev_app_state
					// by the switch.
					changeState(prev_app_state);
				} else if (_keyEngine.wasKeyReleased(KEY_UP)) {
					if (help_first_line > 0)
						help_first_line--;
				} else if (_keyEngine.wasKeyReleased(KEY_DOWN)) {
					// No upper bound here; paintHelp stores the line index that drawString returns
					// back into help_first_line.
					help_first_line++;
				}
			}
		} else if (app_state_process == STATE_END) {
		}
	}

	int about_first_line = 0;

	public void processAbout() {
		if (app_state_process == STATE_INIT) {
			about_first_line = 0;
		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				if (_keyEngine.wasKeyReleased(RSK)) {
					changeState(prev_app_state);
				} else if (_keyEngine.wasKeyReleased(KEY_UP)) {
					if (about_first_line > 0)
						about_first_line--;
				} else if (_keyEngine.wasKeyReleased(KEY_DOWN)) {
					// As with help, paintAbout stores drawString's returned line index back into
					// about_first_line.
					about_first_line++;
				}
			}
		} else if (app_state_process == STATE_END) {
		}
	}

	public void processDeleteDataPrompt() {
		if (app_state_process == STATE_INIT) {
		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				if (_keyEngine.wasKeyReleased(RSK)) {
					// Back leaves the data alone and accept resets it; both return to
					// prev_app_state, which is the options menu when the prompt was opened from
					// there.
					changeState(prev_app_state);
				} else if (_keyEngine.wasAcceptKeyReleased()) {
					_settings.resetSettings();
					changeState(prev_app_state);
				}
			}
		} else if (app_state_process == STATE_END) {
		}
	}
	/**
	 * Holds the table that the exit prompt builds for the ad manager.
	 */
	static Hashtable configHashTable;

	public void processExitQuestion() {
		if (app_state_process == STATE_INIT) {
		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				if (_keyEngine.wasKeyReleased(RSK)) {
					changeState(prev_app_state);
				} else if (_keyEngine.wasAcceptKeyReleased()) {
					// Settings are saved before the exit ad is shown.
					_settings.saveSettings();

					// Show the exit ad
					configHashTable=new Hashtable();
					configHashTable.put("staticAdOnlyOnFailure","false");
					configHashTable.put("zoneId","YOUR_ZONE_ID");
					configHashTable.put("viewMandatory","true");
					configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
					configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
					configHashTable.put("staticAdPosition","0");
					configHashTable.put("staticAdTemplate","staticAd_end.txt");
					configHashTable.put("showAds","true");

					// The MIDlet and the table go to a new ad manager, then showAtEnd is called on
					// it.
					new VservManager(_theMIDlet,configHashTable).showAtEnd();
				}
			}
		} else if (app_state_process == STATE_END) {
		}
	}

	private void processHighscore() {
		if (app_state_process == STATE_INIT) {
		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				if (_keyEngine.wasKeyReleased(RSK)) {
					// Only the right softkey leaves this screen; other keys are ignored.
					changeState(prev_app_state);
				}
			}
		} else if (app_state_process == STATE_END) {
		}
	}

	public void processOptionMenu() {
		if (app_state_process == STATE_INIT) {
			_currSelectedMenuItem = 0;
			// Two rows, sound toggle and data reset, matching the FIRE switch below.
			_numberOfMenuItems = 2;
			// Forcing prev_app_state makes Back go to the main menu even after returning from the
			// reset prompt, whose switch would otherwise have set it to STATE_RESETDATA_PROMPT.
			prev_app_state = STATE_MAIN_MENU;
		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				if (_keyEngine.wasKeyReleased(RSK)) { 
					changeState(prev_app_state);
				} else if (_keyEngine.wasKeyReleased(KEY_UP)) {
					if (_currSelectedMenuItem > 0) {
						_currSelectedMenuItem--;
					}
				} else if (_keyEngine.wasKeyReleased(KEY_DOWN)) {
					if (_currSelectedMenuItem < _numberOfMenuItems - 1) {
						_currSelectedMenuItem++;
					}
				} else if (_keyEngine.wasKeyReleased(KEY_FIRE)) {
					switch (_currSelectedMenuItem) {
						case 0:
							// The toggle is saved at once, and the theme is started or stopped to
							// match.
							boolean isSoundEnabled = !_settings.isSoundEnabled();
							_settings.setSoundEnabled(isSoundEnabled);
							_settings.saveSettings();

							if (isSoundEnabled) {
								soundManager.playSound(soundIDMainTheme, true);
							} else {
								soundManager.stopSound(soundIDMainTheme);
							}
							break;
						case 1:
							changeState(STATE_RESETDATA_PROMPT);
							break;
					}
				}
			}
		} else if (app_state_process == STATE_END) {
		}
	}

	public void processLevelSelectMenu() {
		if (app_state_process == STATE_INIT) {
			// One row per unlocked level, with the cursor on the highest: 3 unlocked gives rows 0
			// to 2 with row 2 selected.
			_numberOfMenuItems = _settings.getMaxLevelUnlocked();
			// Back from level select, including after gameplay, goes to the main menu.
			prev_app_state = STATE_MAIN_MENU;
			_currSelectedMenuItem = _numberOfMenuItems - 1;
			if (!soundManager.isSound(soundIDMainTheme)) {
				soundManager.playSound(soundIDMainTheme, true);
			}
		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				if (_keyEngine.wasKeyReleased(RSK)) {
					changeState(prev_app_state);

				} else if (_keyEngine.wasKeyReleased(KEY_UP)) {
					if (_currSelectedMenuItem > 0)
						_currSelectedMenuItem--;
				} else if (_keyEngine.wasKeyReleased(KEY_DOWN)) {
					if (_currSelectedMenuItem < _numberOfMenuItems - 1)
						_currSelectedMenuItem++;
				} else if (_keyEngine.wasKeyReleased(KEY_FIRE)) {
					// The selected row stays in _currSelectedMenuItem, which processGameplay uses
					// as the level index.
					changeState(STATE_GAMEPLAY);
				}
			}
		} else if (app_state_process == STATE_END) {

		}
	}

	private void processGameCompleted() {
		if (app_state_process == STATE_INIT) {
			// Replaces the shared background, and paintEnterScore then draws this same image,
			// since processEnterScore loads none.
			bck_image = ICResourceManager.getInstance().getImage("endgame.png");
		} else if (app_state_process == STATE_RUN) {
			if (_keyEngine.isAnyKeyReleased()) {
				changeState(STATE_ENTER_SCORE);
			}
		} else if (app_state_process == STATE_END) {
			// Runs in this state's END frame: requests GC and pauses 100 ms.
			System.gc();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}

	/*************************************************************************************************************************************************************
	 * 
	 * ***************************************************** GRAPHICS LOGIC STARTS HERE
	 * *******************************************
	 * 
	 * 
	 *************************************************************************************************************************************************************/
	/**
	 * Fills the whole screen with the given color. Preserves the
	 * current color and clip of the Graphics.
	 */
	public void clearBackground(Graphics g, int color) {
		// Get current values
		int oldColor = g.getColor();

		// Set the color and fill the screen
		g.setColor(color);

		// The clip is saved and widened to the full canvas, so the fill covers the whole screen
		// even if called with a narrower clip.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();

		g.setClip(0,0, getWidth(), getHeight());
		g.fillRect(0, 0, getWidth(), getHeight());

		// And reset the old values
		g.setColor(oldColor);
		g.setClip(cx, cy, cw, ch);
	}

	public void paintLogo(Graphics g) {
		g.drawImage(bck_image, getWidth() >> 1, getHeight()>> 1,
				Graphics.HCENTER|Graphics.VCENTER);

		// Frame 0's size centres the animation: a 100-wide frame on a 240-wide screen starts at x
		// 70.
		my_inodelogo.drawAnimation(g, 0, state_time,
				(getWidth() >> 1) - (my_inodelogo.getFrameWidth(0) >> 1),
				(getHeight() >> 1) - (my_inodelogo.getFrameHeight(0) >> 1),
				false, 0);
	}

	public void paintLanguageSelect(Graphics g) {
		g.drawImage(bck_image, getWidth() >> 1, getHeight()>> 1,
				Graphics.HCENTER|Graphics.VCENTER);
		int i;
		// Two rows, the language names in lang[0] and lang[1], placed 30 px apart and
		// bottom-anchored from mid-screen.
		for (i = 0; i < 2; i++) {
			if (_currSelectedMenuItem == i)
				fnt_menu.setCurrentPalette(1);
			else
				fnt_menu.setCurrentPalette(0);

			fnt_menu.drawString(g, lang[i].toCharArray(), getWidth()>>1, (getHeight()>>1) + i * 30,
					Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	public void paintLoading(Graphics g) {

	}

	private void paintHighscore(Graphics g) {
		int[] scores = _settings.getScoreValuesArray();
		String[] names = _settings.getScoreNamesArray();

		g.drawImage(bck_image, 0, 0, 0);

		fnt_menu.setCurrentPalette(1);
		fnt_menu.drawString(g, lang[Constants.Text.TXT_MENU_MAIN_HIGHSCORE].toCharArray(),
				getWidth() >> 1, 17, Graphics.HCENTER | Graphics.TOP);

		fnt_menu.setCurrentPalette(0);
		int horizontalOffset = 17;
		// Centres the list vertically, then moves it 34 px down below the title. Example: height
		// 320, five names, item height 20: (320 - 100) >> 1 = 110, plus 34 gives 144.
		int initialY = (getHeight() - names.length * Constants.Menu.MENU_ITEM_HEIGHT >> 1) + 34;
		for (int i = 0; i < names.length; i++) {
			// Names are left-aligned and scores right-aligned, both 17 px in from the sides.
			fnt_menu.drawString(g, names[i].toCharArray(), horizontalOffset,
					initialY + i * Constants.Menu.MENU_ITEM_HEIGHT, Graphics.LEFT
							| Graphics.TOP);

			fnt_menu.drawString(g, ("" + scores[i]).toCharArray(),
					getWidth() - horizontalOffset, initialY + i * Constants.Menu.MENU_ITEM_HEIGHT,
					Graphics.RIGHT | Graphics.TOP);
		}

		paintRightSoftKey(g, Constants.Text.TXT_BACK);
	}

	private void paintEnterScore(Graphics g) {
		char[] letter = new char[] { (char) _currentScoreLetter };

		g.drawImage(bck_image, 0, 0, 0);

		fnt_menu.setCurrentPalette(1);
		fnt_menu.drawString(g, lang[Constants.Text.TXT_ENTERSCORE_TITLE].toCharArray(),
				getWidth() >> 1, 17, Graphics.HCENTER | Graphics.TOP);

		fnt_menu.setCurrentPalette(0);
		fnt_menu.drawString(g, (lang[Constants.Text.TXT_YOUR_SCORE] + " " + _currentScore)
				.toCharArray(), getWidth() >> 1, getHeight() >> 2,
				Graphics.HCENTER | Graphics.TOP);

		// startX is fixed from the width of "WWW" and does not depend on the typed letters.
		// Example: screen width 240 and a 60 px "WWW" give startX 90.
		int startX = (getWidth() - fnt_menu.getLineWidth("WWW".toCharArray()) >> 1);

		fnt_menu.drawString(g, _scoreNameCache.toString().toCharArray(),
				startX, getHeight() >> 1, Graphics.LEFT
						| Graphics.VCENTER);
		if (_shouldPaintSplashtext) {
			// The blinking cursor letter sits right after the typed letters.
			fnt_menu.drawString(g, letter,
					startX + fnt_menu.getLineWidth(_scoreNameCache.toString().toCharArray()),
					getHeight() >> 1,
					Graphics.LEFT | Graphics.VCENTER);
		}
		// The continue label shows only when the name is full, matching the confirm rule in
		// processEnterScore.
		if (_scoreNameCache.length() == MAX_SCORE_NAME_LENGTH)
			paintLeftSoftKey(g, Constants.Text.TXT_CONTINUE);
	}

	public void paintSplash(Graphics g) {
		int goldenMaskX = getWidth() >> 1;
		int goldenMaskY = 0;
		int goldenMaskAnchor = Graphics.TOP | Graphics.HCENTER;

		int titleX = getWidth() >> 1;
		int titleY = getHeight() >> 1;
		int titleAnchor = Graphics.VCENTER | Graphics.HCENTER;

		int monstersX = getWidth() >> 1;
		int monstersY = getHeight();
		int monstersAnchor = Graphics.BOTTOM | Graphics.HCENTER;

		g.drawImage(bck_image, 0, 0, 0);

		g.drawImage(_goldenMaskImg, goldenMaskX, goldenMaskY, goldenMaskAnchor);
		g.drawImage(_gameTitleImg, titleX, titleY, titleAnchor);
		g.drawImage(_monstersImg, monstersX, monstersY, monstersAnchor);
		if (_shouldPaintSplashtext) {
			fnt_menu.setCurrentPalette(3);
			// The prompt is drawn in a box four font heights tall at the bottom of the screen,
			// only while the blink flag is on.
			fnt_menu.drawString(g, lang[Constants.Text.TXT_KEY_TO_CONTINUE].toCharArray(), 0, getHeight()
					- (fnt_menu.getFontHeight() << 2), getWidth(),
					(fnt_menu.getFontHeight() << 2),
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Toggle Sound state prompt.
	 */
	public void paintSoundQuestion(Graphics g) {
		g.drawImage(bck_image, getWidth() >> 1, getHeight()>> 1,
				Graphics.HCENTER|Graphics.VCENTER);

		fnt_menu.setCurrentPalette(0);
		fnt_menu.drawString(g, lang[Constants.Text.TXT_SOUND_QUESTION].toCharArray(), 0, 0, getWidth(),
				getHeight(), Graphics.HCENTER | Graphics.VCENTER);

		// Yes on the left softkey and no on the right, matching processSoundQuestion.
		paintSoftKeys(g, Constants.Text.TXT_YES, Constants.Text.TXT_NO);
	}

	public void paintMainMenu(Graphics g) {
		int goldenMaskX = getWidth() >> 1;
		int goldenMaskY = 0;
		int goldenMaskAnchor = Graphics.TOP | Graphics.HCENTER;

		int titleX = getWidth() >> 1;
		int titleY = getHeight() >> 1;
		int titleAnchor = Graphics.VCENTER | Graphics.HCENTER;

		int startMenuX = getWidth() >> 1;
		// Centres the item block in the space below the mask and title. Example: height 320, mask
		// 60, title 80, six items of 20: 140 + (180 >> 1) - (120 >> 1) = 170.
		int startMenuY = _goldenMaskImg.getHeight()
				+ _gameTitleImg.getHeight()
				+ (getHeight() - _goldenMaskImg.getHeight() - _gameTitleImg
						.getHeight() >> 1) - (_numberOfMenuItems * Constants.Menu.MENU_ITEM_HEIGHT >> 1);

		g.drawImage(bck_image, 0, 0, 0);

		g.drawImage(_goldenMaskImg, goldenMaskX, goldenMaskY, goldenMaskAnchor);
		g.drawImage(_gameTitleImg, titleX, titleY, titleAnchor);

		String text;
		int arrowSelectionX = 0;
		for (int i = 0; i < _numberOfMenuItems; i++) {

			// Item i uses lang[TXT_MENU_MAIN_PLAY + i], so the menu texts must be consecutive.
			text = lang[Constants.Text.TXT_MENU_MAIN_PLAY + i];

			if (_currSelectedMenuItem == i) {
				fnt_menu.setCurrentPalette(1);
				// The arrow sits two sprite widths left of the centred text. Example: centre 120,
				// text 60 wide, sprite 8 wide: 120 - 30 - 16 = 74.
				arrowSelectionX = startMenuX
						- (fnt_menu.getLineWidth(text.toCharArray()) >> 1)
						- (menu_icons.getSpriteWidth(0) << 1);
			} else
				fnt_menu.setCurrentPalette(0);

			fnt_menu.drawString(g, text.toCharArray(), startMenuX, startMenuY
					+ i * Constants.Menu.MENU_ITEM_HEIGHT, Graphics.HCENTER | Graphics.TOP);
		}

		// The arrow's y is the selected row's top, moved up by half a font height.
		menu_icons.drawSprite(g, 0, arrowSelectionX,
				startMenuY
						+ _currSelectedMenuItem
						* Constants.Menu.MENU_ITEM_HEIGHT
						- (fnt_menu.getFontHeight() >> 1), 0);
	}

	public void paintGameplay(Graphics g) {
		// Gameplay drawing belongs entirely to the game engine; nothing is drawn while it is null.
		if (_gameEngine != null)
			_gameEngine.paint(g);
	}

	public void paintHelp(Graphics g) {
		g.drawImage(bck_image, 0, 0, 0);
		int hHelpTextOffset = 10;
		int vHelpTextOffset = hHelpTextOffset << 1;
		int scrollbarWidth = 1;

		// The text box is inset 10 px at the sides and 20 px at top and bottom; the returned line
		// becomes help_first_line for the next frame.
		help_first_line = fnt_small.drawString(g, lang[Constants.Text.TXT_HELP_CONTENT].toCharArray(),
				hHelpTextOffset,
				vHelpTextOffset, getWidth() - (hHelpTextOffset << 1),
				getHeight() - (vHelpTextOffset << 1), Graphics.LEFT
						| Graphics.VCENTER, help_first_line, scrollbarWidth, 0xFFFFFF);

		paintRightSoftKey(g, Constants.Text.TXT_BACK);
	}

	public void paintAbout(Graphics g) {
		g.drawImage(bck_image, 0, 0, 0);
		int hHelpTextOffset = 10;
		int vHelpTextOffset = hHelpTextOffset << 1;
		int scrollbarWidth = 1;
		// $VERSION$ in the about text becomes the MIDlet-Version application property.
		String aboutText = ICFunctions.replace(lang[Constants.Text.TXT_ABOUT], "$VERSION$",
				_theMIDlet.getAppProperty("MIDlet-Version"));

		fnt_menu.setCurrentPalette(0);
		about_first_line = fnt_small.drawString(g, aboutText.toCharArray(),
				hHelpTextOffset,
				vHelpTextOffset, getWidth() - (hHelpTextOffset << 1),
				getHeight() - (vHelpTextOffset << 1), Graphics.HCENTER
						| Graphics.VCENTER, about_first_line, scrollbarWidth, 0xFFFFFF);

		paintRightSoftKey(g, Constants.Text.TXT_BACK);
	}

	public void paintOptionsMenu(Graphics g) {
		int goldenMaskX = getWidth() >> 1;
		int goldenMaskY = 0;
		int goldenMaskAnchor = Graphics.TOP | Graphics.HCENTER;

		int titleX = getWidth() >> 1;
		int titleY = getHeight() >> 1;
		int titleAnchor = Graphics.VCENTER | Graphics.HCENTER;

		int startMenuX = getWidth() >> 1;
		// Same centring as the main menu, using this menu's item count.
		int startMenuY = _goldenMaskImg.getHeight()
				+ _gameTitleImg.getHeight()
				+ (getHeight() - _goldenMaskImg.getHeight() - _gameTitleImg
						.getHeight() >> 1) - (_numberOfMenuItems * Constants.Menu.MENU_ITEM_HEIGHT >> 1);

		g.drawImage(bck_image, 0, 0, 0);

		g.drawImage(_goldenMaskImg, goldenMaskX, goldenMaskY, goldenMaskAnchor);
		g.drawImage(_gameTitleImg, titleX, titleY, titleAnchor);

		int arrowSelectionX = 0;
		for (int i = 0; i < _numberOfMenuItems; i++) {
			// Item i uses lang[TXT_OPTIONS_SOUNDS + i]. "$SNDSTATE$" becomes the ON or OFF text for
			// the current sound setting.
			String text = ICFunctions.replace(lang[Constants.Text.TXT_OPTIONS_SOUNDS + i], "$SNDSTATE$",
					_settings.isSoundEnabled() ? lang[Constants.Text.TXT_ON] : lang[Constants.Text.TXT_OFF]);

			if (_currSelectedMenuItem == i) {
				fnt_menu.setCurrentPalette(1);
				arrowSelectionX = startMenuX
						- (fnt_menu.getLineWidth(text.toCharArray()) >> 1)
						- (menu_icons.getSpriteWidth(0) << 1);
			} else
				fnt_menu.setCurrentPalette(0);
			fnt_menu.drawString(g, text.toCharArray(), startMenuX, startMenuY
					+ i * Constants.Menu.MENU_ITEM_HEIGHT, Graphics.HCENTER | Graphics.TOP);
		}

		menu_icons.drawSprite(g, 0, arrowSelectionX,
				startMenuY + _currSelectedMenuItem * Constants.Menu.MENU_ITEM_HEIGHT
						- (fnt_menu.getFontHeight() >> 1), 0);

		paintRightSoftKey(g, Constants.Text.TXT_BACK);
	}

	public void paintLevelSelectMenu(Graphics g) {
		// Centres the rows below the title, counting three fewer item heights. Example: height
		// 320, title 80, five levels of 20: (320 - 80 - 40) >> 1 = 100, plus 80 gives 180, with
		// the heading 34 px above at 146.
		int startMenuY = _gameTitleImg.getHeight()
				+ (getHeight() - _gameTitleImg.getHeight() - ((_numberOfMenuItems - 3) * Constants.Menu.MENU_ITEM_HEIGHT) >> 1);
		String text;
		int arrowSelectionX = 0;
		g.drawImage(bck_image, 0, 0, 0);
		g.drawImage(_gameTitleImg, getWidth() >> 1, 17, Graphics.TOP
				| Graphics.HCENTER);

		text = lang[Constants.Text.TXT_LEVEL_SELECT];
		fnt_menu.setCurrentPalette(2);
		fnt_menu.drawString(g, text.toCharArray(), getWidth() >> 1, startMenuY
					- 34, Graphics.HCENTER | Graphics.VCENTER);
		for (int i = 0; i < _numberOfMenuItems; i++) {
			// Level i uses lang[TXT_LEVEL_1 + i], so the text file needs one name per level that can
			// be unlocked.
			text = lang[Constants.Text.TXT_LEVEL_1 + i];
			if (_currSelectedMenuItem == i) {
				fnt_menu.setCurrentPalette(1);
				arrowSelectionX = (getWidth() >> 1)
					- (fnt_menu.getLineWidth(text.toCharArray()) >> 1)
					- (menu_icons.getSpriteWidth(0) << 1);
			} else
				fnt_menu.setCurrentPalette(0);
			fnt_menu.drawString(g, text.toCharArray(), getWidth() >> 1,
					startMenuY + i * Constants.Menu.MENU_ITEM_HEIGHT, Graphics.HCENTER | Graphics.TOP);
		}
		menu_icons.drawSprite(g, 0, arrowSelectionX, startMenuY + _currSelectedMenuItem
				* Constants.Menu.MENU_ITEM_HEIGHT - (fnt_menu.getFontHeight() >> 1), 0);
		paintRightSoftKey(g, Constants.Text.TXT_BACK);
	}

	private void paintGameCompleted(Graphics g) {
		// Shows endgame.png centred, with the continue prompt drawn every frame rather than
		// blinking.
		g.drawImage(bck_image, getWidth() >> 1, getHeight()>> 1, Graphics.HCENTER|Graphics.VCENTER);

		fnt_menu.setCurrentPalette(3);
		fnt_menu.drawString(g, lang[Constants.Text.TXT_KEY_TO_CONTINUE].toCharArray(), 0,
				getHeight() - (fnt_menu.getFontHeight() << 2),
				getWidth(), (fnt_menu.getFontHeight() << 2),
				Graphics.HCENTER | Graphics.TOP);
	}

	public void paintDeleteDataPrompt(Graphics g) {
		// Prompt text is inset 20 px from each side.
		paintPromptWithText(g, Constants.Text.TXT_RESET_PROMPT, 20);
	}

	public void paintExitQuestion(Graphics g) {
		paintPromptWithText(g, Constants.Text.TXT_EXIT_QUESTION, 20);
	}

	public void paintPromptWithText(Graphics g, int stringID, int hOffset) {
		g.drawImage(bck_image, 0, 0, 0);

		fnt_menu.setCurrentPalette(0);
		fnt_menu.drawString(g, lang[stringID].toCharArray(), hOffset, 0,
				getWidth() - (hOffset << 1), getHeight(), Graphics.HCENTER
						| Graphics.VCENTER);

		paintSoftKeys(g, Constants.Text.TXT_YES, Constants.Text.TXT_NO);
	}

	/**
	 * Paints the Left softkey & Right softkey command text.
	 * 
	 */
	public void paintSoftKeys(Graphics g, int leftID, int rightID) {
		paintRightSoftKey(g, rightID);
		paintLeftSoftKey(g, leftID);
	}

	public void paintRightSoftKey(Graphics g, int textID) {
		char[] rskCharArray = lang[textID].toCharArray();
		fnt_menu.setCurrentPalette(0);
		// Anchored at the bottom-right corner, 12 px in from the right edge.
		fnt_menu.drawString(g, rskCharArray,
				getWidth() - SK_TEXT_HORIZONTAL_OFFSET, getHeight(),
				Graphics.RIGHT | Graphics.BOTTOM);
	}

	public void paintLeftSoftKey(Graphics g, int textID) {
		char[] rskCharArray = lang[textID].toCharArray();
		fnt_menu.setCurrentPalette(0);
		// Drawn in a box starting at x 12, one line wide and the full screen height; LEFT|BOTTOM
		// puts the label in the bottom-left corner.
		fnt_menu.drawString(g, rskCharArray,
				SK_TEXT_HORIZONTAL_OFFSET,
				0, fnt_menu.getLineWidth(rskCharArray),
				getHeight(),
				Graphics.LEFT | Graphics.BOTTOM);
	}

	/*************************************************************************************************************************************************************
	 * 
	 * ***************************************************** INPUT EVENTS STARTING HERE
	 * ***************************************
	 * 
	 *************************************************************************************************************************************************************/
	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// After the Canvas default handling, the key goes to the key engine, which the handlers
		// read once per frame.
		_keyEngine.keyPressed(keyCode);
	}

	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
		_keyEngine.keyReleased(keyCode);
	}

	/* Touches go through the virtual d-pad, which turns them into keys */
	protected void pointerPressed(int x, int y) {
		_virtualDPad.pointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y) {
		_virtualDPad.pointerDragged(x, y);
	}

	protected void pointerReleased(int x, int y) {
		_virtualDPad.pointerReleased(x, y);
	}

	/*
	 * Score handling
	 */
	public void increaseScoreBy(int points) {
		_currentScore += points;
	}

	public int getScore() {
		// Returns zero instead of a negative _currentScore.
		return Math.max(0, _currentScore);
	}

	public void resetScore() {
		_currentScore = 0;

	}

	/**
	 * Blink period in ms for the splash prompt.
	 */
	private static final int TILT_DELAY = 650;

	private byte _fallCounter = 0;
	/* Win and lose sounds for the level end */
	int soundWin;
	int soundLoose;
	public int soundIDMainTheme;

	/* SFX */
	public int[] sfxIds;

	public void playSFX(int id) {
		int idToPlay = 0;
		// Only SFX_FALL and SFX_HIT play anything. Other ids are ignored.
		switch (id) {
			case Constants.InGame.SFX_FALL:
				idToPlay = Constants.InGame.SFX_FALL;
				break;
			case Constants.InGame.SFX_HIT:
				// Needs a running game engine. SFX_NAMES must hold SFX_NUMBER_OF_HITS hit sounds
				// from SFX_HIT on.
				idToPlay = _gameEngine.gRnd(Constants.InGame.SFX_NUMBER_OF_HITS) + Constants.InGame.SFX_HIT;
				break;
			default:
				return;
		}
		// idToPlay is an SFX index into sfxIds; effects play once, not looped.
		soundManager.playSound(sfxIds[idToPlay], false);
	}

	public void playLevelEnd0(boolean isWin){
		// Logs the outcome, then plays the win or lose sound once.
		BSDebug.Log("End Play " + isWin);
		if (isWin) {
			soundManager.playSound(soundWin, false);
		} else {
			soundManager.playSound(soundLoose, false);
		}
	}
}
