/*
 * Holds a unit of asynchronous work: a state, an error code and message, and a listener whose
 * onDone does or reports the work. start sets STARTED and calls the listener in one of three ways:
 * directly when immediate is set, through executor.submit, or on a new thread. markReady or
 * setError record the outcome and wake threads blocked in awaitReady. finish sets DONE and
 * delivers the listener again, through executor.execute or directly. setListener has to run before
 * start or finish.
 */
package app.tasks;

public class QueuedTask
{
    public static final int STATE_INITIAL = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_DONE = 4;

    protected TaskListener listener;
    protected TaskExecutor executor;
    protected int state = STATE_INITIAL;
    protected int code = 0;
    protected String message = "";
    protected boolean immediate = false;

    public static boolean isActive(QueuedTask task)
    {
        // True only for a non-null task whose state is READY or ERROR.
        return (task != null) && task.isFinished();
    }

    public final int getCode()
    {
        return code;
    }

    public final String getMessage()
    {
        return message;
    }

    public final void notifyListener()
    {
        // listener must be set, otherwise this throws NullPointerException.
        listener.onDone(this);
    }

    public final synchronized void setError(int code, String message)
    {
        this.message = message;
        this.code = code;
        this.state = STATE_ERROR;
        notifyAll();
    }

    public final synchronized void setListener(TaskListener listener)
    {
        this.listener = listener;
    }

    public final synchronized void setExecutor(TaskExecutor executor)
    {
        this.executor = executor;
    }

    public final void setImmediate(boolean immediate)
    {
        this.immediate = immediate;
    }

    public final boolean isFinished()
    {
        // DONE does not count, so after finish this returns false.
        return (state == STATE_READY) || (state == STATE_ERROR);
    }

    public final synchronized void finish()
    {
        state = STATE_DONE;

        if (executor != null) {
            executor.execute(this);
        } else {
            notifyListener();
        }
    }

    public final boolean isReady()
    {
        return state == STATE_READY;
    }

    public final synchronized void start()
    {
        state = STATE_STARTED;

        // An immediate task runs its listener on the calling thread while this task's monitor is
        // held.
        if (immediate) {
            notifyListener();
        } else if (executor != null) {
            executor.submit(this);
        } else {
            // Without an executor, each start creates one new thread.
            new Thread(new NotifyRunnable(this, (byte) 0)).start();
        }
    }

    public final synchronized void markReady()
    {
        state = STATE_READY;

        notifyAll();
    }

    public final synchronized void awaitReady()
    {
        try {
            // Returns once the state is READY or ERROR. An interrupt ends the wait early without
            // either.
            while ((state != STATE_READY) && (state != STATE_ERROR)) {
                wait();
            }
        } catch (Exception exception) {
        }
    }
}
