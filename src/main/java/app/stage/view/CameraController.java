/*
 * Turns pointer press, drag and release into scrolling of the map view and forwards short taps to
 * MissionFlow as map cell coordinates. Two Scrollers keep the horizontal and vertical offsets:
 * press starts a drag, drag moves it and release lets it go. init must run before any pointer
 * call, since it creates the scrollers and points.
 */
package app.stage.view;

import app.game.mapview.CameraState;
import app.game.mapview.WorldRenderer;
import app.geometry2.Point2D;
import app.mathutil.EvtaNex;
import app.render.tiles.TileCache;
import app.economy.scroll.Scroller;
import app.stage.mission.MissionFlow;

public final class CameraController {
    private static Scroller scrollX, scrollY;
    private static Point2D viewport = null, focus;
    private static boolean locked;
    private static int cellWidth, cellHeight;

    public static void init() {
        cellWidth = 51;
        cellHeight = 87;
        locked = false;

        // Scroll ranges are the world offsets minus the 1280×768 screen.
        int rangeX = CameraState.offsetX - 1280;
        int rangeY = CameraState.offsetY - 768;

        if (viewport == null) {
            viewport = new Point2D(
                    WorldRenderer.mapWidth - WorldRenderer.viewWidth,
                    WorldRenderer.mapHeight - WorldRenderer.viewHeight);
        }

        scrollX = new Scroller(0, rangeX);
        scrollY = new Scroller(0, rangeY);
        scrollX.jumpTo(viewport.x);
        scrollY.jumpTo(viewport.y);
        viewport = new Point2D();
        focus = new Point2D();
    }

    public static void onMove(int x, int y, int id) {
        // Only pointers with id 0 or below act.
        if (id <= 0) {
            if (!locked) {
                // (x*1280)>>16 maps the input onto screen pixels, so 32768 gives 640; y uses 752.
                scrollX.startDrag((x * 1280) >> 16);
                scrollY.startDrag((y * 752) >> 16);
            }
            // The press point is kept for the tap distance check on release.
            focus.set(x, y);
        }
    }

    public static void onDrag(int x, int y, int id) {
        if (id <= 0 && !locked) {
            scrollX.drag((x * 1280) >> 16);
            scrollY.drag((y * 752) >> 16);
        }
    }

    public static void onTap(int x, int y, int id) {
        if (id <= 0) {
            // Cell is the coordinate divided by the 51×87 cell size plus the tile cache offset; x
            // 204 gives column 4 plus offsetX.
            int cellX = x / cellWidth + TileCache.offsetX;
            int cellY = y / cellHeight + TileCache.offsetY;

            if (!locked) {
                scrollX.release((x * 1280) >> 16);
                scrollY.release((y * 752) >> 16);
            }

            // Only a touch that stayed near its start point counts as a tap.
            if (EvtaNex.magnitude(focus.x - x, focus.y - y) < 1500) {
                MissionFlow.onTouch(cellX, cellY);
            }
        }
    }
}
