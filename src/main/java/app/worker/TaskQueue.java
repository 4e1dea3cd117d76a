/*
 * First-in, first-out scheduler with one worker thread, created the first time a task is enqueued.
 * enqueue appends a node and wakes the worker. The worker takes tasks from the head and delivers
 * each one outside the lock. runAfterDrain blocks its caller until the queue is empty and then
 * delivers the given task on that caller's thread. All queue links are read and changed only under
 * the object's monitor.
 */
package app.worker;

public final class TaskQueue implements TaskScheduler, Runnable {
    private boolean stopped = false;
    private Thread worker;
    private QueueNode head;
    private QueueNode tail;

    public TaskQueue() {
    }

    /**
     * Waits on the monitor while the queue is empty. An interrupt leaves the loop with task still
     * null, so run receives null and skips delivery.
     */
    private synchronized Task take() {
        Task task = null;

        try {
            while(!this.stopped) {
                task = this.poll();
                if (task != null) {
                    return task;
                }

                this.wait();
            }
        } catch (InterruptedException e) {
        }

        return task;
    }

    /**
     * Creates the worker only once. As a daemon thread it does not keep the JVM alive.
     */
    private synchronized void ensureWorker() {
        if (this.worker == null) {
            this.worker = new Thread(this);
            this.worker.setDaemon(true);
            this.worker.start();
        }

    }

    private synchronized Task poll() {
        QueueNode task = null;
        if (this.head != null) {
            task = this.head;
            if (this.head == this.tail) {
                this.tail = null;
                this.head = null;
            } else {
                this.head = this.head.next;
            }

            // Wakes runAfterDrain waiters. head becomes null when the last node is taken, which is
            // before that task has finished its delivery.
            this.notifyAll();
            return task.task;
        }

        return null;
    }

    private synchronized void workerExited() {
        this.worker = null;
    }

    @Override
    public final synchronized void runAfterDrain(Task task) {
        try {
            while(this.head != null && !this.stopped) {
                this.wait();
            }
        } catch (InterruptedException e) {
        }

        // Delivery runs while this thread still holds the queue's monitor, so enqueue and the
        // worker's take wait until it returns.
        task.deliver();
    }

    @Override
    public final synchronized void enqueue(Task task) {
        this.ensureWorker();
        QueueNode node = new QueueNode(this);
        node.task = task;
        if (this.head == null) {
            this.tail = node;
            this.head = node;
        } else {
            this.tail.next = node;
            this.tail = node;
        }

        this.notifyAll();
    }

    @Override
    public final void run() {
        while(!this.stopped) {
            Task task = this.take();
            if (task != null) {
                task.deliver();
            }
        }

        this.workerExited();
    }
}
