/*
 * Draws an animated icon for a zoo shop slot. The constructor reads the shop table entry at
 * itemIndex, builds a two-entry frame set from the frame tables using the entry's shopType and
 * featureId, and places the sprite at fixed fractions of baseSize from the slot position. render
 * fills the view rectangle. update runs only while the sprite intersects that rectangle, re-reads
 * the slot position, advances the animation and hides the icon while SpawnLayer reports the slot
 * active.
 */
package app.zoo.building;

import app.anim.curve.EasedValue;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.scene.layers.SpawnLayer;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.ShopItem;
import app.render.TextureManager;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

/**
 * The icon drawn beside a zoo shop slot, picked by an entry of the shop table.
 */

public final class ZooShopIcon {

    /**
     * Indexed first by the item's raw shopType and then by featureId. The rows hold 1, 10, 10, 10,
     * 10, 12 and 8 frame ids, so featureId must stay below the length of its row.
     */
    public static short[][] frameTable = {
            {
                    0x3E0D
            },
            {
                    0x3F2D, 0x3F2E, 0x3F2F, 0x3F30, 0x3F31, 0x3F32, 0x3F33, 0x3F34, 0x3F35, 0x3F36
            },
            {
                    0x3F37, 0x3F38, 0x3F39, 0x3F40, 0x3F3A, 0x3F3B, 0x3F3C, 0x3F3D, 0x3F3E, 0x3F3F
            },
            {
                    0x3F41, 0x3F42, 0x3F43, 0x3F44, 0x3F45, 0x3F46, 0x3F47, 0x3F48, 0x3F49, 0x3F4A
            },
            {
                    0x3F4B, 0x3F4C, 0x3F4D, 0x3F4E, 0x3F4F, 0x3F50, 0x3F51, 0x3F52, 0x3F53, 0x3F54
            },
            {
                    0x3F55, 0x3F56, 0x3F57, 0x3F58, 0x3F59, 0x3F5A, 0x3F5B, 0x3F5C, 0x3F5D, 0x3F5E, 0x3F60, 0x3F5F
            },
            {
                    0x3F61, 0x3F62, 0x3F63, 0x3F64, 0x3F65, 0x3F66, 0x3F67, 0x3F68
            }
    };

    /**
     * Same layout as frameTable. Its entry becomes the second frame set, which update leaves again
     * once that set finishes.
     */
    public static short[][] frameTableAlt = {
            {
                    0x3E0D
            },
            {
                    0x3F2D, 0x3F2E, 0x3F2F, 0x3F30, 0x3F31, 0x3F32, 0x3F33, 0x3F34, 0x3F35, 0x3F36
            },
            {
                    0x3F37, 0x3F38, 0x3F39, 0x3F40, 0x3F3A, 0x3F3B, 0x3F3C, 0x3F3D, 0x3F3E, 0x3F3F
            },
            {
                    0x3F41, 0x3F42, 0x3F43, 0x3F44, 0x3F45, 0x3F46, 0x3F47, 0x3F48, 0x3F49, 0x3F4A
            },
            {
                    0x3F4B, 0x3F4C, 0x3F4D, 0x3F4E, 0x3F4F, 0x3F50, 0x3F51, 0x3F52, 0x3F53, 0x3F54
            },
            {
                    0x3F55, 0x3F56, 0x3F57, 0x3F58, 0x3F59, 0x3F5A, 0x3F5B, 0x3F5C, 0x3F5D, 0x3F5E, 0x3F60, 0x3F5F
            },
            {
                    0x3F61, 0x3F62, 0x3F63, 0x3F64, 0x3F65, 0x3F66, 0x3F67, 0x3F68
            }
    };

    /**
     * The icon sprite.
     */

    private AnimatedActor iconSprite;

    /**
     * Swaps types 0 and 1 and keeps 2 to 6 unchanged. Only typeIndex uses this remapping; the
     * frame tables take the raw shopType.
     */
    private static int[] typeRemap = new int[]{
            1, 0, 2, 3, 4, 5, 6
    };

    public int typeIndex;

    private static int baseWidth = 512;

    private static int baseHeight = 0x100;

    private static int margin;

    private Rect2 viewRect;

    private Viewport selectionView;

    private boolean leftSide;

    private int parity;

    private static boolean initialized = false;

    private EasedValue alphaCurve;

    private Viewport viewport;

    private Point basePos;

    public ZooShopIcon(int shopId, int itemIndex) {
        // The guard is static, but baseSize here is per instance, built from these shared and
        // possibly halved values.
        if (!initialized) {
            initialized = true;
            margin = 320;
            if (ServiceConfig.pendingSync) {
                baseWidth /= 2;
                baseHeight /= 2;
            }
        }
        this.leftSide = shopId % 4 == 0 || shopId % 4 == 1;
        this.parity = shopId % 2;

        ShopItem item = Config.zooTemplate.shopItems[itemIndex];
        typeIndex = typeRemap[item.shopType];
        viewRect = new Rect2();
        this.shopId = shopId;
        if (baseSize == null) {
            baseSize = new Point(baseWidth, baseHeight);
        }
        this.itemIndex = itemIndex;
        active = false;
        // Entry 0 comes from frameTable and entry 1 from frameTableAlt, both at the same shopType
        // and featureId.
        short frameSet[] = new short[]{
                frameTable[item.shopType][item.featureId], frameTableAlt[item.shopType][item.featureId]
        };
        iconSprite = new AnimatedActor(frameSet);
        iconSprite.switchFrameSet(0);
        iconSprite.setTransform(0x1c9d);
        iconSprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
        iconSprite.setScale(0x8000);
        // Width and height of the texture whose id is also passed to setTransform.
        iconX = TextureManager.getWidth(0x1c9d);
        iconY = TextureManager.getHeight(0x1c9d);
        reposition();
    }

    private int iconX;

    private int iconY;

    /**
     * update calls this every in-view frame, so the icon follows its slot. With slot (308,150) and
     * baseSize (512,256), the int casts truncate 389.12 and 222.72, placing the icon at (697,372).
     */
    private void reposition() {
        Point currentPos = SpawnLayer.positionOf(shopId);
        basePos = new Point(currentPos);
        iconSprite.setWorldPos(currentPos.x + (int) (baseSize.x * 0.76f), currentPos.y + (int) (baseSize.y * 0.87f));
    }

    /**
     * Index of this icon's entry in the shop table.
     */

    private int itemIndex;

    /**
     * The slot identifier of the shop.
     */

    private int shopId;

    /**
     * Whether this shop icon is active.
     */

    private boolean active;

    private Point baseSize;

    /**
     * @return The slot identifier of the shop that this icon refers to.
     */

    public final int getShopId() {
        return shopId;
    }

    /**
     * Advances the icon while it is within view, and hides it while its slot is active.
     *
     * @param elapsed The elapsed time since the last value.
     */

    public final void update(int elapsed) {
        if (iconSprite.intersects(viewRect)) {
            reposition();
            iconSprite.advance(elapsed);
            // Once frame set 1 has played through, the icon returns to set 0.
            if (iconSprite.frameSet.isFinished()) {
                int frameIndex = iconSprite.frameSetIndex;
                if (frameIndex == 1) {
                    iconSprite.switchFrameSet(0);
                }
            }
            if (viewport != null) {
                selectionView.commitSelection();
                viewport.commitSelection();
                alphaCurve.step();
            }
            // Refreshed only while in view: the icon is hidden while its slot is active and shown
            // otherwise.
            boolean isActive = SpawnLayer.isActive(shopId);
            iconSprite.visible = !isActive;
        }
    }

    /**
     * Draws the icon when it is on the given side and within view.
     *
     * @param side   The side being drawn.
     * @param origin The view origin.
     */

    public final void render(int side, Point origin) {
        // Only left-side slots whose parity equals side are drawn. The rectangle is the 640 by 384
        // area grown by margin on each side, which gives 1280 by 1024 with margin 320.
        if (leftSide && parity == side) {
            viewRect.left = origin.x - margin;
            viewRect.top = origin.y - margin;
            viewRect.right = viewRect.left + 640 + margin * 2;
            viewRect.bottom = viewRect.top + 384 + margin * 2;
            if (iconSprite.intersects(viewRect)) {
                iconSprite.drawRotated(origin, 0);
            }
        }
    }

}
