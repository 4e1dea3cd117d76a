/*
 * Declares a pair of QueuedTask getters, first and second, for implementers.
 */
package app.model;

import app.tasks.QueuedTask;

public interface ItemSet {
    public abstract QueuedTask getFirst();
    public abstract QueuedTask getSecond();
}
