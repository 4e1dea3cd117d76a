/*
 * Keeps the view offset of the scrolling picture in two Scroller objects, one per axis. Each
 * scroller's range is the middle layer's pixel size minus a 1280×768 view. Touches drive the
 * sliders through press, drag and release, and CameraDrift feeds key steps into them. syncPan
 * copies the live positions into ModeState.cursor on each update. init must run after
 * Overlay.init, since it reads that layer's size, and clear drops the sliders, so any later call
 * needs init again.
 */
package game.scene.camera;

import game.fog.FogGrid;
import b.a.a.d.p.geometry.Rect2;
import b.a.a.d.p.scrolling.Scroller;
import app.geom2.Vector2i;
import app.timing.FrameTimer;
import game.scene.render.ModeState;
import game.scene.render.Overlay;
import game.scene.stage.StageFlow;

/** Camera scrolling by drag and keys; a short tap is passed on to the stage. */
public final class CameraPan {

    private static Rect2 hitArea;
    private static Scroller panXSlider;
    private static Scroller panYSlider;
    private static int cellHeight;
    private static int cellWidth;
    private static Vector2i viewOffset = null;
    private static long lastTouchTime;

    public static void init() {
        cellWidth = 68;
        cellHeight = 121;
        // Example: a 3000-pixel-wide middle layer gives a slider range of 0 to 1720, and the view
        // starts at 860.
        int panXMax = Overlay.overlayAlpha - 1280;
        int panYMax = Overlay.overlayY - 768;
        viewOffset = new Vector2i(panXMax / 2, panYMax / 2);
        panXSlider = new Scroller(0, panXMax);
        panYSlider = new Scroller(0, panYMax);
        panXSlider.jumpTo(viewOffset.x);
        panYSlider.jumpTo(viewOffset.y);
        // The fresh zero vector only holds the start until the first syncPan overwrites it from
        // the sliders.
        viewOffset = new Vector2i();
        hitArea = new Rect2(920, 460, 960, 500);
    }

    public static void scrollLeft(int pixels) {
        int px = panXSlider.getPosition();
        panXSlider.setPosition(px - pixels);
    }

    public static void onPressed(int x, int y, int pointer) {
        if (pointer <= 0) {
            // Touch x is scaled by 960/65536 before it reaches the slider, so 32768 becomes 480; y
            // is scaled by 540 the same way. The press time starts the tap timer.
            panXSlider.beginDrag(x * 960 >> 16);
            panYSlider.beginDrag(y * 540 >> 16);
            lastTouchTime = FrameTimer.getElapsed();
        }
    }

    public static void scrollRight(int pixels) {
        int px = panXSlider.getPosition();
        panXSlider.setPosition(px + pixels);
    }

    public static void onDragged(int x, int y, int pointer) {
        if (pointer <= 0) {
            panXSlider.drag(x * 960 >> 16);
            panYSlider.drag(y * 540 >> 16);
        }
    }

    public static void clear() {
        panXSlider = null;
        panYSlider = null;
    }

    public static void scrollUp(int pixels) {
        int py = panYSlider.getPosition();
        panYSlider.setPosition(py - pixels);
    }

    /** Ends the drag; a touch shorter than 100 ms counts as a tap. */
    public static void onReleased(int x, int y, int pointer) {
        if (pointer <= 0) {
            // The tap cell comes from the unscaled coordinates: x = 136 with a cell width of 68
            // gives column 2 plus FogGrid.originX.
            int hitCellX = x / cellWidth + FogGrid.originX;
            int hitCellY = y / cellHeight + FogGrid.originY;
            panXSlider.endDrag(x * 960 >> 16);
            panYSlider.endDrag(y * 540 >> 16);
            // Only a release within 100 ms of the press counts as a tap. Cells inside hitArea stop
            // the stage, and other cells are tested for a target.
            if (FrameTimer.getElapsed() - lastTouchTime < 100L) {
                if (!hitArea.contains(hitCellX, hitCellY)) {
                    StageFlow.onTap(hitCellX, hitCellY);
                } else {
                    StageFlow.stop();
                }
            }
        }
    }

    /** Pulls the live slider positions into the view offset and copies it
     *  to [ModeState.cursor]. */
    public static void syncPan() {
        // The result of update() becomes the offset. Both sliders must exist, so this fails after
        // clear until init runs again.
        viewOffset.x = panXSlider.update();
        viewOffset.y = panYSlider.update();
        Vector2i offset = viewOffset;
        ModeState.cursor.x = offset.x;
        ModeState.cursor.y = offset.y;
    }

    public static void scrollDown(int pixels) {
        int py = panYSlider.getPosition();
        panYSlider.setPosition(py + pixels);
    }
}
