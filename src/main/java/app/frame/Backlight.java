/*
 * Gets the power service from the activity's static instance when the class loads, so that
 * instance must already exist, and creates a screen-bright wake lock from it.
 */
package app.frame;

import android.content.Context;
import android.os.PowerManager;

import dk.torlatro.android.PMActivity;

public final class Backlight
{
	public static PowerManager power = (PowerManager) PMActivity.instance.getSystemService(Context.POWER_SERVICE);
	
	public static PowerManager.WakeLock wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PMBacklight");
	
	public static void reset()
	{
	}
}
