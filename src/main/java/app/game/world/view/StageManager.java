/*
 * Runs the build board: a tileCount by two grid of HudSlot tiles, a blocked map of cells that are
 * not drawn, a timer that swings while scrolling, one sprite per column, and at most one server
 * request at a time. init must run before update, drawing or any task; it sizes the grid from
 * EventLog's count of type-0 floors. Each update ticks the tiles, builds the blocked map once item
 * data arrives, polls the request with retries, and drives the timer. The start*Task methods set
 * loading, and update clears it when a request succeeds.
 */
package app.game.world.view;

import app.anim.curve.EasedValue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.game.battle.HudSlot;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.AnimalEntry;
import app.ellatec.soap.PlayerStatus;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.tasks.QueuedObjectTask;

public final class StageManager {
    private static QueuedObjectTask currentTask = null;

    private static HudSlot[][] tiles;
    private static AnimatedActor[] sprites;
    private static EasedValue timer;
    /**
     * Width of every grid row and the number of column sprites.
     */
    private static int columns = 2;
    private static int tileCount;
    private static int cellMargin = 25;
    /**
     * x shift from a row's slot point to where drawTileCounts draws its sprite.
     */
    private static int boardWidth = 920;
    /**
     * y shift for that sprite, and again from the sprite down to the row number text.
     */
    private static int boardGap = 32;

    /**
     * Cells set true are skipped by drawTiles; update and startLoadTask maintain it.
     */
    private static boolean[][] blocked;
    private static boolean blockedMapReady;
    /**
     * Upgrade type of the most recently started request.
     */
    private static int pendingId = -1;
    /**
     * Number of restarts of the current request; each start*Task resets it to 0.
     */
    private static int taskRetries = 0;
    private static boolean scrolling;
    private static boolean loading;
    private static boolean scaled = false;

    /**
     * finishTime from the last successful reply.
     */
    private static long lastTick;

    /**
     * Counts floors lazily if init has not set tileCount. With laneWidth 336 and 5 floors this
     * gives 336 * 8 = 2688. HudLayout.init depends on this value.
     */
    public static int getBoardHeight() {
        if (tileCount <= 0) {
            tileCount = EventLog.countFloorsOfType((short) 0);
        }
        return HudLayout.laneWidth * (tileCount + 3);
    }

    /**
     * Scans from row 0 and returns the first tile with level above 1 that contains p, as a Point
     * whose x is the row and y is the column; otherwise null.
     */
    public static Point findTileAt(Point p) {
        Rect2 r = new Rect2(p.x - cellMargin, p.y - cellMargin, p.x + cellMargin, p.y + cellMargin);
        for (int row = 0; row < tiles.length; row++) {
            for (short col = 0; col < columns; col++) {
                if (tiles[row][col].containsPoint(p) && tiles[row][col].getLevel() > 1) {
                    return new Point(row, col);
                }
            }
        }
        return null;
    }

    public static void init() {
        // Halving happens only on the first init.
        if (!scaled) {
            scaled = true;
            if (ServiceConfig.pendingSync) {
                cellMargin /= 2;
                boardWidth /= 2;
                boardGap /= 2;
            }
        }
        timer = new EasedValue(0, 20, 2);

        // The arrays are rebuilt on every init, and blockedMapReady is cleared so the next update
        // fills blocked again from the data set.
        tileCount = EventLog.countFloorsOfType((short) 0);
        tiles = new HudSlot[tileCount][columns];
        blocked = new boolean[tileCount][columns];
        blockedMapReady = false;
        for (int row = 0; row < tiles.length; row++) {
            for (short col = 0; col < columns; col++) {
                tiles[row][col] = new HudSlot(0, row, col);
            }
        }
        // setTileValue takes the column first, so these calls set row 0, column 0 to 7 and row 0,
        // column 1 to 11. update and drawTiles both skip row 0.
        setTileValue(0, 0, 7);
        setTileValue(1, 0, 11);

        sprites = new AnimatedActor[columns];
        for (short i = 0; i < sprites.length; i++) {
            sprites[i] = new AnimatedActor((short) 14604);
            // Each column's sprite sits at the slot point of the top row on its side.
            sprites[i].setWorldPos(HudLayout.getSlotPoint(tileCount - 1, i));
            sprites[i].setTransform(1113);
        }

        loading = false;
        taskRetries = 0;
        // Must follow tile creation, because setScrolling walks the grid; it also undims every
        // tile.
        setScrolling(false);
    }

    public static void update(int delta) {
        // Row 0 is not ticked.
        for (int row = 1; row < tiles.length; row++) {
            for (short col = 0; col < columns; col++) {
                tiles[row][col].onClick(delta);
            }
        }

        // Built once, on the first update after animal data arrives. Only records with floorNr
        // above 0 and itemType == 7 mark a cell. floorNr is the row and buildingId the column, so both
        // must fall inside the board.
        if (!blockedMapReady && ServiceConfig.dataSet.itemsBuilt != null && ServiceConfig.dataSet.itemsBuilt.length > 0) {
            for (int i = 0; i < ServiceConfig.dataSet.itemsBuilt.length; i++) {
                AnimalEntry rec = ServiceConfig.dataSet.itemsBuilt[i];
                if (rec.floorNr > 0 && rec.itemType == 7) {
                    blocked[rec.floorNr][rec.buildingId] = true;
                }
            }
            blockedMapReady = true;
        }

        // Poll the pending request; retry it up to three times before resetting.
        if (currentTask != null && currentTask.isFinished()) {
            if (currentTask.isReady()) {
                PlayerStatus result = (PlayerStatus) currentTask.value;
                // On success the task is dropped and loading clears. A negative status drops the
                // task too and resets the tracker, which loads the hotel anew from the server.
                if (result.status >= 0) {
                    lastTick = result.finishTime;
                    CurrencyTracker.setStartTime(result.serverTime);
                    currentTask = null;
                    loading = false;
                } else {
                    currentTask = null;
                    CurrencyTracker.reset();
                }
            } else if (taskRetries >= 3) {
                CurrencyTracker.reset();
                taskRetries = 0;
                currentTask = null;
            } else {
                currentTask.getCode();
                currentTask.start();
                taskRetries++;
            }
        }

        // While scrolling, the timer heads for 0 once it settles above 64 and for 128 once it
        // settles below 64. It swings between the two, and drawTileCounts uses its value to color
        // an overlay.
        timer.advance(delta);
        if (scrolling) {
            if (timer.target > 64 && !timer.isChanging()) {
                timer.setTarget(0);
            }
            if (timer.target < 64 && !timer.isChanging()) {
                timer.setTarget(128);
            }
        }

        for (int i = 0; i < sprites.length; i++) {
            sprites[i].advance(delta);
        }
    }

    /**
     * Rows outside the grid are ignored, but col is not checked and must be below columns.
     */
    public static void setTileValue(int col, int row, int value) {
        if (row >= 0 && row < tiles.length) {
            tiles[row][col].setLevel(value);
        }
    }

    /**
     * Only one request is tracked. Starting another replaces currentTask and its retries.
     */
    public static void startLoadTask(int row, short col, int upgradeType, int slot, String message) {
        // Clearing blocked first lets the cell draw again at once; row and col must lie inside the
        // grid.
        pendingId = upgradeType;
        loading = true;
        blocked[row][col] = false;
        taskRetries = 0;
        currentTask = ServiceConfig.hotelService.replaceFloorRequest(
                ServiceConfig.dataSet.sessionId, upgradeType, row, col, slot, message
        );
        currentTask.start();
    }

    /**
     * Same bookkeeping as startLoadTask, but it sends buildFloorRequest and leaves the blocked map
     * alone.
     */
    public static void startSimpleTask(short type, int upgradeType) {
        pendingId = upgradeType;
        loading = true;
        taskRetries = 0;
        currentTask = ServiceConfig.hotelService.buildFloorRequest(
                ServiceConfig.dataSet.sessionId, upgradeType, type
        );
        currentTask.start();
    }

    /**
     * Same bookkeeping, sent through the pet service with value and message.
     */
    public static void startTextTask(short type, int upgradeType, int value, String message) {
        pendingId = upgradeType;
        loading = true;
        taskRetries = 0;
        currentTask = ServiceConfig.petService.createBuildPetFloorRequest(
                ServiceConfig.dataSet.sessionId, upgradeType, value, type, message
        );
        currentTask.start();
    }

    /**
     * Rows from 1 are drawn, blocked cells are skipped, and the sprites are drawn last so they
     * appear on top.
     */
    public static void drawTiles(Point offset) {
        for (int row = 1; row < tiles.length; row++) {
            for (short col = 0; col < columns; col++) {
                if (!blocked[row][col]) {
                    tiles[row][col].draw(offset);
                }
            }
        }
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].drawRotated(offset, 0);
        }
    }

    public static void drawTileCounts(Point offset) {
        for (int row = 1; row < tiles.length; row++) {
            for (short col = 0; col < columns; col++) {
                if (tiles[row][col].getLevel() >= 2) {
                    Point p = HudLayout.getSlotPoint(row, col);
                    // For the left slot at x 336 with offset x 0 this is 336 + 920 = 1256; with
                    // pendingSync set it is 168 + 460 = 628.
                    int x = (p.x - offset.x) + boardWidth;
                    int y = (p.y - offset.y) + boardGap;
                    SpriteCache.drawSprite(1118, x, y);
                    // Sprite 468 is drawn at the slot point, colored by timer.value, and sprite
                    // 1118 is drawn again so it stays above it.
                    if (scrolling) {
                        SpriteCache.drawSpriteColored(
                                468, p.x - offset.x, p.y - offset.y, false, 0,
                                timer.value, 7733248, 2752512
                        );
                        SpriteCache.drawSprite(1118, x, y);
                        SpriteCache.drawText(
                                x, y + boardGap, 34, 18, "" + row, 1, 0, 99, true
                        );
                    } else {
                        SpriteCache.drawText(
                                x, y + boardGap, 34, 18, "" + row, 1, 0, 99, true
                        );
                    }
                }
            }
        }
    }

    /**
     * Dims every tile, row 0 included, while scrolling is on.
     */
    public static void setScrolling(boolean enable) {
        scrolling = enable;
        for (int row = 0; row < tiles.length; row++) {
            for (short col = 0; col < columns; col++) {
                tiles[row][col].setDimmed(enable);
            }
        }
    }

    public static boolean isLoading() {
        return loading;
    }

    /**
     * After release, init must run again before any update, drawing or lookup.
     */
    public static void release() {
        for (int row = 0; row < tiles.length; row++) {
            for (short col = 0; col < columns; col++) {
                tiles[row][col] = null;
            }
        }
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        tiles = null;
        sprites = null;
    }
}
