/*
 * Loads a column-major tile map from a BfcArchive entry and, on each scrollTo, draws through
 * FogGrid.drawAt the tiles inside a 1280 by 768 view. Each cell's tile number is added to
 * firstTileId to get the drawn id; tile 0 and numbers at or above tileCount are skipped. The ids
 * drawn by the last scrollTo are kept in activeTiles. After dispose releases the ids and drops the
 * map, scrollTo and the size getters fail on the null map.
 */
package app.tiles;

import app.graphics.Effects;
import app.storage.BfcArchive;
import app.geom2.Vector2i;
import game.fog.FogGrid;

public final class TileLayer
{
    private Vector2i scrollPos;
    private int viewWidth;
    private int viewHeight;
    private int tileSize;
    /**
     * Indexed [column][row]; every column has the same length, so tileIds[0].length is the row
     * count.
     */
    private short[][] tileIds;
    private int firstTileId;
    private int tileCount;
    private int visibleCount;
    /**
     * Ids drawn by the last scrollTo, in slots 0 to visibleCount - 1; pendingTiles gathers the
     * next set while drawing.
     */
    private int[] activeTiles;
    private int[] pendingTiles;
    private int scrollDistance;

    public TileLayer(short map, int tileId, int count)
    {
        tileIds = this.loadTileMap(map);
        firstTileId = tileId;
        tileCount = count;
        // Tiles are treated as square, with a side equal to the width of the first tile id.
        this.tileSize = Effects.getWidth(tileId);
        this.viewWidth = 1280;
        this.viewHeight = 768;
        this.initArrays();
    }

    // Byte-swaps a stored 32-bit value; the top byte is shifted down without sign extension.
    private static int swapBytes(int value) {
        int byte0 = (value & 255) << 24;
        // Reverses the four bytes, so the lowest byte becomes the highest.
        return byte0 + ((65280 & value) << 8) + ((16711680 & value) >> 8) + ((value & -16777216) >>> 24);
    }

    private short[][] loadTileMap(short entry) {
        short[][] map = (short[][]) null;
        // If the entry cannot be selected, the method returns null, and reset is still called.
        if (BfcArchive.selectEntry(entry)) {
            int width = swapBytes(BfcArchive.readInt());
            // Both dimensions are read as byte-swapped ints and made non-negative before the array
            // is sized.
            width = Math.abs(width);
            int height = swapBytes(BfcArchive.readInt());
            height = Math.abs(height);
            map = new short[width][height];

            for (int row = 0; row < height; ++row) {
                for (int col = 0; col < width; ++col) {
                    short raw = BfcArchive.readShort();
                    // Each cell is a 16-bit value with its two bytes swapped.
                    int lowByte = (raw & 255) << 8;
                    int highByte = (65280 & raw) >> 8;
                    int swapped = lowByte + highByte;
                    raw = (short) swapped;
                    // Only the low 12 bits hold the tile value.
                    raw = (short) (raw & 4095);
                    map[col][row] = raw;
                }
            }
        }

        BfcArchive.reset();
        return map;
    }

    private void initArrays() {
        this.activeTiles = new int[128];
        this.pendingTiles = new int[128];

        for (int i = 0; i < this.activeTiles.length; ++i) {
            this.activeTiles[i] = -1;
            this.pendingTiles[i] = -1;
        }

        this.visibleCount = 0;
        this.scrollPos = new Vector2i();
        this.scrollDistance = 0;
    }

    public final int getPixelWidth() {
        return this.tileIds.length * this.tileSize;
    }

    public final void dispose() {
        int i;
        this.activeTiles = (int[]) null;
        this.pendingTiles = (int[]) null;

        // Releases every id from firstTileId to firstTileId + tileCount - 1.
        for (i = 0; i < this.tileCount; ++i) {
            Effects.release(this.firstTileId + i);
        }

        if (this.activeTiles != null) {
            for (i = 0; i < this.activeTiles.length; ++i) {
                this.activeTiles[i] = -1;
                this.pendingTiles[i] = -1;
            }
        }

        if (this.tileIds != null) {
            for (i = 0; i < this.tileIds.length; ++i) {
                this.tileIds[i] = (short[]) null;
            }
        }

        this.tileIds = (short[][]) null;
    }

    public final void scrollTo(int offsetX, int offsetY) {
        // Records how far the offset moved since the last call, as |dx| + |dy|.
        this.scrollDistance = Math.abs(offsetX - this.scrollPos.x) + Math.abs(offsetY - this.scrollPos.y);
        this.visibleCount = 0;
        // A negative offset moves the map left. Example: tileSize 64 and offsetX -100 give
        // startCol 1 and a first endCol of 1 + (1280 + 32) / 64 = 21.
        int startCol = -offsetX / this.tileSize;
        int startRow = -offsetY / this.tileSize;
        int endCol = (this.viewWidth + (this.tileSize / 2)) / this.tileSize + startCol;
        int endRow = (this.viewHeight + (this.tileSize / 2)) / this.tileSize + startRow;

        // Widens the range until it reaches the view's right edge. In the example, 21*64 - 100 =
        // 1244 falls short, so endCol ends at 23.
        while ((endCol - startCol) * this.tileSize + offsetX < this.viewWidth) {
            ++endCol;
        }

        while ((endRow - startRow) * this.tileSize + offsetY < this.viewHeight) {
            ++endRow;
        }

        // Clamping keeps indexes inside the map; a positive offset can make startCol negative,
        // since -100 / 64 is -1.
        startCol = Math.max(0, Math.min(startCol, this.tileIds.length));
        startRow = Math.max(0, Math.min(startRow, this.tileIds[0].length));
        endCol = Math.max(0, Math.min(endCol, this.tileIds.length));
        endRow = Math.max(0, Math.min(endRow, this.tileIds[0].length));

        for (int row = startRow; row < endRow; ++row) {
            int rowY = offsetY + this.tileSize * row;

            for (int col = startCol; col < endCol; ++col) {
                // Only the low 10 bits select the tile.
                int tile = this.tileIds[col][row] & 1023;
                if (tile > 0 && tile < this.tileCount) {
                    int tileX = this.tileSize * col + offsetX;
                    int tileY = this.tileSize * row + offsetY;
                    // Keeps only tiles that overlap the view by at least one pixel.
                    if (tileX > -this.tileSize && tileX < this.viewWidth && tileY > -this.tileSize && tileY < this.viewHeight) {
                        int drawId = this.firstTileId + tile;
                        this.pendingTiles[this.visibleCount] = drawId;
                        ++this.visibleCount;
                        // When the buffers fill, both grow to 16 slots past the count, for example
                        // from 128 to 144, with old entries copied over.
                        if (this.visibleCount >= this.pendingTiles.length) {
                            int[] grownActive = new int[this.visibleCount + 16];
                            int[] grownPending = new int[this.visibleCount + 16];

                            for (int i = 0; i < this.activeTiles.length; ++i) {
                                grownActive[i] = this.activeTiles[i];
                                grownPending[i] = this.pendingTiles[i];
                            }

                            this.activeTiles = grownActive;
                            this.pendingTiles = grownPending;
                        }

                        FogGrid.drawAt(this.firstTileId + tile, this.tileSize * col + offsetX, rowY);
                    }
                }
            }
        }

        short[][] tiles = this.tileIds;
        int firstId = this.firstTileId;

        // Copies this call's ids into activeTiles and clears pendingTiles to -1 for the next call.
        for (int i = 0; i < this.activeTiles.length; ++i) {
            this.activeTiles[i] = this.pendingTiles[i];
            this.pendingTiles[i] = -1;
        }

        this.scrollPos.x = offsetX;
        this.scrollPos.y = offsetY;
    }

    public final int getPixelHeight() {
        return this.tileIds[0].length * this.tileSize;
    }
}
