package app.game.view.camera;

import app.game.view.effect.BridalixGame;
import app.game.view3.Backdrop;
import app.game.view3.WorldView;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.scroll.Scroller;
import app.util.EvtaNex;

public final class CameraController {
    private static boolean locked;
    private static Point cursor;
    private static int zoomX;
    private static int zoomY;
    private static Scroller offsetX;
    private static Scroller offsetY;
    private static Point savedOffset = null;

    /**
     * savedOffset is null only before the first init; later calls restore what the last saveOffset
     * stored. Must run before any other method here.
     */
    public static void init() {
        locked = false;
        zoomX = 136;
        zoomY = 204;
        int boundsRight = Backdrop.originX - 640;
        int boundsBottom = Backdrop.originY - 384;
        if (savedOffset == null) {
            savedOffset = new Point(WorldView.screenWidth - WorldView.cellStride, WorldView.screenHeight - WorldView.xOffset);
        }
        offsetX = new Scroller(0, boundsRight);
        offsetY = new Scroller(0, boundsBottom);
        offsetX.jumpTo(savedOffset.x);
        offsetY.jumpTo(savedOffset.y);
        // Fresh points each init, so saveOffset always writes into a point of its own.
        savedOffset = new Point();
        cursor = new Point();
    }

    public static void setLocked(int i) {
        // States 2 and 3 lock scrolling; taps still go through.
        locked = (i == 3 || i == 2);
    }

    public static void setOffset(int i, int i2) {
        offsetX.setPosition(i);
        offsetY.setPosition(i2);
    }

    public static void pressAt(int i, int i2, int i3) {
        // Only pointer ids of 0 or below are handled.
        if (i3 > 0) {
            return;
        }
        if (!locked) {
            // Scales to drag units, e.g. i = 65536 gives 480; i * 480 overflows int above
            // 4,473,924.
            offsetX.beginDrag((i * 480) >> 16);
            offsetY.beginDrag((i2 * 320) >> 16);
        }
        cursor.set(i, i2);
        // Screen to board coordinates, e.g. i = 1360 with zoomX 136 gives 10 plus
        // SpriteCache.offsetX.
        BridalixGame.onTouch((i / zoomX) + SpriteCache.offsetX, (i2 / zoomY) + SpriteCache.offsetY);
    }

    public static void saveOffset() {
        savedOffset.x = offsetX.advance();
        savedOffset.y = offsetY.advance();
        WorldView.setCameraPosition(savedOffset);
    }

    public static void dragBy(int i, int i2, int i3) {
        // A lock blocks drag moves as well as drag starts.
        if (i3 > 0 || locked) {
            return;
        }
        offsetX.drag((i * 480) >> 16);
        offsetY.drag((i2 * 320) >> 16);
    }

    public static void moveTo(int i, int i2, int i3) {
        if (i3 > 0) {
            return;
        }
        int i4 = (i / zoomX) + SpriteCache.offsetX;
        int i5 = (i2 / zoomY) + SpriteCache.offsetY;
        if (!locked) {
            offsetX.endDrag((i * 480) >> 16);
            offsetY.endDrag((i2 * 320) >> 16);
        }
        // only a short pointer movement counts as a tap
        if (EvtaNex.hypotFixed(cursor.x - i, cursor.y - i2) >= 1500) {
            return;
        }
        BridalixGame.onTap(i4, i5);
    }
}
