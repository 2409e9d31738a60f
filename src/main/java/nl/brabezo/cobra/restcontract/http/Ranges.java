/*
 * Clamps a long into inclusive bounds.
 */
package nl.brabezo.cobra.restcontract.http;

public class Ranges
{
	/**
	 * The int cast runs only once value lies between two int bounds, e.g. 5000000000 with max 100
	 * gives 100.
	 */
	public static final int inRange(long value, int min, int max)
	{
		if (value < min)
			return min;
		if (value > max)
			return max;
		else
			return (int) value;
	}

	public static long inRange(long value, int min, long max)
	{
		if (value < min)
			return min;
		if (value > max)
			return max;
		else
			return value;
	}
}
