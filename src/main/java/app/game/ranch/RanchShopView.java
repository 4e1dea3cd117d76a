/*
 * Draws a ranch shop's feature sprite at its layout slot. The constructor picks two frame sets
 * from the static tables by the item template's shopType and featureId, then places the sprite
 * through updatePosition. render, called per pass with the camera position, draws the view only in
 * its own pass and only when active, and stores the widened camera box in hitBox. update advances
 * and repositions the sprite only while that stored box touches it, so render must run for update
 * to do anything.
 */
package app.game.ranch;

import app.anim.curve.EasedValue;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.hud.panel.ItemLayer;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.ShopData;
import app.render.TextureManager;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

public final class RanchShopView {
    /** Margin around the camera viewport used for visibility checks. */
    private static int scale;
    /** Frame ids by shop slot and column. */
    public static short[][] spriteFrames;
    /**
     * Same rows and columns as spriteFrames; it supplies the second frame set, indexed the same
     * way.
     */
    public static short[][] spriteFramesCopy;
    /** Maps a shop's slot to its slotIndex. */
    private static int[] slotOrder;
    private static int baseWidth;
    private static int baseHeight;
    private static boolean initialized;
    /** Not set in this class; update only uses these when they are set. */
    private Viewport sprite;
    private EasedValue particles;
    private Viewport sprite2;
    private Point position;
    /** True for slots whose id mod 4 is 0 or 1; only those are drawn. */
    private boolean active;
    /** Render pass (0 or 1) in which this view is drawn. */
    private int slot;
    /**
     * Position of this shop's type in the slotOrder table.
     */
    public int slotIndex;
    private Rect2 hitBox;
    private int shopId;
    private Point basePosition;
    private int kind;
    private boolean flipped;
    private AnimatedActor shopSprite;
    private int spriteWidth;
    private int spriteHeight;

    public RanchShopView(final int shopId, final int kind) {
        if (!RanchShopView.initialized) {
            RanchShopView.initialized = true;
            RanchShopView.scale = 320;
            // The halving runs once for all views, before any basePosition is built from these
            // sizes.
            if (ServiceConfig.pendingSync) {
                RanchShopView.baseWidth /= 2;
                RanchShopView.baseHeight /= 2;
            }
        }
        this.active = (shopId % 4 == 0 || shopId % 4 == 1);
        this.slot = shopId % 2;
        final ShopData shopData = GameData.template.shopItems[kind];
        this.slotIndex = RanchShopView.slotOrder[shopData.shopType];
        this.hitBox = new Rect2();
        this.shopId = shopId;
        // basePosition is an instance field, so it is always null here and each view gets its own
        // point.
        if (this.basePosition == null) {
            this.basePosition = new Point(RanchShopView.baseWidth, RanchShopView.baseHeight);
        }
        this.kind = kind;
        this.flipped = false;
        // Frame set 0 comes from spriteFrames and set 1 from spriteFramesCopy, both at
        // [shopType][featureId]; an index out of range for either table throws.
        final short[] frames = { RanchShopView.spriteFrames[shopData.shopType][shopData.featureId],
                RanchShopView.spriteFramesCopy[shopData.shopType][shopData.featureId] };
        (this.shopSprite = new AnimatedActor(frames)).switchFrameSet(0);
        this.shopSprite.setTransform(9290);
        // A random start frame keeps views from animating in step.
        this.shopSprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
        this.shopSprite.setScale(32768);
        this.spriteWidth = TextureManager.getWidth(9290);
        this.spriteHeight = TextureManager.getHeight(9290);
        this.updatePosition();
    }

    private void updatePosition() {
        final Point slotPosition = ItemLayer.getSlotPosition(this.shopId);
        this.position = new Point(slotPosition);
        // With 512 by 256 the sprite sits 389, 222 from the slot; when the sizes are halved, 194,
        // 111.
        this.shopSprite.setWorldPos(slotPosition.x + (int) (this.basePosition.x * 0.76f),
                slotPosition.y + (int) (this.basePosition.y * 0.87f));
    }

    public final int getShopId() {
        return this.shopId;
    }

    public final void update(final int elapsed) {
        // hitBox is only set in render, so this test uses the box from the last render pass that
        // drew this view.
        if (this.shopSprite.intersects(this.hitBox)) {
            this.updatePosition();
            this.shopSprite.advance(elapsed);
            // Frame set 1 plays to its end, then the view returns to set 0.
            if (this.shopSprite.frameSet.isFinished() && this.shopSprite.frameSetIndex == 1) {
                this.shopSprite.switchFrameSet(0);
            }
            if (this.sprite != null) {
                this.sprite2.commitSelection();
                this.sprite.commitSelection();
                this.particles.step();
            }
            // The sprite is hidden while ItemLayer reports this slot active.
            this.shopSprite.visible = !ItemLayer.isActive(this.shopId);
        }
    }

    public final void render(final int pass, final Point point) {
        if (this.active && this.slot == pass) {
            this.hitBox.left = point.x - RanchShopView.scale;
            this.hitBox.top = point.y - RanchShopView.scale;
            // The box is 1280 by 1024 around the camera; for camera 1000, 200 it spans x 680 to
            // 1960 and y -120 to 904.
            this.hitBox.right = this.hitBox.left + 640 + RanchShopView.scale * 2;
            this.hitBox.bottom = this.hitBox.top + 384 + RanchShopView.scale * 2;
            if (this.shopSprite.intersects(this.hitBox)) {
                this.shopSprite.drawRotated(point, 0);
            }
        }
    }

    static {
        RanchShopView.spriteFrames = new short[][] { { 16566 }, { 16613, 16614, 16615, 16616 },
                { 16617, 16618, 16619, 16620, 16621, 16622, 16623, 16624, 16625 },
                { 16225, 16226, 16227, 16228, 16229, 16230, 16231, 16232 } };
        RanchShopView.spriteFramesCopy = new short[][] { { 16566 }, { 16613, 16614, 16615, 16616 },
                { 16617, 16618, 16619, 16620, 16621, 16622, 16623, 16624, 16625 },
                { 16225, 16226, 16227, 16228, 16229, 16230, 16231, 16232 } };
        // Indexed by shopType; shopType 0 gets slotIndex 1 and shopType 1 gets 0.
        RanchShopView.slotOrder = new int[] { 1, 0, 2, 3 };
        RanchShopView.baseWidth = 512;
        RanchShopView.baseHeight = 256;
        RanchShopView.initialized = false;
    }
}
