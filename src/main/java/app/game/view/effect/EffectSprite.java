/*
 * Shows one timed item on the board with three AnimatedActors: a head, a body and an extra sprite.
 * The constructor picks the head's two frame sets from frameTable and frameTableAlt by kind and
 * variant, then positions the sprites from the placement plus the WorldView screen offset. On each
 * frame, update recomputes whether the deadline is still ahead, repositions the head and body,
 * dims the head and shows the body while time remains, then advances the animations. draw renders
 * a countdown label while time remains. setMode switches visibility and frame sets.
 */
package app.game.view.effect;

import app.anim.curve.EasedValue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.game.battle.EventLog;
import app.game.view3.WorldView;
import app.geometry.Point;
import app.ellatec.soap.CostInfo;
import app.ellatec.soap.ScoreRecord3;
import app.render.TextLayout;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.util.StringTable;
import app.view.camera.Viewport;

public final class EffectSprite {
    private AnimatedActor headSprite;
    private AnimatedActor bodySprite;
    private AnimatedActor extraSprite;
    private int kind;
    private Point origin;
    private Point scratch;
    private int frame;
    /**
     * Row index from slotOrder for this item type.
     */
    public int sheet;
    private int mode;
    private int delay;
    private int tick;
    private CostInfo placement;
    private boolean runningLow;
    private boolean flagged;
    /**
     * Compared against CurrencyTracker.getElapsedSeconds; it starts at the record's timestamp.
     */
    private long deadline;
    private EasedValue gauge;
    private Viewport bottomBar;
    private Viewport topBar;
    private int height;
    private int width;
    private ScoreRecord3 info;
    private static int[] slotOrder;
    /**
     * Indexed [kind][variant]. The rows hold 5, 24, 25, 24 and 24 entries, so the variant must fit
     * the row for its kind.
     */
    public static short[][] frameTable;
    private static int frameDelay;
    /**
     * Same shape as frameTable; it supplies the head's frame set 1.
     */
    public static short[][] frameTableAlt;

    static {
        frameTable = new short[][]{{15956, 15956, 15958, 15957, 15955}, {15959, 15967, 15968, 15982, 15960, 15969, 15970, 15977, 15961, 15965, 15966, 15978, 15962, 15971, 15972, 15979, 15963, 15973, 15974, 15980, 15964, 15975, 15976, 15981}, {16007, 15983, 15990, 15991, 16004, 15984, 15993, 15994, 16005, 15985, 15992, 15989, 16006, 15986, 15995, 15996, 16001, 15987, 15997, 15998, 16002, 15988, 15999, 16000, 16003}, {16008, 16015, 16016, 16027, 16009, 16020, 16021, 16028, 16010, 16017, 16014, 16029, 16011, 16022, 16023, 16030, 16012, 16024, 16025, 16031, 16013, 16018, 16019, 16026}, {16057, 16065, 16066, 16077, 16058, 16073, 16074, 16078, 16059, 16063, 16064, 16079, 16060, 16070, 16071, 16080, 16061, 16072, 16067, 16075, 16062, 16068, 16069, 16076}};
        frameTableAlt = new short[][]{{12904, 12904, 12904, 12904, 12904}, {15959, 15967, 15968, 15982, 15960, 15969, 15970, 15977, 15961, 15965, 15966, 15978, 15962, 15971, 15972, 15979, 15963, 15973, 15974, 15980, 15964, 15975, 15976, 15981}, {16007, 15983, 15990, 15991, 16004, 15984, 15993, 15994, 16005, 15985, 15992, 15989, 16006, 15986, 15995, 15996, 16001, 15987, 15997, 15998, 16002, 15988, 15999, 16000, 16003}, {16038, 16039, 16032, 16033, 16034, 16035, 16036, 16037, 16040, 16041, 16042, 16043, 16044, 16045, 16046, 16047, 16048, 16049, 16050, 16051, 16052, 16053, 16054, 16055}, {16081, 16082, 16083, 16084, 16098, 16099, 16100, 16101, 16085, 16086, 16087, 16088, 16089, 16090, 16091, 16092, 16093, 16102, 16103, 16104, 16094, 16095, 16096, 16097}};
        // Maps kind to sheet, e.g. kind 0 gives 4 and kind 2 gives 0; the kind must be 0 to 4.
        slotOrder = new int[]{4, 1, 0, 2, 3};
    }

    public EffectSprite(ScoreRecord3 scoreRecord3, CostInfo costInfo) {
        frameDelay = 160;
        // An itemType outside 0 to 4 throws ArrayIndexOutOfBoundsException here.
        this.sheet = slotOrder[scoreRecord3.itemType];
        this.info = scoreRecord3;
        this.origin = new Point();
        this.scratch = new Point();
        this.kind = scoreRecord3.itemType;
        this.frame = scoreRecord3.itemId;
        this.tick = 0;
        this.placement = costInfo;
        this.flagged = false;
        this.deadline = scoreRecord3.timestamp;
        this.bodySprite = new AnimatedActor((short) 14573);
        this.bodySprite.setTransform(4881);
        short frameId = frameTable[this.kind][this.frame];
        short altFrameId = frameTableAlt[this.kind][this.frame];
        // Frame set 0 uses the frameTable entry; set 1, used by setMode(3), uses the alternate
        // entry.
        this.headSprite = new AnimatedActor(new short[]{frameId, altFrameId});
        this.headSprite.switchFrameSet(0);
        // The same id sets the transform and sizes width and height.
        int transformId = costInfo.itemType + 7814;
        this.headSprite.setTransform(transformId);
        // Random starting frame, so heads created together do not animate in step.
        this.headSprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
        this.width = TextureManager.getWidth(transformId);
        this.height = TextureManager.getHeight(transformId);
        // Must follow the head's setTransform, because the body position for kind 4 reads the
        // head's target position.
        updatePosition();
        this.extraSprite = new AnimatedActor(new short[]{12904, 16056});
        // The extra sprite is placed once here; updatePosition never moves it.
        this.extraSprite.setWorldPos(this.headSprite.getWorldPos());
        // Skipped when the deadline has already passed or EventLog is in demo mode.
        if (((int) (this.deadline - CurrencyTracker.getElapsedSeconds())) <= 0 || EventLog.isDemoMode()) {
            return;
        }
        StringTable.getString(3670033);
        CurrencyTracker.onResume();
    }

    /**
     * Kind 4 drops the body below the head by the head's target y; every other kind puts both at
     * the same point.
     */
    private void updatePosition() {
        this.scratch.set(this.placement.posX + WorldView.screenWidth, this.placement.posY + WorldView.screenHeight);
        this.headSprite.setWorldPos(this.scratch);
        if (this.kind != 4) {
            this.bodySprite.setWorldPos(this.scratch);
            return;
        }
        this.bodySprite.setWorldPos(this.scratch.x, this.scratch.y + this.headSprite.getTargetPos().y);
    }

    public final int getKind() {
        return this.kind;
    }

    public final long getRemainingTime() {
        // Clamped at zero, e.g. deadline 100 and elapsed 130 give 0, not -30.
        return Math.max(0L, this.deadline - CurrencyTracker.getElapsedSeconds());
    }

    public final CostInfo getPlacement() {
        return this.placement;
    }

    public final void restartTimer() {
        // Sets the deadline to the current time, so the remaining time becomes 0 and runningLow
        // turns false on the next update.
        this.deadline = CurrencyTracker.getElapsedSeconds();
        CurrencyTracker.onResume();
    }

    public final void update(int elapsed) {
        // True while the deadline is still ahead; the head then draws at opacity 85 instead of
        // 255, and the body shows only in that case.
        this.runningLow = CurrencyTracker.getElapsedSeconds() < this.deadline;
        updatePosition();
        this.headSprite.opacity = this.runningLow ? 85 : 255;
        this.headSprite.advance(elapsed);
        this.bodySprite.visible = this.runningLow;
        this.bodySprite.advance(elapsed);
        this.extraSprite.advance(elapsed);
        // Frame set 1 plays once, then the head returns to set 0.
        if (this.headSprite.frameSet.isFinished() && this.headSprite.frameSetIndex == 1) {
            this.headSprite.switchFrameSet(0);
        }
        // A non-null topBar also assumes bottomBar and gauge are set.
        if (this.topBar != null) {
            this.bottomBar.commitSelection();
            this.topBar.commitSelection();
            this.gauge.step();
        }
    }

    public final void draw(Point point) {
        int remainingTime = (int) getRemainingTime();
        boolean expired = remainingTime <= 0;
        // In mode 3 with time left nothing is drawn; otherwise the head and body are drawn
        // relative to the camera point.
        if (expired || this.mode != 3) {
            this.headSprite.drawRotated(point, 0);
            this.bodySprite.drawRotated(point, 0);
            if (!expired) {
                // countdown label centred above the body sprite
                int targetX = this.bodySprite.getTargetPos().x;
                int targetY = this.bodySprite.getTargetPos().y;
                int textX = this.bodySprite.getWorldPos().x - point.x;
                // E.g. body world y 500, target y 40 and point.y 100 give 500-40-13-100 = 347.
                int textY = ((this.bodySprite.getWorldPos().y - targetY) - 13) - point.y;
                String timeText = CurrencyTracker.formatTime(remainingTime);
                SpriteCache.drawText(textX - (TextLayout.measureWidth(timeText, 2) / 2), textY, TextLayout.measureWidth(timeText, 2), 65536, timeText, 2, 0, 65536, true);
            }
            // Because of the outer test, this runs only once the timer has expired.
            if (this.mode == 3 && this.kind == 3) {
                this.extraSprite.drawRotated(point, 0);
            }
        }
    }

    public final boolean isRunningLow() {
        return this.runningLow;
    }

    public final boolean hitTest(Point point) {
        // Kinds 1 and 2 are never hit, whatever the geometry.
        return this.headSprite.containsPoint(point) && this.headSprite.visible && this.kind != 1 && this.kind != 2;
    }

    public final int getVariant() {
        return this.frame;
    }

    /**
     * Mode 0 hides the head and extra sprite. Mode 1 shows both on set 0. Mode 3 shows the head on
     * set 1 with a random frame and, for kind 3, switches the extra sprite to set 1 without
     * changing its visibility. Other modes only store the value.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
                this.headSprite.visible = false;
                this.extraSprite.visible = false;
                return;
            case 1:
                this.headSprite.visible = true;
                this.headSprite.switchFrameSet(0);
                this.extraSprite.visible = true;
                this.extraSprite.switchFrameSet(0);
                return;
            case 3:
                this.headSprite.visible = true;
                this.headSprite.switchFrameSet(1);
                this.headSprite.setFrameIndex(MersenneTwister.nextRange(0, 3000));
                if (this.kind == 3) {
                    this.extraSprite.switchFrameSet(1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final int getDelay() {
        return this.delay;
    }
}
