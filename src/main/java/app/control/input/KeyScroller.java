/*
 * Converts the time between updates into a scroll step and applies it through CursorControl for
 * each held direction key: bit 32 up, 64 down, 8 left and 16 right.
 */
package app.control.input;

import app.core.state.ActionQueue;
import app.input3.KeyState;
import app.timing.FrameTimer;

public final class KeyScroller {
    private static long lastUpdate;

    static {
        KeyScroller.lastUpdate = 0L;
    }

    public static void update() {
        // The gap is capped at 1000, so the first call, with lastUpdate 0, gives a step of 600; a
        // gap of 16 gives 9.
        final int min = Math.min((int)(FrameTimer.getElapsed() - KeyScroller.lastUpdate), 1000);
        if (!ActionQueue.isPaused()) {
            final int step = (int)(min * 0.6f);
            if (KeyState.isHeld(32)) {
                CursorControl.scrollUp(step);
            }
            if (KeyState.isHeld(64)) {
                CursorControl.scrollDown(step);
            }
            if (KeyState.isHeld(8)) {
                CursorControl.scrollLeft(step);
            }
            if (KeyState.isHeld(16)) {
                CursorControl.scrollRight(step);
            }
        }
        // This is updated even while paused, so no large step builds up across a pause.
        KeyScroller.lastUpdate = FrameTimer.getElapsed();
    }
}
