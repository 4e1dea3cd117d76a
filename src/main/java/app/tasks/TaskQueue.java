/*
 * Runs tasks in FIFO order on one lazily started daemon worker. submit appends a node and wakes
 * the worker, which takes one task at a time and calls its listener. execute waits until the
 * worker has taken every queued node, then calls the listener on the caller's thread while still
 * holding the queue's monitor. All list and worker fields are touched only under that monitor. The
 * loops end once stopped is true.
 */
package app.tasks;

public final class TaskQueue implements TaskExecutor, Runnable
{
    private QueueNode head;
    private Thread worker;
    private QueueNode tail;
    private boolean stopped = false;

    private synchronized QueuedTask take()
    {
        QueuedTask task = null;
        try {
            // Blocks until a node exists. Returns null only if stopped or interrupted.
            while (!stopped) {
                task = poll();
                if (task != null) {
                    break;
                }
                wait();
            }
        }
        catch (InterruptedException interruptedException) {
        }
        return task;
    }

    private synchronized void startWorker()
    {
        if (worker == null) {
            worker = new Thread(this);
            worker.setDaemon(true);
            worker.start();
        }
    }

    private synchronized QueuedTask poll()
    {
        QueuedTask task = null;
        if (head != null) {
            QueueNode node = head;
            // With a single node, both ends are cleared so the next submit sees an empty list.
            if (head == tail) {
                head = tail = null;
            } else {
                head = head.next;
            }
            // Wakes execute callers waiting for the queue to drain.
            notifyAll();
            task = node.task;
        }
        return task;
    }

    private synchronized void clearWorker()
    {
        worker = null;
    }

    @Override
    public final synchronized void execute(QueuedTask task)
    {
        try {
            // This waits only until every node has been taken off the list, not until the worker's
            // listener calls have finished.
            while ((head != null) && !stopped) {
                wait();
            }
        }
        catch (InterruptedException interruptedException) {
        }

        // The monitor is still held here, so submit and take block until this listener returns.
        task.notifyListener();
    }

    @Override
    public final synchronized void submit(QueuedTask task)
    {
        // The first submit starts the worker, and later ones reuse it.
        startWorker();
        QueueNode node = new QueueNode(this);
        node.task = task;
        if (head == null) {
            head = tail = node;
        } else {
            tail.next = node;
            tail = node;
        }
        notifyAll();
    }


    @Override
    public final void run()
    {
        while (!stopped) {
            QueuedTask task = take();
            // take returns null only when stopped or interrupted.
            if (task != null) {
                task.notifyListener();
            }
        }
        // Clears worker so that a later submit can start a new one.
        clearWorker();
    }
}
