/*
 * Receives tasks either to run once the queue is clear (execute) or to enqueue (submit).
 */
package app.tasks;

public interface TaskExecutor
{
    void execute(QueuedTask task);

    void submit(QueuedTask queuedTask);
}
