/*
 * Keeps a static grid of PlayerHud tiles, rowCount rows by two columns, plus one sprite per column
 * and one outstanding server request. initialize builds the grid and must run before tick,
 * paintTiles, drawOverlay, findTile or setHighlight. tick updates tiles and marks blocked
 * positions once from the game data. It also settles the request, retrying or giving up, and
 * drives the highlight pulse. Each send method replaces the current request and sets pending until
 * tick resolves it. release nulls the arrays, so initialize is needed again afterwards.
 */
package app.game.hud.panel2;

import app.cooking.view.BuffetManager;
import app.cooking.view.PlayerHud;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.soap.MiscData;
import app.game.soap.PlayerStatus;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.task.ObjectTask;
import game.fog.FogGrid;

/** Manages the grid board: tiles, sprites on the board, and server requests. */
public final class BoardManager {
    private static Interpolator scroller;
    private static PlayerHud[][] tiles;        // the board
    private static Sprite[] sprites;
    private static ObjectTask request = null;
    /** Blocked grid positions, indexed [row][column]. */
    private static boolean[][] blocked;
    private static boolean mapLoaded;
    private static int requestId = -1;
    /**
     * colCount fixes the board at two columns; HudLayout.slotPosition puts column 0 on the left
     * and the other on the right. rowCount comes from BuffetManager's slot count.
     */
    private static int retries = 0, rowCount, colCount = 2;
    private static boolean pending = false, highlight = false;
    private static long sessionId;

    /**
     * Halved once in initialize when the tutorial is done: 25, 920 and 32 become 12, 460 and 16.
     */
    private static int tileMargin = 25, offsetX = 920, offsetY = 32;
    private static boolean scaledOnce = false;

    public static int boardHeight() {
        // Fills rowCount lazily so HudLayout.layout can call this before initialize. With 5 rows
        // and boardLeft 336 the result is 336 * 8 = 2688.
        if (rowCount <= 0) rowCount = BuffetManager.getSlotCount((short) 0);
        return HudLayout.boardLeft * (rowCount + 3);
    }

    /** Returns the tile hit by a point, or null if none. */
    public static Vector2i findTile(Vector2i point) {
        Vector2i out;
        Rect2 bounds = new Rect2(point.x - tileMargin, point.y
                - tileMargin, point.x + tileMargin, point.y + tileMargin);
        out = null;
        for (int i = 0; i < tiles.length; i++) {
            for (short zone = 0; zone < colCount; zone++) {
                // Only tiles whose level is above 1 can be hit, and the first one found in
                // row-then-column order wins. The returned vector holds (row, column), not pixels.
                if (tiles[i][zone].containsPoint(point) && tiles[i][zone].getLevel() > 1) {
                    out = new Vector2i(i, zone);
                    return out;
                }
            }
        }
        return out;
    }

    /** Builds the board and tile grid. */
    public static void initialize() {
        if (!scaledOnce) { scaledOnce = true; if (ServerConfig.tutorialDone) { tileMargin /= 2; offsetX /= 2; offsetY /= 2; } }
        scroller = new Interpolator(0, 20, 2);
        // The row count is re-read on every call, so the grid is resized to the current slot
        // count.
        rowCount = BuffetManager.getSlotCount((short) 0);
        tiles = new PlayerHud[rowCount][colCount];
        blocked = new boolean[rowCount][colCount];
        mapLoaded = false;

        for (int i = 0; i < tiles.length; i++) {
            for (short zone = 0; zone < colCount; zone++) {
                tiles[i][zone] = new PlayerHud(0, i, zone);
            }
        }

        // setTileState indexes tiles[x][y], so (0, 0, 7) sets row 0 column 0 to 7, and (1, 0, 11)
        // sets row 0 column 1 to 11.
        setTileState(0, 0, 7);
        setTileState(1, 0, 11);

        sprites = new Sprite[colCount];
        for (short zone = 0; zone < sprites.length; zone++) {
            // Each column's sprite sits at the slot position of the top row, rowCount - 1.
            sprites[zone] = new Sprite((short) 14604);
            sprites[zone].setPosition(HudLayout.slotPosition((rowCount - 1),
                    zone));
            sprites[zone].setTransform(1113);
        }

        // setHighlight(false) also clears the highlight flag on every tile, not only the static
        // field.
        pending = false; retries = 0; setHighlight(false);
    }

    /** Per-frame update: tiles, server request, highlight flash, and sprites. */
    public static void tick(int deltaMs) {
        // Row 0 is skipped here, as it is in paintTiles and drawOverlay. Only rows 1 and up are
        // ticked and drawn.
        for (int i = 1; i < tiles.length; i++) {
            for (short zone = 0; zone < colCount; zone++) {
                tiles[i][zone].tick(deltaMs);
            }
        }
        // Marks the blocked positions once from the game data.
        if (!mapLoaded && ServerConfig.gameData.itemsBuilt != null && ServerConfig.gameData.itemsBuilt.length > 0) {
            for (int i = 0; i < ServerConfig.gameData.itemsBuilt.length; i++) {
                MiscData item = ServerConfig.gameData.itemsBuilt[i];
                // Only type-7 items on floor 1 or higher mark blocked[floorNr][buildingId]. Both
                // values must fall inside the grid. mapLoaded is set after the first non-empty
                // list, so later list changes are not read again.
                if (item.floorNr > 0 && item.itemType == 7) {
                    blocked[item.floorNr][item.buildingId] = true;
                }
            }
            mapLoaded = true;
        }
        // On success, a status of 0 or more keeps finishTime as the session id, and a negative
        // status resets the ledger. On failure the request restarts until retries reaches 3,
        // giving four attempts in all before the ledger is reset. Each finished outcome clears
        // request and pending.
        if (request != null && request.isFinished()) {
            if (request.isSucceeded()) {
                PlayerStatus rapport = (PlayerStatus) request.value;
                if (rapport.status >= 0) {
                    sessionId = rapport.finishTime;
                    int level = rapport.serverTime;
                    CurrencyLedger.getLevelForXp(level);
                    request = null;
                    pending = false;
                } else {
                    CurrencyLedger.reset();
                    request = null;
                    pending = false;
                }
            } else if (retries >= 3) {
                CurrencyLedger.reset();
                retries = 0;
                request = null;
                pending = false;
            } else {
                request.getResultCode();
                request.start3();
                retries++;
            }
        }
        scroller.tick(deltaMs);
        // While highlighted, a settled scroller whose target is above 64 is sent to 0, and one
        // below 64 is sent to 128. The result pulses the glow drawn in drawOverlay.
        if (highlight) {
            if (scroller.target > 64 && !scroller.isMoving()) {
                scroller.setTarget(0);
            }
            if (scroller.target < 64 && !scroller.isMoving()) {
                scroller.setTarget(128);
            }
        }
        for (short zone = 0; zone < sprites.length; zone++) {
            sprites[zone].advance(deltaMs);
        }
    }

    /** Sets the state (level) of the tile at grid(x, y). */
    public static void setTileState(int y, int x, int level) {
        // x selects the row and y the column. A row outside the grid is ignored silently.
        if (x >= 0 && x < tiles.length) {
            tiles[x][y].setLevel(level);
        }
    }

    /** Sends a "place unit" request to the server. */
    public static void sendPlaceRequest(int unitId, short gridY, int userId,
            int gridX, String name) {
        requestId = userId;
        pending = true;
        // Clears the blocked mark before sending, so paintTiles draws that tile again.
        blocked[unitId][gridY] = false;
        request = ServerConfig.hotelService.placeRequest(
                ServerConfig.gameData.userId, userId, unitId, gridY, gridX,
                name);
        request.start3();
    }

    /** Draws the board and the sprites on the field. */
    public static void paintTiles(Vector2i camera) {
        for (int i = 1; i < tiles.length; i++) {
            for (short zone = 0; zone < colCount; zone++) {
                // Blocked tiles are not positioned, so they are left out of the frame.
                if (!blocked[i][zone]) {
                    tiles[i][zone].setPosition(camera);
                }
            }
        }
        for (short zone = 0; zone < sprites.length; zone++) {
            sprites[zone].drawLayers(camera, 0);
        }
    }

    /** Sends a spawn request to the server. */
    public static void requestSpawn(short tableId, int userId) {
        requestId = userId;
        pending = true;
        request = ServerConfig.hotelService.spawnRequest(
                ServerConfig.gameData.userId, userId, tableId);
        request.start3();
    }

    /** Sends a build request to the server. */
    public static void requestBuild(short itemId, int gridY, int gridX,
            String name) {
        // Here requestId takes gridY, while the other two send methods store userId.
        requestId = gridY;
        pending = true;
        request = ServerConfig.petService.buildRequest(
                ServerConfig.gameData.userId, gridY, gridX, itemId, name);
        request.start3();
    }

    /** Toggles the highlight on all tiles. */
    public static void setHighlight(boolean on) {
        highlight = on;
        for (int i = 0; i < tiles.length; i++) {
            for (short zone = 0; zone < colCount; zone++) {
                tiles[i][zone].setHighlighted(on);
            }
        }
    }

    public static boolean isPending() { return pending; }

    public static void release() {
        for (int i = 0; i < tiles.length; i++) {
            for (short zone = 0; zone < colCount; zone++) {
                tiles[i][zone] = null;
            }
        }
        for (short zone = 0; zone < sprites.length; zone++) {
            sprites[zone] = null;
        }
        sprites = null; tiles = null; sprites = null;
    }

    /** Draws the tile number labels on the board. */
    public static void drawOverlay(Vector2i camera) {
        for (int i = 1; i < tiles.length; i++) {
            for (short zone = 0; zone < colCount; zone++) {
                // Labels only tiles of level 2 or more. Each is drawn at its slot position minus
                // the camera plus offsetX and offsetY, with the row number as text.
                if (tiles[i][zone].getLevel() >= 2) {
                    Vector2i pos = HudLayout.slotPosition(i, zone);
                    int x = pos.x - camera.x + offsetX;
                    int y = pos.y - camera.y + offsetY;
                    FogGrid.drawAt(1118, x, y);
                    if (highlight) {
                        // In highlight mode a glow sized by scroller.value is drawn first, then
                        // the label image is drawn again on top of it.
                        FogGrid.drawWithTwoSizes(468, pos.x - camera.x, pos.y
                                - camera.y, false, 0, scroller.value, 7733248,
                                2752512);
                        FogGrid.drawAt(1118, x, y);
                        FogGrid.drawText(x, y + offsetY, 70, 36, "" + i, 1, 0,
                                99, true);
                    } else {
                        FogGrid.drawText(x, y + offsetY, 70, 36, "" + i, 1, 0,
                                99, true);
                    }
                }
            }
        }
    }
}
