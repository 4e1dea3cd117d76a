package app.game.camera;

import game.fog.FogGrid;
import b.a.a.d.p.scrolling.Scroller;
import app.evtanex.EvtaNex;
import app.game.round2.RoundManager;
import app.game.tray.TrayBounds;
import app.game.tray.WorldView;
import app.geom2.Vector2i;

/**
 * Viewport scrolling and tap detection for the Collector minigame.
 *
 * <p>Feeds scaled touch coordinates to a horizontal and a vertical scroller and
 * forwards taps, mapped to tile coordinates, to the round manager.
 */
public final class CameraController {

    /**
     * Null only until the first init. Later init calls skip the WorldView start position and use
     * the vector set at the end of the previous init.
     */
    private static Vector2i viewBounds = null;

    /** Scrolling position for the vertical (Y) axis. */
    private static Scroller scrollY;

    /** Horizontal divisor mapping a touch x to a tile column. */
    private static int tileDivX;

    /** Vertical divisor mapping a touch y to a tile row. */
    private static int tileDivY;

    /** Touch-down position of the current gesture. */
    private static Vector2i touchPos;

    /** Scrolling position for the horizontal (X) axis. */
    private static Scroller scrollX;

    /**
     * When true, gestures skip the scrollers, but the touch-down point is still recorded and taps
     * are still reported.
     */
    private static boolean locked;

    /**
     * Initializes scroll ranges, tile divisors, and viewport bounds from the
     * tray layout. Called from the {@code CollectorMinigame} constructor.
     * Coupled to {@code TrayBounds.hudX/hudY},
     * {@code WorldView.baseScreenWidth/baseScreenHeight}, and
     * {@code WorldView.tileSize/borderSize}.
     */
    public static void init() {
        tileDivX = 68;
        tileDivY = 121;
        locked = false;
        // The scroll range is the HUD extent minus the 1280x768 screen. For example, hudX 2000
        // gives 0..720.
        final int scrollRangeX = TrayBounds.hudX - 1280;
        final int scrollRangeY = TrayBounds.hudY - 768;
        if (viewBounds == null) {
            viewBounds = new Vector2i(WorldView.baseScreenWidth - WorldView.tileSize,
                    WorldView.baseScreenHeight - WorldView.borderSize);
        }
        scrollX = new Scroller(0, scrollRangeX);
        scrollY = new Scroller(0, scrollRangeY);
        // Must run before viewBounds is replaced below, or the scrollers would start from the new
        // vector.
        scrollX.jumpTo(CameraController.viewBounds.x);
        scrollY.jumpTo(CameraController.viewBounds.y);
        viewBounds = new app.geom2.Vector2i();
        touchPos = new app.geom2.Vector2i();
    }

    /**
     * Records the initial touch position for scroll gesture tracking.
     * Only responds to primary pointer (id &lt;= 0).
     */
    public static void touchDown(final int touchX, final int touchY, final int pointerId) {
        if (pointerId <= 0) {
            if (!locked) {
                // Scales by 960/65536 into scroller units. For example, touchX 32768 gives 480.
                scrollX.beginDrag(960 * touchX >> 16);
                scrollY.beginDrag(540 * touchY >> 16);
            }
            CameraController.touchPos.setXY(touchX, touchY);
        }
    }

    /**
     * Passes the current touch position on to both scrollers unless scrolling
     * is locked. Only responds to primary pointer (id &lt;= 0).
     */
    public static void touchRelease(final int touchX, final int touchY, final int pointerId) {
        if (pointerId <= 0 && !locked) {
            scrollX.drag(960 * touchX >> 16);
            scrollY.drag(540 * touchY >> 16);
        }
    }

    /**
     * Ends a scroll gesture and, when the touch stayed within a small distance
     * of the touch-down point, treats it as a tap and calls
     * {@code RoundManager.onTap} with the touched tile position.
     * Only responds to primary pointer (id &lt;= 0).
     */
    public static void touchMove(final int touchX, final int touchY, final int pointerId) {
        if (pointerId <= 0) {
            // Uses the raw touch value, not the scaled one. For example, touchX 340 gives column 5
            // plus the fog origin, truncated toward zero.
            final int tileX = touchX / CameraController.tileDivX + FogGrid.originX;
            final int tileY = touchY / CameraController.tileDivY + FogGrid.originY;
            if (!locked) {
                scrollX.endDrag(960 * touchX >> 16);
                scrollY.endDrag(540 * touchY >> 16);
            }
            final int pt2 = 1500;
            // Counts as a tap when the raw-unit distance from touch-down is under 1500, whether or
            // not scrolling is locked.
            if (EvtaNex.hypot(touchPos.x - touchX, touchPos.y - touchY) < pt2) {
                RoundManager.onTap(tileX, tileY);
            }
        }
    }

}
