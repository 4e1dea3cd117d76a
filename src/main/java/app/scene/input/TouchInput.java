/*
 * Turns touches into tile selections. handleTouch divides screen coordinates by the cell size,
 * adds SpriteCache's offsets, drops points outside ActorPool's area, then divides by column and
 * row steps to get a four-wide grid index for LevelFlow. init must run first to set the divisors.
 */
package app.scene.input;

import app.currency.tracking.ServiceConfig;
import app.render.cache.SpriteCache;
import app.scene.entity.ActorPool;
import app.scene.flow.LevelFlow;

public final class TouchInput {

    private static int cellWidth;
    private static int cellHeight;
    private static boolean active;
    private static int rowStep;
    private static int colStep = 64;
    /**
     * Indexed by ServiceConfig.state; these match ActorPool's row heights of 64, 48 and 32.
     */
    private static int[] rowSteps = { 64, 48, 32 };

    public static void init() {
        cellWidth = 136;
        cellHeight = 204;
        active = false;
        rowStep = rowSteps[ServiceConfig.state];
    }

    public static void tick(int delta) {
    }

    // Maps a touch inside the play area to a tile index on the 4-wide grid.
    public static void handleTouch(int x, int y, int action) {
        // Only action values of 0 or below are handled.
        if (action > 0) {
            return;
        }
        int tx = x / cellWidth + SpriteCache.offsetX;
        int ty = y / cellHeight + SpriteCache.offsetY;
        int lx = tx - ActorPool.originX;
        int ly = ty - ActorPool.originY;
        if (lx >= ActorPool.areaWidth) {
            return;
        }
        if (ly >= ActorPool.areaHeight) {
            return;
        }
        if (lx < 0) {
            return;
        }
        if (ly < 0) {
            return;
        }
        // With rowStep 48, a local point (200, 100) gives column 3, row 2 and index 11.
        int col = lx / colStep;
        int row = ly / rowStep;
        LevelFlow.onTileSelected(col + row * 4);
    }

    public static void release(int x) {
    }
}
