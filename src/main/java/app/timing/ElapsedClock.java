/*
 * Milliseconds since class load; startTime is public, so changing it rebases every reading.
 */
package app.timing;

public final class ElapsedClock
{
	public static long startTime = System.currentTimeMillis();

	public static long elapsed()
	{
		return System.currentTimeMillis() - startTime;
	}
}
