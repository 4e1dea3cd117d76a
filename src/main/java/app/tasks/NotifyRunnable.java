/*
 * Calls a task's listener on whichever thread runs it. QueuedTask.start passes it to a new thread
 * when there is no executor.
 */
package app.tasks;

final class NotifyRunnable implements Runnable
{
    final QueuedTask task;

    private NotifyRunnable(QueuedTask task)
    {
        this.task = task;
    }

    NotifyRunnable(QueuedTask task, byte marker)
    {
        this(task);
    }

    @Override
    public final void run()
    {
        task.notifyListener();
    }
}
