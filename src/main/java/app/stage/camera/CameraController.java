/*
 * Turns pointer input into camera panning and stage taps. initCamera builds two Scrollers limited
 * by the backdrop origin minus 640 by 384 and jumps them to a start point. Press, drag and release
 * feed scaled coordinates to the scrollers unless the camera is locked. Release also converts the
 * point to tile indices and passes them to StageFlow.onTouch. initCamera must run before any
 * pointer event, because the scrollers and targetPos start out null.
 */
package app.stage.camera;

import app.game.view3.Backdrop;
import app.game.view3.WorldView;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.scroll.Scroller;
import app.stage.flow.StageFlow;
import app.util.EvtaNex;

public final class CameraController {
    private static int tileWidth;
    private static int tileHeight;
    private static boolean locked;
    private static Scroller panX;
    private static Scroller panY;
    private static Point mapSize = null;
    private static Point targetPos;

    public static void initCamera() {
        tileWidth = 136;
        tileHeight = 204;
        locked = false;
        int panLimitX = Backdrop.originX - 640;
        int panLimitY = Backdrop.originY - 384;
        if (mapSize == null) {
            mapSize = new Point(WorldView.screenWidth - WorldView.cellStride, WorldView.screenHeight - WorldView.xOffset);
        }
        panX = new Scroller(0, panLimitX);
        panY = new Scroller(0, panLimitY);
        panX.jumpTo(mapSize.x);
        panY.jumpTo(mapSize.y);
        mapSize = new Point();
        targetPos = new Point();
    }

    public static void onPointerPressed(int x, int y, int pointerId) {
        if (pointerId <= 0) {
            if (!locked) {
                // The multiply and shift scale a coordinate by 480/65536, for example x = 640
                // gives 640*480 = 307200, and 307200 >> 16 = 4.
                panX.beginDrag(x * 480 >> 16);
                panY.beginDrag(y * 320 >> 16);
            }
            // The press point is recorded even while locked, so taps still work when panning is
            // disabled.
            targetPos.set(x, y);
        }
    }

    public static void onPointerDragged(int x, int y, int pointerId) {
        if (pointerId <= 0 && !locked) {
            panX.drag(x * 480 >> 16);
            panY.drag(y * 320 >> 16);
        }
    }

    public static void onPointerReleased(int x, int y, int pointerId) {
        if (pointerId <= 0) {
            // The tile index is the coordinate divided by the tile size plus the cache offset, for
            // example x = 300 gives 300/136 = 2 plus offsetX.
            int tileX = x / tileWidth + SpriteCache.offsetX;
            int tileY = y / tileHeight + SpriteCache.offsetY;
            if (!locked) {
                panX.endDrag(x * 480 >> 16);
                panY.endDrag(y * 320 >> 16);
            }
            // only a short press without much movement counts as a tap
            if (EvtaNex.hypotFixed(targetPos.x - x, targetPos.y - y) < 1500) {
                StageFlow.onTouch(tileX, tileY);
            }
        }
    }
}
