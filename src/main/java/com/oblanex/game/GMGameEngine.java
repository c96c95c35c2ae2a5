package com.oblanex.game;

import com.oblanex.game.tools.ICFunctions;
import com.oblanex.game.tools.ICKeyEngine;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * GMGameEngine controls the gameplay of a level: it moves the camera,
 * updates the level and knows the current status (paused or not).
 * Includes a menu that is shown when the game is paused.
 *
 *
 * <p>
 * The main functions of this class are paint() and update().
 *
 *
 */
public class GMGameEngine
{
    /**
     * Values for _gameStatus. This class itself only sets NORMAL, RESTART_LEVEL and
     * RETURN_MAIN_MENU.
     */
    public static final byte STATUS_GAMEPLAY_NORMAL     = 0;
    public static final byte STATUS_RETURN_MAIN_MENU    = 1;
    public static final byte STATUS_RESTART_LEVEL       = 2;
    public static final byte STATUS_GAME_COMPLETED      = 3;
    public static final byte STATUS_LEVEL_SELECT        = 4;
    public static final byte STATUS_ENTER_SCORE         = 5;

    private static final int PAUSE_MENU_OFFSET_H        = 40;
    private static final int PAUSE_MENU_OFFSET_V        = 40;
    /**
     * Must match the cases 0..3 in updatePause. Entry i shows lang[TXT_PSD_CONTINUE+i], so entry 2
     * (TXT_PSD_SOUND) is the sound toggle.
     */
    private static final int PAUSE_MENU_OPTIONS         = 4;

    private boolean _isPaused;
    private int     _gameStatus;
    private MainEngine _canvas;

    //apuntamos al level en el que se desarrollara la pantalla
    public GMLevel _level; //level

    
    Random my_rnd=new Random();
    private int _pauseOptionSelected;
    private int _soundLevel;

    //gets a random number between 0 and mod-1
    public int gRnd(int mod){
    // my_rnd is created with the field, so this branch always runs. A negative remainder is
    // flipped to positive, e.g. -7 % 5 = -2, giving 2. A mod of 0 throws ArithmeticException.
    if(my_rnd!=null)
        return Math.abs(my_rnd.nextInt()%mod);
    return 0;
    
    }
    /**
     * Order matters. _canvas must be set before GMLevel is built. _soundLevel must be loaded
     * before setPause(false), which starts it looping and calls _level.setNeedRepaint().
     */
    public GMGameEngine( MainEngine me, byte level)
    {
        _canvas = me;
        setGameStatus(STATUS_GAMEPLAY_NORMAL);
        _level = new GMLevel( _canvas, level);

         
         my_rnd.setSeed(System.currentTimeMillis());
        _soundLevel = _canvas.soundManager.loadSound(Constants.InGame.MUSIC_LEVEL[level]);

        setPause(false);
    }

     
    /**
     * Stops and unloads the level music, then drops the references. Calling paint or update after
     * this fails on the null fields.
     */
    public void destroy(){

        stopLevelSound();
        
        _canvas.soundManager.unloadSound(_soundLevel);

        _canvas = null;
        _level = null;

    }
    public void paint(Graphics g)
    {
        if (_isPaused)
        {
            paintPause(g);
        }
        else
        {
            _level.paint(g);
            _canvas.paintRightSoftKey( g, Constants.Text.TXT_PAUSE);
        }
    }
    /**
     * Paint the Pause Menu with the basic images.
     */
    private void paintPause(Graphics g)
    {
        int arrowSelectionX = 0;
        
        // Resets the clip to the whole screen, because the end of this method leaves it narrowed.
        g.setClip( 0, 0, _canvas.getWidth(), _canvas.getHeight());
        
        g.drawImage( _canvas.bck_image, 0, 0, 0);
        _canvas.fnt_menu.setCurrentPalette( 1);
        _canvas.fnt_menu.drawString(g,  _canvas.lang[Constants.Text.TXT_PAUSED].toCharArray(),  _canvas.getWidth()>>1, 57, Graphics.HCENTER | Graphics.TOP);

        /* Each MENU Option */
        final int initialY = (_canvas.getHeight()-PAUSE_MENU_OPTIONS*Constants.Menu.MENU_ITEM_HEIGHT)>>1;
        // Rows are 17 px apart. The block is 4*17 = 68 px tall, so initialY centres it vertically.
        for (int i=0; i<PAUSE_MENU_OPTIONS; i++)
        {
            if (i == _pauseOptionSelected)
            {
                _canvas.fnt_menu.setCurrentPalette( 1);
            }
            else
            {
                _canvas.fnt_menu.setCurrentPalette( 0);
            }
            
            // Only entry 2. $SNDSTATE$ is replaced by TXT_ON or TXT_OFF, depending on the stored
            // sound setting.
            if (Constants.Text.TXT_PSD_CONTINUE+i == Constants.Text.TXT_PSD_SOUND) // Menu option that turns on/off the sound.
            {
                String text = ICFunctions.replace(_canvas.lang[Constants.Text.TXT_PSD_SOUND], "$SNDSTATE$", GMRecordStore.getInstance().isSoundEnabled() ? _canvas.lang[Constants.Text.TXT_ON] : _canvas.lang[Constants.Text.TXT_OFF]);
                _canvas.fnt_menu.drawString(g, text.toCharArray(),  _canvas.getWidth()>>1, initialY+i*Constants.Menu.MENU_ITEM_HEIGHT, Graphics.HCENTER | Graphics.TOP);
                // Puts the arrow left of the centred text, by twice the arrow's width. E.g. screen
                // 240, text 100, sprite 8 gives 120-50-16 = 54.
                if (i == _pauseOptionSelected)
                    arrowSelectionX = (_canvas.getWidth()>>1) - (_canvas.fnt_menu.getLineWidth(text.toCharArray())>>1) - (_canvas.menu_icons.getSpriteWidth(0)<<1);                    
            }
            else // Typical option, just paint it
            {
                 _canvas.fnt_menu.drawString(g,  _canvas.lang[Constants.Text.TXT_PSD_CONTINUE+i].toCharArray(),  _canvas.getWidth()>>1, initialY+i*Constants.Menu.MENU_ITEM_HEIGHT, Graphics.HCENTER | Graphics.TOP);
                if (i == _pauseOptionSelected)                
                    arrowSelectionX = (_canvas.getWidth()>>1) - (_canvas.fnt_menu.getLineWidth( _canvas.lang[Constants.Text.TXT_PSD_CONTINUE+_pauseOptionSelected].toCharArray())>>1) - (_canvas.menu_icons.getSpriteWidth(0)<<1);
            }
        }
        
        /* Draw the arrow icon, with the right X & Y */
        _canvas.menu_icons.drawSprite(g, 0, arrowSelectionX, initialY+_pauseOptionSelected*Constants.Menu.MENU_ITEM_HEIGHT-(_canvas.fnt_menu.getFontHeight()>>1), 0);

        g.setClip( 0, 0, _canvas.getWidth()-(PAUSE_MENU_OFFSET_H<<1), _canvas.getHeight()-(PAUSE_MENU_OFFSET_V<<1));
        
        /* Draw the SoftKeys */
        _canvas.paintSoftKeys( g, Constants.Text.TXT_ACCEPT, Constants.Text.TXT_BACK);
    }

    /**
     * Acts only on released keys, one action per frame, checked in this order. The right soft
     * key leaves the pause, up and down move the selection, and fire or the left soft key
     * confirm it.
     */
    private void updatePause()
    {
        final ICKeyEngine keyEngine = ICKeyEngine.getInstance();

        if (keyEngine.isAnyKeyReleased())
        {
            if (keyEngine.wasKeyReleased(ICKeyEngine.KEY_SOFT_R))
            {
                setPause(false);
            }
            else if (keyEngine.wasKeyReleased(ICKeyEngine.KEY_NUM2))
            {
                // Wraps upward. From 0: (-1 < 0 ? 4 : 0) - 1 = 3. From 2 it gives 1.
                _pauseOptionSelected = ((_pauseOptionSelected-1) < 0 ? PAUSE_MENU_OPTIONS : _pauseOptionSelected )-1;
            }
            else if (keyEngine.wasKeyReleased(ICKeyEngine.KEY_NUM8))
            {
                // Wraps downward, so 3 goes back to 0.
                _pauseOptionSelected = (_pauseOptionSelected+1)%PAUSE_MENU_OPTIONS;
            }
            else if (keyEngine.wasKeyReleased(ICKeyEngine.KEY_NUM5 | ICKeyEngine.KEY_SOFT_L))
            {
                switch( _pauseOptionSelected)
                {
                    case 0:
                        // CONTINUE
                        setPause(false);
                        break;

                    case 1:
                        // RESTART LEVEL
                        stopLevelSound();
                        setGameStatus( STATUS_RESTART_LEVEL);
                        break;

                    case 2:
                        { // TOGGLE SOUND BASED ON WHAT WAS ALREADY SET
                            final GMRecordStore settings = GMRecordStore.getInstance();
                            // Only changes the in-memory setting. saveSettings is not called here.
                            boolean isSoundEnabled = !settings.isSoundEnabled();

                            settings.setSoundEnabled(isSoundEnabled);

                            // Turning sound on plays the prompt sound once, without looping. Turning it
                            // off stops every sound.
                            if (isSoundEnabled)
                                _canvas.soundManager.playSound(_canvas.sfxIds[Constants.InGame.SFX_SOUND_PROMPT], false);
                            else
                                _canvas.soundManager.stopAllSound();

                            break;
                        }

                    case 3:
                        // MAIN MENU
                        stopLevelSound();
                        setGameStatus(STATUS_RETURN_MAIN_MENU);
                        break;
                }                
            }
        }
    }

    /**
     * The pause check does not return. The same frame still moves the camera and updates the
     * level. Right wins over left, and up wins over down.
     */
    private void updateGameplay()
    {
        int verticalSpeed = 0;
        int horizontalSpeed = 0;
        final ICKeyEngine keyEngine = ICKeyEngine.getInstance();
        
        /* Control In-Game */
        if (keyEngine.isAnyKeyReleased() && keyEngine.wasKeyReleased(ICKeyEngine.KEY_SOFT_R))
        {
            setPause(true);
        }
        
        /* Move keys RIGHT/LEFT and UP/DOWN */
        if (keyEngine.isKeyPressed(ICKeyEngine.KEY_NUM6))
        {
            horizontalSpeed = _level._player.getVelocity();
        }
        else if (keyEngine.isKeyPressed(ICKeyEngine.KEY_NUM4))
        {
            horizontalSpeed = -_level._player.getVelocity();
        }

        if (keyEngine.isKeyPressed(ICKeyEngine.KEY_NUM2))
        {
            verticalSpeed = -_level._player.getVelocity();
        }
        else if (keyEngine.isKeyPressed(ICKeyEngine.KEY_NUM8))
        {
            verticalSpeed = _level._player.getVelocity();
        }
        
        // The camera is moved before the level updates.
        _level.moveCamBy( horizontalSpeed, verticalSpeed);
        _level.update();
    }
    
    public void update()
    {
        if (_isPaused)
        {
            updatePause();
        }
        else
        {
            this.updateGameplay();
        }
    }

    public int getStatus()
    {
        return _gameStatus;
    }

    public void setGameStatus(int status)
    {
        _gameStatus = status;
    }

    /**
     * Both directions reset the menu selection to 0 and ask the level for a full repaint. Resuming
     * restarts the level music as a loop.
     */
    public void setPause(boolean value)
    {
        if (value)
        {
            stopLevelSound();
        }
        else
        {
            _canvas.soundManager.playSound(_soundLevel, true);
        }
        
        _level.setNeedRepaint();
        _pauseOptionSelected = 0;
        
        _isPaused = value;
        System.gc();
    }

    public void stopLevelSound()
    {
        _canvas.soundManager.stopSound( _soundLevel);
    }
}
