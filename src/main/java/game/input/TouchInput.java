/*
 * Maps touch points to grid cells and records which pointer id holds each of the two hit zones,
 * raising TouchFlags while a zone is held.
 */
package game.input;

import app.render.cache.SpriteCache;
import game.actor.HitTester;
import game.level.LevelLogic;

public final class TouchInput {
    private static int cellWidth;
    private static int cellHeight;
    private static int touchTargetA = -1;
    private static int touchTargetB = -1;

    public static void resetCells() {
        // Cell size in pixels, e.g. x = 300 gives column 2 before SpriteCache.offsetX is added.
        cellWidth = 136;
        cellHeight = 204;
    }

    public static void release(int id) {
        // Only the pointer that claimed a zone releases it, so lifting another finger leaves the
        // flag set.
        if (id == touchTargetA) {
            TouchFlags.touchLeftHeld = false;
            touchTargetA = -1;
        }
        if (id == touchTargetB) {
            TouchFlags.touchRightHeld = false;
            touchTargetB = -1;
        }
    }

    public static void press(int x, int y, int id) {
        int col = x / cellWidth + SpriteCache.offsetX;
        int row = y / cellHeight
                + SpriteCache.offsetY;
        // A new press also lets LevelLogic react before the zones are checked.
        LevelLogic.refresh();
        if (HitTester.hitA(col, row)) {
            TouchFlags.touchLeftHeld = true;
            touchTargetA = id;
        }

        if (HitTester.hitB(col, row)) {
            TouchFlags.touchRightHeld = true;
            touchTargetB = id;
        }
    }

    /**
     * Dragging into a zone claims it for this id, but moving out of it does not release it.
     */
    public static void hold(int x, int y, int id) {
        int col = x / cellWidth + SpriteCache.offsetX;
        int row = y / cellHeight
                + SpriteCache.offsetY;
        if (HitTester.hitA(col, row)) {
            TouchFlags.touchLeftHeld = true;
            touchTargetA = id;
        }

        if (HitTester.hitB(col, row)) {
            TouchFlags.touchRightHeld = true;
            touchTargetB = id;
        }
    }
}
