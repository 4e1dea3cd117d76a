/*
 * Holds a battle map's tile grids and draws them: two parallax strip layers read from asset
 * entries, and the ground and optional overlay tiles clipped to the screen. The constructor stores
 * the grids, reads both strip layers through AssetReader and derives their fixed-point vertical
 * origins. draw scrolls the strips at fractional camera speeds, while drawTiles draws only the
 * tiles around the camera. getTileBounds and the pixel size getters answer collision and extent
 * queries in 16.16 fixed point.
 */
package app.battle;

import app.bits.AssetReader;
import app.game.play.GameConstants;
import app.game.play.motion.Vec2;
import app.geom.Rect2;
import app.render.TextureManager;

public final class TileMap {
    private int width;
    private int height;
    private byte[][] groundTiles;
    private byte[][] overlayTiles;

    /**
     * Static, so each constructed map overwrites the visible counts used by every instance.
     */
    private static int cullCols;
    private static int cullRows;

    private short frontCols;
    private short backCols;
    private short frontRows;
    private short backRows;
    private byte[][] frontTiles;
    private byte[][] backTiles;
    /**
     * 16.16 fractions of the camera scroll: 0.5 for the near strip and 0.25 for the far one.
     */
    private static int parallaxNear = 32768;
    private static int parallaxFar = 16384;
    private int originY;
    private int originX;
    private int originAltY;
    private static int spriteCols;
    private static int spriteRows;
    private boolean[][] passable;


    public static int getFlags() {
        return 0;
    }

    public TileMap(int width, int height, boolean[][] passable, byte[][] groundTiles, byte[][] overlayTiles) {
        // Visible tile counts depend on the current screen size
        cullCols = (GameConstants.screenWidth / GameConstants.tileWidth) + 1;
        cullRows = (GameConstants.screenHeight / GameConstants.tileWidth) + 1;
        spriteCols = (GameConstants.screenWidth / GameConstants.hitWidth) + 1;
        spriteRows = (GameConstants.screenHeight / GameConstants.hitWidth) + 1;
        this.width = width;
        this.height = height;
        this.passable = passable;
        this.groundTiles = groundTiles;
        this.overlayTiles = overlayTiles;
        // height * tileWidth * 2 pixels minus 320, in fixed point; with height 10 and tileWidth 16
        // this gives (320 - 320) << 16 = 0.
        this.originY = (this.height * ((GameConstants.tileWidth * 8) >> 2) - 320) << 16;

        // Load background layer (id=1)
        AssetReader.selectEntry(BattleAssets.layerEntries[1]);
        // Entry layout is the column count, the row count, then one short per tile in row-major
        // order, each narrowed to a byte and stored as [x][y].
        this.frontCols = AssetReader.readShort();
        this.frontRows = AssetReader.readShort();
        this.frontTiles = new byte[frontCols][frontRows];
        for (int y = 0; y < frontRows; y++) {
            for (int x = 0; x < frontCols; x++) {
                this.frontTiles[x][y] = (byte)AssetReader.readShort();
            }
        }
        AssetReader.reset();
        // Uses frontRows, so it must follow the reads above; originAltY below depends on backRows
        // the same way.
        this.originX = (this.frontRows * ((GameConstants.hitWidth * 8) >> 2) - 320) << 16;

        // Load foreground layer (id=0)
        AssetReader.selectEntry(BattleAssets.layerEntries[0]);
        this.backCols = AssetReader.readShort();
        this.backRows = AssetReader.readShort();
        this.backTiles = new byte[backCols][backRows];
        for (int y = 0; y < backRows; y++) {
            for (int x = 0; x < backCols; x++) {
                this.backTiles[x][y] = (byte)AssetReader.readShort();
            }
        }
        AssetReader.reset();
        this.originAltY = (this.backRows * ((GameConstants.hitWidth * 8) >> 2) - 320) << 16;
    }

    public final boolean getTileBounds(int x, int y, Rect2 bounds) {
        boolean result = false;

        // For x = -1, (x >> 16) is -1 and integer division rounds it to tile 0, so only the x >= 0
        // and y >= 0 checks reject negative positions.
        int tx = (x >> 16) / GameConstants.tileWidth;
        int ty = (y >> 16) / GameConstants.tileWidth;

        // bounds is left untouched when false is returned, so callers should read it only after a
        // true result.
        if (x >= 0 && y >= 0 && tx < this.width && ty < this.height && this.passable[tx][ty]) {
            bounds.left = (GameConstants.tileWidth * tx) << 16;
            bounds.top = (GameConstants.tileWidth * ty) << 16;
            bounds.right = bounds.left + GameConstants.tileWidthFixed;
            bounds.bottom = bounds.top + GameConstants.tileWidthFixed;
            result = true;
        }

        return result;
    }

    public final int getPixelWidth() {
        // Returned in 16.16 fixed point, not in plain pixels.
        return this.width * GameConstants.tileWidthFixed;
    }

    public final int getPixelHeight() {
        return this.height * GameConstants.tileWidthFixed;
    }

    public final void draw(Vec2 pos) {
        // Multiplying by 8 and then shifting right by 2 doubles the camera position; long keeps
        // the fixed-point product from overflowing.
        long scrollX = ((long)pos.x * 8) >> 2;
        long scrollY = ((long)pos.y * 8) >> 2;

        // Draw background layer (far parallax)
        long bgOffsetX = ((long)parallaxFar * scrollX) >> 16;
        long bgOffsetY = this.originX - ((((long)this.originY - scrollY) * parallaxFar) >> 16);

        // First strip column on screen: an integer offset of 100 with hitWidth 16 gives a divisor
        // of 32 and starts at column 3.
        int bgStartTileX = (int)(((bgOffsetX >> 16)) / ((GameConstants.hitWidth * 8) >> 2));

        short[] bgSpriteIds = BattleAssets.farLayerSprites;

        for (int layer = 0; layer < 4; layer++) {
            // The extra column covers the partial column that is exposed while scrolling.
            for (int tx = 0; tx < spriteCols + 1; tx++) {
                int tileX = bgStartTileX + tx;
                // Strip columns repeat every six, so each layer's data needs at least six columns
                // and four rows.
                int tileIndex = tileX % 6;

                long worldX = ((long)(tileX * GameConstants.hitWidthFixed + GameConstants.halfHitWidthFixed) * 8) >> 2;
                long worldY = ((long)(layer * GameConstants.hitWidthFixed) * 8) >> 2;

                int screenX = (int)((worldX >> 16) - (bgOffsetX >> 16));
                int screenY = (int)((worldY >> 16) - (bgOffsetY >> 16));

                int tileVal = this.frontTiles[tileIndex][layer];
                // Zero marks an empty cell; value v draws entry v - 1 of the layer's sprite table.
                if (tileVal != 0) {
                    TextureManager.drawSprite(bgSpriteIds[tileVal - 1], screenX, screenY);
                }
            }
        }

        // Draw foreground layer (near parallax)
        long fgOffsetX = ((long)parallaxNear * scrollX) >> 16;
        // Same projection as the far strip, but with the near factor and the other layer's origin.
        long fgOffsetY = this.originAltY - (((long)this.originY - scrollY) * parallaxNear >> 16);

        int fgStartTileX = (int)(((fgOffsetX >> 16)) / ((GameConstants.hitWidth * 8) >> 2));

        short[] fgSpriteIds = BattleAssets.nearLayerSprites;

        for (int layer = 0; layer < 4; layer++) {
            for (int tx = 0; tx < spriteCols + 1; tx++) {
                int tileX = fgStartTileX + tx;
                int tileIndex = tileX % 6;

                long worldX = ((long)(tileX * GameConstants.hitWidthFixed + GameConstants.halfHitWidthFixed) * 8) >> 2;
                long worldY = ((long)(layer * GameConstants.hitWidthFixed) * 8) >> 2;

                int screenX = (int)((worldX >> 16) - (fgOffsetX >> 16));
                int screenY = (int)((worldY >> 16) - (fgOffsetY >> 16));

                int tileVal = this.backTiles[tileIndex][layer];
                if (tileVal != 0) {
                    TextureManager.drawSprite(fgSpriteIds[tileVal - 1], screenX, screenY);
                }
            }
        }
    }

    public final void drawTiles(Vec2 pos) {
        int startTx = (pos.x >> 16) / GameConstants.tileWidth;
        // The visible range plus one extra tile, clamped below to the map edges.
        int endTx = startTx + cullCols + 1;
        int startTy = (pos.y >> 16) / GameConstants.tileWidth;
        int endTy = startTy + cullRows + 1;

        if (startTx < 0) {
            startTx = 0;
        }
        if (startTy < 0) {
            startTy = 0;
        }
        if (endTx > this.width) {
            endTx = this.width;
        }
        if (endTy > this.height) {
            endTy = this.height;
        }

        short[] tileSprites = BattleAssets.tileSprites;

        for (int ty = startTy; ty < endTy; ty++) {
            for (int tx = startTx; tx < endTx; tx++) {
                final long scaledWidth = 8;
                final long destShift = 2;

                // Adds half a tile horizontally, then doubles both world and camera positions
                // before subtracting them to get screen pixels.
                long worldX = ((long)(GameConstants.tileWidthFixed * tx + GameConstants.halfTileWidthFixed) * scaledWidth) >> destShift;
                long worldY = ((long)(GameConstants.tileWidthFixed * ty) * scaledWidth) >> destShift;
                long camX = ((long)pos.x * scaledWidth) >> destShift;
                long camY = ((long)pos.y * scaledWidth) >> destShift;

                int screenX = (int)((worldX >> 16) - (camX >> 16));
                int screenY = (int)((worldY >> 16) - (camY >> 16));

                int groundVal = this.groundTiles[tx][ty];
                if (groundVal != 0) {
                    // Tile values map to sprite v - 9, so any nonzero ground or overlay value must
                    // be at least 9.
                    TextureManager.drawSprite(tileSprites[groundVal - 9], screenX, screenY);
                }
                // The overlay grid is optional; a null grid is skipped.
                if (this.overlayTiles != null) {
                    int overlayVal = this.overlayTiles[tx][ty];
                    if (overlayVal != 0) {
                        TextureManager.drawSprite(tileSprites[overlayVal - 9], screenX, screenY);
                    }
                }
            }
        }
    }
}
