package app.service3;

/**
 * Shared object whose monitor is briefly taken before a response is parsed.
 */
public final class SyncLock {

	/**
	 * Shared lock instance.
	 */
	public static SyncLock instance = new SyncLock();

	/**
	 * Waits until no other thread holds this object's monitor.
	 */
	public final synchronized void lock() {
	}

	@Override
	protected final void finalize() {
	}
	
	
}
