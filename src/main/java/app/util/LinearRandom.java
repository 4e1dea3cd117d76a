/*
 * Steps a 48-bit linear congruential seed shared by both methods. nextByte returns its top 8 bits
 * and nextShort its top 16.
 */
package app.util;

public final class LinearRandom
{
	public static long seed;
	
	public static final int nextByte()
	{
		return (int)((seed = seed * 0x5DEECE66DL + 0xBL & 0xFFFFFFFFFFFFL) >>> 40);
	}

	public static final int nextShort()
	{
		return (int)((seed = seed * 0x5DEECE66DL + 0xBL & 0xFFFFFFFFFFFFL) >>> 32);
	}
}
