/*
 * Runs one cooking station on the board and pays out its earnings. The constructor takes position,
 * stage and the next payout time from a Prize record. It builds a main sprite plus three payout
 * icons that sit above it. draw must run before update in each frame, because draw sets the clip
 * rectangle that update tests before it animates anything. update fades the icons in once the
 * stage's pay table has a positive amount and the payout time has passed. collectPayment sends a
 * serve request, credits one amount, and pushes the next payout time into the shared station
 * records.
 */
package app.cooking;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.ease.Interpolator;
import app.economy.CurrencyTracker;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.game.board3.HudLayout;
import app.geometry2.Point2D;
import app.ramp.WavetableReader;
import app.render.tiles.TileCache;
import app.webservice.Prize;

public final class CookStation {
    /**
     * Each row holds the four sprite ids for one stage, and the row is chosen by prize.extra.
     * Index 0 is the idle frame, and update switches to one of the other ids now and then for a
     * short idle animation.
     */
    public static short[][] cookSprites;
    static {
        cookSprites = new short[][] {
                {(short)15544, (short)15545, (short)15546, (short)15547}, {(short)15557, (short)15558, (short)15559, (short)15560},
                {(short)15561, (short)15562, (short)15563, (short)15564}, {(short)15549, (short)15550, (short)15551, (short)15552},
                {(short)15565, (short)15567, (short)15566, (short)15568}, {(short)16271, (short)16272, (short)16273, (short)16274},
                {(short)15553, (short)15554, (short)15555, (short)15556}, {(short)15569, (short)15571, (short)15570, (short)15572},
                {(short)16275, (short)16276, (short)16277, (short)16278}, {(short)15573, (short)15574, (short)15575, (short)15576}
        };
    }

    /**
     * This value is multiplied by magic and divided by 65536 to lift the three icons above the
     * station. At 256 the lift is 256*55705/65536 = 217 pixels; after halving to 128 it is 108.
     */
    private static int cellSize = 256; // (0x100)
    private static int cellPad = 64; // (0x40)
    /**
     * This is a 16.16 fixed-point factor of about 0.85. It scales the icon lift, and half of it is
     * the dish icon's base scale.
     */
    private static int magic = 55705; // (0xD999 = 55,705)
    /**
     * The constructor sets this to 160. draw widens the 1280x768 view by this much on every side
     * before culling.
     */
    private static int margin; // (0xA0)

    private static int[] frameWidths;
    static {
        // Indexed by prize.extra together with frameHeights. Each station is 192 wide and 320
        // tall, with its origin at the bottom centre.
        frameWidths = new int[] {
                192, 192, 192, 192, 192,
                192, 192, 192, 192, 192
        };
    }

    /**
     * Static, so the halving under ServiceConfig.paused happens once per process, with the first
     * station built, and never again for later stations.
     */
    private static boolean initialized;
    private static int[] frameDelays;
    private static int[] frameHeights;

    static {
        frameDelays = new int[] {
                (byte)0x3C, (byte)0x32, (byte)0x32, (byte)0x32, (byte)0x32,
                (byte)0x32, (byte)0x32, (byte)0x32, (byte)0x32, (byte)0x32
        };

        initialized = false;
        frameHeights = new int[] {
                320, 320, 320, 320, 320,
                320, 320, 320, 320, 320
        };
    }

    /**
     * Base scale of the dish icon. update adds the counter's current value to it every frame.
     */
    private int baseX; // (0xD999/2 = 27,852)
    private int scaleX; // (0x10000 = 65,536 = 1.0f in fixed point)
    private int scaleY; // (0x10000)
    private static int[] frameOffsets;
    static {
        frameOffsets = new int[] {
                (byte)0x50, (byte)0x50, (byte)0x50, (byte)0x50, (byte)0x50,
                (byte)0x50, (byte)0x50, (byte)0x50, (byte)0x50, (byte)0x50
        };
    }

    private Rect2 clipRect;
    private Point2D viewport;
    private int ownerId;
    private short typeId;
    private Point2D position;
    private int stage;
    private long nextTime;
    private boolean finished;
    private boolean skipEffects;
    private SpritePlayer mainSprite;
    private SpritePlayer coinSprite;
    private AnimationPlayer dishSprite;
    private SpritePlayer cashSprite;
    private Interpolator progressBar;
    private Interpolator coinTimer;
    private Interpolator cashTimer;
    private WavetableReader counter;
    private Point2D offset;
    private boolean paying;

    /**
     * Copies the station's identity and timing from the Prize and creates all sprites and fade
     * interpolators. It then places the main sprite at the HUD position plus (x, y) and puts the
     * three icons cellSize*magic/65536 pixels above it. The random opacity keeps stations from
     * pulsing in step.
     */
    public CookStation(Prize prize, int x, int y, boolean skipEffects) {
        baseX = magic / 2;
        scaleX = 65536;
        scaleY = 65536;

        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                cellSize /= 2;
                cellPad /= 2;
            }
        }

        margin = 0xA0;
        clipRect = new Rect2();
        viewport = new Point2D(x, y);
        ownerId = prize.amount;
        typeId = prize.kind;
        // This copy of the position is kept; a second lookup below is shifted by the viewport and
        // used for placement.
        position = HudLayout.positionFor(ownerId, typeId);
        stage = prize.extra;
        nextTime = prize.expires;
        finished = false;
        this.skipEffects = skipEffects;
        mainSprite = new SpritePlayer(cookSprites[stage]);
        mainSprite.setFrame(0);
        mainSprite.setOpacity(MersenneTwister.nextIntInRange(0, 1000));
        mainSprite.setTarget(frameWidths[prize.extra], frameHeights[prize.extra]);
        mainSprite.setOrigin(frameWidths[prize.extra] / 2, frameHeights[prize.extra]);
        // 58982/65536 is about 0.9 in the same fixed-point scale.
        mainSprite.setScale(58982);
        coinSprite = new SpritePlayer((short)12913);
        coinSprite.setScale(scaleX);
        dishSprite = new AnimationPlayer(new AnimationSequence(2685, 6, 12, true), false);
        dishSprite.scale = baseX;
        cashSprite = new SpritePlayer((short)12912);
        cashSprite.setScale(scaleY);
        // These three interpolators drive the alpha of the dish, coin and cash icons. Each starts
        // at 0 and update retargets it to 255 or back to 0.
        progressBar = new Interpolator(0, 30);
        coinTimer = new Interpolator(0, 30);
        cashTimer = new Interpolator(0, 30);
        counter = new WavetableReader(10);
        offset = new Point2D();
        paying = false;

        Point2D pos = HudLayout.positionFor(ownerId, typeId);
        pos.add(viewport);
        mainSprite.setPosition(pos);
        dishSprite.setPosition(pos.x, pos.y - cellSize * magic / 0x10000);
        coinSprite.setPosition(pos.x, pos.y - cellSize * magic / 0x10000);
        cashSprite.setPosition(pos.x, pos.y - cellSize * magic / 0x10000);
    }

    /**
     * Returns true only when the stage has a row in cookEntries, the play time has passed
     * nextTime, and at least one of the three pay amounts is positive. A stage past the table's
     * end counts as nothing pending.
     */
    private boolean hasPendingPayment() {
        boolean result = false;
        if (ServiceConfig.serviceTable.cookEntries.length > stage) {
            int payA = ServiceConfig.serviceTable.cookEntries[stage].payA;
            int payB = ServiceConfig.serviceTable.cookEntries[stage].payB;
            int payC = ServiceConfig.serviceTable.cookEntries[stage].payC;
            if (CurrencyTracker.playTimeSeconds() > nextTime && (payA > 0 || payB > 0 || payC > 0))
                result = true;
        }
        return result;
    }

    public final int getOwnerId() {
        return ownerId;
    }

    public final short getTypeId() {
        return typeId;
    }

    /**
     * Skips all work while the station lies outside the clip rectangle from the last draw. So an
     * off-screen station neither animates nor notices that a payment became due.
     */
    public final void update(int delta) {
        if (!mainSprite.intersects(clipRect))
            return;

        mainSprite.advance(delta);
        counter.advance((long)delta);
        progressBar.advance();
        coinTimer.advance();
        cashTimer.advance();
        dishSprite.alpha = progressBar.value;
        coinSprite.alpha = coinTimer.value;
        cashSprite.alpha = cashTimer.value;
        // The counter's value is added on top of each icon's base scale, so a reset in
        // collectPayment makes all three icons swell briefly.
        dishSprite.scale = baseX + counter.value;
        coinSprite.setScale(scaleX + counter.value);
        cashSprite.setScale(scaleY + counter.value);
        dishSprite.advance(delta);
        coinSprite.advance(delta);
        cashSprite.advance(delta);

        // paying latches: once set, the fades are only retargeted again when the payment stops
        // pending. Each of the three icons fades in on its own if its amount is positive.
        if (!paying) {
            if (hasPendingPayment()) {
                if (ServiceConfig.serviceTable.cookEntries[stage].payA > 0) {
                    paying = true;
                    progressBar.setTarget(255);
                    dishSprite.visible = true;
                }

                if (ServiceConfig.serviceTable.cookEntries[stage].payB > 0) {
                    paying = true;
                    coinTimer.setTarget(255);
                    coinSprite.visible = true;
                }

                if (ServiceConfig.serviceTable.cookEntries[stage].payC > 0) {
                    paying = true;
                    cashTimer.setTarget(255);
                    cashSprite.visible = true;
                }
            }
        } else if (!hasPendingPayment()) {
            paying = false;
            progressBar.setTarget(0);
            coinTimer.setTarget(0);
            cashTimer.setTarget(0);
        }

        // While idle, a random roll of 0 switches to one of the non-idle frames, index 1 up to the
        // row length minus 1. With four ids per row that is frames 1 to 3.
        if (mainSprite.currentFrame == 0 && MersenneTwister.nextIntInRange(0, 250) == 0)
            mainSprite.setFrame(MersenneTwister.nextIntInRange(1, cookSprites[stage].length - 1));

        // Once that one-shot frame has played through, the station returns to the idle frame 0.
        if (mainSprite.currentFrame != 0 && mainSprite.frames.isComplete())
            mainSprite.setFrame(0);
    }

    /**
     * Rebuilds the clip rectangle from the view offset; for offset (0,0) it spans -160..1440 by
     * -160..928. It draws the countdown and icons unless skipEffects is set, and always draws the
     * station itself. It also stores the offset that collectPayment uses to turn world positions
     * into screen positions.
     */
    public final void draw(Point2D viewOffset) {
        clipRect.left = viewOffset.x - margin;
        clipRect.top = viewOffset.y - margin;
        clipRect.right = clipRect.left + 1280 + margin * 2;
        clipRect.bottom = clipRect.top + 768 + margin * 2;
        if (mainSprite.intersects(clipRect)) {
            if (!skipEffects) {
                if (mainSprite.intersects(clipRect)) {
                    Point2D pos = mainSprite.getPosition();
                    // Centres the 150-wide countdown box on the sprite, 75 pixels either side, and
                    // places it near the top of the sprite's target height. A countdown of zero or
                    // less draws nothing.
                    int x = pos.x - 75 - viewOffset.x;
                    int y = pos.y + 30 - mainSprite.getTarget().y - viewOffset.y;
                    int secondsLeft = (int)(nextTime - CurrencyTracker.playTimeSeconds());
                    if (secondsLeft > 0)
                        TileCache.drawSprite(x, y, 150, 26, CurrencyTracker.formatDuration(secondsLeft), 2, 0, 65536, true);
                }

                dishSprite.drawAt(viewOffset);
                coinSprite.draw(viewOffset, 0);
                cashSprite.draw(viewOffset, 0);
            }

            mainSprite.draw(viewOffset, 0);
            offset.copyFrom(viewOffset);
        }
    }

    /**
     * Returns false when nothing is pending. Otherwise it sends an urgent serve request and
     * credits only the first positive amount, in the order payA, payB, payC, with a floating popup
     * at the icon's screen position. It hides all three icons and sets nextTime to now plus the
     * stage's delay.
     */
    public final boolean collectPayment() {
        boolean result = true;
        int i = 0;
        if (hasPendingPayment()) {
            CurrencyTracker.submitUrgentRequest(ServiceConfig.cafeService.buildServeRequest(ServiceConfig.serviceTable.playerId, ownerId, typeId));
            int payA = ServiceConfig.serviceTable.cookEntries[stage].payA;
            int payB = ServiceConfig.serviceTable.cookEntries[stage].payB;
            int payC = ServiceConfig.serviceTable.cookEntries[stage].payC;
            if (payA > 0) {
                // Subtracting the offset stored by the last draw turns the icon's world position
                // into screen coordinates for the floating text.
                Point2D pos = dishSprite.getPosition();
                pos.x -= offset.x;
                pos.y -= offset.y;
                FloatingTextLayer.addText(payA, pos.x, pos.y);
                CurrencyTracker.logCurrencyChange(payA, 0, 0, "");
                // Restarts the counter whose value update adds to the icon scales; the ruby and
                // cash payouts use a larger value than this one.
                counter.reset(16384);
            } else if (payB > 0) {
                Point2D pos = coinSprite.getPosition();
                pos.x -= offset.x;
                pos.y -= offset.y;
                FloatingTextLayer.addRubyPopup(payB, pos.x, pos.y);
                CurrencyTracker.logCurrencyChange(0, payB, 0, "Cook payment");
                counter.reset(32768);
            } else if (payC > 0) {
                Point2D pos = cashSprite.getPosition();
                pos.x -= offset.x;
                pos.y -= offset.y;
                FloatingTextLayer.addRubyPopup(payC, pos.x, pos.y);
                CurrencyTracker.logCurrencyChange(0, 0, payC, "Cook payment");
                counter.reset(32768);
            } else {
                result = false;
            }

            dishSprite.visible = false;
            coinSprite.visible = false;
            cashSprite.visible = false;
            // If no amount was positive, result is false, but the icons are still hidden and the
            // timer still restarts.
            nextTime = CurrencyTracker.playTimeSeconds() + ServiceConfig.serviceTable.cookEntries[stage].delay;

            // Every station record whose stationId equals ownerId gets the new expiry, so
            // duplicates are updated as well.
            for(; i < ServiceConfig.serviceTable.stationRecords.length; ++i) {
                if (ServiceConfig.serviceTable.stationRecords[i].stationId == ownerId)
                    ServiceConfig.serviceTable.stationRecords[i].expires = nextTime;
            }
        } else {
            result = false;
        }

        return result;
    }

    public final boolean containsPoint(Point2D point) {
        return mainSprite.containsPoint(point);
    }
}
