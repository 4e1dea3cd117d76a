package app.mathutil;

/** Empty runnable placeholder used by the game loop. */
public final class EmptyTask implements Runnable {

    /** No-op; called once per frame. */
    public static void init() {
    }

    /**
     * run does nothing, so scheduling this task has no effect.
     */
    @Override
    public final void run() {
    }
}
