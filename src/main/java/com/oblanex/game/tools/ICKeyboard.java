/*
 * Queues key events for later polling. keyPressed and keyReleased turn a raw code into a char and
 * push it, with its event type, into a 50-slot ring buffer, and nextChar pops the events in order.
 * Keypad keys are queued as the characters '0'..'9', '*' and '#', while arrows, soft keys, fire
 * and clear use the codes 0..7, which never collide with those characters. The static lastKeyCode
 * keeps the raw code of the latest event, mapped or not.
 */
package com.oblanex.game.tools;

import javax.microedition.lcdui.Canvas;

public class ICKeyboard {
	
	public static final char LSK_BUTTON = 0;
	public static final char RSK_BUTTON = 1;
	public static final char FIRE_BUTTON = 2;
	public static final char LEFT_ARROW = 3;
	public static final char RIGHT_ARROW = 4;
	public static final char UP_ARROW = 5;
	public static final char DOWN_ARROW = 6;
	public static final char CLEAR_KEY = 7;
	public static final char NO_KEY = 0xFFFF;
	
    public static final byte KEY_PRESSED     = 0;
    public static final byte KEY_RELEASED    = 1;
    public static int lastKeyCode    = 0;
    private static final String NUMBERS_CHARS = "0123456789*#";
    
    private static final int BUFFER_SIZE = 50;

    //fixed-size ring buffers for key events (type and key)
    private byte evtType[] = new byte[BUFFER_SIZE]; 
    private char evtKeys[] = new char[BUFFER_SIZE];

    /**
     * posRead and posWrite index both arrays together. hasMoreKeys, not index equality alone,
     * tells whether unread events remain.
     */
    private int posRead;    
    private int posWrite=0;
    private int lastEvent;
    
    private char lastKey;
    private boolean hasMoreKeys= false; 
    private static ICKeyboard m_instance = null;
    
    private static final int LEFT_BUTTON_CODE = -6;
    private static final int RIGHT_BUTTON_CODE = -7;
    private static final int FIRE_BUTTON_CODE = -5;
    
    private static final int LEFT_ARROW_CODE = -3;
    private static final int RIGHT_ARROW_CODE = -4;
    private static final int UP_ARROW_CODE = -1;
    private static final int DOWN_ARROW_CODE = -2;
    
    private static final int CLEAR_KEY_CODE = -8;
    
    
    /**
     * Lazily creates a shared instance; the public constructor still allows separate ones.
     */
    public static ICKeyboard getInstance(){
    	if(m_instance == null){
    		m_instance = new ICKeyboard();
    	}
    	return m_instance;
    }
   
    public ICKeyboard(){
        posRead = 0;
        hasMoreKeys = false;
    }
    
    /**
     * if has more keys
     */
    public boolean getHasMoreKeys(){
        return hasMoreKeys;
    }
    
    /**
     * get the last event
     */
    public int  getLastEvent(){
        return lastEvent;
    }
    
    /**
     * get the next char in buffer
     */
    public synchronized char nextChar(){
        
    	    // Returns NO_KEY when the queue is empty. Otherwise it advances the read index with
    	    // wraparound and records the event type, so getLastEvent belongs after nextChar.
    	    if(!hasMoreKeys){ return NO_KEY;}
            lastEvent=evtType[posRead];
            lastKey=evtKeys[posRead];
            posRead++;
            if(posRead==BUFFER_SIZE){
                    posRead=0;
            }
            hasMoreKeys=(posRead!=posWrite);
            return lastKey;
    }
    
    public static int getLastKeyCode(){
    	return lastKeyCode;
    }
   
    public void removeAllEvents()
    {
        // Drops unread events by moving the read index onto the write index; the stored entries
        // are left in place.
        posRead=posWrite;
        hasMoreKeys = false;    
    }
       
    /**
     * posRead is not checked here: after 50 unread events the write index catches up, and older
     * unread entries are overwritten.
     */
    private void addKey(byte type, char key){
            evtKeys[posWrite]=key;
            evtType[posWrite]=type;
            posWrite++;
            if(posWrite==BUFFER_SIZE){
                    posWrite=0;
            }
            hasMoreKeys=true;    
    }
    
    public synchronized void keyPressed(int keyCode) {
    	int number = getNumericKeyForKeycode(keyCode);
    	lastKeyCode = keyCode;
    	
    	if(number != -1){
    		addKey(KEY_PRESSED, NUMBERS_CHARS.charAt(number));
    	} else {
			char action = getActionByKeyCode(keyCode);
			if(action != NO_KEY){
				addKey(KEY_PRESSED, action);
			}
    	}
    }
    
    public synchronized void keyReleased(int keyCode){
    	lastKeyCode = keyCode;
    	int number = getNumericKeyForKeycode(keyCode);
    	if(number != -1){
    		addKey(KEY_RELEASED, NUMBERS_CHARS.charAt(number));
    	} else {
    		char action = getActionByKeyCode(keyCode);
	    	if(action != NO_KEY){
	    		addKey(KEY_RELEASED, action);
	    	}
    	}
    }
    
	/**
	 * Returns the index into NUMBERS_CHARS, or -1 for any other code.
	 */
	private int getNumericKeyForKeycode(int keyCode)
	{
		switch (keyCode)
		{
			case Canvas.KEY_NUM0: return 0;
			case Canvas.KEY_NUM1: return 1;
			case Canvas.KEY_NUM2: return 2;
			case Canvas.KEY_NUM3: return 3;
			case Canvas.KEY_NUM4: return 4;
			case Canvas.KEY_NUM5: return 5;
			case Canvas.KEY_NUM6: return 6;
			case Canvas.KEY_NUM7: return 7;
			case Canvas.KEY_NUM8: return 8;
			case Canvas.KEY_NUM9: return 9;
			case Canvas.KEY_STAR: return 10;
			case Canvas.KEY_POUND: return 11;
			
			default:return -1;
		}
	}
	
	private char getActionByKeyCode(int keyCode)
	{
		switch (keyCode)
		{
			case ICKeyboard.UP_ARROW_CODE: return UP_ARROW;
			case ICKeyboard.DOWN_ARROW_CODE: return DOWN_ARROW;
			case ICKeyboard.LEFT_ARROW_CODE: return LEFT_ARROW;
			case ICKeyboard.RIGHT_ARROW_CODE: return RIGHT_ARROW;
			case ICKeyboard.LEFT_BUTTON_CODE: return LSK_BUTTON;
			case ICKeyboard.RIGHT_BUTTON_CODE: return RSK_BUTTON;
			case ICKeyboard.FIRE_BUTTON_CODE: return FIRE_BUTTON;
			case ICKeyboard.CLEAR_KEY_CODE: return CLEAR_KEY; 
			
			default: return NO_KEY;
		}
	}
}
