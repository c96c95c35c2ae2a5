package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICKeyEngine;
import com.oblanex.game.tools.ICResourceManager;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one level's camera, characters, enemy gangs and tutorial, and paints its layered
 * background. It is notified of character births and deaths through IGMDeadNotification. Level 0
 * is the ring with the tutorial, level 5 is the boss laboratory, and the other levels scroll
 * horizontally.
 */
public class GMLevel implements IGMDeadNotification {

    // Implementation of a state machine

    public static final byte STATE_NONE = 0;
    public static final byte STATE_STATIC = 1;
    public static final byte STATE_SCROLLABLE = 2;

    private static final String LEVEL_NAME_SUFFIX = "_spritesheet.lqa";
    private static final long MAX_TIME_TITLE_APPEARS = 4000;
    private static final int MAX_TITLE_HEIGTH = 100; // pixels

    private static final long DELAY_AFTER_DEFEATING_A_BOSS = 1000;
    private long _bossDefeatedTime;

    private byte _prevState;
    private byte _currState;
    private byte _nextState;
    /**
     * NULL until the first changeState, END while a transition is pending, then BEGIN and finally
     * UPDATE once the transition has settled.
     */
    private byte _levelStateProcess;

    // State code
    private Tutorial _tutorial;
    private GMCEnDrCerebro _drCerebro;
    public GMCharPlayer _player;
    public GMCharEnemy[] _enemies;
    private GMCharEnemy[] _deadEnemies;
    private MainEngine _canvas;
    private long _startTime;
    private int _levelWidth;
    private byte _currentLevel;
    private boolean _isLevelEnding;
    private boolean _isFinishedWithWin;
    private boolean _shouldCleanEnemyGang;
    // position on World
    private int _camX;
    private int _camY;
    private int _camW;
    private int _camH;
    private int _stackOfCharacters;
    private int _currentGangIdx;

    // Level Plane ID's
    private static final int FRAME_ID_SKY = 0;
    private static final int FRAME_ID_GROUND_1 = 1;
    private static final int FRAME_ID_GROUND_2 = 2;
    private static final int FRAME_ID_BACKGROUND_1 = 3;
    private static final int FRAME_ID_BACKGROUND_2 = 4;

    // Percentages
    private static final double PERCENTAGE_AREA_BACK = 0.20;
    private static final double PERCENTAGE_AREA_MIDDLE = 0.40; // ground
    private static final double PERCENTAGE_AREA_FRONT = 0.40;

    private boolean _isBgRepaintNeeded;

    private ICAnimation _levelSpriteSheet = null;
    // Texts
    private String _popupText;

    /*------------------------
     * State code
     ------------------------*/
    private void changeState(byte newState) {
        // The switch is deferred. _currState only changes on the next updateStateProcess call, so
        // code in the same frame still sees the old state.
        _nextState = newState;
        _levelStateProcess = Constants.StateProcess.END;
    }

    /*------------------------
     * Common code
     ------------------------*/
    private void updateStateProcess() {
        // Sequence after changeState(STATE_STATIC): the first call sets _currState to STATIC and
        // leaves END, because the END case has no break. The second call finds _nextState
        // STATE_NONE and resets to BEGIN. The third call sets UPDATE. NULL or UPDATE does nothing
        // here.
        switch (_levelStateProcess) {
            case Constants.StateProcess.BEGIN: // Need process
                _levelStateProcess = Constants.StateProcess.UPDATE;
                break;
            case Constants.StateProcess.END: // Awaiting transition
                if (_nextState != STATE_NONE) {
                    _prevState = _currState;
                    _currState = _nextState;
                    _nextState = STATE_NONE;
                } else {
                    // reset state process
                    _levelStateProcess = Constants.StateProcess.BEGIN;
                }
            default:
                break;
        } // switch
    }

    /*------------------------
     * Getters y Setters
     ------------------------*/
    public int getCamRight() {
        // _camX is zero or negative because the world is shifted left. With _camX -300 on a
        // 240-wide screen, the visible world range is 300..540.
        return -_camX + _canvas.getWidth();
    }

    public int getCamLeft() {
        return -_camX;
    }

    public int getCamDown() {
        return _camY + _canvas.getHeight();
    }

    public int getCamUp() {
        return _camY;
    }

    /**
     * Moves camera by the amount specified.
     *
     * @param x
     * @param y
     */
    public void moveCamBy(int x, int y) {
        // Scrolling moves the world, not the character, so
        // movement is inverted

        if (isDisplayingTutorialMsg()) {
            return;
        }

        // This stays 0 while the world scrolls, so the player only moves horizontally when the
        // world is not moving.
        int posibleX = 0;
        int posibleY = 0;

        // Scroll only when moving right, the level is not static and the player is in the right
        // half. Example: with level width 1000, screen 240, _camX -700 and x 5, the test is -945 >
        // -1000, so the world scrolls.
        if ((x >= 1) && (_currState != STATE_STATIC) && (_player.pos_x >= (_canvas.getWidth() >> 1))) {
            // We want to move to the right and the player is in the second half of the screen.
            // Moving by x value and screen width together must not exceed level's width.
            if ((_camX - x - _canvas.getWidth()) > -_levelWidth) {
                // World scrolling
                _camX -= x; // moves screen to right , directly opposite

                // Update position of all stored dead enemies, scrolling might need to be sync
                if (_deadEnemies != null) {
                    // Corpses live in screen coordinates, so they are shifted with the world to
                    // stay in place on the ground. Live enemies are not shifted here.
                    for (int i = 0; i < _deadEnemies.length; i++) {
                        if (_deadEnemies[i] != null) {
                            // move dead enemies for, scrolling purposes
                            _deadEnemies[i].pos_x -= x;
                        }
                    }
                }
            } else if (_camX - x > 0) {
                // The camera is clamped so it never shows anything left of the world origin.
                _camX = 0;
            } else {
                // Has reach the end of the level on the right.
                // Adjust scroll
                _camX = -(_levelWidth - _canvas.getWidth());
                // The right edge has been reached. Example: width 1000 and screen 240 pin _camX at
                // -760. The win state turns the level static, so this branch is skipped once the
                // transition settles.
                endLevel(true);
            }

        } else if (((_player.pos_x + _player.getWidth()) + x) < getRightLimitWalkableX()
                && (_player.pos_x + x) > getLeftLimitWalkableX()) {
            // The player's right edge and left edge must stay strictly inside the walkable X
            // limits; otherwise the horizontal step is dropped.
            posibleX = x;
        }

        // check if player is skateboarding (vertical Axis movement)
        if (y != 0) {

            // Vertical limits are checked against the player's feet, not the top of the sprite.
            int playerY = _player.pos_y + _player.getHeight();

            if ((playerY + y) < getBottomWalkableLimitY()
                    && (playerY + y) > getTopWalkableLimitY()) {
                posibleY = y;
            }
        }

        // Player direction
        if (x > 0) {
            _player._dir = Constants.Character.DIRECTION_RIGHT;
        } else if (x < 0) {
            _player._dir = Constants.Character.DIRECTION_LEFT;
        }

        // This is called even with (0, 0) so the player's facing direction is still applied.
        _player.move(posibleX, posibleY);
        _isBgRepaintNeeded = true;
    }

    /**
     *
     * @param isWin true if is a win condition, false otherwise
     */
    public void endLevel(boolean isWin) {
        // change level to current status.
        changeState(STATE_STATIC);
        // Blocks any further endLevel from the boss check in update.
        _isLevelEnding = true;
        // With -1, the next update restarts the timer, so the end popup gets the full title
        // animation and the 4000 ms wait.
        _startTime = -1;
        if (isWin) {
            // Checks if it's the last level
            _popupText = _canvas.lang[_currentLevel == Constants.Levels.LEVEL_LABORATORY
                    ? Constants.Text.TXT_GAME_COMPLETED : Constants.Text.TXT_LEVEL_COMPLETED];
        } else {
            _popupText = _canvas.lang[Constants.Text.TXT_LEVEL_FAILED];
        }
        _isFinishedWithWin = isWin;
    }

    /*------------------------
     * Logic
     ------------------------*/
    public void update() {
        // Restarts the clock after endLevel so the ending delay counts from then.
        if (_startTime < 0) {
            _startTime = System.currentTimeMillis();
        }
        // Game status 3 is set after the last level, 4 after any other win and 5 after a loss. The
        // check repeats every frame until the game status changes.
        if (_isLevelEnding && ((System.currentTimeMillis() - _startTime) > MAX_TIME_TITLE_APPEARS)) {
            if (_isFinishedWithWin) {
                // Win flow condition
                // Go to next level or finish game.
                if (_currentLevel == Constants.Levels.LEVEL_LABORATORY) {
                    _canvas._gameEngine.setGameStatus(3);
                    return;
                }
                // Save record: unlock next level
                GMRecordStore settings = GMRecordStore.getInstance();
                // The level after the one just won; a level already unlocked stays so.
                settings.setMaxLevelUnlocked(Math.max(settings.getMaxLevelUnlocked(), _currentLevel + 2));
                settings.saveSettings();
                _canvas._gameEngine.setGameStatus(4);
            } else {
                // Lose flow condition
                _canvas._gameEngine.setGameStatus(5);
            }
        }

        // The tutorial opponent is created once. Later deaths on level 0 never clear the gang, so
        // it is not recreated.
        if (_currentLevel == Constants.Levels.LEVEL_RING && _enemies == null) {
            addEnemyGangOfSize(1); // only one character on tutorial level
        }


        // ENEMY_GANGS_INFO rows hold {fraction of level width, gang size}. Example: 0.5 on a
        // 2000-wide level spawns the gang once getCamLeft() exceeds 1000. An index of -1 means no
        // gangs are left.
        if (_currentGangIdx >= 0) {
            // Verify if can load any enemy gang.
            int callbackX =
                    (int) (Constants.Levels.ENEMY_GANGS_INFO[_currentLevel][_currentGangIdx][0] * _levelWidth);
            if (getCamLeft() > callbackX) {
                addEnemyGangOfSize((int) Constants.Levels.ENEMY_GANGS_INFO[_currentLevel][_currentGangIdx][1]);
                // Point to next gang
                _currentGangIdx =
                        ((_currentGangIdx + 1) < Constants.Levels.ENEMY_GANGS_INFO[_currentLevel].length)
                        ? _currentGangIdx + 1
                        : -1; // Reset current index to disable callback checking
            }
        }

        // While a tutorial message is shown, the player and enemies are frozen.
        if (!isDisplayingTutorialMsg()) {
            _player.update();

            if (_shouldCleanEnemyGang) {
                cleanEnemyGang();
            } else if (_enemies != null) {

                // On level 0, the enemy only acts once the tutorial reaches its fighting step.
                if (isPlayerReadyToFight()) {
                    for (int i = 0; i < _enemies.length; i++) {
                        if (_enemies[i] != null) {
                            _enemies[i].update();
                        }
                    }
                }

                if (_drCerebro != null) {
                    _drCerebro.update();
                }

                // This relies on the tutorial gang having at least one slot.
                if (_tutorial != null && _enemies[0]._health <= 0) {
                    // Tutorial level has a single enemy
                    _tutorial.setOpponentAsBeatten();
                    // Avoid user to continue with the same key pressed
                    // before the tutorial ends.
                    ICKeyEngine.getInstance().clearBuffers();
                }
            }
        } // end if tutorial
        if (_tutorial != null) {
            _tutorial.update();
        }

        // Corpses are only cleared after the gang itself was cleared. The array is dropped once
        // every slot is empty.
        if (_enemies == null && _deadEnemies != null) {
            boolean isAnyRemainningBody = false; // Flag to check if another dead enemy exists
            // Wait for enemies to go completely off screen
            for (int i = 0; i < _deadEnemies.length; i++) {
                if (_deadEnemies[i] != null) {
                    isAnyRemainningBody = true;
                    // A corpse is removed once it is two widths past the left edge. Example: with
                    // width 30, it goes when pos_x < -60.
                    if (_deadEnemies[i].pos_x < -(_deadEnemies[i].getWidth() << 1)) {
                        // delete sprite
                        _deadEnemies[i].cleanStatic();
                        _deadEnemies[i] = null;
                    }
                }
            }
            if (!isAnyRemainningBody) {
                // Free array
                _deadEnemies = null;
            }

        }
        // Boss death: _bossDefeatedTime starts at -1 and is set once, then the level ends 1000 ms
        // later. _isLevelEnding keeps this from firing again.
        if (!_isLevelEnding && _currentLevel == Constants.Levels.LEVEL_LABORATORY
                && _enemies != null && _enemies.length > 0
                && _enemies[0]._health <= 0) {
            long actualTime = System.currentTimeMillis();
            if (_bossDefeatedTime < 0) {
                _bossDefeatedTime = actualTime + DELAY_AFTER_DEFEATING_A_BOSS;
            }

            if (actualTime > _bossDefeatedTime) {
                endLevel(true);
            }
        }
        // Applies transitions requested anywhere in this frame, including endLevel and the
        // character callbacks, after all logic has run with the old state.
        updateStateProcess(); // <-- MUST BE called at the end of the function
    } // Update

    private boolean isDisplayingTutorialMsg() {
        if (_tutorial != null && _tutorial.isDisplayingTutorialMsg()) {
            return true;
        }
        return false;
    }

    /**
     * This stays false until the tutorial exists, which paint creates only after the title
     * animation.
     */
    private boolean isPlayerReadyToFight() {
        if (_currentLevel == Constants.Levels.LEVEL_RING) {
            // Verify to see if tutorial is over
            return (_tutorial != null && _tutorial.isPlayerReadyToFight());
        }
        return true;
    }

    private void addEnemyGangOfSize(int size) {
        // The two arrays must stay the same length. characterHasDead copies a dead enemy into the
        // same index of _deadEnemies. Corpses of a previous gang are dropped here.
        _enemies = new GMCharEnemy[size];
        _deadEnemies = new GMCharEnemy[size];
        for (int i = 0; i < size; i++) {
            _enemies[i] = GMCharEnemy.createEnemy(_canvas, this, false);
            _deadEnemies[i] = null;
        }
    }

    /**
     * Entries already copied into _deadEnemies are also cleaned here.
     */
    private void cleanEnemyGang() {
        if (_enemies != null) {
            for (int i = 0; i < _enemies.length; i++) {
                if (_enemies[i] != null) {
                    _enemies[i].cleanStatic();
                    _enemies[i] = null;
                }
            }
            _enemies = null;
        }
        _shouldCleanEnemyGang = false;
    }

    /*------------------------
     * Render Home Screen
     ------------------------*/
    /** Change state and Process GUI */
    public void processTemplate() {
        switch (_levelStateProcess) {
        }
    }

    public void paint(Graphics g) {

        if (_currentLevel == Constants.Levels.LEVEL_RING) {
            // Has a different layout.
            paintRing(g);
        } else if (_currentLevel == Constants.Levels.LEVEL_LABORATORY) {
            // Different layout
            paintLaboratory(g);
        } else {

            // The screen is split top to bottom into 20% back, 40% middle and 40% front. Example:
            // height 320 gives bands 0..64, 64..192 and 192..320.
            int sw = _canvas.getWidth();
            int clipX = 0;
            int clipW = sw;
            int clipY = 0;
            int clipH = (int) (_canvas.getHeight() * PERCENTAGE_AREA_BACK); // 20% of screen for background parallax.
            int parallaxIdx = 0;
            int dY = 0;
            int graphicH = _levelSpriteSheet.getFrameHeight(FRAME_ID_SKY);
            // Adding one tile covers the remainder. Example: 64 / 40 + 1 = 2 tiles, 80 px covering
            // 64. Every tiled frame must have a non-zero height.
            int numberOfTimes = ((clipH / graphicH) + 1); // Truncate + 1; Number of iteration for filling clipping area.

            // The back band is only redrawn on request. Otherwise the previous frame's pixels
            // stay.
            if (_isBgRepaintNeeded) {

                g.setClip(0, clipY, clipW, clipH);

                // Background sky graphic is a single image, but still need to
                // repeat it if height goes out of its boundary
                for (int i = 0; i < numberOfTimes; i++) {
                    _levelSpriteSheet.fillWidth(
                            g,
                            ICAnimation.TYPE_FRAME,
                            FRAME_ID_SKY,
                            sw,
                            dY + (graphicH * i),
                            0);
                }

                // Bottom-aligns the city frame to the back band.
                dY = clipH - _levelSpriteSheet.getFrameHeight(FRAME_ID_BACKGROUND_1);
                _levelSpriteSheet.fillWidthOffset(
                        g,
                        ICAnimation.TYPE_FRAME,
                        FRAME_ID_BACKGROUND_1, // Background city
                        (sw),
                        -getCamLeft() / Constants.Levels.PARALLAX_SPEED_VALUES[_currentLevel][parallaxIdx],
                        dY,
                        0);

                // Paint objects of the back plane
                paintEnviromentObjectsForPlane(g,
                        Constants.Levels.PLANE_BACK,
                        clipY, // Level 0 of plane
                        clipH, // HEight of the parallax segment
                        Constants.Levels.PARALLAX_SPEED_VALUES[_currentLevel][parallaxIdx]);
            } // isBgRepaintNeeded

            // Prepare background plane. - Parallax purposes
            parallaxIdx++;

            // The middle and front bands are redrawn every frame.
            dY = clipH;
            clipY = dY;
            clipH = (int) (_canvas.getHeight() * PERCENTAGE_AREA_MIDDLE);
            graphicH = _levelSpriteSheet.getFrameHeight(FRAME_ID_GROUND_1);
            // Calculate the number of iterations to repeat the image in order to fill the specified height
            numberOfTimes = ((clipH / graphicH) + 1);

            g.setClip(0, clipY, clipW, clipH);
            for (int i = 0; i < numberOfTimes; i++) {
                _levelSpriteSheet.fillWidthOffset(
                        g,
                        ICAnimation.TYPE_FRAME,
                        FRAME_ID_GROUND_1,
                        (sw),
                        -getCamLeft() / Constants.Levels.PARALLAX_SPEED_VALUES[_currentLevel][parallaxIdx],
                        dY + (graphicH * i),
                        0);
            }

            if (_currentLevel == Constants.Levels.LEVEL_GUANAJUATO) {

                // Static decoration graphic
                int guanajuatoBuildingsID = 12;
                int guanajuatoBencheID = 13;

                // The buildings and benches are drawn with their bottoms at mid-band; the benches
                // are lowered by 10 px.
                int posY = dY + (clipH >> 1);
                int fixedBuildingPosY = posY - _levelSpriteSheet.getFrameHeight(guanajuatoBuildingsID);
                int fixedBenchePosY = posY - _levelSpriteSheet.getFrameHeight(guanajuatoBencheID) + 10;

                _levelSpriteSheet.fillWidthOffset(
                        g,
                        ICAnimation.TYPE_FRAME,
                        guanajuatoBuildingsID, // Background city
                        (sw),
                        -getCamLeft() / Constants.Levels.PARALLAX_SPEED_VALUES[_currentLevel][parallaxIdx],
                        fixedBuildingPosY,
                        0);

                _levelSpriteSheet.fillWidthOffset(
                        g,
                        ICAnimation.TYPE_FRAME,
                        guanajuatoBencheID, // Background benches
                        (sw),
                        -getCamLeft() / Constants.Levels.PARALLAX_SPEED_VALUES[_currentLevel][parallaxIdx],
                        fixedBenchePosY,
                        0);


            } else if (_currentLevel == Constants.Levels.LEVEL_DURANGO) {

                int durangoTreesID = 5;
                int durangoCaveID = 6;

                // The baseline is one sixteenth into the band. The cave extends two thirds of its
                // height below that baseline.
                int posY = dY + (clipH >> 4);
                int fixedTreePosY = posY - _levelSpriteSheet.getFrameHeight(durangoTreesID);
                int fixedCavePosY = posY - (_levelSpriteSheet.getFrameHeight(durangoCaveID) / 3);

                _levelSpriteSheet.fillWidthOffset(
                        g,
                        ICAnimation.TYPE_FRAME,
                        durangoTreesID, // Background trees
                        (sw),
                        -getCamLeft() / Constants.Levels.PARALLAX_SPEED_VALUES[_currentLevel][parallaxIdx],
                        fixedTreePosY,
                        0);

                _levelSpriteSheet.fillWidthOffset(
                        g,
                        ICAnimation.TYPE_FRAME,
                        durangoCaveID, // Background cave
                        (sw),
                        -getCamLeft() / Constants.Levels.PARALLAX_SPEED_VALUES[_currentLevel][parallaxIdx],
                        fixedCavePosY,
                        0);

                // This uses the speed at index 2, the same one used for BACKGROUND_2 below, so
                // that row needs at least three entries.
                paintEnviromentObjectsForPlane(g,
                        Constants.Levels.PLANE_MIDDLE,
                        clipY, // Level 0 of plane
                        clipH, // Height of the parallax segment
                        Constants.Levels.PARALLAX_SPEED_VALUES[_currentLevel][(parallaxIdx + 1)]);

            } else {
                paintEnviromentObjectsForPlane(g,
                        Constants.Levels.PLANE_MIDDLE,
                        clipY, // Level 0 of plane
                        clipH, // Height of the parallax segment
                        Constants.Levels.PARALLAX_SPEED_VALUES[_currentLevel][parallaxIdx]);
            }

            // Plane 2 of parallax purposes
            parallaxIdx++;

            // dY is still the middle band's top here. This bottom-aligns BACKGROUND_2 to the band,
            // and it is clipped to the middle band.
            dY += clipH - _levelSpriteSheet.getFrameHeight(FRAME_ID_BACKGROUND_2);
            _levelSpriteSheet.fillWidthOffset(
                    g,
                    ICAnimation.TYPE_FRAME,
                    FRAME_ID_BACKGROUND_2,
                    (sw),
                    -getCamLeft() / Constants.Levels.PARALLAX_SPEED_VALUES[_currentLevel][parallaxIdx],
                    dY,
                    0);


            // Moves to the front band, which starts where the middle band ends.
            dY = clipY + clipH; // update with last y position
            clipY = dY;
            clipH = (int) (_canvas.getHeight() * PERCENTAGE_AREA_FRONT);
            graphicH = _levelSpriteSheet.getFrameHeight(FRAME_ID_GROUND_2);
            // Calculate the number of iterations to repeat the image in order to fill the specified height
            numberOfTimes = ((clipH / graphicH) + 1);

            g.setClip(0, clipY, clipW, clipH);
            for (int i = 0; i < numberOfTimes; i++) {
                // The front band scrolls at camera speed, so its parallax divisor is effectively
                // 1.
                _levelSpriteSheet.fillWidthOffset(
                        g,
                        ICAnimation.TYPE_FRAME,
                        FRAME_ID_GROUND_2,
                        (sw),
                        -getCamLeft(), // Is "-getcamX" due this is the ground/floor where player walks
                        dY + (graphicH * i),
                        0);
            }

            paintEnviromentObjectsForPlane(g,
                    Constants.Levels.PLANE_FRONT,
                    clipY, // Level 0 of plane
                    clipH, // Height of the parallax segment
                    1);

            // Characters are drawn with the clip restored to the front band.
            paintCharacters(g);
        }// Paints level related graphic

        paintScore(g);

        // The title slides in over the first third (4000 / 3 = 1333 ms), holds until 2666 ms and
        // slides out by 4000 ms. Example: at 666 ms, y = 666 * 100 / 1333 = 49.
        long timeElapsed = System.currentTimeMillis() - _startTime;
        int titleY = -1;
        // Show level message
        if (timeElapsed < (MAX_TIME_TITLE_APPEARS / 3)) { // Transition in
            titleY = (int) (timeElapsed * MAX_TITLE_HEIGTH / (MAX_TIME_TITLE_APPEARS / 3));
        } else if (timeElapsed < ((MAX_TIME_TITLE_APPEARS / 3) * 2)) { // Fixed transition
            titleY = MAX_TITLE_HEIGTH;
        } else if (timeElapsed < MAX_TIME_TITLE_APPEARS) { // Transition out
            titleY = (int) (MAX_TITLE_HEIGTH - ((timeElapsed - (MAX_TIME_TITLE_APPEARS / 3) * 2)
                    * MAX_TITLE_HEIGTH / (MAX_TIME_TITLE_APPEARS / 3)));
        } else if (_currentLevel == Constants.Levels.LEVEL_RING && timeElapsed > MAX_TIME_TITLE_APPEARS) {
            // Only for tutorial level,
            // Constructor called only once.
            if (_tutorial == null) {
                // Created lazily, only after the first title finishes. update and
                // isPlayerReadyToFight see null until then.
                _tutorial = new Tutorial();
            }
            // To get directions
            _tutorial.paint(g);
        }
        // A titleY of -1 means no title. While it is shown, the background stays flagged for
        // repaint, and once it ends the static parts stop being redrawn.
        if (titleY > -1) {
            g.setClip(0, 0, _canvas.getWidth(), MAX_TITLE_HEIGTH);
            _canvas.fnt_menu.setCurrentPalette(1); // BG String
            _canvas.fnt_menu.drawString(
                    g,
                    _popupText.toCharArray(),
                    0, titleY, _canvas.getWidth(), _canvas.getHeight(),
                    Graphics.HCENTER | Graphics.TOP);
            _isBgRepaintNeeded = true;
        } else {
            _isBgRepaintNeeded = false;
        }
    } // Paint

    private void paintScore(Graphics g) {
        int SCORE_OFFSET = 20;
        _canvas.fnt_menu.setCurrentPalette(0); // Score string
        _canvas.fnt_menu.drawString(
                g,
                (_canvas.lang[Constants.Text.TXT_SCORE_TITLE] + ": " + _canvas.getScore()).toCharArray(),
                SCORE_OFFSET,
                SCORE_OFFSET,
                Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draw order: Dr Cerebro and corpses behind the player, live enemies in front.
     */
    private void paintCharacters(Graphics g) {
        if (_drCerebro != null) {
            _drCerebro.paint(g);
        }
        if (_deadEnemies != null) {
            for (int i = 0; i < _deadEnemies.length; i++) {
                if (_deadEnemies[i] != null) {
                    _deadEnemies[i].paint(g);
                }
            }
        }

        _player.paint(g);

        if (_enemies != null) {
            for (int i = 0; i < _enemies.length; i++) {
                if (_enemies[i] != null && _enemies[i].isAlive()) {
                    _enemies[i].paint(g);
                }
            }
        }

    }

    private void paintEnviromentObjectsForPlane(
            Graphics g,
            int plane,
            int planeY,
            int planeHeight,
            int parallax) {

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // Objects may reach above their plane but are cut at the plane's bottom. The caller's clip
        // is restored at the end.
        g.setClip(0, 0, _canvas.getWidth(), planeY + planeHeight);

        for (int i = 0; i < Constants.Levels.ENVIRONMENTAL_OBJECT_OFFSETS[_currentLevel][plane].length; i++) {
            // Percentage to place the object
            double percentageX = Constants.Levels.ENVIRONMENTAL_OBJECT_OFFSETS[_currentLevel][plane][i][Constants.Levels.DATA_X];
            // Positions are in parallax space, scaled so a fraction of 1.0 meets the right screen
            // edge at full scroll. Example: width 2000, screen 240, parallax 2 gives (1000 + 120)
            // * 0.5 = 560. The parallax value must not be 0.
            int objectX = (int) (((_levelWidth / parallax) + (_canvas.getWidth() - _canvas.getWidth() / parallax)) * percentageX);
            int frameID = (int) Constants.Levels.ENVIRONMENTAL_OBJECT_OFFSETS[_currentLevel][plane][i][Constants.Levels.DATA_ID]; // Frame ID for the object

            // Check if object is on view port
            // Do 2 if in order to check to stop checking for objects that will appear later
            // This will cut the number of iterations and do not need to start from zero every time.
            boolean isVisible = objectX > ((getCamLeft() / parallax) - _levelSpriteSheet.getFrameWidth(frameID))
                    && objectX < ((getCamLeft() / parallax) + _canvas.getWidth());
            // The early break assumes entries are sorted by increasing X fraction.
            if (isVisible) {
                // Column 1 is a height fraction measured up from the plane's bottom, and the
                // frame's bottom sits there. Example: plane 64..192 with 0.25 gives 160 minus the
                // frame height.
                int frameY = planeY + planeHeight - (int) (planeHeight
                        * Constants.Levels.ENVIRONMENTAL_OBJECT_OFFSETS[_currentLevel][plane][i][Constants.Levels.DATA_Y]); // Percentage to place the object
                frameY -= _levelSpriteSheet.getFrameHeight(frameID); // Fix position of object with frame Height

                _levelSpriteSheet.drawFrame(g,
                        frameID,
                        objectX - (getCamLeft() / parallax), // Scroll on camera X with parallax
                        frameY,
                        0);
            } else if (objectX > getCamRight()) {
                // Stop Iterate, next objects will be more again
                // to the right side.
                break;
            }
        } // for each parallax's object
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * The ring is a fixed, non-scrolling layout built from frames stacked at x 0.
     */
    private void paintRing(Graphics g) {
        // Static parts are painted only when a repaint is needed
        if (_isBgRepaintNeeded) {
            g.setClip(0, 0, _canvas.getWidth(), _canvas.getHeight());

            // Paint the sky
            _levelSpriteSheet.drawFrame(g,
                    FRAME_ID_SKY,
                    0, // Always zero since does not need offset values
                    0,
                    0);
            _levelSpriteSheet.drawFrame(g,
                    FRAME_ID_GROUND_2,
                    0, // Always zero since does not need offset values
                    _levelSpriteSheet.getFrameHeight(FRAME_ID_SKY)
                    + _levelSpriteSheet.getFrameHeight(FRAME_ID_GROUND_1),
                    0);

        } // Static repaint

        // Ring area is repainted every frame
        g.setClip(0,
                _levelSpriteSheet.getFrameHeight(FRAME_ID_SKY),
                _levelSpriteSheet.getFrameWidth(FRAME_ID_GROUND_1),
                _levelSpriteSheet.getFrameHeight(FRAME_ID_GROUND_1));
        // The ring floor is redrawn every frame under the characters and clipped to its own frame.
        _levelSpriteSheet.drawFrame(g,
                FRAME_ID_GROUND_1,
                0, // Always zero since does not need offset values
                _levelSpriteSheet.getFrameHeight(FRAME_ID_SKY),
                0);

        // Paint players
        paintCharacters(g);

        // The ropes are centred and drawn after the characters so they overlap the fighters.
        int ropesX = (_canvas.getWidth() - _levelSpriteSheet.getFrameWidth(FRAME_ID_BACKGROUND_1)) >> 1;

        // Paint Ring 2nd ropes layer
        _levelSpriteSheet.drawFrame(g,
                FRAME_ID_BACKGROUND_1,
                ropesX,
                Constants.Levels.RING_ROPES_OFFSET_Y,
                0);
    }

    /**
     * Frames are consumed in sheet order: 0 wall, 1 floor band, 2 cables, 3 tanks, 4 stacked above
     * them, 5 right side, 6 ground floor. getBottomWalkableLimitY also reads frame 6 for this
     * level. The whole room is repainted every frame.
     */
    private void paintLaboratory(Graphics g) {
        int frameID = FRAME_ID_SKY;
        int bgHeight = (_canvas.getHeight() >> 1);
        int sw = _canvas.getWidth();

        int graphicH = _levelSpriteSheet.getFrameHeight(frameID);
        // Calculate the number of iterations to repeat the image in order to fill the specified height
        int numberOfTimes = ((bgHeight / graphicH) + 1);

        for (int i = 0; i < numberOfTimes; i++) {
            _levelSpriteSheet.fillWidth(
                    g,
                    ICAnimation.TYPE_FRAME,
                    frameID,
                    (sw),
                    (i * graphicH),
                    0);
        }

        frameID++;

        graphicH = _levelSpriteSheet.getFrameHeight(frameID);
        numberOfTimes = ((bgHeight / graphicH) + 1);
        int posY = (bgHeight);
        for (int i = 0; i < numberOfTimes; i++) {
            _levelSpriteSheet.fillWidth(
                    g,
                    ICAnimation.TYPE_FRAME,
                    frameID,
                    (sw),
                    posY + (i * graphicH),
                    0);
        }

        int posX = 0;
        frameID++; // >
        // The cables are drawn last, in front of the characters.
        int cablesID = frameID;
        frameID++; // > // tanks
        posX = 0;
        // Frame 3 is bottom-aligned to the screen middle, and frame 4 sits directly on top of it.
        posY = bgHeight - _levelSpriteSheet.getFrameHeight(frameID);
        _levelSpriteSheet.drawFrame(
                g,
                frameID,
                posX,
                posY,
                0);
        frameID++; // >
        posX = 0;
        posY -= _levelSpriteSheet.getFrameHeight(frameID);
        _levelSpriteSheet.drawFrame(
                g,
                frameID,
                posX,
                posY,
                0);

        frameID++;
        posX = sw - _levelSpriteSheet.getFrameWidth(frameID);
        // Frame 5 is right-aligned and lowered 15 px below the middle line.
        posY = bgHeight - _levelSpriteSheet.getFrameHeight(frameID) + 15;
        _levelSpriteSheet.drawFrame(
                g,
                frameID,
                posX,
                posY,
                0);

        // Paint Boss Animation
        long animationTime = System.currentTimeMillis() - _startTime + 1;
        // The +1 keeps the animation time above 0. Animation 0 is the boss entrance, 20 px from
        // the right edge and standing on the middle line.
        int animationBossX = sw - _levelSpriteSheet.getFrameWidth(0, animationTime) - 20;
        int animationBossY = bgHeight - _levelSpriteSheet.getFrameHeight(0, animationTime);
        // The entrance plays only before any gang exists. After a boss death _enemies stays set,
        // so the boss is never spawned twice.
        if (_enemies == null && _deadEnemies == null && animationTime <= _levelSpriteSheet.getAnimTime(0)) {
            _levelSpriteSheet.drawAnimation(
                    g,
                    0,
                    animationTime,
                    animationBossX,
                    animationBossY,
                    false,
                    0);
        } else if (_enemies == null) {
            // Entrance animation is over, load the boss
            addEnemyGangOfSize(1);
            // The boss starts where the entrance animation left off, and _drCerebro, created for
            // level 5, follows it.
            _enemies[0].pos_x = animationBossX;
            _enemies[0].pos_y = animationBossY;
            _drCerebro.setEnemyToFollow(_enemies[0]);
        }

        paintCharacters(g);

        // Paint ground floor
        frameID++; // >
        // Bottom-aligns the floor with 1 px of overlap. Example: height 320 gives 320 - frameH +
        // 1.
        posY = ((bgHeight << 1)) - _levelSpriteSheet.getFrameHeight(frameID) + 1;
        _levelSpriteSheet.fillWidth(
                g,
                ICAnimation.TYPE_FRAME,
                frameID,
                (sw),
                posY,
                0);


        // ---------------------------------------//
        // Paint cables in front of player
        frameID++; // >
        _levelSpriteSheet.drawFrame(
                g,
                cablesID,
                0,
                0,
                0);
        // ---------------------------------------//
    }

    /*------------------------
     * Constructor
     ------------------------*/
    public GMLevel(MainEngine me, byte level) {
        // Order matters: the player must exist before getTopWalkableLimitY, which reads its height
        // on level 5.
        _stackOfCharacters = 0;
        _currentLevel = level;
        // With no gang entries, gang spawning is disabled from the start.
        _currentGangIdx = Constants.Levels.ENEMY_GANGS_INFO[_currentLevel].length > 0
                ? 0
                : -1;
        _shouldCleanEnemyGang = false;
        _canvas = me;

        _prevState = STATE_NONE;
        _currState = STATE_NONE;
        _nextState = STATE_NONE;
        // Stays NULL until the changeState at the end of the constructor.
        _levelStateProcess = Constants.StateProcess.NULL; // Is NULL to better process initialization state

        _camY = 0;
        _camX = 0;

        _levelWidth = Constants.Levels.WORLD_OFFSETS[level];

        _bossDefeatedTime = -1;
        _tutorial = null;
        _player = new GMCharPlayer(_canvas, this);

        int initialX;
        int initialY;
        switch (_currentLevel) {

            case Constants.Levels.LEVEL_RING:
                // Level 0 places the player inside the ring at 65, 140. Other levels start one
                // player width in, vertically centred in the walkable band.
                initialX = Constants.Levels.RING_LEFT_LIMIT_X + (_player.getWidth() >> 1);
                initialY = Constants.Levels.RING_TOP_LIMIT_Y + (_player.getHeight() >> 1);
                break;
            default:
                initialX = _player.getWidth();
                initialY = (getTopWalkableLimitY() + ((getWalkableHeight() - _player.getHeight()) >> 1));
                break;
        } // switch
        _player.move(initialX, initialY);


        // The sheet name is NAMES[level] + "_spritesheet.lqa". getBottomWalkableLimitY needs it on
        // level 5, so it must not run before this.
        _levelSpriteSheet = new ICAnimation(
                ICResourceManager.getInstance().getResourceAsStream(
                Constants.Levels.NAMES[_currentLevel]
                + LEVEL_NAME_SUFFIX));
        _isBgRepaintNeeded = true;
        _startTime = System.currentTimeMillis();
        _isLevelEnding = false;
        // Level titles use TXT_LEVEL_1 to TXT_LEVEL_6 for levels 0 to 5.
        _popupText = _canvas.lang[Constants.Text.TXT_LEVEL_1 + _currentLevel];
        if (_currentLevel == Constants.Levels.LEVEL_RING
                || _currentLevel == Constants.Levels.LEVEL_LABORATORY) {
            changeState(STATE_STATIC); // No scrolleable state
            if (_currentLevel == Constants.Levels.LEVEL_LABORATORY) {
                _drCerebro = new GMCEnDrCerebro(_canvas, null);
                // Starts one width off the left edge and 1.5 of its own heights above the walkable
                // top.
                _drCerebro.pos_x = -_drCerebro.getWidth();
                _drCerebro.pos_y = getTopWalkableLimitY()
                        // Constant give free ammount of pixels between the cerebro and the upper part.
                        - ((_drCerebro.getHeight() * 3) >> 1);
            }
        } else {
            changeState(STATE_SCROLLABLE); // Scrolleable state
        }
    }

    /*------------------------
    * Shared implementation
    ------------------------*/
    public byte getActualLevel() {
        return _currentLevel;
    }

    /**
     *
     * @return height of the scrollable area.
     */
    public int getWalkableHeight() {
        // 40% of the screen height. Example: 320 gives 128.
        return (int) (_canvas.getHeight() * PERCENTAGE_AREA_FRONT);
    }

    /**
     * Gets the top y limit for the walkable area.
     *
     * @return limit where character can move from top.
     */
    public int getTopWalkableLimitY() {
        int value = 0;
        switch (_currentLevel) {

            case Constants.Levels.LEVEL_RING:
                value = Constants.Levels.RING_TOP_LIMIT_Y; // Top to bottom
                break;
            case Constants.Levels.LEVEL_LABORATORY:
                // The + binds before >>, so this is (height + playerHeight) / 2. Example: (320 +
                // 60) >> 1 = 190.
                value = _canvas.getHeight() + _player.getHeight() >> 1; // Top to bottom
                break;
            default:
                // 60% down the screen. Example: 320 - 128.0 gives 192.
                value = (int) (_canvas.getHeight() - (_canvas.getHeight() * PERCENTAGE_AREA_FRONT));
                break;
        } // switch
        return value;
    }

    /**
     * Gets the bottom y limit for the walkable area.
     *
     * @return limit where character can move from bottom.
     */
    public int getBottomWalkableLimitY() {
        int value = 0;
        switch (_currentLevel) {

            case Constants.Levels.LEVEL_RING:
                value = Constants.Levels.RING_BOTTOM_LIMIT_Y; // Top to bottom
                break;
            case Constants.Levels.LEVEL_LABORATORY:
                // Half of the ground floor frame is walkable.
                value = _canvas.getHeight() - (_levelSpriteSheet.getFrameHeight(6) >> 1); // Top to bottom
                break;
            default:
                value = _canvas.getHeight();
                break;
        } // switch
        return value;
    }

    /**
     * Gets the left x limit for the walkable area.
     *
     * @return limit where character can move from left.
     */
    public int getLeftLimitWalkableX() {
        int value = 0;
        switch (_currentLevel) {

            case Constants.Levels.LEVEL_RING:
                // Together with the other level 0 limits, this bounds the ring area: x 65..175
                // widened by half a player width each side, and y 140..200.
                value = Constants.Levels.RING_LEFT_LIMIT_X - (_player.getWidth() >> 1);
                break;
            default:
                value = 0;
                break;
        } // switch
        return value;
    }

    /**
     * Gets the right x limit for the walkable area.
     *
     * @return limit where character can move from right.
     */
    public int getRightLimitWalkableX() {
        int value = 0;
        switch (_currentLevel) {

            case Constants.Levels.LEVEL_RING:
                value = Constants.Levels.RING_RIGHT_LIMIT_X + (_player.getWidth() >> 1);
                break;
            default:
                value = _canvas.getWidth();
                break;
        } // switch
        return value;
    }

    /**
     * Reports the Level that it needs to be repainted.
     */
    public void setNeedRepaint() {
        _isBgRepaintNeeded = true;
    }

    @Override
    public void characterHasDead(byte typeOfCharacter) {
        // The count covers every character reported through these callbacks.
        _stackOfCharacters--;
        if (typeOfCharacter == TYPE_PLAYER) { // Player char
            endLevel(false); // Defeat Notification
        } else if (_stackOfCharacters == 1) {
            // When one character remains on a normal level, the gang is cleared next update and
            // scrolling resumes. Levels 0 and 5 keep their gang.
            switch (_currentLevel) {
                case Constants.Levels.LEVEL_RING:
                    break; // Avoid any resume on the tutorial
                case Constants.Levels.LEVEL_LABORATORY:
                    break; // Boss level: 1 character remaining is fine.
                default:
                    _shouldCleanEnemyGang = true;
                    changeState(GMLevel.STATE_SCROLLABLE); // Unlock level scroll
                    break;
            }
        }
        // Gives points to user
        if (typeOfCharacter < Constants.Character.SCORE_ENEMY_GIVES.length) {
            // Points are only given for types inside the score table.
            _canvas.increaseScoreBy(Constants.Character.SCORE_ENEMY_GIVES[typeOfCharacter]);
        }
        // Store defeated enemies as corpses
        if (_enemies != null) {
            // Indices match because both arrays come from addEnemyGangOfSize. Earlier corpses are
            // copied again, which is harmless.
            for (int i = 0; i < _enemies.length; i++) {
                if (_enemies[i] != null && _enemies[i]._health <= 0) {
                    _deadEnemies[i] = _enemies[i];
                }
            }
        }

    }

    @Override
    public void characterHasBorned(byte typeOfCharacter) {
        // A second live character locks scrolling. Level 0 and 5 are already static.
        _stackOfCharacters++;

        if (_stackOfCharacters > 1 && _currState != STATE_STATIC) {
            switch (_currentLevel) {
                case Constants.Levels.LEVEL_RING:
                    break;// Avoid any resume on the tutorial
                case Constants.Levels.LEVEL_LABORATORY:
                    break;
                default:
                    changeState(GMLevel.STATE_STATIC); // Locks scroll
                    break;
            }
        }
    }

    /**
     * Guides an user through the tutorial procedure.
     */
    class Tutorial {

        /**
         * Steps are indexes 0..8, and TXT_TUTORIAL_STEP_1 + step gives each step's message.
         */
        public static final byte TUTORIAL_STEP_1 = 0;
        public static final byte TUTORIAL_STEP_2 = 1;
        public static final byte TUTORIAL_STEP_3 = 2;
        public static final byte TUTORIAL_STEP_4 = 3;
        public static final byte TUTORIAL_STEP_5 = 4;
        public static final byte TUTORIAL_STEP_6 = 5;
        public static final byte TUTORIAL_STEP_7 = 6;
        public static final byte TUTORIAL_STEP_8 = 7;
        public static final byte TUTORIAL_STEP_9 = 8;
        public static final byte NUMBER_OF_TUTORIAL_STEPS = 9;
        /**
         * Steps marked with this advance as soon as their message is dismissed. Step 8 also needs
         * the opponent beaten.
         */
        private static final int NO_KEY_NEEDED_TO_ADVANCE = -1;
        private static final int DELAY_TO_ACCEPT_INPUT = 1000; // milliseconds
        private ICKeyEngine _keyEngine;
        private long _inputDelayEndTme;
        private byte _currentTutorialState = TUTORIAL_STEP_1; // First step
        private int _pressedKeysInCurrentStep; // By default no key are pressed //
        private boolean _isDisplayingMsg;
        private boolean _wasOpponentBeatten;
        private boolean _tutorialHasEnded;

        public Tutorial() {
            _pressedKeysInCurrentStep = 0;
            _isDisplayingMsg = true;
            _tutorialHasEnded = false;
            _wasOpponentBeatten = false;
            _keyEngine = ICKeyEngine.getInstance();
            // A key held before the tutorial cannot dismiss the first message.
            _keyEngine.clearBuffers();
        }

        public void update() {
            // Listen to key events
            _pressedKeysInCurrentStep |= _keyEngine.getReleasedKeyBuffer();
            // Released keys are OR-ed in every frame, so a step's keys may be pressed in any order
            // across frames.
            if (_isDisplayingMsg) {
                // Input is ignored until the delay has passed
                if (System.currentTimeMillis() > _inputDelayEndTme) {
                    // _inputDelayEndTme starts at 0, so the first message accepts input at once.
                    // Later ones wait 1000 ms.
                    if (_keyEngine.wasAcceptKeyReleased()) {
                        _isDisplayingMsg = false;
                        // Sanity check: removes any key pressed in previous step.
                        clearPressedKeysInCurrentStep();
                        setNeedRepaint(); // So background will be repainted
                        // Dismissing the final message ends the level as a win.
                        if (_tutorialHasEnded) {
                            endLevel(true);
                        }
                    }
                }
            } else if (!_tutorialHasEnded) {
                int keysToAdvance = 0; // Keys haven't yet pressed
                switch (_currentTutorialState) {

                    case TUTORIAL_STEP_1:
                    case TUTORIAL_STEP_2:
                        keysToAdvance = NO_KEY_NEEDED_TO_ADVANCE;
                        break;
                    case TUTORIAL_STEP_3:
                        keysToAdvance = ICKeyEngine.KEY_NUM2 | ICKeyEngine.KEY_NUM4 | ICKeyEngine.KEY_NUM6 | ICKeyEngine.KEY_NUM8;
                        break;
                    case TUTORIAL_STEP_4:
                        keysToAdvance = NO_KEY_NEEDED_TO_ADVANCE;
                        break;
                    case TUTORIAL_STEP_5:
                        keysToAdvance = ICKeyEngine.KEY_NUM5;
                        break;
                    case TUTORIAL_STEP_6:
                        keysToAdvance = ICKeyEngine.KEY_NUM1;
                        break;
                    case TUTORIAL_STEP_7:
                        keysToAdvance = NO_KEY_NEEDED_TO_ADVANCE;
                        break;
                    case TUTORIAL_STEP_8:
                        keysToAdvance = NO_KEY_NEEDED_TO_ADVANCE;
                        break;
                    default:
                        break;
                } // switch

                // Check if flags have been fulfilled
                boolean isSkipKeyPress = keysToAdvance == NO_KEY_NEEDED_TO_ADVANCE;
                // Key steps need every bit of the mask among the keys released since the step
                // began. Example: the grab key alone, or all four directions.
                if (isSkipKeyPress) {
                    boolean shouldAdvance = true;
                    // Check if advance needs to be requiered
                    if (_currentTutorialState == TUTORIAL_STEP_8) {
                        // User needs to wait until enemy is defeated
                        shouldAdvance = _wasOpponentBeatten;
                    }
                    if (shouldAdvance) {
                        advanceToNextStep();
                    }
                    // Check every key
                } else if ((_pressedKeysInCurrentStep & keysToAdvance) == keysToAdvance) {
                    advanceToNextStep();
                }
            }
        } // function

        public void paint(Graphics g) {

            // The box stays hidden during the input delay, matching when input is accepted.
            if (_isDisplayingMsg && System.currentTimeMillis() >= _inputDelayEndTme) {

                int x = 30;
                int y = MAX_TITLE_HEIGTH;
                // 30 px margins each side. Example: width 240 gives a 180 px text area starting
                // 100 px down.
                int w = _canvas.getWidth() - (x << 1);
                int h = _canvas.getHeight() - MAX_TITLE_HEIGTH - 100;

                // paint message background
                int bgOffset = 15;
                // The shadow extends 15 px beyond the text area and the panel 10 px, both with 8
                // px corner radius.
                g.setClip(x - bgOffset,
                        y - bgOffset,
                        w + (bgOffset << 1),
                        h + (bgOffset << 1));

                // paint shadow
                g.setColor(0); // Black
                g.fillRoundRect(
                        x - bgOffset,
                        y - bgOffset,
                        w + (bgOffset << 1),
                        h + (bgOffset << 1),
                        8,
                        8);

                // paint message background
                bgOffset = 10;
                g.setColor(0x686868); // Gray
                g.fillRoundRect(
                        x - bgOffset,
                        y - bgOffset,
                        w + (bgOffset << 1),
                        h + (bgOffset << 1),
                        8,
                        8);

                // paint text
                _canvas.fnt_menu.setCurrentPalette(1);
                _canvas.fnt_menu.drawString(
                        g,
                        _canvas.lang[Constants.Text.TXT_TUTORIAL_STEP_1 + _currentTutorialState].toCharArray(),
                        x,
                        y,
                        w,
                        h,
                        Graphics.LEFT | Graphics.VCENTER);

                _canvas.paintLeftSoftKey(g, Constants.Text.TXT_CONTINUE);
            }
        }

        public boolean isDisplayingTutorialMsg() {
            return _isDisplayingMsg;
        }

        public boolean isPlayerReadyToFight() {
            return this._currentTutorialState == TUTORIAL_STEP_8;
        }

        public void setOpponentAsBeatten() {
            _wasOpponentBeatten = true;
        }

        private void clearPressedKeysInCurrentStep() {
            _pressedKeysInCurrentStep = 0;
        }

        private void advanceToNextStep() {
            // The step counter never passes index 8. Each new message clears the collected keys
            // and blocks input for 1000 ms.
            if ((_currentTutorialState + 1) < NUMBER_OF_TUTORIAL_STEPS) {
                _currentTutorialState++;
                _isDisplayingMsg = true;
                // User won't be able to interact for a moment,
                // so the attention is put on the text.
                clearPressedKeysInCurrentStep();
                setNeedRepaint(); // So background will be repainted
                _inputDelayEndTme = System.currentTimeMillis() + DELAY_TO_ACCEPT_INPUT;
            }
            // Reaching the last step only marks the end; the level ends when that message is
            // dismissed.
            if (_currentTutorialState == TUTORIAL_STEP_9) {
                _tutorialHasEnded = true;
            }
        }
    } // Tutorial class
}
