/*
 * Stand-in for the VservManager ad SDK: no ad and no network. It does at once what the SDK
 * does once its start or end ad is over.
 */
package com.oblanex.game;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
    /** Set once the main application has been started. */
    public static boolean startMainApp;

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    /** Starts the main application. */
    public void showAtStart() {
        startMainApp = true;
        ((MainMIDlet) midlet).constructorMainApp();
    }

    /** Ends the MIDlet. */
    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
