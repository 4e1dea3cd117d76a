/*
 * Moves a ring of lane cells leftward using positions scaled by 2^16, and sends the front cell to
 * the back once it passes zero. reset reads LaneGrid.cellCount and cellSize, so it must run after
 * LaneGrid.init. advance subtracts speed times delta from each position and hands a wrapped cell
 * to LaneGrid.select. draw only sets the speed target.
 */
package app.level.phase;

import app.interpolation.Interpolator;
import app.core.state.EvtaNex;
import app.core.state.ServerConfig;
import app.level.view.LaneGrid;

public final class EnemyPath {

    /**
     * Indexed by ServerConfig.retries, so retries must be 0 to 2.
     */
    private static int[] speedPerLevel = {8192, 8192, 12288};
    private static int headIndex;
    private static Interpolator speedTimer;
    private static int[] laneBuffers;
    private static int count;
    private static int[] positions;
    private static int baseSpeed = 8192;

    public static int getProgress(int index) {
        return EvtaNex.roundFixed(positions[index]) - LaneGrid.cellSize;
    }

    public static void reset() {
        count = LaneGrid.cellCount;
        baseSpeed = speedPerLevel[ServerConfig.retries];
        headIndex = 0;
        laneBuffers = new int[count];
        positions = new int[count];
        speedTimer = new Interpolator(0, 30);
        for (int i = 0; i < positions.length; i++) {
            // Cells start one cellSize apart, shifted left 16 bits; with cellSize 160, cell 3
            // starts at 480 << 16.
            positions[i] = (LaneGrid.cellSize << 16) * i;
        }
    }

    public static void advance(int delta) {
        speedTimer.advance();
        for (int i = 0; i < positions.length; i++) {
            positions[i] -= speedTimer.value * delta;
        }
        // The head cell that scrolled past zero wraps around to the back
        if (positions[headIndex] < 0) {
            // Adding count cell widths keeps the spacing: with 10 cells of 160, a cell just below
            // 0 moves to just below 1600 << 16.
            positions[headIndex] += count * (LaneGrid.cellSize << 16);
            LaneGrid.select(headIndex);
            headIndex = (headIndex + 1) % count;
        }
    }

    public static void release() {
        speedTimer = null;
        laneBuffers = null;
        positions = null;
    }

    public static void draw() {
        speedTimer.setTarget(baseSpeed);
    }
}
