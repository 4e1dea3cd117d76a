/*
 * Holds one level's collision grid, its main and overlay tile grids, and two parallax background
 * layers read from BfcArchive, and draws them relative to a camera position given in 16.16 fixed
 * point. The constructor first sets the static visible-cell counts from the screen constants. It
 * then reads the far layer and the near layer in turn, and each read selects an archive entry,
 * reads the width and height, reads the cells, and resets the archive. drawUnits paints both
 * background layers, drawTiles paints the visible part of the tile grids, and cellBounds answers
 * collision queries against the blocked grid. The static counts are shared by all instances, and
 * every constructor call overwrites them.
 */
package app.flow;

import app.graphics.Effects;
import app.storage.BfcArchive;
import app.fx.tween.Constants;
import app.minigame.physics.Vec2;
import b.a.a.d.p.geometry.Rect2;

import java.lang.reflect.Array;

public final class TileMap
{
    public static int getOrigin()
    {
        return 0;
    }

    /**
     * These count the tile-sized cells across and down one screen, plus one extra to cover a
     * partly visible cell. drawTiles uses them to size its drawing window.
     */
    private static int tileLength;
    private static int remaindersOf;
    /**
     * These are the same counts measured in tileSpan units, and the background loops use them.
     */
    private static int source;
    private static int srcRows;
    // parallax factors (16.16 fixed point) of the near and far background layers
    private static int nearParallax = 32768;
    private static int farParallax = 16384;
    private int columns;
    private int rows;
    /**
     * The grid is indexed [column][row], and cellBounds treats a true cell as solid.
     */
    private boolean hasNoPassableSides[][];
    private byte tiles[][];
    private byte compoundTiles[][];
    private int baseY;
    private short farColumns;
    private short farRows;
    private byte spotFilter[][];
    private int farBaseY;
    private short conf;
    private short img;
    private byte indices[][];

        public TileMap(int columnCount, int rowCount, boolean blocked[][], byte tileGrid[][], byte overlayGrid[][])
        {
            int farSize[] = new int[2];
            // For example, a screen width of 240 with a tileSize of 16 gives 15 + 1 = 16 columns.
            tileLength = Constants.screenWidth / Constants.tileSize + 1;
            remaindersOf = Constants.screenHeight / Constants.tileSize + 1;
            source = Constants.screenWidth / Constants.tileSpan + 1;
            srcRows = Constants.screenHeight / Constants.tileSpan + 1;
            columns = columnCount;
            rows = rowCount;
            hasNoPassableSides = blocked;
            tiles = tileGrid;
            compoundTiles = overlayGrid;

            // Subtraction binds tighter than the shift, so this is (rows * tileSize * 4 - 540) <<
            // 16. With 10 rows and a tileSize of 16 that is 100 << 16, the level's bottom edge in
            // 16.16.
            baseY = rows * (Constants.tileSize * 4 >> 0) - 540 << 16;

            // far background layer
            BfcArchive.selectEntry(MapAssets.layerEntries[1]);
            farColumns = BfcArchive.readShort();
            farRows = BfcArchive.readShort();
            farSize[0] = farColumns;
            farSize[1] = farRows;
            // The dimensions are {farColumns, farRows}, so the array is byte[farColumns][farRows]
            // and is indexed [column][row].
            spotFilter = (byte[][])Array.newInstance(Byte.TYPE, farSize);
            for(int k1 = 0; k1 < farRows; k1++)
            {
                for(int l1 = 0; l1 < farColumns; l1++)
                {
                    // The entry stores the cells row by row, one short per cell truncated to a
                    // byte, so this loop order has to match the data.
                    spotFilter[l1][k1] = (byte)BfcArchive.readShort();
                }
            }
            // The archive is reset before the next entry is selected, so the near-layer read
            // starts cleanly.
            BfcArchive.reset();

            farBaseY = farRows * (Constants.tileSpan * 4 >> 0) - 540 << 16;

            // near background layer
            BfcArchive.selectEntry(MapAssets.layerEntries[0]);
            conf = BfcArchive.readShort();
            img = BfcArchive.readShort();
            int nearSize[] = {conf, img};
            indices = (byte[][])Array.newInstance(Byte.TYPE, nearSize);
            for(int i2 = 0; i2 < img; i2++)
            {
                for(int j2 = 0; j2 < conf; j2++)
                {
                    indices[j2][i2] = (byte)BfcArchive.readShort();
                }
            }

            BfcArchive.reset();
            this.nearBaseY = img * (Constants.tileSpan * 4 >> 0) - 540 << 16;
        }

    private int nearBaseY;

        public final void drawUnits(Vec2 pt) {
            long lx = pt.x * 4L >> 0;
            long ly = pt.y * 4L >> 0;
            // The far factor 16384 is 0.25 in 16.16, so this layer scrolls at a quarter of the
            // camera speed.
            long localX = farParallax * lx >> 16;
            // When ly equals baseY, localY is farBaseY, which lines up the layer's bottom with the
            // level's bottom. Moving the camera up by d then moves the layer up by only d times
            // the factor.
            long localY = farBaseY - ((baseY - ly) * farParallax >> 16);
            int camStartX = (int) ((localX >> 16) / (Constants.tileSpan * 4 >> 0));
            short imageTable[] = MapAssets.farLayerSprites;
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < source + 1; col++) {
                    int tileIdx = camStartX + col;
                    // The column wraps modulo 6, so the background repeats every six columns. The
                    // data therefore needs at least six columns and four rows.
                    int column = tileIdx % 6;
                    long tileX = (tileIdx * Constants.tileSide + Constants.tileSideOffset) * 4L >> 0;
                    long tileY = Constants.tileSide * row * 4L >> 0;
                    int drawx = (int) ((tileX >> 16) - (localX >> 16));
                    int drawy = (int) ((tileY >> 16) - (localY >> 16));
                    int spriteIdx = spotFilter[column][row];
                    // A cell value of 0 means empty, and the other values are 1-based sprite
                    // numbers.
                    if (spriteIdx != 0) {
                        spriteIdx--;
                        Effects.drawImage(imageTable[spriteIdx], drawx, drawy);
                    }
                }
            }

            // The near factor 32768 is 0.5, so this layer scrolls at half the camera speed, faster
            // than the far layer.
            localX = nearParallax * lx >> 16;
            localY = this.nearBaseY - ((baseY - ly) * nearParallax >> 16);
            camStartX = (int) ((localX >> 16) / (Constants.tileSpan * 4 >> 0));
            imageTable = MapAssets.nearLayerSprites;
            for(int row = 0; row < 4; row++)
            {
                for(int col = 0; col < source + 1; col++)
                {
                    int tileIdx = camStartX + col;
                    int column = tileIdx % 6;
                    long tileX = (tileIdx * Constants.tileSide + Constants.tileSideOffset) * 4L >> 0;
                    long tileY = Constants.tileSide * row * 4L >> 0;
                    int drawx = (int)((tileX >> 16) - (localX >> 16));
                    int drawy = (int)((tileY >> 16) - (localY >> 16));
                    int spriteIdx = indices[column][row];
                    if(spriteIdx != 0)
                    {
                        spriteIdx--;
                        Effects.drawImage(imageTable[spriteIdx], drawx, drawy);
                    }
                }
            }
        }

        public final int getPixelWidth() {
            return columns * Constants.block;
        }

        public final int getPixelHeight() {
            return rows * Constants.block;
        }

        /**
         * Converts a 16.16 point to a cell. If that cell is blocked, the method writes the cell's
         * bounds into rect and returns true. Otherwise it returns false and leaves rect unchanged.
         */
        public final boolean cellBounds(int x, int y, Rect2 rect)
        {
            boolean flag = false;
            // The sign is tested before dividing, because integer division truncates toward zero
            // and would map a point half a cell to the left onto column 0.
            boolean inside = x >= 0 && y >= 0;
            x = (x >> 16) / Constants.tileSize;
            y = (y >> 16) / Constants.tileSize;
            if(inside && x < columns && y < rows)
            {
                if(hasNoPassableSides[x][y])
                {
                    rect.left = Constants.tileSize * x << 16;
                    rect.top = Constants.tileSize * y << 16;
                    rect.rght = rect.left + Constants.block;
                    rect.bttm = rect.top + Constants.block;
                    flag = true;
                }
            }
            return flag;
        }

        public final void drawTiles(Vec2 pt) {
            int i = (pt.x >> 16) / Constants.tileSize;
            // The end indices are exclusive and are computed before the start indices are clamped.
            // They are then capped at the grid size, so an off-grid camera draws only the cells
            // that exist.
            int ni = tileLength + i + 1;
            int j = (pt.y >> 16) / Constants.tileSize;
            int nj = remaindersOf + j + 1;
            i = i >= 0 ? i : 0;
            j = j >= 0 ? j : 0;
            ni = ni <= columns ? ni : columns;
            nj = nj <= rows ? nj : rows;
            short imageTable[] = MapAssets.tileSprites;
            do
            {
                int i1 = j;
                if(i1 >= nj)
                    break;
                for(int j1 = i; j1 < ni; j1++)
                {
                    long l = (Constants.block * j1 + Constants.blockOffset) * 4L >> 0;
                    long l2 = Constants.block * i1 * 4L >> 0;
                    long l4 = pt.x * 4L >> 0;
                    long l6 = pt.y * 4L >> 0;
                    int l3 = (int)((l >> 16) - (l4 >> 16));
                    int l5 = (int)((l2 >> 16) - (l6 >> 16));
                    // stored tile numbers start at 9 for the first sprite
                    int k1 = tiles[j1][i1];
                    int i2 = k1 - 9;
                    if(k1 != 0)
                        Effects.drawImage(imageTable[i2], l3, l5);
                    // The overlay is drawn at the same spot, on top of the base tile, and a null
                    // overlay grid counts as empty.
                    k1 = compoundTiles != null ? compoundTiles[j1][i1] : 0;
                    i2 = k1 - 9;
                    if(k1 != 0)
                        Effects.drawImage(imageTable[i2], l3, l5);
                }
                j++;
            } while(true);
        }
}
