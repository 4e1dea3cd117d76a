/*
 * Two public counters, each paired with a package-visible sprite reference.
 */
package app.fx.pool;

import app.view.camera.Viewport;

public final class SlotRefs {
    public static int countA = 0;
    static Viewport spriteA = null;

    public static int countB = 0;
    static Viewport spriteB = null;

}
