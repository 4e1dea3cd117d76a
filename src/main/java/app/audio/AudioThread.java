/*
 * Runs the loop that keeps feeding AudioEngine.writeBuffer until the thread is told to stop.
 * pause, resumeAudio and halt are called from other threads. Each one sets state under this
 * object's monitor and waits until the loop confirms the change. The loop checks state only after
 * each buffer write, so a pause or halt takes effect between writes.
 */
package app.audio;

/**
 * IDLE is both the state before run starts and the state after run ends. In between, the loop
 * moves through READY, PAUSING, PARKED and RESUMING.
 */
public final class AudioThread extends Thread
{
    /**
     * volatile because run reads it in its loop without holding the monitor.
     */
    private volatile int state = STATE_IDLE;
    private static final int STATE_PAUSING = 4;
    private static final int STATE_RESUMING = 5;
    private static final int STATE_IDLE = 2;
    private static final int STATE_PARKED = 3;
    private static final int STATE_STOPPED = 1;
    private static final int STATE_READY = 0;

    private synchronized void setReady()
    {
        state = STATE_READY;
    }

    private synchronized void park()
    {
        state = STATE_PARKED;
        // Wakes the pause call that is waiting for PARKED.
        notifyAll();

        try {
            // Stays parked until resumeAudio sets RESUMING or halt sets STOPPED. A STOPPED state
            // is left in place, so run's loop then exits.
            while ((state != STATE_RESUMING) && (state != STATE_STOPPED)) {
                wait();
            }

            if (state == STATE_RESUMING) {
                state = STATE_READY;
                notifyAll();
            }
        } catch (Exception exception) {
        }
    }

    private synchronized void setIdle()
    {
        state = STATE_IDLE;
        notifyAll();
    }

    public synchronized final void pause() {
        // Acts only while the loop is running. In any other state, such as IDLE before run starts,
        // it returns at once.
        if (state == STATE_READY) {
            state = STATE_PAUSING;

            try {
                while (state != STATE_PARKED) {
                    wait();
                }
            } catch (Exception exception) {
            }
        }
    }

    public synchronized final void resumeAudio()
    {
        // Acts only when parked. It waits until park sets READY, or until the thread ends in IDLE.
        if (state == STATE_PARKED) {
            state = STATE_RESUMING;
            notifyAll();

            try {
                while ((state != STATE_READY) && (state != STATE_IDLE)) {
                    wait();
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Returns without waiting when the state is IDLE, which is before run reaches setReady or
     * after it has finished.
     */
    public synchronized final void halt() {
        if (state != STATE_IDLE) {
            state = STATE_STOPPED;
            notifyAll();

            try {
                while (state != STATE_IDLE) {
                    wait();
                }
            } catch (Exception exception) {
            }
        }
    }

    @Override
    public final void run()
    {
        setReady();

        while (state != STATE_STOPPED) {
            // The write comes before the pause check, so a pause requested mid-write waits for
            // that write to finish.
            AudioEngine.writeBuffer();

            if (state == STATE_PAUSING) {
                park();
            }
        }

        // Wakes a halt call that is waiting for IDLE.
        setIdle();
    }
}
