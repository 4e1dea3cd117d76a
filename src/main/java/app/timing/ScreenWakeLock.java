/*
 * Creates a screen-bright wake lock from the activity's power service during class initialisation,
 * without acquiring it. reset does nothing, but the call from FrameLimiter forces that
 * initialisation, so PMActivity.instance must already be set.
 */
package app.timing;

import android.content.Context;
import android.os.PowerManager;

import dk.torlatro.android.PMActivity;

public final class ScreenWakeLock
{
	public static PowerManager powerManager;
	public static PowerManager.WakeLock wakeLock;

	static
	{
		powerManager = (PowerManager)PMActivity.instance.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "AppBacklight");
	}

	public static void reset()
	{
	}
}
