package com.oblanex.game.tools;

/**
 * Integer square root, for devices with no floating point.
 */
public class ICSquareRoot
{
	/**
	 * Largest r with r * r <= value, e.g. 25 gives 5 and 24 gives 4. Values below 1 give 0.
	 */
	public static int sqrt(int value)
	{
		int res = 0;
		// Highest power of four that fits in an int, then one result bit per step.
		for (int bit = 1 << 30; bit != 0; bit >>= 2)
		{
			if (value >= res + bit)
			{
				value -= res + bit;
				res = (res >> 1) + bit;
			}
			else
			{
				res >>= 1;
			}
		}
		return res;
	}
}
