/*
 * Turns touch input into simulated key events by mapping screen regions to keypad codes and
 * forwarding each press, drag and release to the MainEngine's keyPressed and keyReleased, so game
 * code sees ordinary keys. The last simulated key is kept so that a drag can release it before
 * pressing the new one, and a release also uses it. While hidden, pointer events are ignored and
 * nothing is drawn, and it starts hidden.
 */
package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICResourceManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GMVirtualDpad {
    /**
     * Axis-aligned area with integer position and size, whose right and bottom edges are x+width
     * and y+height.
     */
    private class Rectangle
    {
        int _iX;
        int _iY;
        private int _iWidth;
        private int _iHeight;

        Rectangle(int newx, int newy, int newwidth, int newheight)
        {
            _iX = newx;
            _iY = newy;
            _iWidth = newwidth;
            _iHeight = newheight;
        }

        public int getWidth()
        {
            return _iWidth;
        }

        public int getHeight()
        {
            return _iHeight;
        }

        public int getX()
        {
            return _iX;
        }

        public int getY()
        {
            return _iY;
        }

        /**
         * The centre is found by halving with a shift, so an odd width of 81 at x 0 gives 40.
         */
        public int getCenteredX()
        {
            return getX() + (getWidth()>>1);
        }

        public int getCenteredY()
        {
            return getY() + (getHeight()>>1);
        }

        public int getRight()
        {
            return _iX+_iWidth;
        }

        public int getDown()
        {
            return _iY+_iHeight;
        }

        public void println()
        {
            System.out.println(toString());
        }

        /**
         * The comparisons are strict, so the border is left out: with x 0 and width 80, points at
         * x 0 or 80 are outside, and a touch on an edge falls through to the next region tested.
         */
        public boolean isPointInside(int x, int y)
        {
            if ((x > getX()) && (x < getRight()) && (y > getY()) && ( y < getDown()))
                return true;
            
            return false;
        }

        public void draw(Graphics g)
        {
            // Width and height are each reduced by one because drawRect covers width+1 pixels,
            // which keeps the outline inside the area.
            g.drawRect( getX(), getY(), getWidth()-1, getHeight()-1);
        }

        public String toString()
        {
            return "Rectangle("+getX()+", "+getY()+")"+", width "+getWidth()+", height "+getHeight();
        }
    }
    
    private static final int SK_DIMENSION = 100;
    private static final byte FRAME_ID_DPAD_LEFT  = 0;
    private static final byte FRAME_ID_DPAD_RIGHT = 1;
    private static final byte FRAME_ID_DPAD_UP    = 2;
    private static final byte FRAME_ID_DPAD_CENTER= 3;
    private static final byte FRAME_ID_DPAD_DOWN  = 4;
    private static final byte FRAME_ID_DPAD_KICK  = 5;
    
    private static final int RAW_RSK      = -7;
    private static final int RAW_LSK      = -6;

    private boolean _isDPadVisible;
    /**
     * Last key sent as pressed, 0 until the first touch.
     */
    private int _iKeySimulated = 0;

    private Rectangle touchRectUp;
    private Rectangle touchRectDown;
    private Rectangle touchRectLeft;
    private Rectangle touchRectRight;
    private Rectangle touchRectKick;
    private Rectangle touchRectLSK;
    private Rectangle touchRectRSK;

    private ICAnimation _dPadImgs;
    private MainEngine _canvas;

    public GMVirtualDpad(MainEngine canvas)
    {
        _canvas = canvas;
        _dPadImgs = new ICAnimation( ICResourceManager.getInstance().getResourceAsStream( "dpad_spritesheet.lqa"));
        final int iScreenW = _canvas.getWidth();
        final int iScreenH = _canvas.getHeight();

        // On a 240x320 screen, up covers y 0..80 at full width and down covers y 240..320. Left
        // covers x 0..80 and right covers x 160..240, both over y 80..240. Kick covers x 160..240
        // over y 0..106, which overlaps the top right of up.
        touchRectUp         = new Rectangle( 0, 0,
                                            iScreenW, iScreenH>>2);

        touchRectDown       = new Rectangle( 0, iScreenH-(iScreenH>>2),
                                            iScreenW, iScreenH>>2);

        touchRectLeft       = new Rectangle( 0, iScreenH>>2,
                                            iScreenW/3, iScreenH>>1);

        touchRectRight      = new Rectangle( iScreenW-(iScreenW/3), iScreenH>>2,
                                            iScreenW/3, iScreenH>>1);

        touchRectKick       = new Rectangle( iScreenW-(iScreenW/3), 0,
                                            iScreenW/3, iScreenH/3);

        // The soft-key squares sit in the bottom corners, SK_DIMENSION wide, and they overlap the
        // down band.
        touchRectLSK        = new Rectangle( 0, iScreenH-SK_DIMENSION,
                                            SK_DIMENSION, SK_DIMENSION);

        touchRectRSK        = new Rectangle( iScreenW-SK_DIMENSION, iScreenH-SK_DIMENSION,
                                            SK_DIMENSION, SK_DIMENSION);

        setVirtualDPadVisible(false);
    }

    public void setVirtualDPadVisible( boolean visible)
    {
        _isDPadVisible = visible;
    }

    public void pointerPressed(int x, int y)
    {
        if (!_isDPadVisible)
            return;

        // Raw key codes: '1' kick, '2' up, '8' down, '4' left, '6' right, '5' center
        if (touchRectKick.isPointInside(x, y))
        _iKeySimulated = Canvas.KEY_NUM1;
        else
        if (touchRectRSK.isPointInside(x, y))
        _iKeySimulated = RAW_RSK;
        else
        if (touchRectLSK.isPointInside(x, y))
        _iKeySimulated = RAW_LSK;
        else
        if (touchRectUp.isPointInside(x, y))
        _iKeySimulated = Canvas.KEY_NUM2;
        else
        if (touchRectDown.isPointInside(x, y))
        _iKeySimulated = Canvas.KEY_NUM8;
        else
        if (touchRectLeft.isPointInside(x, y))
        _iKeySimulated = Canvas.KEY_NUM4;
        else
        if (touchRectRight.isPointInside(x, y))
        _iKeySimulated = Canvas.KEY_NUM6;
        else
        _iKeySimulated = Canvas.KEY_NUM5;        

        // The order of the tests above settles overlaps: kick wins over up, and the soft-key
        // squares win over down. A point outside every region, or on an edge, becomes KEY_NUM5.
        _canvas.keyPressed(_iKeySimulated);
    }

    public void pointerDragged(int x, int y)
    {
        if (!_isDPadVisible)
            return;

        // Dragging tests only kick and the four directions, so over a soft-key square the key
        // comes from the direction region under it, or is KEY_NUM5.
        int nextKeyToPress = 0;
        if (touchRectKick.isPointInside(x, y))
        nextKeyToPress = Canvas.KEY_NUM1;
        else
        if (touchRectUp.isPointInside(x, y))
        nextKeyToPress = Canvas.KEY_NUM2;
        else
        if (touchRectDown.isPointInside(x, y))
        nextKeyToPress = Canvas.KEY_NUM8;
        else
        if (touchRectLeft.isPointInside(x, y))
        nextKeyToPress = Canvas.KEY_NUM4;
        else
        if (touchRectRight.isPointInside(x, y))
        nextKeyToPress = Canvas.KEY_NUM6;
        else
        nextKeyToPress = Canvas.KEY_NUM5;

        // The old key is released and the new one pressed only when the region changes, so a drag
        // that stays inside one region sends no repeats.
        if (nextKeyToPress != _iKeySimulated)
        {
            _canvas.keyReleased(_iKeySimulated);

            // PRESS THE NEXT KEY
            _canvas.keyPressed(nextKeyToPress);
            _iKeySimulated = nextKeyToPress;
        }
    }

    public void pointerReleased(int x, int y)
    {
        if (!_isDPadVisible)
            return;

        // _iKeySimulated is not cleared here, so the next drag compares against this released key.
        _canvas.keyReleased(_iKeySimulated);
    }

    public void paintVirtualDPad(Graphics g)
    {
        if (!_isDPadVisible)
            return;

        // Half the left frame's size is used to centre every button, so all frames are placed as
        // if they had that size.
        final int buttonsOffsetH = _dPadImgs.getFrameWidth(FRAME_ID_DPAD_LEFT)>>1;
        final int buttonOffsetV = _dPadImgs.getFrameHeight(FRAME_ID_DPAD_LEFT)>>1;

        _dPadImgs.drawFrame( g, FRAME_ID_DPAD_UP,
                            touchRectUp.getCenteredX()-buttonsOffsetH,
                            touchRectUp.getCenteredY()-buttonOffsetV,
                             0);

        _dPadImgs.drawFrame( g, FRAME_ID_DPAD_DOWN,
                            touchRectDown.getCenteredX()-buttonsOffsetH,
                            touchRectDown.getCenteredY()-buttonOffsetV,
                             0);

        _dPadImgs.drawFrame( g, FRAME_ID_DPAD_LEFT,
                            touchRectLeft.getCenteredX()-buttonsOffsetH,
                            touchRectLeft.getCenteredY()-buttonOffsetV,
                             0);

        _dPadImgs.drawFrame( g, FRAME_ID_DPAD_RIGHT,
                            touchRectRight.getCenteredX()-buttonsOffsetH,
                            touchRectRight.getCenteredY()-buttonOffsetV,
                             0);

        // Subtraction binds before the shift, so this is (screen width - frame width) / 2: on a
        // 240-wide screen with a 40-wide frame, x is 100.
        _dPadImgs.drawFrame( g, FRAME_ID_DPAD_CENTER,
                            _canvas.getWidth()-_dPadImgs.getFrameWidth(FRAME_ID_DPAD_CENTER)>>1,
                            _canvas.getHeight()-_dPadImgs.getFrameHeight(FRAME_ID_DPAD_CENTER)>>1,
                             0);
        
        // Kick takes its X from the kick area but its Y from the centre of the up area.
        _dPadImgs.drawFrame( g, FRAME_ID_DPAD_KICK,
                            touchRectKick.getCenteredX()-buttonsOffsetH,
                            touchRectUp.getCenteredY()-buttonOffsetV,
                             0);
    }

}
