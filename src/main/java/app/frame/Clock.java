/*
 * Measures wall-clock milliseconds since this class was first loaded.
 */
package app.frame;

public final class Clock
{
	public static long startMillis = System.currentTimeMillis();
	
	public static long elapsedMillis()
	{
		return System.currentTimeMillis() - startMillis;
	}
}
