/*
 * Declares one getter that supplies a QueuedObjectArrayTask to implementers.
 */
package app.model;

import app.tasks.QueuedObjectArrayTask;

public interface Source {
    public abstract QueuedObjectArrayTask getSource();
}
