/*
 * Holds one shared camera as static state, so init must run before the other methods: until then
 * the scrollers and the cursor are null. Pointer presses, drags and releases move two Scrollers,
 * with screen coordinates scaled by 480/65536 horizontally and 320/65536 vertically. Presses and
 * releases also reach BridalixGame as board cells, found by dividing by the zoom divisors and
 * adding the SpriteCache offsets. A release counts as a tap only if it lands near the press point.
 * On each frame, saveOffset copies the scroller positions into savedOffset and passes them to
 * WorldView.
 */
package app.game.view.camera;

import app.game.view.effect.BridalixGame;
import app.game.view3.Backdrop;
import app.game.view3.WorldView;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.scroll.Scroller;
import app.util.EvtaNex;

public final class CameraController {
    /**
     * When true, pointer input leaves the scrollers alone, but presses and taps still reach the
     * game.
     */
    private static boolean locked;
    private static Point cursor;
    /**
     * Pixel divisors that turn screen coordinates into board cells.
     */
    private static int zoomX;
    private static int zoomY;
    private static Scroller offsetX;
    private static Scroller offsetY;
    /**
     * Null only before the first init; after that it is one Point that saveOffset overwrites in
     * place.
     */
    private static Point savedOffset = null;

    public static void init() {
        locked = false;
        zoomX = 136;
        zoomY = 204;
        int boundsRight = Backdrop.originX - 640;
        int boundsBottom = Backdrop.originY - 384;
        // Only the first init takes its start from WorldView; later inits resume from the last
        // offset that saveOffset wrote.
        if (savedOffset == null) {
            savedOffset = new Point(WorldView.screenWidth - WorldView.cellStride, WorldView.screenHeight - WorldView.xOffset);
        }
        // Scroll range runs from 0 to the backdrop origin minus 640 by 384.
        offsetX = new Scroller(0, boundsRight);
        offsetY = new Scroller(0, boundsBottom);
        offsetX.jumpTo(savedOffset.x);
        offsetY.jumpTo(savedOffset.y);
        savedOffset = new Point();
        cursor = new Point();
    }

    public static void setLocked(int state) {
        // States 2 and 3 lock the camera; any other state unlocks it.
        locked = (state == 3 || state == 2);
    }

    public static void setOffset(int x, int y) {
        offsetX.setPosition(x);
        offsetY.setPosition(y);
    }

    public static void pressAt(int x, int y, int pointer) {
        // Only pointer 0 (or a negative id) is handled; secondary touches are ignored.
        if (pointer > 0) {
            return;
        }
        if (!locked) {
            // Scales to drag units, e.g. x = 65536 gives 480; x * 480 overflows int above
            // 4,473,924.
            offsetX.beginDrag((x * 480) >> 16);
            offsetY.beginDrag((y * 320) >> 16);
        }
        cursor.set(x, y);
        // Screen to board coordinates, e.g. x = 1360 with zoomX 136 gives 10 plus
        // SpriteCache.offsetX.
        BridalixGame.onTouch((x / zoomX) + SpriteCache.offsetX, (y / zoomY) + SpriteCache.offsetY);
    }

    public static void saveOffset() {
        // The advance() results are also what WorldView receives as the camera position.
        savedOffset.x = offsetX.advance();
        savedOffset.y = offsetY.advance();
        WorldView.setCameraPosition(savedOffset);
    }

    public static void dragBy(int x, int y, int pointer) {
        if (pointer > 0 || locked) {
            return;
        }
        offsetX.drag((x * 480) >> 16);
        offsetY.drag((y * 320) >> 16);
    }

    public static void moveTo(int x, int y, int pointer) {
        if (pointer > 0) {
            return;
        }
        // Board cell comes from the release point, not the press point.
        int boardX = (x / zoomX) + SpriteCache.offsetX;
        int boardY = (y / zoomY) + SpriteCache.offsetY;
        if (!locked) {
            offsetX.endDrag((x * 480) >> 16);
            offsetY.endDrag((y * 320) >> 16);
        }
        // only a short pointer movement counts as a tap
        if (EvtaNex.hypotFixed(cursor.x - x, cursor.y - y) >= 1500) {
            return;
        }
        BridalixGame.onTap(boardX, boardY);
    }
}
