/*
 * Keeps the map camera as two single-axis Scrollers. Touch drags move them, with screen
 * coordinates scaled before being passed in. Keys and layout calls move them by direct jumps.
 * syncPosition reads both scrollers into cameraPos and hands that to GameMap as the origin. init
 * must run before any other method, since it creates the scrollers and the focus point.
 */
package app.game.view.map.scroll;

import b.a.a.d.p.scrolling.Scroller;
import app.evtanex.EvtaNex;
import app.geom2.Vector2i;
import app.scene.layers.BackgroundLayer;
import app.scene.layers.GameMap;
import app.scene.layers.ZooLayoutManager;
import app.zoo.lot.Game;
import game.fog.FogGrid;

public final class ScrollController {

    private static Vector2i cameraPos = null;
    private static Vector2i focusPoint;

    private static Scroller scrollerX;
    private static Scroller scrollerY;

    private static int zoomX;
    private static int zoomY;

    public static void init() {
        zoomX = 68;
        zoomY = 121;

        // The scroll range is the map extent minus a 1280 by 768 view: for example, rowCount 3000
        // gives a range of 0 to 1720.
        int mapWidth  = BackgroundLayer.rowCount - 1280;  
        int mapHeight = BackgroundLayer.colCount - 768;

        // The first init starts at 0,0. A later init starts the scrollers from the previous camera
        // position.
        if (cameraPos == null) {
            cameraPos = new Vector2i(0, 0);
        }

        scrollerX = new Scroller(0, mapWidth);
        scrollerY = new Scroller(0, mapHeight);

        scrollerX.setPosition(cameraPos.x);
        scrollerY.setPosition(cameraPos.y);

        // This is replaced by a fresh vector, which syncPosition fills on its next call.
        cameraPos = new Vector2i();
        focusPoint = new Vector2i();
    }

    public static void centerVertically() {
        // Narrows the horizontal range to end 640 short of the layout start position.
        scrollerX.setBounds(0, ZooLayoutManager.getStartPos() - 640);
    }

    public static void scrollLeft(int deltaX) {
        int x = scrollerX.getPosition();
        scrollerX.jumpTo(x - deltaX);
    }

    public static void scrollToPosition(int x, int y, int pointerId) {

        // Only pointer ids of zero or below move the camera; other pointers are ignored.
        if (pointerId <= 0) {
            // Multiplying by 960 and shifting by 16 scales by 960/65536: for example, x 65536
            // becomes 960.
            scrollerX.startDrag(x * 960 >> 16);
            scrollerY.startDrag(y * 540 >> 16);
            // The raw touch point is kept so scrollAndTrack can measure how far the touch moved.
            focusPoint.set(x, y);
        }
    }

    public static void syncPosition() {
        cameraPos.x = scrollerX.update();
        cameraPos.y = scrollerY.update();

        GameMap.setOrigin(cameraPos);
    }

    public static void scrollRight(int deltaX) {
        int x = scrollerX.getPosition();
        scrollerX.jumpTo(x + deltaX);
    }

    public static void centerX() {
        scrollerX.jumpTo(ZooLayoutManager.getStartPos());
    }

    public static void resetScrollX() {
        scrollerX.jumpTo(0);
    }

    public static void scrollUp(int deltaY) {
        int y = scrollerY.getPosition();
        scrollerY.jumpTo(y - deltaY);
    }

    public static void setScrollTarget(int x, int y, int pointerId) {
        if (pointerId <= 0) {
            scrollerX.drag(x * 960 >> 16);
            scrollerY.drag(y * 540 >> 16);
        }
    }

    public static void scrollDown(int deltaY) {
        int y = scrollerY.getPosition();
        scrollerY.jumpTo(y + deltaY);
    }

    public static void scrollAndTrack(int x, int y, int pointerId) {
        if (pointerId <= 0) {
            // Screen-to-map conversion: with zoomX 68, x 680 gives column 10 plus the fog origin.
            int mapX = (x / zoomX) + FogGrid.originX;
            int mapY = (y / zoomY) + FogGrid.originY;

            scrollerX.endDrag(x * 960 >> 16);
            scrollerY.endDrag(y * 540 >> 16);
            // a touch that barely moved counts as a tap on the map
            if (EvtaNex.hypot(focusPoint.x - x, focusPoint.y - y) < 1500) {
                Game.tapAt(mapX, mapY);
            }
        }

    }

}
