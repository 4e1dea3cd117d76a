/*
 * Declares record data as a QueuedTask, plus a label and an active flag.
 */
package app.model;

import app.tasks.QueuedTask;

public interface Record {
    QueuedTask getRecordData();
    String getLabel();
    boolean isActive();
}
