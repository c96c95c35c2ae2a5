/*
 * Callback for characters dying or being born, each identified by one of the TYPE byte codes, one
 * of which stands for the player.
 */
package com.oblanex.game;

public interface IGMDeadNotification 
{
    public static final byte TYPE_RED_DEMON     = 0;
    public static final byte TYPE_MOMIA         = 1;
    public static final byte TYPE_LAGUNA        = 2;
    public static final byte TYPE_LOBO          = 3;
    public static final byte TYPE_VAMPIRO       = 4;
    public static final byte TYPE_MUTANTE       = 5;
    public static final byte TYPE_DRCEREBRO    = 6;
    public static final byte TYPE_PLAYER        = 7;

    public void characterHasDead( byte type);
    public void characterHasBorned( byte type);
}
