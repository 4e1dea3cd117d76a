/*
 * Runs one zoo shop at a building slot: the constructor places its sprites and animator relative
 * to the slot position and binds the shop to the LotRecord whose shopNr equals the slot id. render
 * fills the view rectangle from the view origin and remembers that origin, and update advances
 * anything only while the sprites intersect that rectangle, so a shop animates only after it has
 * been rendered in view. The record's isUnderConstruction flag and finishTime choose what is
 * drawn. completeShop and refreshLabel charge or pay out, queue a request through CurrencyTracker
 * and restart finishTime from the current elapsed seconds.
 */
package app.zoo.building;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.scene.layers.SpawnLayer;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.LotRecord;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;
import synth.envelope.EnvelopeGenerator;

/**
 * A zoo shop in a building slot: its sprites, its countdown and the cost of finishing it early.
 */
public final class ZooShop {

    /**
     * The building slot of this shop.
     */

    private int shopId;

    /**
     * The shop variant for this shop.
     */

    private int variant;
    /**
     * The record for this shop.
     */

    private LotRecord shopRecord;

    private short animFrames[] = new short[]{
            0x3f23, 0x3f24, 0x3f25, 0x3f26, 0x3f27, 0x3f28, 0x3f2c
    };

    /**
     * Frame sets for the shop sprite; update shows set 0 while construction time remains and set 1
     * once the deadline is reached.
     */
    private short flagFrames[] = new short[]{
            0x3f29, 0x3f2a, 0x3f2b
    };

    /**
     * Offset of the sprites from the slot position.
     */

    private static Point baseSize = null;

    private AnimatedActor mainSprite;

    private AnimatedActor overlaySprite;

    private AnimatedActor shopSprite;

    private AnimatedActor flagSprite;

    private SpriteAnimator animator;

    private EasedValue alphaCurve;

    private EnvelopeGenerator pulse;

    /**
     * update sets the animator's scale to this value plus the pulse envelope's current level on
     * every in-view frame.
     */
    private int baseScale = 27852;

    /**
     * Whether the last in-view update saw the timer finished; a change in isFinished switches the
     * fade target.
     */
    private boolean wasActive;

    public ZooShop(int shopId, int variant) {
        // The guard is static, so any halving under pendingSync happens once however many shops
        // are built: 512 by 256 becomes 256 by 128.
        if (!initialized) {
            initialized = true;
            margin = 320;
            if (ServiceConfig.pendingSync) {
                baseWidth /= 2;
                baseHeight /= 2;
            }
        }
        // Slots whose id mod 4 is 0 or 1 count as left side: slot 5 gives 1 and can be drawn,
        // while slot 6 gives 2 and never passes the render or intersects checks.
        this.leftSide = shopId % 4 == 0 || shopId % 4 == 1;
        this.parity = shopId % 2;
        lastTick = 0;
        // baseSize is static, built once from the values left after any halving, and then shared
        // by every shop.
        if (baseSize == null) {
            baseSize = new Point(baseWidth, baseHeight);
        }
        Point currentPos = new Point(SpawnLayer.positionOf(shopId));
        this.variant = variant;
        this.shopId = shopId;
        // create
        mainSprite = new AnimatedActor(animFrames);
        mainSprite.switchFrameSet(variant);
        mainSprite.setTransform(8078 + variant);
        // With slot (308,150) and baseSize (512,256), the main, shop and flag sprites sit at
        // (820,406).
        mainSprite.setWorldPos(currentPos.x + baseSize.x, currentPos.y + baseSize.y);
        mainSprite.setFrameIndex(MersenneTwister.nextRange(0, 500));
        overlaySprite = new AnimatedActor((short) 0x3e07);
        overlaySprite.setTransform(6251);
        // The overlay uses three quarters of the width and five quarters of the height, so the
        // same slot gives (692,470).
        overlaySprite.setWorldPos(currentPos.x + (int) (baseSize.x * 0.75f), currentPos.y + (int) (baseSize.y * 1.25f));
        lastOrigin = new Point();

        // add shop sprite and corresponding animation
        shopSprite = new AnimatedActor(flagFrames);
        shopSprite.setWorldPos(currentPos.x + baseSize.x, currentPos.y + baseSize.y);
        shopSprite.switchFrameSet(0);
        flagSprite = new AnimatedActor((short) 0x3f2b);
        flagSprite.setWorldPos(currentPos.x + baseSize.x, currentPos.y + baseSize.y);
        flagSprite.visible = false;
        Point spritePos = new Point(overlaySprite.getWorldPos());
        // The animator sits 80 units above the overlay.
        spritePos.y -= 80;
        animator = new SpriteAnimator(new AnimationClip(0xa7d, 6, 12, true), false);
        animator.scale = baseScale;
        animator.moveTo(spritePos);
        alphaCurve = new EasedValue(0, 30);
        pulse = new EnvelopeGenerator(10);
        wasActive = false;
        viewRect = new Rect2();

        // A record whose shopNr equals the slot id must exist. Otherwise shopRecord stays null and
        // every method that reads it fails.
        LotRecord shopItems[] = Config.getZoo().shops;
        for (int i = 0; i < shopItems.length && shopRecord == null; i++) {
            LotRecord shop = shopItems[i];
            if (shop.shopNr == this.shopId) {
                shopRecord = shop;
                break;
            }
        }
    }

    /**
     * Returns the itemType of the first shopItems entry whose shopNr matches this slot, or -1.
     * completeShop and refreshLabel index zooTemplate.shopItems with the result directly, so a
     * matching entry must exist before either is called.
     */
    private int lookupShopIndex() {
        int index = -1;
        for (int i = 0; i < Config.zoo.shopItems.length; i++) {
            if (Config.zoo.shopItems[i].shopNr == shopId) {
                index = Config.zoo.shopItems[i].itemType;
                break;
            }
        }
        return index;
    }

    public final int getShopId() {
        return shopId;
    }

    /**
     * Acts only while under construction. The cost is read before finishTime is overwritten,
     * because getRemainingCost derives it from the old deadline. The finishShop request carries
     * the session id, the slot id narrowed to short, and that cost.
     */
    public final void completeShop() {
        if (shopRecord.isUnderConstruction) {
            int cost = getRemainingCost();
            Config.sellItems(0, cost, 0, "Finished zoo shop");
            CurrencyTracker.enqueue(ServiceConfig.zooService.finishShop(ServiceConfig.dataSet.sessionId, (short) shopId, cost));
            shopRecord.isUnderConstruction = false;
            int index = lookupShopIndex();
            int waitTime = Config.zooTemplate.shopItems[index].payoutTime;
            shopRecord.finishTime = CurrencyTracker.getElapsedSeconds() + waitTime;
            flagSprite.visible = true;
            flagSprite.setFrameIndex(0);
            ActionQueue.scheduleWithDefault(0x56b);
        }
    }

    public final void update(int elapsed) {
        // viewRect is filled only by render, so this test uses the view from the latest render
        // call.
        if (shopSprite.intersects(viewRect) || mainSprite.intersects(viewRect)) {
            shopSprite.advance(elapsed);
            flagSprite.advance(elapsed);

            mainSprite.advance(elapsed);
            overlaySprite.advance(elapsed);
            alphaCurve.step();
            pulse.advance(elapsed);
            animator.alpha = alphaCurve.value;
            animator.scale = baseScale + pulse.currentLevel;
            animator.tick(elapsed);

            // On the change to finished, the alpha target becomes 0xff and the animator is made
            // visible. On the change back, the target drops to 0 while visible stays true, so the
            // animator fades out.
            if (!wasActive) {
                if (isFinished()) {
                    wasActive = true;
                    alphaCurve.setTarget(0xff);
                    animator.visible = true;
                }

            } else if (!isFinished()) {
                wasActive = false;
                alphaCurve.setTarget(0x00);
            }

            // This test uses >= while isFinished uses >, so at exactly finishTime set 1 is shown
            // while isFinished is still false.
            if (shopRecord.isUnderConstruction) {
                boolean isFinished = false;
                if (CurrencyTracker.getElapsedSeconds() >= shopRecord.finishTime) {
                    isFinished = true;
                }
                if (isFinished) {
                    shopSprite.switchFrameSet(1);
                } else {
                    shopSprite.switchFrameSet(0);
                }
            }
        }
    }

    /**
     * Draws the shop when it is on the given side and within view.
     *
     * @param side   The side being drawn.
     * @param origin The view origin.
     */

    public final void render(int side, Point origin) {
        if (parity == side && leftSide) {
            viewRect.left = origin.x - margin;
            viewRect.top = origin.y - margin;
            // The view rectangle is a 640 by 384 area grown by margin on every side. With margin
            // 320 and origin (1000,200), it spans 680 to 1960 across and -120 to 904 down.
            viewRect.right = viewRect.left + 640 + margin * 2;
            viewRect.bottom = viewRect.top + 384 + margin * 2;

            if (shopSprite.intersects(viewRect) || mainSprite.intersects(viewRect)) {
                // The countdown box is 118 wide and starts 59 left of the sprite, which centres it
                // on the sprite's x. No text is written once the deadline has passed.
                if (shopRecord.isUnderConstruction) {
                    shopSprite.drawRotated(origin, 0);
                    long remaining = shopRecord.finishTime - CurrencyTracker.getElapsedSeconds();
                    String wait = CurrencyTracker.formatTime((int) remaining);
                    Point position = shopSprite.getWorldPos();
                    position.x -= 59;
                    if (remaining > 0) {
                        SpriteCache.drawText(position.x - origin.x, position.y - origin.y, 118, 64, "" + wait, 2, 0, 99, true);
                    }
                } else {
                    mainSprite.drawAt(origin);
                    // Variant 0 shows only the main sprite; other variants add the overlay, the
                    // animator and a countdown 27 above the overlay.
                    if (variant > 0) {
                        overlaySprite.drawAt(origin);
                        animator.drawAt(origin);
                        int remaining = (int) (shopRecord.finishTime - CurrencyTracker.getElapsedSeconds());
                        if (remaining > 0) {
                            String wait = CurrencyTracker.formatTime(remaining);
                            Point position = overlaySprite.getWorldPos();
                            position.x -= 59;
                            position.y -= 27;
                            SpriteCache.drawText(position.x - origin.x, position.y - origin.y, 118, 12, "" + wait, 2, 0, 99, true);
                        }
                    }
                }
                flagSprite.drawAt(origin);
            }
        }
        // Recorded on every call, even when nothing is drawn, so that refreshLabel can convert
        // world positions to screen positions.
        lastOrigin = origin;
    }

    /**
     * @return Whether the shop's timer has run out.
     */

    public final boolean isFinished() {
        return CurrencyTracker.getElapsedSeconds() > shopRecord.finishTime;
    }

    /**
     * @param displayRect The area to check for an intersection.
     * @return Whether this shop actor intersects the given rectangle.
     */

    public final boolean intersects(Rect2 displayRect) {
        return leftSide && (overlaySprite.intersects(displayRect) || mainSprite.intersects(displayRect));
    }

    /**
     * @return The shop variant.
     */

    public final int getVariant() {
        return variant;
    }

    /**
     * The template item's crownPayout is used both as the label id and as the first argument to
     * logSpend.
     */
    public final void refreshLabel() {
        int index = lookupShopIndex();
        // Places the label at the animator on screen, sends the request and restarts the deadline
        // from now, without changing isUnderConstruction.
        int labelId = Config.zooTemplate.shopItems[index].crownPayout;
        Point pos = animator.getPosition();
        pos.x -= lastOrigin.x;
        pos.y -= lastOrigin.y;

        HudCounters.addLabel(labelId, pos.x, pos.y);
        CurrencyTracker.enqueue(ServiceConfig.zooService.collectShop(ServiceConfig.dataSet.sessionId, (short) shopId));
        CurrencyTracker.logSpend(labelId, 0, 0, "");
        int waitTime = Config.zooTemplate.shopItems[index].payoutTime;
        shopRecord.finishTime = CurrencyTracker.getElapsedSeconds() + waitTime;
    }

    public final boolean isCountingDown() {
        return shopRecord.isUnderConstruction;
    }

    /**
     * The cost of finishing the shop's remaining time immediately.
     *
     * @return The cost for the remaining time, or 0 when none is left.
     */

    public final int getRemainingCost() {
        int cost = 0;
        long remaining = shopRecord.finishTime - CurrencyTracker.getElapsedSeconds();
        // Overdue time is clamped to zero: a finishTime 5 seconds in the past gives remaining 0,
        // so the cost call is skipped and the method returns 0.
        remaining = Math.max(0l, remaining);
        if (remaining > 0) {
            cost = CurrencyTracker.computeDailyReward((int) remaining, Config.zooTemplate.settings.attractionBuildTime);
        }
        return cost;
    }

    private static int baseWidth = 512;

    private static int baseHeight = 0x100;

    private boolean leftSide;

    private int parity;

    private Rect2 viewRect;

    /**
     * Set to 320 by the first constructor call.
     */
    private static int margin;

    private long lastTick;

    private static boolean initialized = false;

    private Point lastOrigin;

}
