/*
 * Turns touch and key input into scrolling of the world view and into taps on grid cells. start
 * must run before any other method, since it builds the two Scroller objects that every other
 * method uses, and release drops them again. A press is recorded by setCursor, continued by
 * dragView and finished by hitTestAt. Each frame syncCenter copies the scroller positions into
 * SessionState.cursorPosition, which GameStateMachine.handleTap adds to tap coordinates. The view
 * center survives release, so a later start resumes at the last synced view.
 */
package app.control.input;

import app.control.scene.GameStateMachine;
import b.a.a.d.p.scrolling.Scroller;
import app.evtanex.EvtaNex;
import app.geom2.Vector2i;
import game.fog.FogGrid;
import game.scene.effects.ParallaxBackground;
import game.scene.effects.SessionState;

public final class CursorControl {
    private static int cellWidth;
    private static Scroller scrollX;
    private static int cellHeight;
    private static Scroller scrollY;
    private static Vector2i viewCenter;
    private static Vector2i cursorPosition;

    static {
        CursorControl.viewCenter = null;
    }

    public static void start() {
        // Cell size in pixels, used only by hitTestAt to turn a release point into cell indices.
        CursorControl.cellWidth = 68;
        CursorControl.cellHeight = 121;
        // Scroll ranges are the background size minus 1280 by 768; for a 2560-wide background
        // rangeX is 1280.
        final int rangeX = ParallaxBackground.backWidth - 1280;
        final int rangeY = ParallaxBackground.backHeight - 768;
        // Only the first start places the view at half the horizontal range and a quarter of the
        // vertical range; later starts reuse the center that syncCenter stored before.
        if (CursorControl.viewCenter == null) {
            CursorControl.viewCenter = new Vector2i(rangeX / 2, rangeY / 4);
        }
        CursorControl.scrollX = new Scroller(0, rangeX);
        CursorControl.scrollY = new Scroller(0, rangeY);
        CursorControl.scrollX.jumpTo(CursorControl.viewCenter.x);
        CursorControl.scrollY.jumpTo(CursorControl.viewCenter.y);
        // Fresh vectors are made after the jump, so syncCenter and setCursor write into new
        // objects.
        CursorControl.viewCenter = new Vector2i();
        CursorControl.cursorPosition = new Vector2i();
    }

    public static void scrollLeft(final int amount) {
        final int current = CursorControl.scrollX.getPosition();
        CursorControl.scrollX.setPosition(current - amount);
    }

    public static void setCursor(final int x, final int y, final int pointer) {
        if (pointer <= 0) {
            // Only pointer 0 or below drives scrolling. Input is multiplied by 960 (or 540) and
            // shifted down 16 bits, so x = 32768 becomes 480.
            CursorControl.scrollX.beginDrag(x * 960 >> 16);
            CursorControl.scrollY.beginDrag(y * 540 >> 16);
            // The raw press point is kept for the tap distance test in hitTestAt.
            CursorControl.cursorPosition.setXY(x, y);
        }
    }

    public static void release() {
        CursorControl.scrollX = null;
        CursorControl.scrollY = null;
    }

    public static void scrollRight(final int amount) {
        final int current = CursorControl.scrollX.getPosition();
        CursorControl.scrollX.setPosition(current + amount);
    }

    public static void dragView(final int x, final int y, final int pointer) {
        if (pointer <= 0) {
            CursorControl.scrollX.drag(x * 960 >> 16);
            CursorControl.scrollY.drag(y * 540 >> 16);
        }
    }

    public static void syncCenter() {
        // update returns each scroller's new position, and both are mirrored into SessionState so
        // that handleTap works in world coordinates.
        CursorControl.viewCenter.x = CursorControl.scrollX.update();
        CursorControl.viewCenter.y = CursorControl.scrollY.update();
        final int x = CursorControl.viewCenter.x;
        final int y = CursorControl.viewCenter.y;
        SessionState.cursorPosition.x = x;
        SessionState.cursorPosition.y = y;
    }

    public static void scrollUp(final int amount) {
        final int current = CursorControl.scrollY.getPosition();
        CursorControl.scrollY.setPosition(current - amount);
    }

    public static void hitTestAt(final int x, final int y, final int pointer) {
        if (pointer <= 0) {
            // Cell indices come from raw coordinates: x = 1360 gives 1360 / 68 = 20, plus
            // FogGrid.originX.
            final int cellX = x / CursorControl.cellWidth + FogGrid.originX;
            final int cellY = y / CursorControl.cellHeight + FogGrid.originY;
            CursorControl.scrollX.endDrag(x * 960 >> 16);
            CursorControl.scrollY.endDrag(y * 540 >> 16);
            // A release within 1500 of the press point counts as a tap and reaches handleTap; a
            // press at (1000,1000) released at (1900,1800) is about 1204 away. Longer moves stay
            // plain drags.
            if (EvtaNex.hypot(CursorControl.cursorPosition.x - x, CursorControl.cursorPosition.y - y) < 1500 && GameStateMachine.handleTap(cellX, cellY)) {}
        }
    }

    public static void scrollDown(final int amount) {
        final int current = CursorControl.scrollY.getPosition();
        CursorControl.scrollY.setPosition(current + amount);
    }
}
