/*
 * Holds one shared instance whose synchronized lock() only waits for and releases its monitor.
 */
package app.service2;

public final class SyncLock
{
  public static SyncLock instance;

  static
  {
    instance = new SyncLock();
  }

  public final synchronized void lock()
  {
    //empty body
  }

  @Override
  protected final void finalize()
  {
    //empty body
  }
}
