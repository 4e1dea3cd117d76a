/*
 * Runs AudioEngine.pump in a loop on its own thread. Pause, resume and stop work through one
 * volatile state field guarded by the object's monitor. Each request method waits on the monitor
 * until the loop thread confirms the new state. The loop then reports paused, running or stopped.
 */
package app.audio3;

public final class MixerThread extends Thread {
    // 0 running, 1 stop requested, 2 stopped, 3 paused, 4 pause requested, 5 resume requested
    private volatile int state = 2;

    public MixerThread() {
    }

    private synchronized void markIdle() {
        this.state = 0;
    }

    /**
     * Runs on the mixer thread. It reports paused and then sleeps until a resume or stop request
     * arrives. On resume it sets running again. On stop it leaves state at 1, so the run loop
     * ends.
     */
    private synchronized void processRequest() {
        this.state = 3;
        this.notifyAll();

        try {
            while(this.state != 5 && this.state != 1) {
                this.wait();
            }

            if (this.state == 5) {
                this.state = 0;
                this.notifyAll();
            }
        } catch (Exception e) {
        }

    }

    private synchronized void markStopped() {
        this.state = 2;
        this.notifyAll();
    }

    /**
     * Takes effect only while running. The loop sees the request only after the current pump
     * returns, so the caller can wait through one full buffer write.
     */
    public final synchronized void requestPause() {
        if (this.state == 0) {
            this.state = 4;

            try {
                while(this.state != 3) {
                    this.wait();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Waits for running or stopped, because a stop request can arrive while the thread is paused.
     */
    public final synchronized void requestResume() {
        if (this.state == 3) {
            this.state = 5;
            this.notifyAll();

            try {
                while(this.state != 0 && this.state != 2) {
                    this.wait();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * notifyAll wakes a loop parked in processRequest, so stopping also works while paused.
     */
    public final synchronized void requestStop() {
        if (this.state != 2) {
            this.state = 1;
            this.notifyAll();

            try {
                while(this.state != 2) {
                    this.wait();
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    public final void run() {
        this.markIdle();

        // state is read here without the lock; volatile makes the requests from other threads
        // visible.
        while(this.state != 1) {
            AudioEngine.pump();
            if (this.state == 4) {
                this.processRequest();
            }
        }

        this.markStopped();
    }
}
