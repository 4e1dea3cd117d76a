/*
 * Holds the scrolling row of cells. Each column has a viewport built from 18 frames plus three
 * eased values for its x, y and scale. TickBuffer calls prepareCell when a column wraps; StageFlow
 * holds and releases one cell through cellAt, hitOffset and endSelection. Stage calls updateCells
 * each step and drawCells each paint. Only cells whose scale target is still 65536 follow their
 * column; a captured cell shrinks toward zero and stays where it is until it is re-dealt.
 */
package app.game.stage.scene;

import app.anim.curve.EasedValue;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.stage.flow.TickBuffer;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.view.camera.Viewport;

public final class Board {
    public static int cellSize;
    private static Point board;
    private static int[] cellIds;
    private static Viewport[] cellSprites;
    private static EasedValue[] cellTimers;
    public static int columns;
    private static int[] cellIndexes;
    private static EasedValue[] cellHeat;
    private static EasedValue[] cellCharge;
    /**
     * Index of the held cell, or -1. That cell follows the pointer and is skipped when its column
     * wraps.
     */
    private static int selected;
    private static int regenRate = 574;


    private static int[] colorTable = {2, 2, 2, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 2, 0, 2, 2};
    private static boolean initialized = false;

    /**
     * Maps the cell's current frame (0..17) to 0, 1 or 2, the same range as TowerPanel's indexes,
     * which touchUp compares against.
     */
    public static int cellColor(int index) {
        int state = cellSprites[index].currentIndex;
        return colorTable[state];
    }

    public static int cellAt(int index, int slot) {
        for (int i = 0; i < cellSprites.length; ++i) {
            if (cellSprites[i].containsPoint(index, slot)) {
                selected = i;
                hitOffset(index, slot);
                return i;
            }
        }

        return -1;
    }

    /**
     * The first-time block fixes cellSize at 80 and columns at 640 / 80 + 2 = 10, and halves the
     * resting y once (574 to 287) when pendingSync is set; running it again would halve it again.
     * The per-round part rebuilds every cell hidden, at x 640, y 384 and full scale.
     */
    public static void init() {
        if (!initialized) {
            initialized = true;
            cellSize = 80;
            columns = 640 / cellSize + 2;
            if (ServiceConfig.pendingSync) {
                regenRate /= 2;
            }
        }

        selected = -1;
        board = new Point();
        cellIds = new int[columns];
        cellTimers = new EasedValue[columns];
        cellHeat = new EasedValue[columns];
        cellCharge = new EasedValue[columns];
        cellIndexes = new int[18];

        for (int i = 0; i < cellIndexes.length; ++i) {
            cellIndexes[i] = i + 1792;
        }

        cellSprites = new Viewport[columns];

        for (int i = 0; i < cellSprites.length; ++i) {
            cellSprites[i] = new Viewport(cellIndexes, false);
            cellSprites[i].visible = false;
            cellTimers[i] = new EasedValue(640, 4);
            cellHeat[i] = new EasedValue(384, 8);
            cellCharge[i] = new EasedValue(65536, 15);
            cellIds[i] = -1;
        }

    }

    /**
     * Re-deals a wrapped column unless it is the held cell. Only even columns get a random frame
     * and are shown, so odd columns stay empty. x is reset to the column's new position rather
     * than eased, so the cell jumps along with its column.
     */
    public static void prepareCell(int index) {
        if (index != selected) {
            cellSprites[index].visible = false;
            if (index % 2 == 0) {
                int rand = MersenneTwister.nextRange(0, 17);
                Viewport img = cellSprites[index];
                img.select(rand);
                img.visible = true;
            }

            cellTimers[index].reset(TickBuffer.slotDelay(index));
            cellHeat[index].reset(regenRate);
            cellCharge[index].reset(65536);
        }

    }

    /**
     * A capture sets the scale target to 0, which also stops updateCells from steering that cell.
     */
    public static void endSelection(boolean captured) {
        if (captured) {
            cellCharge[selected].setTarget(0);
        }

        selected = -1;
    }

    /**
     * Stores the pointer raised by 32 when ServiceConfig.loggedIn is false, and returns that raise
     * so touchUp can apply the same shift to its tower test.
     */
    public static int hitOffset(int index, int slot) {
        int pump = 0;
        if (!ServiceConfig.loggedIn) {
            pump = 32;
        }

        board.set(index, slot - pump);
        return pump;
    }

    public static void clear() {
        cellIds = null;
        cellIndexes = null;
        board = null;

        for (int i = 0; i < cellSprites.length; ++i) {
            cellSprites[i] = null;
        }

        for (int i = 0; i < cellTimers.length; ++i) {
            cellTimers[i] = null;
        }

        for (int i = 0; i < cellHeat.length; ++i) {
            cellHeat[i] = null;
        }

        for (int i = 0; i < cellCharge.length; ++i) {
            cellCharge[i] = null;
        }

    }

    /**
     * Full-scale cells ease toward their column's x and the resting y, while the held cell is
     * reset straight to the stored pointer. The sprite is placed from the eased values before they
     * step, so it draws one step behind them.
     */
    public static void updateCells() {
        for (int i = 0; i < cellSprites.length; ++i) {
            if (cellCharge[i].target >= 65536) {
                if (i != selected) {
                    cellTimers[i].setTarget(TickBuffer.slotDelay(i));
                    cellHeat[i].setTarget(regenRate);
                } else {
                    cellTimers[i].reset(board.x);
                    cellHeat[i].reset(board.y);
                }
            }

            cellSprites[i].tick();
            cellSprites[i].setPosition(cellTimers[i].value, cellHeat[i].value);
            cellSprites[i].scale = cellCharge[i].value;
            cellTimers[i].step();
            cellHeat[i].step();
            cellCharge[i].step();
        }

    }

    /**
     * Draws a base sprite centred under each column at the resting y, then every cell sprite over
     * the bases.
     */
    public static void drawCells() {
        int row = regenRate;
        int column;
        for (column = 0; column < cellSprites.length; ++column) {
            SpriteCache.drawSprite(1754, TickBuffer.slotDelay(column) - cellSize / 2, row);
        }

        for (column = 0; column < cellSprites.length; ++column) {
            int mark = TickBuffer.slotDelay(column);
            int rim = cellSize;
            cellSprites[column].renderHome();
        }

    }
}
