package app.game.ranch;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.hud.panel.ItemLayer;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.ShopItemInfo;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;
import synth.envelope.EnvelopeGenerator;

/**
 * A shop building on the ranch.
 *
 * <p>While the shop is busy being built, its sign and a countdown are drawn. Afterwards the
 * building body is drawn; variants above 0 add a roof, a countdown and an overlay animation
 * that fades in once the shop is ready.
 */
public final class RanchShop {
    /** Margin around the camera viewport used for visibility checks. */
    private static int scale;
    /** Offset from the slot position to the shop's sprites. */
    private static Point screenSize = null;

    /** Horizontal sprite offset; halved when {@link ServiceConfig#pendingSync} is set. */
    private static int baseWidth = 512;
    /** Vertical sprite offset; halved when {@link ServiceConfig#pendingSync} is set. */
    private static int baseHeight = 256;
    /** Whether the one-time static setup in the constructor has run. */
    private static boolean initialized = false;

    /** Frame sets of the building body; the variant picks one. */
    private short[] ranchSpriteIds = { 16607, 16608, 16609, 16172 };

    /** Frame sets of the sign; the second is shown once the building time has run out. */
    private short[] shopSpriteIds = { 16610, 16611, 16612 };

    /** Base scale of the overlay animation, pulsed by the envelope. */
    private int overlaySpriteId = 27852;

    /** True for slots whose id mod 4 is 0 or 1; only those are drawn and hit-tested. */
    private boolean facingRight;
    /** Render pass (0 or 1) in which this shop is drawn. */
    private int rowParity;
    private long lastTick;
    /** Appearance variant; picks the body's frame set, above 0 adds roof, overlay and countdown. */
    private int variant;
    /** Slot id of this shop on the ranch layout. */
    private int shopId;

    /** Building body sprite. */
    private AnimatedActor bodySprite;
    /** Building roof sprite; used for non-zero variants. */
    private AnimatedActor roofSprite;
    /** Camera position from the last render pass. */
    private Point lastPosition;
    /** Sign shown with the countdown while the shop is being built. */
    private AnimatedActor signSprite;
    /** Decorative flag/banner sprite; appears when construction completes. */
    private AnimatedActor flagSprite;

    /** Overlay animation shown when the shop is ready. */
    private SpriteAnimator renderer;
    /** Eased opacity value for the overlay (0-255 alpha). */
    private EasedValue particles;
    /** Envelope that pulses the overlay's scale. */
    private EnvelopeGenerator animator;

    /** Whether the overlay is fading in because the shop is ready. */
    private boolean smoking;
    /** Camera viewport with margin, for visibility tests. */
    private Rect2 hitBox;
    /** Saved state of this shop: ready time and busy flag. */
    private ShopItemInfo shopState;

    /**
     * Creates the shop for a layout slot.
     *
     * <p>Its saved state is the entry of the {@link GameData#getState()} shops whose shopNr
     * matches the slot id.
     *
     * @param shopId slot id of the shop on the ranch layout
     * @param variant appearance variant; above 0 adds roof, overlay and countdown
     */
    public RanchShop(int shopId, int variant) {
        // The halving below must run only once: these fields are static and shared, so a second
        // pass would halve them again.
        if (!initialized) {
            scale = 320;
            initialized = true;
            if (ServiceConfig.pendingSync) {
                RanchShop.baseWidth /= 2;
                RanchShop.baseHeight /= 2;
            }
        }
        // Slot ids in the pattern 0,1,2,3 repeat every four, so ids 0,1,4,5,8,9... are drawn and
        // hit-tested; 2,3,6,7... never are.
        this.facingRight = (shopId % 4 == 0 || shopId % 4 == 1);
        this.rowParity = shopId % 2;
        this.lastTick = 0L;
        // Built once for all shops, after any halving: 512x256, or 256x128 when pendingSync is
        // set.
        if (RanchShop.screenSize == null) {
            RanchShop.screenSize = new Point(RanchShop.baseWidth, RanchShop.baseHeight);
        }
        Point slotPos = new Point(ItemLayer.getSlotPosition(shopId));
        this.variant = variant;
        this.shopId = shopId;
        (this.bodySprite = new AnimatedActor(this.ranchSpriteIds)).switchFrameSet(variant);
        this.bodySprite.setTransform(variant + 9356);
        this.bodySprite.setWorldPos(slotPos.x + RanchShop.screenSize.x, slotPos.y + RanchShop.screenSize.y);
        // A random start frame keeps neighbouring shops from animating in step.
        this.bodySprite.setFrameIndex(MersenneTwister.nextRange(0, 500));
        (this.roofSprite = new AnimatedActor((short) 16560)).setTransform(6251);
        // The roof sits at 0.75 and 1.25 of the offset, e.g. +384, +320 for a 512x256 offset.
        this.roofSprite.setWorldPos(slotPos.x + (int) (RanchShop.screenSize.x * 0.75f),
                slotPos.y + (int) (RanchShop.screenSize.y * 1.25f));
        this.lastPosition = new Point();
        (this.signSprite = new AnimatedActor(this.shopSpriteIds)).setWorldPos(slotPos.x + RanchShop.screenSize.x,
                slotPos.y + RanchShop.screenSize.y);
        this.signSprite.switchFrameSet(0);
        (this.flagSprite = new AnimatedActor((short) 16612)).setWorldPos(slotPos.x + RanchShop.screenSize.x,
                slotPos.y + RanchShop.screenSize.y);
        this.flagSprite.visible = false;
        // The overlay is placed 80 units above the roof.
        Point renderPos = new Point(this.roofSprite.getWorldPos());
        renderPos.y -= 80;
        this.renderer = new SpriteAnimator(new AnimationClip(2685, 6, 12, true), false);
        this.renderer.scale = this.overlaySpriteId;
        this.renderer.moveTo(renderPos);
        // The overlay opacity starts at 0 and is only raised once the shop is ready.
        this.particles = new EasedValue(0, 30);
        this.animator = new EnvelopeGenerator(10);
        this.smoking = false;
        this.hitBox = new Rect2();
        // The first saved shop whose shopNr equals the slot id wins. The other methods read
        // shopState without a null check, so the slot id must have a saved entry.
        final ShopItemInfo[] shops = GameData.getRanch().shops;
        for (int j = 0; j < shops.length && this.shopState == null; ++j) {
            if (shops[j].shopNr == this.shopId) {
                this.shopState = shops[j];
            }
        }
    }

    /**
     * Returns itemType of the first shop item whose shopNr is this slot id, or -1 if none. Callers
     * use it directly as a shopData index, so a matching item must exist.
     */
    private int getShopIndex() {
        for (int i = 0; i < GameData.ranch.shopItems.length; ++i) {
            if (GameData.ranch.shopItems[i].shopNr == this.shopId) {
                return GameData.ranch.shopItems[i].itemType;
            }
        }
        return -1;
    }

    public final int getShopId() {
        return this.shopId;
    }

    /**
     * Acts only while busy, so a second call does nothing. The cost is taken from remainingTime()
     * before the flag is cleared and the timer restarted.
     */
    public final void completeConstruction() {
        if (this.shopState.isUnderConstruction) {
            final int elapsedTime = this.remainingTime();
            GameData.spend(0, elapsedTime, 0, "Finished ranch shop");
            CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createFinishShopRequest(ServiceConfig.dataSet.sessionId,
                    (short) this.shopId, elapsedTime));
            this.shopState.isUnderConstruction = false;
            final int shopIndex = this.getShopIndex();
            // The next ready time is now plus the item's duration, e.g. 1000 + 600 = 1600.
            this.shopState.finishTime = CurrencyTracker.getElapsedSeconds() + GameData.template.shopItems[shopIndex].payoutTime;
            this.flagSprite.visible = true;
            this.flagSprite.setFrameIndex(0);
            ActionQueue.scheduleWithDefault(1425);
        }
    }

    /**
     * hitBox is only set in render, so this follows the visibility of the last render pass.
     */
    public final void update(final int elapsed) {
        if (this.signSprite.intersects(this.hitBox) || this.bodySprite.intersects(this.hitBox)) {
            this.signSprite.advance(elapsed);
            this.flagSprite.advance(elapsed);
            this.bodySprite.advance(elapsed);
            this.roofSprite.advance(elapsed);
            this.particles.step();
            this.animator.advance(elapsed);
            this.renderer.alpha = this.particles.value;
            this.renderer.scale = this.overlaySpriteId + this.animator.currentLevel;
            this.renderer.tick(elapsed);
            // The overlay's fade target follows the ready state in both directions. visible is
            // never cleared here; the fade to 0 hides it.
            if (!this.smoking) {
                if (this.isReady()) {
                    this.smoking = true;
                    this.particles.setTarget(255);
                    this.renderer.visible = true;
                }
            } else if (!this.isReady()) {
                this.smoking = false;
                this.particles.setTarget(0);
            }
            // This uses >= while isReady uses >, so at the exact ready second the sign switches
            // before the overlay starts.
            if (this.shopState.isUnderConstruction) {
                if (CurrencyTracker.getElapsedSeconds() >= this.shopState.finishTime) {
                    this.signSprite.switchFrameSet(1);
                } else {
                    this.signSprite.switchFrameSet(0);
                }
            }
        }
    }

    /**
     * Drawn only in the pass matching rowParity. The test box is the 640x384 view grown by scale
     * on each side, e.g. 1280x1024 with scale 320.
     */
    public final void render(final int pass, final Point point) {
        if (this.rowParity == pass && this.facingRight) {
            this.hitBox.left = point.x - RanchShop.scale;
            this.hitBox.top = point.y - RanchShop.scale;
            this.hitBox.right = this.hitBox.left + 640 + RanchShop.scale * 2;
            this.hitBox.bottom = this.hitBox.top + 384 + RanchShop.scale * 2;
            if (this.signSprite.intersects(this.hitBox) || this.bodySprite.intersects(this.hitBox)) {
                if (this.shopState.isUnderConstruction) {
                    this.signSprite.drawRotated(point, 0);
                    // This can be negative once ready; the text is only drawn while it is above 0.
                    final long remaining = this.shopState.finishTime - CurrencyTracker.getElapsedSeconds();
                    final String time = CurrencyTracker.formatTime((int) remaining);
                    final Point worldPos = this.signSprite.getWorldPos();
                    // Shifting x by 59, half the 118-wide text box, centres the countdown.
                    worldPos.x -= 59;
                    if (remaining > 0L) {
                        SpriteCache.drawText(worldPos.x - point.x, worldPos.y - point.y, 118, 64, "" + time, 2, 0, 99, true);
                    }
                } else {
                    this.bodySprite.drawAt(point);
                    if (this.variant > 0) {
                        this.roofSprite.drawAt(point);
                        this.renderer.drawAt(point);
                        final int remaining = (int) (this.shopState.finishTime - CurrencyTracker.getElapsedSeconds());
                        if (remaining > 0) {
                            final String timeText = CurrencyTracker.formatTime(remaining);
                            final Point worldPos2 = this.roofSprite.getWorldPos();
                            worldPos2.x -= 59;
                            // Lifts the roof countdown 27 units above the roof position.
                            worldPos2.y -= 27;
                            SpriteCache.drawText(worldPos2.x - point.x, worldPos2.y - point.y, 118, 12, "" + timeText, 2, 0, 99, true);
                        }
                    }
                }
                // The flag is drawn in both states; it stays invisible until completeConstruction.
                this.flagSprite.drawAt(point);
            }
        }
        // Stored even when nothing was drawn; finishBuilding uses it to turn the overlay position
        // into screen coordinates.
        this.lastPosition = point;
    }

    public final boolean isReady() {
        return CurrencyTracker.getElapsedSeconds() > this.shopState.finishTime;
    }

    public final boolean contains(final Rect2 rect2) {
        // Hit-testing uses the roof and body, not the sign.
        return this.facingRight && (this.roofSprite.intersects(rect2) || this.bodySprite.intersects(rect2));
    }

    public final int getVariant() {
        return this.variant;
    }

    /**
     * The busy flag is not checked here. The HUD label appears at the overlay, offset by the
     * camera of the last render, and the timer restarts from now.
     */
    public final void finishBuilding() {
        final int shopIndex = this.getShopIndex();
        final int iconId = GameData.template.shopItems[shopIndex].crownPayout;
        final Point position = this.renderer.getPosition();
        position.x -= this.lastPosition.x;
        position.y -= this.lastPosition.y;
        HudCounters.addLabel(iconId, position.x, position.y);
        CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createCollectShopRequest(ServiceConfig.dataSet.sessionId,
                (short) this.shopId));
        CurrencyTracker.logSpend(iconId, 0, 0, "");
        this.shopState.finishTime = CurrencyTracker.getElapsedSeconds() + GameData.template.shopItems[shopIndex].payoutTime;
    }

    public final boolean isBusy() {
        return this.shopState.isUnderConstruction;
    }

    public final int remainingTime() {
        // Clamped at 0. Once ready, 0 is returned without the rate conversion.
        final long max = Math.max(0L, this.shopState.finishTime - CurrencyTracker.getElapsedSeconds());
        return (max > 0L) ? CurrencyTracker.computeDailyReward((int) max, GameData.template.settings.buildTimeCostAttraction) : 0;
    }
}
