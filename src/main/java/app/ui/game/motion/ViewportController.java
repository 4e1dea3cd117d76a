/*
 * Keeps the camera position in two scrollers, one per axis. Press, move and release feed
 * beginDrag, drag and endDrag, while key scrolling and jumps set positions directly. saveViewPoint
 * copies both positions into the scene origin once per tick. A release that moved little since the
 * press becomes a tap on a grid cell. initialize must run before any other method.
 */
package app.ui.game.motion;

import app.game.hud.panel.Scene;
import app.game.hud.panel.EmitterLayer;
import app.game.hud.panel.ShopRegistry;
import app.game.ranch.GameData;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.scroll.Scroller;
import app.util.EvtaNex;

// Viewport drag-scroll and tap-hit handler for the game camera
public final class ViewportController {
    private static Scroller xScroller;
    private static Scroller yScroller;
    private static Point viewPoint = null;
    private static int cellWidth;
    private static int cellHeight;
    private static Point cursorPoint;

    public static void initialize() {
        cellWidth = 136;
        cellHeight = 204;

        // Each scroller is bounded from 0 to the layer size minus a fixed amount.
        int maxOffset = EmitterLayer.MAX_CURRENCY_RAIN - 640;
        int yMaxOffset = EmitterLayer.SECTION_B_H - 384;
        // A view point left over from an earlier session restores the camera position. A new point
        // then replaces it, and saveViewPoint fills that point on the next tick.
        if (viewPoint == null) {
            viewPoint = new Point(0, 0);
        }

        xScroller = new Scroller(0, maxOffset);
        yScroller = new Scroller(0, yMaxOffset);
        xScroller.jumpTo(viewPoint.x);
        yScroller.jumpTo(viewPoint.y);

        viewPoint = new Point();
        cursorPoint = new Point();
    }

    public static void scrollLeft(int offset) {
        xScroller.setPosition(xScroller.getPosition() - offset);
    }

    public static void setViewPosition(int state, int x, int y) {
        if (state <= 0) {
            // Pointer coordinates are scaled by 480/65536 on x and 320/65536 on y: for example, x
            // = 32768 gives 240.
            xScroller.beginDrag((x * 480) >> 16);
            yScroller.beginDrag((y * 320) >> 16);
            // The raw press position is kept so that tapAt can measure how far the pointer moved.
            cursorPoint.set(x, y);
        }
    }

    public static void saveViewPoint() {
        // advance returns the position for this tick, and that value becomes the scene origin.
        viewPoint.x = xScroller.advance();
        viewPoint.y = yScroller.advance();
        Scene.setOrigin(viewPoint);
    }

    public static void scrollRight(int offset) {
        xScroller.setPosition(xScroller.getPosition() + offset);
    }

    public static void setViewOffset(int state, int x, int y) {
        if (state <= 0) {
            xScroller.drag((x * 480) >> 16);
            yScroller.drag((y * 320) >> 16);
        }
    }

    public static void resetX() {
        xScroller.setPosition(0);
    }

    public static void scrollUp(int offset) {
        yScroller.setPosition(yScroller.getPosition() - offset);
    }

    public static void tapAt(int state, int x, int y) {
        if (state <= 0) {
            // The cell comes from raw coordinates plus the sprite cache offset. For example, x =
            // 300 gives column 300 / 136 = 2 plus offsetX.
            int hitCol = x / cellWidth + SpriteCache.offsetX;
            int hitRow = y / cellHeight + SpriteCache.offsetY;

            xScroller.endDrag((x * 480) >> 16);
            yScroller.endDrag((y * 320) >> 16);

            // Only a short movement since the press counts as a tap
            if (EvtaNex.hypotFixed(cursorPoint.x - x, cursorPoint.y - y) < 1500) {
                GameData.onTap(hitCol, hitRow);
            }
        }
    }

    public static void setXToTotalWidth() {
        xScroller.setPosition(ShopRegistry.getTotalWidth());
    }

    public static void scrollDown(int offset) {
        yScroller.setPosition(yScroller.getPosition() + offset);
    }

    public static void updateXRange() {
        // For example, a total shop width of 1000 allows x from 0 to 680.
        xScroller.setRange(0, ShopRegistry.getTotalWidth() - 320);
    }
}
