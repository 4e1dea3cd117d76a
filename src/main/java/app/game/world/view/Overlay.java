/*
 * A single animated marker placed just past the last column of the HudLayout grid whose frame
 * follows the EventLog alert state. initOverlay must run first, setOverlayFrame advances it each
 * frame, setPosition draws it at a given point and containsPoint tests a box around a point
 * against it; release drops the actor.
 */
package app.game.world.view;

import app.game.battle.EventLog;
import app.geom.Rect2;
import app.geometry.Point;
import app.sprite.AnimatedActor;

public final class Overlay {
    private static AnimatedActor overlay;
    private static short[] overlayFrames = new short[]{15647, 15646};
    private static int defaultFrame = 0;
    private static int highlightFrame = 1;

    public static void initOverlay() {
        Point point = HudLayout.getSlotPoint(0, (short)(HudLayout.columnCount - 1));
        // Offsets from the slot point: 1.2 grid spacings right and 1.05 lane widths down.
        point.x += (int)(HudLayout.gridSpacing * 1.2F);
        point.y += (int)(HudLayout.laneWidth * 1.05F);
        overlay = new AnimatedActor(overlayFrames);
        overlay.switchFrameSet(EventLog.isAlertActive() ? highlightFrame : defaultFrame);
        overlay.setTransform(6251);
        overlay.setWorldPos(point);
    }

    public static void setOverlayFrame(int deltaTime) {
        overlay.advance(deltaTime);
        overlay.switchFrameSet(EventLog.isAlertActive() ? highlightFrame : defaultFrame);
    }

    public static void setPosition(Point position) {
        overlay.drawRotated(position, 0);
    }

    public static boolean containsPoint(Point point) {
        // A 50 px square centred on the point, 25 px each way.
        Rect2 rect = new Rect2(point.x - 25, point.y - 25, point.x + 25, point.y + 25);
        return overlay.intersects(rect);
    }

    public static void release() {
        overlay = null;
    }
}
