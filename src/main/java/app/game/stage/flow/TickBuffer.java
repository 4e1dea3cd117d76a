/*
 * Scrolls the columns at a speed that eases in: the ticker starts at 0 and moves toward baseSpeed
 * only after flush, so the row stays still until play. Each advance moves every column left by the
 * ticker value times dt. At most one column wraps per call, and cursor walks the columns in order.
 * reset must follow Board.init, and advance and flush need reset first.
 */
package app.game.stage.flow;

import app.anim.curve.EasedValue;
import app.currency.tracking.EvtaNex;
import app.currency.tracking.ServiceConfig;
import app.game.stage.scene.Board;

/*
 * Scrolls the board's columns to the left. Offsets are 16.16 fixed point;
 * when the leading column's offset drops below zero it moves behind the
 * last column and is re-dealt through Board.prepareCell.
 */
public final class TickBuffer {
    private static int cursor;
    private static EasedValue ticker;
    private static int[] slotTimers;
    private static int slotCount;
    private static int[] slotOffsets;

    private static int[] speedTable = {8192, 8192, 12288};
    private static int baseSpeed = 8192;

    /**
     * Column x used by Board: the offset passed through EvtaNex.roundToInt, minus one cellSize.
     */
    public static int slotDelay(int index) {
        return EvtaNex.roundToInt(slotOffsets[index]) - Board.cellSize;
    }

    public static void reset() {
        slotCount = Board.columns;
        baseSpeed = speedTable[ServiceConfig.state];
        cursor = 0;
        slotTimers = new int[slotCount];
        slotOffsets = new int[slotCount];
        ticker = new EasedValue(0, 30);

        for(int i = 0; i < slotOffsets.length; ++i) {
            // Columns start one cell apart; with cellSize 80, column i starts at i * (80 << 16).
            slotOffsets[i] = (Board.cellSize << 16) * i;
        }

    }

    public static void advance(int dt) {
        ticker.step();

        for(int i = 0; i < slotOffsets.length; ++i) {
            // At a ticker value of 8192 and dt 33, each column moves 270336 units, or 4.125 px.
            slotOffsets[i] -= ticker.value * dt;
        }

        if (slotOffsets[cursor] < 0) {
            // With 10 columns of 80 the row is 800 px wide, so a column that dips just below zero
            // reappears near x 800.
            slotOffsets[cursor] += slotCount * (Board.cellSize << 16);
            Board.prepareCell(cursor);
            cursor = (cursor + 1) % slotCount;
        }

    }

    public static void clear() {
        ticker = null;
        slotTimers = null;
        slotOffsets = null;
    }

    public static void flush() {
        ticker.setTarget(baseSpeed);
    }
}
