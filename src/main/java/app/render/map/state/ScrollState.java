/*
 * Holds scroll areas and their cell coordinates as the given arrays.
 */
package app.render.map.state;

import app.game.play.motion.Vec2;

public final class ScrollState {
    public Vec2[] areas;
    public int[] cellX;
    public int[] cellY;

    public static int defaultRange;

    public ScrollState(Vec2[] areas, int[] cellX, int[] cellY) {
        // Static, so each construction resets the shared range to 8.0 in 16.16 fixed point.
        defaultRange = 8 << 16;
        this.areas = areas;
        this.cellX = cellX;
        this.cellY = cellY;
    }
}
