/*
 * Callback that a QueuedTask calls with itself to do or report its work.
 */
package app.tasks;

public interface TaskListener
{
    void onDone(QueuedTask task);
}
