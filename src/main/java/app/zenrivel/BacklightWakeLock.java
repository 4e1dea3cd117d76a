package app.zenrivel;

import android.os.PowerManager;

import dk.torlatro.android.PMActivity;

/** Holds the screen-backlight wakelock. */
public final class BacklightWakeLock {
    /**
     * Both fields are set when the class is first loaded, so PMActivity.instance must already
     * exist by then.
     */
    public static PowerManager powerManager = (PowerManager) PMActivity.instance.getSystemService("power");
    // 10 = SCREEN_BRIGHT_WAKE_LOCK
    public static PowerManager.WakeLock backlightLock = powerManager.newWakeLock(10, "PMBacklight");

    /** No-op; called once per frame. */
    public static void init() {
    }
}
