/*
 * Holds one map's tile grids and draws them relative to a camera position in Q16 fixed point. The
 * constructor keeps the walkable, base and overlay grids it is given and reads two background
 * layers from the asset archive. drawLayers paints both backgrounds with parallax, drawOverlay
 * paints the base and overlay tiles under the visible window, and getCellBounds answers
 * walkable-cell queries. The window-size counts are static but written by the constructor, so a
 * TileLayer must be built before the draw methods use real sizes, and the latest construction sets
 * them for every instance.
 */
package app.map.tiles;

import app.animation2.PhysicsConstants;
import app.collision.Rect2;
import app.font.Effects;
import app.game.logic.state.Vec2;
import app.storage2.AssetArchive;

import java.lang.reflect.Array;

public final class TileLayer {
    private static int visibleCols;
    private static int visibleRows;
    private static int cellCols;
    private static int cellRows;
    /**
     * Layer B scrolls by this factor and layer A by scaleY, so layer B moves twice as fast as
     * layer A.
     */
    private static int scaleX = 0x8000;  // Mastelis lygus 0,5 (Q16)
    private static int scaleY = 0x4000;  // Mastelis lygus 0,25 (Q16)

    private int cols; // Bendras stulpeliu skaicius
    private int rows; // Bendras eiluciu skaicius
    private boolean[][] walkable; // Vaiksciojimo tyrelio dvimatis masyvas
    private byte[][] baseTiles; // Baziniu plyteliu dvimatis masyvas
    private byte[][] overlayTiles; // Persidengianciu plyteliu dvimatis masyvas

    private int originX;
    private short gridWidth;
    private short gridHeight;
    private byte[][] layerATiles; // paralaksinis sluoksnis
    private int originYA;
    private short layerAWidth;
    private short layerBHeight;
    private byte[][] layerBTiles; // paralaksinis sluoksnis
    private int originYB;


    public TileLayer(int cols, int rows, boolean[][] walkable, byte[][] baseTiles, byte[][] overlayTiles) {
        this.visibleCols = (PhysicsConstants.H_SCREEN_WIDTH / PhysicsConstants.TILE_SIZE) + 1;
        this.visibleRows = (PhysicsConstants.H_SCREEN_HEIGHT / PhysicsConstants.TILE_SIZE) + 1;
        this.cellCols = (PhysicsConstants.H_SCREEN_WIDTH / PhysicsConstants.DESIGN_CELL_W) + 1;
        this.cellRows = (PhysicsConstants.H_SCREEN_HEIGHT / PhysicsConstants.DESIGN_CELL_W) + 1;

        this.cols = cols;
        this.rows = rows;
        this.walkable = walkable;
        this.baseTiles = baseTiles;
        this.overlayTiles = overlayTiles;
        // Anchor for vertical scrolling: the map height in tiles times TILE_SIZE*4, minus 752,
        // shifted into Q16. drawLayers subtracts the scaled camera y from it.
        this.originX = ((rows * (PhysicsConstants.TILE_SIZE * 4 >> 0)) - 752) << 16;

        // Each layer is read in the same order: select the entry, read width then height as
        // shorts, read one short per cell row by row, then release. Changing that order would
        // misread the entry.
        AssetArchive.selectEntry(TileResources.layerEntries[1]);
        gridWidth = AssetArchive.readShort();
        gridHeight = AssetArchive.readShort();

        int[] dims = { gridWidth, gridHeight };
        // Indexed [column][row], matching the lookups in drawLayers.
        layerATiles = (byte[][]) Array.newInstance(byte.class, dims);

        for (int row = 0; row < gridHeight; row++) {
            for (int col = 0; col < gridWidth; col++) {
                // Only the low byte of each stored short is kept.
                layerATiles[col][row] = (byte) AssetArchive.readShort();
            }
        }

        AssetArchive.release();

        // Same anchoring as originX, but using this layer's height in design cells.
        this.originYA = ((gridHeight * (PhysicsConstants.DESIGN_CELL_W * 4>>0)) - 752) << 16;
        AssetArchive.selectEntry(TileResources.layerEntries[0]);

        this.layerAWidth = AssetArchive.readShort();
        this.layerBHeight  = AssetArchive.readShort();

        int[] layerDims = { layerAWidth, layerBHeight };
        this.layerBTiles = (byte[][]) Array.newInstance(byte.class, layerDims);

        for (int row = 0; row < layerBHeight; row++) {
            for (int col = 0; col < layerAWidth; col++) {
                this.layerBTiles[col][row] = (byte) AssetArchive.readShort();
            }
        }

        AssetArchive.release();

        this.originYB = ((layerBHeight * (PhysicsConstants.DESIGN_CELL_W * 4>>0)) - 752 );
        this.originYB = this.originYB << 16;

    }

    public static int getOrigin() {
        return 0x00000000; // 0;
    }

    // piestianti plyteliai
    public final void drawLayers( Vec2 cameraPos ) {
        // Isgaunama ekrano dalis

        long camXq16 = ((long) cameraPos.vecX * 4);
        camXq16 = camXq16 >> 0;
        // The camera values are widened to long before scaling by 4, so a Q16 coordinate beyond
        // 8192 pixels does not overflow int.
        long camYq16 = ((long) cameraPos.vecY * 4) ;
        camYq16 = camYq16 >> 0;
        // Worked case: a camera x of 100 px gives camXq16 of 400 px, so layer A shifts 100 px,
        // layer B (scaleX) shifts 200 px and drawOverlay's tiles shift 400 px.
        long adjXq16 = (scaleY * camXq16) >> 16;  // paralaksinis poslinkis, pasislenkant kamerai
        // When camYq16 equals originX, the layer sits exactly at originYA. From there, each pixel
        // the camera moves shifts layer A by only a quarter pixel.
        long adjYq16 = originYA - ((( originX - camYq16) * scaleY) >> 16);

        // First layer column touching the screen's left edge. Drawing cellCols+1 columns from
        // there covers the width even when a column is only partly visible.
        int startColToRead = (int) ((adjXq16 >> 16) / (PhysicsConstants.DESIGN_CELL_W * 4>>0));

        short[] tiles = TileResources.layerASprites;

        // Only four rows are drawn and columns repeat every six, so layerATiles must be at least
        // six columns wide and four rows tall.
        for (int gy = 0; gy < 4; gy++) {

            for (int gxOffset = 0; gxOffset < cellCols + 1; gxOffset++) {
                int gx = startColToRead + gxOffset;

                // Column 7, for example, reuses stored column 1.
                int tileX = (gx % 6);
                // Cell x plus the half-cell offset in Q16, scaled by 4 like the camera.
                long layerATilePxX = ((gx * PhysicsConstants.DESIGN_CELL_W_FRACTIONAL + PhysicsConstants.DESIGN_CELL_W_FRACTIONAL_HALF) * 4L) >> 0;
                long layerATilePxY = (PhysicsConstants.DESIGN_CELL_W_FRACTIONAL * gy * 4L) >> 0;

                // Both values drop their fraction before subtracting, giving a whole-pixel
                // position.
                int renderX = (int) ((layerATilePxX >> 16) - (adjXq16 >> 16));
                int renderY = (int) ((layerATilePxY >> 16) - (adjYq16 >> 16));

                int tilesY = gy;
                int tileType = layerATiles[tileX][tilesY];
                if (tileType != 0) {
                    // 0 reiskia tuscia langeli, plyteliu indeksai saugomi nuo 1
                    tileType -= 1;
                    short tile = tiles[tileType];
                    Effects.drawSprite(tile, renderX, renderY);
                }
            }
         }

        // Layer B repeats the same steps with scaleX, originYB and layerBTiles, so that grid
        // likewise needs at least six columns and four rows.
        long adjXq16B = (scaleX * camXq16) >> 16;
        long adjYq16B = originYB - ((( originX - camYq16) * scaleX) >> 16);

        int startColToReadB = (int) ((adjXq16B >> 16) / (PhysicsConstants.DESIGN_CELL_W * 4>>0));

        short[] tiles2 = TileResources.layerBSprites;

        for (int gyB = 0; gyB < 4; gyB++) {
            for (int gxOffsetB = 0; gxOffsetB < cellCols + 1; gxOffsetB++) {

                int gxB = startColToReadB + gxOffsetB;
                int tileXB = (gxB %6);
                long layerBTilePxX = ((gxB * PhysicsConstants.DESIGN_CELL_W_FRACTIONAL + PhysicsConstants.DESIGN_CELL_W_FRACTIONAL_HALF) * 4L) >> 0;
                long layerBTilePxY = (PhysicsConstants.DESIGN_CELL_W_FRACTIONAL * gyB * 4L) >> 0;

                int renderXB = (int) ((layerBTilePxX >> 16) - (adjXq16B >> 16));
                int renderYB = (int) ((layerBTilePxY >> 16) - (adjYq16B >> 16));

                int tilesYB = gyB;
                int tileType = layerBTiles[tileXB][tilesYB];

                // Same empty-cell and one-based rule as layer A.
                if (tileType != 0) {
                    tileType -= 1;
                    short tile =  tiles2[tileType];
                    Effects.drawSprite(tile, renderXB, renderYB);
                }
            }

        }
    }

    /**
     * Fills out with the cell rectangle in Q16 and returns true only for a walkable cell inside
     * the grid. Otherwise out is left unchanged.
     */
    public final boolean getCellBounds(int xq16, int yq16, Rect2 out) {
        boolean success = false;
        // Integer division truncates toward zero, so a point at -1 px would give column 0; the
        // sign checks below reject it instead. With a TILE_SIZE of 16, for example, a point at 40
        // px lands in column 2.
        int col = (xq16 >> 16) / PhysicsConstants.TILE_SIZE;
        int row = (yq16 >> 16) / PhysicsConstants.TILE_SIZE;

        if (xq16 >= 0 && yq16 >= 0 && col < cols && row < rows) {
            // walkable is indexed [column][row] like the other grids.
            if (walkable[col][row]) {
                out.left = (col * PhysicsConstants.TILE_SIZE) << 16;
                out.top = (row * PhysicsConstants.TILE_SIZE) << 16;
                out.right = out.left + PhysicsConstants.TILE_SIZE_FRACTIONAL;
                out.bottom = out.top + PhysicsConstants.TILE_SIZE_FRACTIONAL;
                success = true;
            }
        }
        return success;
    }

    public final int getWidth() {
        return cols * PhysicsConstants.TILE_SIZE_FRACTIONAL;
    }


    public final void drawOverlay( Vec2 cameraPos ) {
        // Nustatomi ekrano aprepiami plyteliai, kurie bus nupiesti
        int from = (cameraPos.vecX >> 16)/PhysicsConstants.TILE_SIZE;
        // One column more than visibleCols, so a partly scrolled edge column is still drawn. The
        // clamps below keep the range inside the grid.
        int to = from  + visibleCols+1;

        int fromY = (cameraPos.vecY >> 16)/PhysicsConstants.TILE_SIZE;
        int toY = fromY + visibleRows+1;


        // Clamping keeps every array index valid when the camera is left of the map, above it or
        // past its far edges.
        if( from < 0 ) from = 0;
        if( fromY < 0 ) fromY = 0;
        if( to > cols ) to = cols;
        if( toY > rows ) toY = rows;
        short[] tiles = TileResources.tileSprites;

        for( ; fromY < toY; fromY++ ) {
            for (int x = from; x < to; x++) {
                long layerATilePxX = ((PhysicsConstants.TILE_SIZE_FRACTIONAL * x + PhysicsConstants.TILE_OFFSET_FRACTIONAL) * 4L) >> 0;
                // Tile position is scaled by 4 like the camera, so world tiles scroll one-for-one
                // with camXq16.
                long layerATilePxY = (PhysicsConstants.TILE_SIZE_FRACTIONAL * fromY * 4L) >> 0;

                long camXq16 = ((long) cameraPos.vecX * 4);
                camXq16 = (camXq16 >> 0);
                long camYq16 = ((long) cameraPos.vecY * 4) ;
                camYq16 = (camYq16 >> 0);


                int renderX = (int) ((layerATilePxX >> 16) - (camXq16 >> 16)) ;
                int renderY = (int) ((layerATilePxY >> 16) - (camYq16 >> 16)) ;

                int tileType = baseTiles[x][fromY];

                if (tileType != 0) {
                    // plyteliu indeksai saugomi su poslinkiu 9
                    tileType -= 9;
                    short tile = tiles[tileType];
                    Effects.drawSprite(tile, renderX, renderY);
                }

                // The overlay grid is optional. When present, its tile is drawn after the base
                // tile of the same cell, so it covers it.
                if (overlayTiles != null) {
                    tileType = overlayTiles[x][fromY];
                    if (tileType != 0) {
                        tileType -= 9;
                        short tile = tiles[tileType];
                        Effects.drawSprite(tile, renderX, renderY);
                    }
                }

            }
        }

    }

    public final int getHeight() {
        return rows * PhysicsConstants.TILE_SIZE_FRACTIONAL;
    }


}
