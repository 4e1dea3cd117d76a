package dk.torlatro.android;

import android.os.Build;

/**
 * The platform's API level. Part of the platform layer that the first commit lacks; written from
 * its callers.
 */
public final class PMOS {
    public static final int API_LEVEL = Build.VERSION.SDK_INT;
}
