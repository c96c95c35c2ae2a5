package com.oblanex.game.tools.bspr;

/**
 * Debug output to the console.
 */
public class BSDebug
{
	public static void Log(String message)
	{
		System.out.println(message);
	}
}
