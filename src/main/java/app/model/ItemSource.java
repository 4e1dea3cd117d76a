/*
 * Declares a primary and a secondary QueuedTask getter for implementers.
 */
package app.model;

import app.tasks.QueuedTask;

public interface ItemSource {
    public abstract QueuedTask getPrimary();
    public abstract QueuedTask getSecondary();
}
