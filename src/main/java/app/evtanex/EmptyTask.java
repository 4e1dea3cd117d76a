/*
 * Does nothing: the static noop and run both return immediately.
 */
package app.evtanex;

public final class EmptyTask implements Runnable
{
	public static void noop()
	{
	}
	
	@Override
	public final void run()
	{
	}
}
