/*
 * One shared instance whose empty synchronized method only waits for its monitor.
 */
package app.service;

public final class SharedLock {
    public static SharedLock instance = new SharedLock();

    public final synchronized void awaitLock() {
    }

    @Override
    protected final void finalize() {
    }
}
