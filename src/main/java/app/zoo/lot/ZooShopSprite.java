/*
 * Places one animated sprite at a shop slot chosen from a ShopDef, and animates and draws it near
 * a touch point. The constructor picks two frame ids from spriteIds and defaultSpriteIds by the
 * def's levelIndex and slotIndex. It also sets a random animation speed and positions the sprite
 * from UnitLayer.positionOf(shopIndex). onTouch stores a box around the given point and draws the
 * sprite when it meets that box. advance then runs only while the sprite still meets the box: it
 * moves the sprite to its slot and hides it once UnitLayer reports the shop finished.
 */
package app.zoo.lot;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.soap.ShopDef;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.scene.layers.UnitLayer;
import app.viewport.Viewport;

/**
 * Animated sprite placed at a zoo shop slot.
 * 
 * <p>Handles animation playback and rendering. The sprite is positioned based on
 * its shop index.
 */
public final class ZooShopSprite {

    private static int border;
    private boolean onLeftSide;
    private Sprite sprite;

    private static int gridWidth = 0x200;
    private static int gridHeight = 0x100;
    private boolean ready;

    private static boolean initialized = false;
    private int shopIndex;
    private int rowParity;
    private int slot;

    private Rect2 hitBox;

    public int animalType;

    private Vector2i gridPos;
    private Viewport pickSprite;
    private Interpolator waitTimer;
    private Viewport dropSprite;
    private Vector2i basePoint;

    private int spriteHeight;
    private int spriteWidth;

    /**
     * Maps a def's levelIndex to animalType: 0 gives 1, 1 gives 0, and 2 to 6 map to themselves.
     */
    private static int[] levelOrder = {1, 0, 2, 3, 4, 5, 6};

    /**
     * Rows are indexed by levelIndex and columns by slotIndex, so a def's slotIndex must be below
     * its row length, for example below 1 for level 0 and below 12 for level 5.
     */
    public static short[][] spriteIds = {
        {15885},
        {16173, 16174, 16175, 16176, 16177, 16178, 16179, 16180, 16181, 16182},
        {16183, 16184, 16185, 16192, 16186, 16187, 16188, 16189, 16190, 16191},
        {16193, 16194, 16195, 16196, 16197, 16198, 16199, 16200, 16201, 16202},
        {16203, 16204, 16205, 16206, 16207, 16208, 16209, 16210, 16211, 16212},
        {16213, 16214, 16215, 16216, 16217, 16218, 16219, 16220, 16221, 16222, 16224, 16223},
        {16225, 16226, 16227, 16228, 16229, 16230, 16231, 16232}
    };

    public static short[][] defaultSpriteIds = {
        {15885},
        {16173, 16174, 16175, 16176, 16177, 16178, 16179, 16180, 16181, 16182},
        {16183, 16184, 16185, 16192, 16186, 16187, 16188, 16189, 16190, 16191},
        {16193, 16194, 16195, 16196, 16197, 16198, 16199, 16200, 16201, 16202},
        {16203, 16204, 16205, 16206, 16207, 16208, 16209, 16210, 16211, 16212},
        {16213, 16214, 16215, 16216, 16217, 16218, 16219, 16220, 16221, 16222, 16224, 16223},
        {16225, 16226, 16227, 16228, 16229, 16230, 16231, 16232}
    };

    private void updatePosition() {
        Vector2i tilePos = UnitLayer.positionOf(this.shopIndex);
        basePoint = new Vector2i(tilePos);

        float xScale = 0.76f;
        float yScale = 0.87f;
        // Offsets are 76 and 87 percent of gridPos, truncated: 389 and 222 with unhalved values,
        // 194 and 111 after halving.
        int posX = tilePos.x + (int) (xScale * (float) gridPos.x);
        int posY = tilePos.y + (int) (yScale * (float) gridPos.y);

        sprite.setPosition(posX, posY);
    }

    public final int getShopIndex() {
        return shopIndex;
    }

    public final void advance(int dt) {
        if (sprite.intersects(hitBox)) {
            updatePosition();
            sprite.advance(dt);

            // A finished animation on a single-frame sprite is reset to frame 0.
            if (sprite.animation.isFinished() && (sprite.frameCount == 1)) {
                sprite.setFrame(0);
            }

            if (pickSprite != null) {
                dropSprite.advance();
                pickSprite.advance();
                waitTimer.advance();
            }

            // Visibility is refreshed on each advance, so the sprite hides as soon as UnitLayer
            // reports its shop finished.
            sprite.visible = !UnitLayer.isFinishedFor(shopIndex);
        }
    }

    public final void onTouch(int side, Vector2i pos) {
        if (this.onLeftSide && (this.rowParity == side)) {
            // Same box as the shop spot uses, running from 640 left of and above the point to 1920
            // right of and 1408 below it.
            hitBox.left = pos.x - border;
            hitBox.top = pos.y - border;
            hitBox.right = hitBox.left + 0x500 + (border * 2);
            hitBox.bottom = hitBox.top + 0x300 + (border * 2);

            if (sprite.intersects(hitBox)) {
                sprite.drawLayers(pos, 0);
            }
        }
    }

    public ZooShopSprite(int idx, int plot) {
        if (!initialized) {
            initialized = true;
            border = 640;
            if (ServerConfig.tutorialDone) {
                gridWidth /= 2;
                gridHeight /= 2;
            }
        }

        // True for idx % 4 of 0 or 1; together with rowParity = idx % 2, onTouch draws only on
        // such slots and only when side equals that parity.
        onLeftSide = (idx % 4 == 0) || (idx % 4 == 1);
        rowParity = idx % 2;

        ShopDef shopDef = Game.levelData.shopDefs[plot];
        animalType = levelOrder[shopDef.levelIndex];
        hitBox = new Rect2();
        shopIndex = idx;

        // gridPos is an instance field, so each sprite builds its own from the static sizes, which
        // may already be halved.
        if (gridPos == null) {
            gridPos = new Vector2i(gridWidth, gridHeight);
        }

        slot = plot;
        ready = false;
        short spriteId = ZooShopSprite.spriteIds[shopDef.levelIndex][shopDef.slotIndex];
        short defaultId = ZooShopSprite.defaultSpriteIds[shopDef.levelIndex][shopDef.slotIndex];

        // Frame 0 is the spriteIds entry and frame 1 the defaultSpriteIds entry for the same level
        // and slot.
        short[] ids = new short[] { spriteId, defaultId };
        sprite = new Sprite(ids);
        sprite.setFrame(0);
        sprite.setTransform(7325);

        int maxRandom = 1000;
        // Takes a random speed from nextRange(0, 1000), twice the range ZooShopSpot uses.
        sprite.setAnimationSpeed(MersenneRandom.nextRange(0, maxRandom));
        sprite.setZoom(0x8000);
        spriteWidth = Effects.widthOf(7325);
        spriteHeight = Effects.heightOf(7325);

        updatePosition();
    }
}
