/*
 * Holds map points with parallel counts and offsets arrays. Building any instance resets the
 * class-wide scale to 0x80000 for every instance.
 */
package app.map.tiles.model;

import app.game.logic.state.Vec2;

public final class MapData {
    public static int scale;
    public Vec2[] points;
    public int[] counts;
    public int[] offsets;

    public MapData(Vec2[] points, int[] counts, int[] offsets) {
        scale = 0x00080000; // 524288
        this.points = points;
        this.counts = counts;
        this.offsets = offsets;
    }
}
