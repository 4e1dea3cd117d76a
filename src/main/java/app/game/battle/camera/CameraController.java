package app.game.battle.camera;

import app.core.state.ServerConfig;
import game.fog.FogGrid;
import b.a.a.d.p.scrolling.Scroller;
import app.cooking.view.BuffetManager;
import app.evtanex.EvtaNex;
import app.game.hud.panel2.HudLayout;
import app.game.hud.panel2.MapPicker;
import app.geom2.Vector2i;

/**
 * Owns the battle camera: key panning, drag scrolling, and screen-to-board tap handling.
 */
public final class CameraController {

    // tile dimensions in pixels; routes tap coordinates to the right board cell
    private static int tileWidth;
    private static int tileHeight;

    // saved camera scroll position, restored by the next initCamera
    private static Vector2i cameraPos;
    // base board width set at init; halved once when ServerConfig.tutorialDone is set
    private static int baseWidth;
    // true once initCamera has run
    private static boolean initialized;
    // touch press point, compared on touch end to tell a tap from a drag
    private static Vector2i viewport;
    private static Scroller scrollX;
    private static Scroller scrollY;

    static {
        cameraPos = null;
        baseWidth = 800;
        initialized = false;
    }

    // sets up tile dimensions once, then creates the clamped scrollers starting at the saved camera position
    public static void initCamera() {
        // one-time tile dimensions setup
        if(!initialized) {
            initialized = true;
            tileWidth = 68;
            tileHeight = 121;
            if(ServerConfig.tutorialDone) {
                // The initialized guard allows only one halving, 800 to 400, however many screens
                // are created.
                baseWidth /= 2;
            }
        }

        // scroll ranges: board size minus the 1280x768 view
        int scrollBoundsW = HudLayout.barSegments - 1280;
        int scrollBoundsH = HudLayout.screenHeight - 768;
        // use a default position if none has been saved yet
        if(cameraPos == null) {
            // The default X is baseWidth - 640: 160, or -240 once halved.
            cameraPos = new Vector2i(baseWidth - 640, scrollBoundsH);
        }

        // create the scrollers with clamped ranges
        scrollX = new Scroller(0, scrollBoundsW);
        scrollY = new Scroller(0, scrollBoundsH);
        // The saved position must be read before cameraPos is replaced just below.
        scrollX.jumpTo(cameraPos.x);
        scrollY.jumpTo(cameraPos.y);
        // fresh vectors for the saved camera position and the touch press point
        cameraPos = new Vector2i();
        viewport = new Vector2i();
    }

    // scrolls the camera up by speed, decreasing Y
    public static void panUp(int speed) {
        int y = scrollY.getPosition();
        scrollY.setPosition(y - speed);
    }

    // begins camera drag tracking, storing the press point in viewport for tap-vs-drag distinction
    public static void moveCamera(int pointerX, int pointerY, int pointerId) {
        if(pointerId <= 0) {
            // Press, drag and end all scale by 960/65536, so the scroller sees one unit. For
            // example, x 1000 gives 14.
            scrollX.beginDrag(pointerX * 960 >> 16);
            scrollY.beginDrag(pointerY * 540 >> 16);
            viewport.setXY(pointerX, pointerY);
        }
    }

    // clears the scrollers; called when leaving the screen
    public static void clear() {
        // The other methods dereference the scrollers, so none of them may run after this until
        // initCamera runs again.
        scrollX = null;
        scrollY = null;
    }

    // scrolls the camera left by speed, decreasing X
    public static void panLeft(int speed) {
        int x = scrollX.getPosition();
        scrollX.setPosition(x - speed);
    }

    // scrolls the camera right by speed, increasing X
    public static void panRight(int speed) {
        int x = scrollX.getPosition();
        scrollX.setPosition(x + speed);
    }

    // drags the scrollers to the given touch position
    public static void releaseCamera(int pointerX, int pointerY, int pointerId) {
        // only process the primary pointer
        if(pointerId <= 0) {
            // This continues the drag. The drag is only ended in pressCamera.
            scrollX.drag(pointerX * 960 >> 16);
            scrollY.drag(pointerY * 540 >> 16);
        }
    }

    // saves the current scroller positions as the camera position and pushes it to MapPicker
    public static void saveCamera() {
        cameraPos.x = scrollX.update();
        cameraPos.y = scrollY.update();
        MapPicker.setOrigin(cameraPos);
    }

    // scrolls the camera down by speed, increasing Y
    public static void panDown(int speed) {
        int y = scrollY.getPosition();
        scrollY.setPosition(y + speed);
    }

    // handles a camera tap: converts the touch to a grid position, ends the drag, and sends the tap to BuffetManager if within the drag threshold
    public static void pressCamera(int pointerX, int pointerY, int pointerId) {
        if(pointerId <= 0) {
            // map the touch pixel to a board grid position for BuffetManager.onTap
            int tileX = pointerX / tileWidth + FogGrid.originX;
            int tileY = pointerY / tileHeight + FogGrid.originY;
            scrollX.endDrag(pointerX * 960 >> 16);
            scrollY.endDrag(pointerY * 540 >> 16);
            // only treat as a tap if the finger didn't drag more than the threshold
            if(EvtaNex.hypot(viewport.x - pointerX, viewport.y - pointerY) < 1500) {
                BuffetManager.onTap(tileX, tileY);
            }

        }
    }

    // jumps the Y scroller to 1.5x HudLayout.boardLeft
    public static void centerVertical() {
        // For example, boardLeft 100 jumps to 150.
        scrollY.jumpTo(HudLayout.boardLeft * 3 / 2);
    }

    // recalculates the saved Y position from the current screen height and jumps the Y scroller there
    public static void resetBounds() {
        cameraPos.y = HudLayout.screenHeight - 768;
        // Uses the same height minus 768 rule as initCamera's Y range.
        scrollY.jumpTo(cameraPos.y);
    }
}
