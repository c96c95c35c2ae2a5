/*
 * Tracks keypad input as bit masks with one bit per logical key, so a single mask can test several
 * keys. keyPressed and keyReleased, fed raw Canvas key codes, update a live held-keys mask at once
 * and also collect the press and release bits of the current frame. update() turns the collected
 * bits into the snapshot that the was* queries, isAnyKeyReleased and getReleasedKeyBuffer read,
 * then clears them, so a press shows up there only after the next update().
 */
package com.oblanex.game.tools;

import javax.microedition.lcdui.Canvas;

public class ICKeyEngine {

	/*
	 * константа, которую необходимо использовать при проверки если не нажата никакая кнопка
	 * строго должна быть равна нулю, так же как и KEY_ERROR
	 */
    public static final int KEY_ERROR			= 0x0000;

	//keys
	public static final int KEY_NUM0			= 0x0001;
	public static final int KEY_NUM1			= 0x0002;
	public static final int KEY_NUM2			= 0x0004;
	public static final int KEY_NUM3			= 0x0008;
	public static final int KEY_NUM4			= 0x0010;
	public static final int KEY_NUM5			= 0x0020;
	public static final int KEY_NUM6			= 0x0040;
	public static final int KEY_NUM7			= 0x0080;
	public static final int KEY_NUM8			= 0x0100;
	public static final int KEY_NUM9			= 0x0200;
	public static final int KEY_STAR			= 0x0400;
	public static final int KEY_POUND			= 0x0800;
	public static final int KEY_SOFT_L			= 0x1000;
	public static final int KEY_SOFT_R			= 0x2000;

//предыдущее состояние кнопок для КАЖДОГО из фреймов
private int     _prevKeyBitsPressed = 0;
private int     _prevKeyBitsReleased = 0;
//в каждый момент времени отражает кнопки, которые нажаты
private int		_currentKeyBitsState = 0;
//буфер нажатых кнопок для перехода между фреймами, в начале каждого фрейма обнуляется
private int     _keyBufferBitsPressed = 0;
private int     _keyBufferBitsReleased = 0;

//signleton & singleton support
private ICKeyEngine(){}

/**
 * Lazily creates the single shared instance; the constructor is private.
 */
public static ICKeyEngine getInstance()
{
	if (_that == null) {
        _that = new ICKeyEngine();
	} 
	return _that;        
}

/**
 * Forgets frame events but not _currentKeyBitsState, so keys still held are still reported by
 * isKeyPressed.
 */
public void clearBuffers() {
	_prevKeyBitsPressed = 0;
	_prevKeyBitsReleased = 0;
	_keyBufferBitsPressed = 0;
	_keyBufferBitsReleased = 0;
}
    
//call every frame !
public void update()
{
	// The frame that just ended becomes the queryable snapshot. A key pressed and released within
	// one frame appears in both masks.
	_prevKeyBitsPressed = _keyBufferBitsPressed;
	_prevKeyBitsReleased = _keyBufferBitsReleased;
	_keyBufferBitsPressed = 0;
	_keyBufferBitsReleased = 0;
}
    
public void keyPressed(int keyCode)
{
	int code = translateKeyCode(keyCode);
	// Codes with no mapping are ignored.
	if (code == KEY_ERROR) {
		return;
	}
	_currentKeyBitsState |= code;
	_keyBufferBitsPressed |= code;
}

public void keyReleased( int keyCode ) {        
	int code = translateKeyCode(keyCode);
	if (code == KEY_ERROR) {
		return;
	}      
	_currentKeyBitsState &= ~code;
	_keyBufferBitsReleased |= code;         
}      

public boolean isAnyKeyPressed() {
	return (_currentKeyBitsState != 0);
}
	
public boolean isAnyKeyReleased() {
	return (_prevKeyBitsReleased != 0);
}
	
/**
 * True if any bit of keyBits is held, so KEY_NUM2 | KEY_NUM8 matches either key.
 */
public boolean isKeyPressed( int keyBits ) {        
	return ((_currentKeyBitsState & keyBits) != 0);
}

public boolean wasKeyPressed( int keyBits ) {
	return ((_prevKeyBitsPressed & keyBits) != 0);
}
	
public boolean wasKeyReleased( int keyBits ) {
	return ((_prevKeyBitsReleased & keyBits) != 0);
}

public boolean wasAcceptKeyReleased(){
	return wasKeyReleased(KEY_SOFT_L | KEY_NUM5);
}
	
public int getReleasedKeyBuffer() {
	return _prevKeyBitsReleased;
}
	

/**
 * Codes -1..-5 map onto keypad 2, 8, 4, 6 and 5, so each of them reads as the same logical key as
 * that keypad key; -6 and -7 become the soft keys. Any other code yields KEY_ERROR.
 */
private static int translateKeyCode( int keyCode )
{
	int returnCode = KEY_ERROR;
	switch (keyCode) {
		//numeric
		case Canvas.KEY_NUM0: returnCode = KEY_NUM0; break;
		case Canvas.KEY_NUM1: returnCode = KEY_NUM1; break;
		case Canvas.KEY_NUM2: returnCode = KEY_NUM2; break;
		case Canvas.KEY_NUM3: returnCode = KEY_NUM3; break;
		case Canvas.KEY_NUM4: returnCode = KEY_NUM4; break;
		case Canvas.KEY_NUM5: returnCode = KEY_NUM5; break;
		case Canvas.KEY_NUM6: returnCode = KEY_NUM6; break;
		case Canvas.KEY_NUM7: returnCode = KEY_NUM7; break;
		case Canvas.KEY_NUM8: returnCode = KEY_NUM8; break;
		case Canvas.KEY_NUM9: returnCode = KEY_NUM9; break;
		//star & pound
		case Canvas.KEY_STAR:  returnCode = KEY_STAR; break;
		case Canvas.KEY_POUND: returnCode = KEY_POUND; break;
		//softkeys
		case -6: returnCode = KEY_SOFT_L; break;
		case -7: returnCode = KEY_SOFT_R; break;

		case -3: returnCode = KEY_NUM4; break;
		case -4: returnCode = KEY_NUM6; break;
		case -1: returnCode = KEY_NUM2; break;
		case -2: returnCode = KEY_NUM8; break;
		case -5: returnCode = KEY_NUM5; break;
	}
	return returnCode;
}

//singleton object
private static ICKeyEngine _that = null;    

}
