/*
 * Keeps one shared static camera for a scrolling map. Two Scrollers hold the horizontal and
 * vertical positions. Key nudges, touch drags and reset calls change those positions, and
 * saveCamera copies the updated values into cameraPos and passes it to GameWorld.setOrigin.
 * initCamera must run first, because every other method uses the scrollers or touchAnchor it
 * creates.
 */
package app.game.camera2;

import b.a.a.d.p.scrolling.Scroller;
import app.evtanex.EvtaNex;
import app.core.game.GameContext;
import app.geom2.Vector2i;
import app.ranch.buildings.BuildingRegistry;
import app.ranch.buildings.GameWorld;
import app.ranch.buildings.WeatherLayer;
import game.fog.FogGrid;

public final class CameraController {

    private static Vector2i cameraPos = null;

    private static Vector2i touchAnchor;
    private static Scroller scrollX;
    private static Scroller scrollY;

    private static int tileHeight;
    private static int tileWidth;

    public static void initCamera() {
        tileWidth = 68;
        tileHeight = 121;

        // The scroll limits are the layer values minus 768 and 1280; for example, particleCount
        // 3000 gives maxX 1720.
        int maxY = WeatherLayer.particleSpeed - 768;
        int maxX = WeatherLayer.particleCount - 1280;

        if (cameraPos == null) {
            cameraPos = new Vector2i(0, 0);
        }

        scrollX = new Scroller(0, maxX);
        scrollY = new Scroller(0, maxY);

        // Any earlier cameraPos seeds the new scrollers, then it is replaced by a new vector that
        // saveCamera overwrites.
        scrollX.jumpTo(cameraPos.x);
        scrollY.jumpTo(cameraPos.y);

        cameraPos = new Vector2i();
        touchAnchor = new Vector2i();
    }

    public static void scrollLeft(int delta) {
        int pos = scrollX.getPosition();
        scrollX.setPosition(pos - delta);
    }

    public static void dragCamera(int x, int y, int id) {
        // Only ids of 0 or below drive the camera, so other pointers are ignored here and in the
        // other touch methods.
        if (id <= 0) {
            // map touch coordinates onto the 960x540 screen
            scrollX.beginDrag(x * 960 >> 16);
            scrollY.beginDrag(y * 540 >> 16);
            // The raw, unscaled start point is kept for the tap distance test in pressCamera.
            touchAnchor.setXY(x, y);
        }
    }

    public static void saveCamera() {
        // GameScene.update calls this after key scrolling, so nudges made in that frame reach the
        // world origin.
        cameraPos.x = scrollX.update();
        cameraPos.y = scrollY.update();
        GameWorld.setOrigin(cameraPos);
    }

    public static void scrollRight(int delta) {
        int pos = scrollX.getPosition();
        scrollX.setPosition(pos + delta);
    }

    public static void moveCamera(int x, int y, int id) {
        if (id <= 0) {
            scrollX.drag(x * 960 >> 16);
            scrollY.drag(y * 540 >> 16);
        }
    }

    public static void stopHorizontal() {
        // Sends the horizontal position to 0, the scroller's lower bound.
        scrollX.setPosition(0);
    }

    public static void scrollUp(int delta) {
        int pos = scrollY.getPosition();
        scrollY.setPosition(pos - delta);
    }

    public static void pressCamera(int x, int y, int id) {
        if (id <= 0) {
            // Tile indices come from raw coordinates divided by 68 and 121, plus the fog origin; x
            // = 680 with originX 2 gives column 12.
            int tx = x / tileWidth + FogGrid.originX;
            int ty = y / tileHeight + FogGrid.originY;

            scrollX.endDrag(x * 960 >> 16);
            scrollY.endDrag(y * 540 >> 16);

            // a short movement counts as a tap on the tile
            if (EvtaNex.hypot(touchAnchor.x - x, touchAnchor.y - y) < 1500) {
                // Reached only when hypot is under 1500; a move of 900 by 1200 gives exactly 1500
                // and selects nothing.
                GameContext.selectTile(tx, ty);
            }
        }
    }

    public static void centerHorizontally() {
        scrollX.setPosition(BuildingRegistry.getFirstX());
    }

    public static void scrollDown(int delta) {
        int pos = scrollY.getPosition();
        scrollY.setPosition(pos + delta);
    }

    public static void centerVertically() {
        int halfW = BuildingRegistry.getFirstX();
        // Only the horizontal range changes: getFirstX 2000 gives a range of 0 to 1360.
        scrollX.setRange(0, halfW - 640);
    }
}
