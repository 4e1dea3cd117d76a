package app.zenrivel;

import android.os.SystemClock;

import app.audio3.AudioEngine;
import app.font.Screen;
import app.game2.GameMain;
import c.a.a.a.d.ArrayState;
import c.a.a.a.d.KeyInput;
import app.mathutil.EmptyTask;

/** Fixed-timestep frame pacer targeting about 30 FPS. */
public final class FramePacer {
    /** While true, the frame timer is paused and mode updates wait for key 1 to be released. */
    public static boolean throttled;
    /** Timestamp of the last frame completion for delta calculation. */
    private static long lastFrameTime;

    /** One frame tick: update subsystems, tick game, then sleep to maintain ~30 FPS. */
    public static void pace() {
        EmptyTask.init();
        AudioEngine.updateFrame();
        BacklightWakeLock.init();
        ArrayState.reset();
        KeyInput.nextFrame();
        GameMain.update();

        long now = FrameTimer.now();
        long elapsed = now - lastFrameTime;

        // A 34 ms frame gives about 29 FPS. A frame that already took longer is not delayed
        // further.
        if (elapsed >= 0 && elapsed < 34L) {
            waitFor(34L - elapsed);
        }

        // This is sampled after the wait, so the next frame's budget starts from here and not from
        // before the sleep.
        lastFrameTime = FrameTimer.now();
        Screen.flush();
        FrameTimer.update();
    }

    /** Busy-yields until the given duration has elapsed, sleeping 1 ms at a time. */
    public static void waitFor(long durationMs) {
        long now = FrameTimer.now();
        long deadline = now + durationMs;
        // The loop exits once within 1 ms of the deadline. A zero or negative duration returns at
        // once.
        for (; now + 1L < deadline; now = FrameTimer.now()) {
            SystemClock.sleep(1L);
        }
    }
}
