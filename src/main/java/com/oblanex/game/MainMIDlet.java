package com.oblanex.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMIDlet extends MIDlet implements Runnable{
    private MainEngine ge; 
    private Thread thread;
    public boolean running; 
    static Hashtable configHashTable;
    static boolean isStartInstanceRunning;
    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {}
    protected void pauseMainApp() {}
    protected void startMainApp() throws MIDletStateChangeException { }

    /**
     * Runs the engine until running becomes false, then replaces configHashTable with end-of-game
     * settings and shows the end ad.
     */
    public void run() {
        running=true;
        while(running){             
            ge.run();         
        }
        configHashTable=new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure","false");
        configHashTable.put("zoneId","YOUR_ZONE_ID");
        configHashTable.put("viewMandatory","true");
        configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition","0");
        configHashTable.put("staticAdTemplate","staticAd_end.txt");
        configHashTable.put("showAds","true");

/* Create instance of VservManager to Show static Ad at end of Game[MIDlet] */
        new VservManager(this,configHashTable).showAtEnd();
    }


    /* Called when MIDlet is paused */
    protected void pauseApp() {
        // Pause events are ignored until VservManager.startMainApp is set.
        if(!VservManager.startMainApp)
            return;
        pauseMainApp();
    }

    /**
     * Creates the engine, makes it the current display and starts the thread that executes run().
     */
    public void constructorMainApp() {
//Code to Start the Engine       
        ge=new MainEngine(this);
        Display.getDisplay(this).setCurrent(ge);
        thread=new Thread(this);
        thread.start();
    }

    /* Called when MIDlet is started. 
    Checks whether the MIDlet has been already started and 
    initializes the desired variables. */
    protected void startApp() throws MIDletStateChangeException {                
        // Once the main app has started, later startApp calls go to startMainApp, which is empty
        // here.
        if(VservManager.startMainApp){
            startMainApp();
            return;
        }
        // Ensures the start ad is requested only once, even if startApp is called again before the
        // flag is set.
        if(isStartInstanceRunning)
            return;
        isStartInstanceRunning=true;
/* Initialize Hashtable with data required to run static Ad at start */
        configHashTable=new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure","false");
        configHashTable.put("staticAdTemplate","staticAd_start.txt");
        configHashTable.put("zoneId","YOUR_ZONE_ID");
        configHashTable.put("viewMandatory","true");
        configHashTable.put("staticAdPosition","0");
        configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds","true");

 /* Create instance of VservManager to Show static Ad at Start of Game[MIDlet] */
        new VservManager(this,configHashTable).showAtStart();        
    }
}
