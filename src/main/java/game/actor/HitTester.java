package game.actor;

import app.currency.tracking.ServiceConfig;
import app.view.camera.Viewport;

/**
 * Two hit boxes that are only active while the user is not logged in.
 */
public final class HitTester
{
    /** First hit box. */
    public static Viewport hitBoxA;
    /** Second hit box. */
    public static Viewport hitBoxB;

    /**
     * Returns {@code true} if (x, y) lies in the first hit box and the user
     * is not logged in.
     */
    public static boolean hitA (int x, int y)
    {
        // hitBoxA and hitBoxB must be assigned elsewhere. While logged in, the short-circuit skips
        // containsPoint, so the box is not touched.
        return ServiceConfig.loggedIn == false && HitTester.hitBoxA.containsPoint(x, y);
    }

    /**
     * Returns {@code true} if (x, y) lies in the second hit box and the user
     * is not logged in.
     */
    public static boolean hitB (int x, int y)
    {
        return ServiceConfig.loggedIn == false && HitTester.hitBoxB.containsPoint(x, y);
    }
}
