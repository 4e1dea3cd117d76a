/*
 * Two process-wide boolean flags held in static fields, with no logic of their own.
 */
package app.graphics;

public final class StateFlags {
    public static boolean primaryFlag;
    public static boolean secondaryFlag;
}
