/*
 * Loads a grid of tile ids from an asset entry and, on each scroll call, draws the tiles that fall
 * inside a fixed 640x384 view through SpriteCache. Tile id n is drawn with sprite firstTileId+n,
 * and tileSize is taken from the width of firstTileId. scroll also records the sprite ids it drew
 * in activeIds and the distance moved since the previous call. release drops the grid and releases
 * the tile sprites.
 */
package app.tilemap;

import app.bits.AssetReader;
import app.geometry.Point;
import app.render.TextureManager;
import app.render.cache.SpriteCache;

import java.lang.reflect.Array;

public final class TileMap {
    private int scrollDistance;
    private Point lastPosition;
    private short[][] tiles;
    private int firstTileId;
    private int tileTypeCount;
    private int tileSize;
    private int viewWidth;

    private int viewHeight;
    private int visibleCount;
    private int[] activeIds;
    private int[] pendingIds;

    public TileMap(short assetId, int firstTileId, int tileTypeCount) {
        tiles = loadTiles(assetId);
        this.firstTileId = firstTileId;
        this.tileTypeCount = tileTypeCount;
        tileSize = TextureManager.getWidth(firstTileId);
        viewWidth = 640;
        viewHeight = 384;
        reset();
    }

    // Reverses the byte order of a 32-bit value.
    private static int reverseInt(int v) {
        // Example: 0x01020304 becomes 0x04030201. The unsigned shift on the top byte avoids sign
        // extension, and because the masked bytes never overlap, the sum equals a bitwise OR.
        int b0 = (0xFF000000 & v) >>> 24;
        int b1 = (0x00FF0000 & v) >> 8;
        int b2 = (0x0000FF00 & v) << 8;
        int b3 = (0x000000FF & v) << 24;
        return b0 + b1 + b2 + b3;
    }

    /**
     * The entry holds two byte-reversed ints, width then height, followed by one short per cell
     * row by row. Cells are stored as [x][y], so the first index is the column. The result is null
     * when the entry cannot be selected, and the reader is reset in both cases.
     */
    private short[][] loadTiles(short assetId) {
        short[][] result = null;
        if (AssetReader.selectEntry(assetId)) {
            int width = Math.abs(reverseInt(AssetReader.readInt()));
            int height = Math.abs(reverseInt(AssetReader.readInt()));

            result = (short[][]) Array.newInstance(short.class, new int[]{width, height});
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    short value = AssetReader.readShort();
                    // stored little-endian; only the low 12 bits are kept
                    value = (short) (((0xFF & value) << 8) + ((0xFF00 & value) >> 8));
                    result[x][y] = (short) (value & 0xFFF);
                }
            }
        }

        AssetReader.reset();
        return result;
    }

    /**
     * Both arrays start with 128 slots, and -1 marks an empty slot.
     */
    private void reset() {
        activeIds = new int[128];
        pendingIds = new int[128];

        for (int i = 0; i < activeIds.length; i++) {
            activeIds[i] = -1;
            pendingIds[i] = -1;
        }

        visibleCount = 0;
        lastPosition = new Point();
        scrollDistance = 0;
    }

    /**
     * The first index of tiles is the column, so its length is the width in tiles.
     */
    public final int getPixelWidth() {
        return tiles.length * tileSize;
    }

    public final void release() {
        activeIds = null;
        pendingIds = null;

        for (int i = 0; i < tileTypeCount; i++) {
            TextureManager.releaseSprite(firstTileId + i);
        }

        if (activeIds != null) {
            for (int i = 0; i < activeIds.length; i++) {
                activeIds[i] = -1;
                pendingIds[i] = -1;
            }
        }

        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = null;
            }
        }

        tiles = null;
    }

    /**
     * scrollX and scrollY are added to each tile's pixel position. Example with tileSize 32 and
     * scrollX -100: startTileX is 3 and endTileX starts at 23, and the loop below widens it to 27,
     * so column 3 draws at x -4.
     */
    public final void scroll(int scrollX, int scrollY) {
        scrollDistance = Math.abs(scrollX - lastPosition.x) + Math.abs(scrollY - lastPosition.y);
        visibleCount = 0;

        int startTileX = -scrollX / tileSize;
        int startTileY = -scrollY / tileSize;
        int endTileX = (tileSize / 2 + viewWidth) / tileSize + startTileX;
        int endTileY = (tileSize / 2 + viewHeight) / tileSize + startTileY;

        while ((endTileX - startTileX) * tileSize + scrollX < viewWidth) {
            endTileX++;
        }

        while ((endTileY - startTileY) * tileSize + scrollY < viewHeight) {
            endTileY++;
        }

        // The ranges are clamped to the grid, so scrolling past an edge draws nothing there
        // instead of indexing out of bounds.
        startTileX = Math.max(0, Math.min(startTileX, tiles.length));
        startTileY = Math.max(0, Math.min(startTileY, tiles[0].length));
        endTileX = Math.max(0, Math.min(endTileX, tiles.length));
        endTileY = Math.max(0, Math.min(endTileY, tiles[0].length));

        for (int row = startTileY; row < endTileY; row++) {
            int pixelY = scrollY + tileSize * row;

            for (int col = startTileX; col < endTileX; col++) {
                // Only the low 10 bits select the tile type. Id 0 and ids at or above
                // tileTypeCount are not drawn.
                int tileId = tiles[col][row] & 1023;

                if (tileId > 0 && tileId < tileTypeCount) {
                    int pixelX = col * tileSize + scrollX;
                    int drawY = row * tileSize + scrollY;

                    boolean visible = pixelX > -tileSize && pixelX < viewWidth && drawY > -tileSize && drawY < viewHeight;

                    if (visible) {
                        int spriteId = firstTileId + tileId;
                        pendingIds[visibleCount] = spriteId;
                        visibleCount++;

                        // When the buffer fills, both arrays grow to visibleCount+16 with their
                        // contents copied, so there is always room for the next id.
                        if (visibleCount >= pendingIds.length) {
                            int[] newActive = new int[visibleCount + 16];
                            int[] newPending = new int[visibleCount + 16];

                            for (int j = 0; j < activeIds.length; j++) {
                                newActive[j] = activeIds[j];
                                newPending[j] = pendingIds[j];
                            }

                            activeIds = newActive;
                            pendingIds = newPending;
                        }

                        SpriteCache.drawSprite(firstTileId + tileId, tileSize * col + scrollX, pixelY);
                    }
                }
            }
        }

        // The ids drawn in this pass become activeIds, and pendingIds is cleared for the next
        // call.
        for (int i = 0; i < activeIds.length; i++) {
            activeIds[i] = pendingIds[i];
            pendingIds[i] = -1;
        }

        lastPosition.x = scrollX;
        lastPosition.y = scrollY;
    }

    /**
     * Reads the height from column 0, so the grid must have at least one column.
     */
    public final int getPixelHeight() {
        return tiles[0].length * tileSize;
    }
}
