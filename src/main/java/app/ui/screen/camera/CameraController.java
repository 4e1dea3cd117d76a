package app.ui.screen.camera;

import b.a.a.d.p.scrolling.Scroller;
import app.evtanex.EvtaNex;
import game.fog.FogGrid;
import app.game.tray.HudOverlay;
import app.game.tray.WorldView;
import app.geom2.Vector2i;
import app.bridalix.game.BridalixGame;

/**
 * Touch-driven camera controller for world scrolling.
 *
 * <p>Owns one {@link Scroller} per axis. Input coordinates are scaled with
 * {@code coord * 960 >> 16} and {@code coord * 540 >> 16} before they reach
 * the scrollers, and are mapped to world tiles for {@link BridalixGame}.
 * A release close to the press point counts as a tap and goes to
 * {@link BridalixGame#handleTap}. Fixed-view mode keeps the scrollers from
 * following the input.</p>
 */
public final class CameraController {
    /** Tile width used to map input to tile columns. */
    private static int tileWidth;
    /** Tile height used to map input to tile rows. */
    private static int tileHeight;
    /** Fixed-viewport flag. */
    private static boolean fixedView;
    /** Press point, used by the tap check. */
    private static Vector2i target;
    /** Viewport position handed to {@link WorldView}. */
    private static Vector2i viewport = null;
    /** Horizontal scroller. */
    private static Scroller scrollX;
    /** Vertical scroller. */
    private static Scroller scrollY;

    /**
     * Initializes the camera state for a fresh session.
     *
     * <p>Sets the tile size, builds the scrollers with a range derived from
     * the HUD size minus 1280x768, starts them at the current viewport
     * (created from the {@link WorldView} base position on first use) and
     * allocates fresh viewport and press vectors.</p>
     */
    public static void init() {
        fixedView = false;
        int altW = 68;
        tileWidth = altW;
        int hudExtraW = 0;
        int altH = 121;
        tileHeight = altH;
        int hudExtraH = 0;
        // The scroller range is 0 up to the HUD size minus 1280x768. For example, hudX 1600 gives
        // 0..320. A HUD smaller than that gives a negative upper bound.
        int slopX = HudOverlay.hudX - 1280;
        int slopY = HudOverlay.hudY - 768;
        // Only the first init seeds from the WorldView base position. Later calls start the
        // scrollers at the viewport last written by syncViewport.
        if (viewport == null) {
            viewport = new Vector2i(WorldView.baseScreenWidth - WorldView.screenOffsetX, WorldView.baseScreenHeight - WorldView.screenOffsetY);
        }
        scrollX = new Scroller(hudExtraW, slopX);
        scrollY = new Scroller(hudExtraH, slopY);
        scrollX.jumpTo(viewport.x);
        scrollY.jumpTo(viewport.y);
        // A fresh vector replaces the one read above. It holds 0,0 until the first syncViewport.
        viewport = new Vector2i();
        target = new Vector2i();
    }

    /**
     * Toggles fixed-view mode from the play state.
     *
     * <p>States 2 and 3 enter fixed view; every other state clears it.</p>
     *
     * @param stateTag play state deciding the mode
     */
    public static void setFixedView(int stateTag) {
        switch (stateTag) {
            case 3:
            case 2:
                fixedView = true;
                break;
            default:
                fixedView = false;
                break;
        }
    }

    /**
     * Sets the scroller positions to an explicit pair.
     *
     * @param x horizontal position
     * @param y vertical position
     */
    public static void panBy(int x, int y) {
        scrollX.setPosition(x);
        scrollY.setPosition(y);
    }

    /**
     * Records a press and forwards the touched tile to
     * {@link BridalixGame#onTouch}.
     *
     * <p>Only handled when {@code kind <= 0}. Unless fixed view is on, the
     * scaled point starts a drag on both scrollers.</p>
     *
     * @param pixelX x coordinate
     * @param pixelY y coordinate
     * @param kind   input kind
     */
    public static void onPress(int pixelX, int pixelY, int kind) {
        if (kind <= 0) {
            if (!fixedView) {
                // Maps 0..65536 onto 0..960 (x) and 0..540 (y). For example, 32768 gives 480 and
                // 270. The int multiply overflows for x above 2236962.
                int px = pixelX * 960 >> 16;
                int py = pixelY * 540 >> 16;
                scrollX.beginDrag(px);
                scrollY.beginDrag(py);
            }
            // The press point is recorded even in fixed view, so the tap check in onDrag still
            // works.
            target.setXY(pixelX, pixelY);
            // Tiles use the unscaled coordinates. For example, pixelX 680 with tileWidth 68 gives
            // column 10 + originX.
            BridalixGame.onTouch(pixelX / tileWidth + FogGrid.originX,
                                 pixelY / tileHeight + FogGrid.originY);
        }
    }

    /**
     * Writes the scroller positions into the viewport and pushes it to
     * {@link WorldView}.
     */
    public static void syncViewport() {
        viewport.x = scrollX.update();
        viewport.y = scrollY.update();
        WorldView.setViewport(viewport);
    }

    /**
     * Passes the scaled point to both scrollers when {@code kind <= 0}
     * and fixed view is off.
     *
     * @param pixelX x coordinate
     * @param pixelY y coordinate
     * @param kind   input kind
     */
    public static void onRelease(int pixelX, int pixelY, int kind) {
        if (kind <= 0 && !fixedView) {
            scrollX.drag(pixelX * 960 >> 16);
            scrollY.drag(pixelY * 540 >> 16);
        }
    }

    /**
     * Ends a drag; forwards a tap when the point is close to the press.
     *
     * <p>Only handled when {@code kind <= 0}. Unless fixed view is on, the
     * scrollers end their drag at the scaled point. When
     * {@link EvtaNex#hypot} of the distance to {@link #target} is below
     * 1500, the tile under the point goes to
     * {@link BridalixGame#handleTap}.</p>
     *
     * @param pixelX x coordinate
     * @param pixelY y coordinate
     * @param kind   input kind
     */
    public static void onDrag(int pixelX, int pixelY, int kind) {
        if (kind <= 0) {
            // Integer division truncates toward zero, so pixelX from -67 to 67 all map to column
            // originX.
            int tileCol = pixelX / tileWidth + FogGrid.originX;
            int tileRow = pixelY / tileHeight + FogGrid.originY;
            if (!fixedView) {
                scrollX.endDrag(pixelX * 960 >> 16);
                scrollY.endDrag(pixelY * 540 >> 16);
            }
            // The tap distance uses the unscaled press and release points and ignores fixed view.
            int dx = target.x - pixelX;
            int dy = target.y - pixelY;
            if (EvtaNex.hypot(dx, dy) < 1500) {
                BridalixGame.handleTap(tileCol, tileRow);
            }
        }
    }
}
