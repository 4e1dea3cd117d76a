/*
 * A 48-bit linear congruential generator using java.util.Random's constants over a shared public
 * seed.
 */
package app.evtanex;

public final class LcgRandom
{
	public static long seed;
	
	public static final int nextByte()
	{
		seed = ((seed * 25214903917L) + 11) & 0x0000FFFFFFFFFFFFL;
		// Top 8 of the 48 bits, 0 to 255.
		return (int)(seed >>> 40);
	}
	
	public static final int nextShort()
	{
		seed = ((seed * 25214903917L) + 11) & 0x0000FFFFFFFFFFFFL;
		return (int)(seed >>> 32);
	}
}
