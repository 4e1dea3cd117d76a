package app.tilemap2;

import app.font.Effects;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.storage2.AssetArchive;

import java.lang.reflect.Array;

/**
 * Square-tile map indexed tiles[column][row]. scrollTo draws the tiles under a fixed 1280×768 view
 * and records their image ids.
 */
public final class TileMap {

    // ── Scroll state ──────────────────────────────────────────────────────────

    private Point2D lastOrigin;
    private int     moveDistance;

    // ── Visible tile set ──────────────────────────────────────────────────────

    private int[]   visibleTiles;
    private int[]   nextTiles;
    private int     visibleCount;

    // ── Tile grid ─────────────────────────────────────────────────────────────

    private short[][] tiles;
    private int       tileSize;
    private int       tileCount;
    private int       firstTileId;
    private int       viewWidth;
    private int       viewHeight;

    // ──────────────────────────────────────────────────────────────────────────
    // Internal: reverse the byte order of a 32-bit value.
    // Used only during map loading to read the little-endian grid size.
    // ──────────────────────────────────────────────────────────────────────────

    private static int swapEndian(int value) {
        // Reverses all four bytes, e.g. 0x11223344 becomes 0x44332211. The first mask equals
        // 0xFF000000, and >>> keeps the top byte from sign-extending.
        return ((~0xFFFFFF & value) >>> 24)
             + ((0x00FF0000 & value) >> 8)
             + ((0x0000FF00 & value) << 8)
             + ((0x000000FF & value) << 24);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Tile grid loaded from archive entry
    // Format: width (int, little-endian), height (int, little-endian), then
    //         width*height shorts (little-endian), stored row by row.
    //         Only the low 12 bits of each value are kept (0x0FFF).
    // ──────────────────────────────────────────────────────────────────────────

    private short[][] loadTiles(short entry) {
        // Returns null when the entry cannot be selected. The archive is released on both paths.
        short[][] result = null;
        if (AssetArchive.selectEntry(entry)) {
            int width  = Math.abs(swapEndian(AssetArchive.readInt()));
            int height = Math.abs(swapEndian(AssetArchive.readInt()));
            // Allocated as [width][height], so the first index is the column and the second is the
            // row.
            result = (short[][]) Array.newInstance(short.class, new int[]{width, height});

            for (int j = 0; j < height; ++j) {
                for (int i = 0; i < width; ++i) {
                    short s = AssetArchive.readShort();
                    // Swaps the two bytes of the little-endian value, e.g. 0x3412 as read becomes
                    // 0x1234, which the mask below reduces to 0x234.
                    short s_boxed = (short)(((s & 0xFF) << 8) + ((0xFF00 & s) >> 8));
                    result[i][j] = (short) (s_boxed & 0x0FFF);
                }
            }
        }
        AssetArchive.release();
        return result;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Map loading
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Load a map from an archive entry holding the tile grid.
     *
     * @param entry       archive table entry containing the tile grid
     * @param tileSetBase base image id; grid value n is drawn as image tileSetBase + n
     * @param tileCount   number of image ids starting at tileSetBase used by the map
     */
    public TileMap(short entry, int tileSetBase, int tileCount) {
        this.tiles       = loadTiles(entry);
        this.firstTileId = tileSetBase;
        this.tileCount   = tileCount;
        // tiles are square; edge length is the base image's width
        this.tileSize    = Effects.getWidth(tileSetBase);
        // The view size is fixed. The cull test in SpritePlayer.draw uses the same 1280 and 768.
        this.viewWidth   = 1280;
        this.viewHeight  = 768;
        reset();
    }

    /**
     * -1 marks an empty slot in both id buffers. Both start at 128 entries and are always grown
     * together, so they keep the same length.
     */
    private void reset() {
        visibleTiles = new int[128];
        nextTiles    = new int[128];
        for (int i = 0; i < visibleTiles.length; ++i) {
            visibleTiles[i] = -1;
            nextTiles[i]    = -1;
        }
        visibleCount = 0;
        lastOrigin   = new Point2D();
        moveDistance = 0;
    }

    public final int pixelWidth() {
        return tiles.length * tileSize;
    }

    /**
     * Needs at least one column, since the height is taken from column 0.
     */
    public final int pixelHeight() {
        return tiles[0].length * tileSize;
    }

    /**
     * Releases images firstTileId through firstTileId + tileCount - 1. Afterwards tiles is null,
     * so the map cannot be drawn or measured again.
     */
    public final void release() {
        visibleTiles = null;
        nextTiles    = null;

        for (int i = 0; i < tileCount; ++i)
            Effects.release(firstTileId + i);

        if (visibleTiles != null) {
            for (int i = 0; i < visibleTiles.length; ++i) {
                visibleTiles[i] = -1;
                nextTiles[i]    = -1;
            }
        }

        if (tiles != null) {
            for (int i = 0; i < tiles.length; ++i)
                tiles[i] = null;
        }

        tiles = null;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Scroll and draw
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Draw every tile visible at the given scroll offset and record the ids
     * of the drawn tiles.
     */
    public final void scrollTo(int scrollX, int scrollY) {
        // Manhattan distance from the previous call's offset, e.g. moving from (0,0) to (10,-4)
        // gives 14.
        moveDistance = Math.abs(scrollX - lastOrigin.x)
                     + Math.abs(scrollY - lastOrigin.y);
        visibleCount = 0;

        // How many tile columns/rows fit in the viewport, rounded up
        int startCol = -scrollX / tileSize;
        int startRow = -scrollY / tileSize;
        // A negative scroll offset moves the map left, because column c is drawn at c × tileSize +
        // scrollX. With tileSize 64 and scrollX 0, columns 0 to 19 are drawn (20 × 64 = 1280). A
        // positive offset gives a negative start column, which is clamped to 0 below.
        int endCol   = (viewWidth  + tileSize / 2) / tileSize + startCol;
        int endRow   = (viewHeight + tileSize / 2) / tileSize + startRow;

        // Extend endCol/endRow until the last tile fully covers the right/bottom edge
        while ((endCol - startCol) * tileSize + scrollX < viewWidth)  endCol++;
        while ((endRow - startRow) * tileSize + scrollY < viewHeight) endRow++;

        // Clamp to actual map bounds
        startCol = Math.max(0, Math.min(startCol, tiles.length));
        startRow = Math.max(0, Math.min(startRow, tiles[0].length));
        endCol   = Math.max(0, Math.min(endCol,   tiles.length));
        endRow   = Math.max(0, Math.min(endRow,   tiles[0].length));

        for (int row = startRow; row < endRow; ++row) {
            int rowPixelY = scrollY + tileSize * row;
            for (int col = startCol; col < endCol; ++col) {
                // Only the low 10 bits select the image. 0 is an empty cell, and values from
                // tileCount upward are not drawn.
                int tileIndex = tiles[col][row] & 0x3FF;

                if (tileIndex > 0 && tileIndex < tileCount) {
                    int tilePixelX = col * tileSize + scrollX;
                    int tilePixelY = row * tileSize + scrollY;

                    boolean onScreen = tilePixelX > -tileSize
                                    && tilePixelX < viewWidth
                                    && tilePixelY > -tileSize
                                    && tilePixelY < viewHeight;

                    if (onScreen) {
                        int tileId = firstTileId + tileIndex;
                        nextTiles[visibleCount] = tileId;
                        ++visibleCount;

                        // The slot just written may be the last one, so both buffers grow to
                        // visibleCount + 16 before the next write.
                        if (visibleCount >= nextTiles.length) {
                            int[] newVisible = new int[visibleCount + 16];
                            int[] newNext    = new int[visibleCount + 16];
                            for (int k = 0; k < visibleTiles.length; ++k) {
                                newVisible[k] = visibleTiles[k];
                                newNext[k]    = nextTiles[k];
                            }
                            visibleTiles = newVisible;
                            nextTiles    = newNext;
                        }

                        TileCache.drawAt(tileId,
                                scrollX + tileSize * col,
                                rowPixelY);
                    }
                }
            }
        }

        short[][] backdrop = tiles;
        int       base     = firstTileId;

        // Swap double-buffer entries: old nextTiles become the new visibleTiles
        for (int k = 0; k < visibleTiles.length; ++k) {
            // Afterwards visibleTiles starts with this call's drawn ids, and nextTiles is all -1,
            // ready for the next call.
            visibleTiles[k] = nextTiles[k];
            nextTiles[k]    = -1;
        }

        lastOrigin.x = scrollX;
        lastOrigin.y = scrollY;
    }
}
