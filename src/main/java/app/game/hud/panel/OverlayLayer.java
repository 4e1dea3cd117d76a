/*
 * Holds one animated actor placed at a fixed world position, advances it each frame, draws it only
 * on layer 0 and tests a square around a point against it. As in the other layers, position and
 * hit radius are halved once, on the first init, when ServiceConfig.pendingSync is set.
 */
package app.game.hud.panel;

import app.currency.tracking.ServiceConfig;
import app.geom.Rect2;
import app.geometry.Point;
import app.sprite.AnimatedActor;

public final class OverlayLayer {

    private static AnimatedActor overlay;
    private static int OVERLAY_HIT_RADIUS = 25;
    private static int OVERLAY_POS_X = 308;
    private static int OVERLAY_POS_Y = 550;
    private static boolean initialized = false;


    public static void init() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                OVERLAY_HIT_RADIUS /= 2;
                OVERLAY_POS_X /= 2;
                OVERLAY_POS_Y /= 2;
            }
        }
        overlay = new AnimatedActor((short) 0x4080);
        overlay.setTransform(8754);
        overlay.setWorldPos(OVERLAY_POS_X, OVERLAY_POS_Y);
    }

    public static void updateOverlay(int frame) {
        overlay.advance(frame);
    }

    public static void renderAt(int layer, Point origin) {
        if (layer != 0) return;
        overlay.drawRotated(origin, 0);
    }


    /**
     * Leaves the actor in place; the next init replaces it.
     */
    public static void release() {
    }


    public static boolean hitTest(Point pos) {
        Rect2 cap = new Rect2(
                pos.x - OVERLAY_HIT_RADIUS, pos.y - OVERLAY_HIT_RADIUS,
                pos.x + OVERLAY_HIT_RADIUS, pos.y + OVERLAY_HIT_RADIUS);
        return overlay.intersects(cap);
    }
}
