package app.util;

/**
 * Empty Runnable implementation
 */
public final class NoopTask implements Runnable
{
    /**
     * Empty run() method (does nothing)
     */
	@Override
	public final void run()
	{
		// Intentionally empty
	}

	// =====================================================================
	// Static helper
	// =====================================================================
	
	/**
	 * Does nothing
	 */
	public static void noop()
	{
	}
}
