/*
 * Asynchronous job whose work is run by its listener's onComplete, called through deliver. start
 * sets state 1 and then delivers in one of three ways: on the calling thread when immediate is
 * set, through the scheduler's enqueue, or on a new thread. markRunning and setResult move the
 * state to 2 and 3 and wake threads blocked in awaitReady. complete sets state 4 and delivers
 * again, either through the scheduler's runAfterDrain or directly. The listener must be set before
 * start or complete is called.
 */
package app.worker;

public class Task {
    protected int state = 0;
    protected int code = 0;
    protected String message = "";
    protected boolean immediate = false;
    protected TaskScheduler scheduler;
    protected CompletionListener listener;

    public Task() {
    }

    /**
     * Returns false for null, so callers need no separate null check.
     */
    public static boolean isAvailable(Task task) {
        return task != null && task.isReady();
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void deliver() {
        this.listener.onComplete(this);
    }

    /**
     * Sets the message and code before the state and notify, so a thread woken in awaitReady sees
     * both.
     */
    public final synchronized void setResult(int status, String message) {
        this.message = message;
        this.code = status;
        this.state = 3;
        this.notifyAll();
    }

    public final synchronized void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    public final synchronized void setScheduler(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public final void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public final boolean isReady() {
        return this.state == 2 || this.state == 3;
    }

    public final synchronized void complete() {
        this.state = 4;
        if (this.scheduler != null) {
            this.scheduler.runAfterDrain(this);
        } else {
            this.deliver();
        }
    }

    public final boolean isRunning() {
        return this.state == 2;
    }

    public final synchronized void start() {
        this.state = 1;
        if (this.immediate) {
            this.deliver();
        } else if (this.scheduler != null) {
            this.scheduler.enqueue(this);
        } else {
            new Thread(new TaskRunner(this, (byte) 0)).start();
        }
    }

    public final synchronized void markRunning() {
        this.state = 2;
        this.notifyAll();
    }

    /**
     * An interrupt ends the wait, so this can return before the task is ready.
     */
    public final synchronized void awaitReady() {
        while (this.state != 2 && this.state != 3) {
            try {
                this.wait();
            } catch (Exception e) {
                break;
            }
        }
    }
}
