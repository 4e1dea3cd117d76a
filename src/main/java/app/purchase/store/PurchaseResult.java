/*
 * Queued task with a flag InAppStore sets once any purchase state change arrives.
 */
package app.purchase.store;

import app.tasks.QueuedTask;

public final class PurchaseResult extends QueuedTask {
    public boolean finished = false;
}
