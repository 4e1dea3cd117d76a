package app.core.game;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import game.fog.FogGrid;
import b.a.a.d.p.geometry.Rect2;
import app.game.soap.SlotRecord;
import app.game.soap.SlotRecordInfo;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;
import app.media.Sprite;
import app.ranch.buildings.BuildingRegistry;
import app.synth.table.TableStepper;

/**
 * Represents a ride/attraction building on the ranch. Each attraction has
 * a cooldown timer, per-slot values, a main animation and overlay sprites
 * for the locked and finished states.
 */
public final class RanchAttraction {

    /** Margin around the view for culling attractions that are off-screen. */
    private static int margin;
    /** Cached base size vector, created once from baseWidth and baseHeight. */
    private static Vector2i baseSize = null;
    /** Base width offset used for drawing positions. */
    private static int baseWidth = 512;
    /** Base height offset used for drawing positions. */
    private static int baseHeight = 256;
    /** Whether static one-time initialization has been performed. */
    private static boolean initialized = false;

    /** Frame IDs defining the attraction base/standing animation. */
    private short[] frameIds = {
        16504, 16517, 16517, 16517,
        16517, 16517, 16517, 16517,
        16517, 16517, 16517, 16517,
        16517, 16517, 16517, 16517,
        16517
    };

    /** Sprite IDs for the cooldown overlay (speech bubble with timer). */
    private short[] bubbleIds = {
        16505, 16506, 16507
    };

    /** Base scale of the main animation. */
    private int timerBase = 27852;

    /** The attraction's game-context ID (building slot ID). */
    private int attractionId;
    /** Side index (0 or 1) based on parity of the attraction ID. */
    private int side;
    /** Index into GameContext.config.stages for the current upgrade stage. */
    private int stage;

    /** Status/cooldown data for this attraction. */
    private SlotRecordInfo slot;
    /** Local cache of slot values indexed per slot. */
    private int[] slotValues;

    /** Main building sprite drawn by default in the attraction area. */
    private Sprite baseSprite;
    /** Left sprite, drawn when the stage is above 0 and the attraction is not locked. */
    private Sprite leftSprite;
    /** Right sprite, drawn when the stage is above 0 and the attraction is not locked. */
    private Sprite rightSprite;
    /** Sprite showing the cooldown state overlay (locked/ready). */
    private Sprite bubbleSprite;
    /** Sprite shown after the attraction has been finished. */
    private Sprite flagSprite;

    /** Main animation overlay rendered on top of the base sprite. */
    private AnimatedSprite mainAnimation;

    /** Stepper whose value is added to the main animation scale. */
    private TableStepper timer;
    /** Fades the main animation in while the attraction is due. */
    private Interpolator wobble;
    /** Controls the base sprite alpha for boost visual feedback. */
    private Interpolator intensity;

    /** Whether the attraction was due on the last update. */
    private boolean active;
    /** Whether the attraction is currently affected by a boost. */
    private boolean boosted;

    /** Clipping rectangle around the last draw location. */
    private Rect2 clipRect;
    /** View offset passed to the last draw call. */
    private Vector2i lastPosition;

    /** Until this time a countdown is drawn above the left sprite; set when collecting too early. */
    private long nextActionTime;

    /**
     * Get the screen-space position for a building slot, shifted by half
     * the base width and twice the base height.
     *
     * @param slot the building/slot ID
     * @return the computed screen origin for drawing
     */
    public static Vector2i getSlotOrigin(int slot) {
        // Builds baseSize from the current baseWidth and baseHeight if nothing has created it yet.
        // It is never rebuilt, so the constructor's one-time halving only reaches it if that
        // halving runs before the first call here.
        Vector2i origin = new Vector2i(BuildingRegistry.positionFor(slot));
        if (RanchAttraction.baseSize == null) {
            RanchAttraction.baseSize = new Vector2i(RanchAttraction.baseWidth, RanchAttraction.baseHeight);
        }
        // This offset is the same one rightSprite uses. With 512x256 the origin moves by (256,
        // 512); with the halved 256x128 it moves by (128, 256).
        origin.x += (int) (RanchAttraction.baseSize.x * 2 * 0.25F);
        origin.y += (int) (RanchAttraction.baseSize.y * 2 * 1.0F);
        return origin;
    }

    /**
     * Construct a ride attraction for the given building slot and upgrade stage.
     *
     * @param attractionId the game-context ID of this ride
     * @param stage        the upgrade stage
     */
    public RanchAttraction(int attractionId, int stage) {
        // The static flag makes the tutorialDone halving happen once per process. Every later
        // instance reuses the already-halved sizes.
        if (!initialized) {
            initialized = true;
            RanchAttraction.margin = 320;
            if (ServerConfig.tutorialDone) {
                RanchAttraction.baseWidth /= 2;
                RanchAttraction.baseHeight /= 2;
            }
        }
        // Java remainder keeps the sign, so a negative ID gives -1. That matches neither side 0
        // nor side 1 in draw.
        this.side = attractionId % 2;
        this.nextActionTime = 0L;
        if (RanchAttraction.baseSize == null) {
            RanchAttraction.baseSize = new Vector2i(RanchAttraction.baseWidth, RanchAttraction.baseHeight);
        }
        // Two slot values, where -1 means empty. isSlotOccupied tests for a value above 0, so a
        // stored 0 also counts as empty.
        this.slotValues = new int[2];
        for (int i = 0; i < this.slotValues.length; i++) {
            this.slotValues[i] = -1;
        }
        Vector2i anchor = new Vector2i(BuildingRegistry.positionFor(attractionId));
        this.stage = stage;
        this.attractionId = attractionId;
        this.baseSprite = new Sprite(this.frameIds);
        // The stage selects the frame, so it must be a valid index into frameIds, which has 17
        // entries (0 to 16).
        this.baseSprite.setFrame(this.stage);
        this.baseSprite.setTransform(8733);
        // With halved sizes the base sprite sits at the anchor plus (256, 128).
        this.baseSprite.setPosition(anchor.x + RanchAttraction.baseSize.x,
                anchor.y + RanchAttraction.baseSize.y);
        // A random speed from 0 to 500 keeps neighbouring attractions from animating in step.
        this.baseSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 500));
        this.leftSprite = new Sprite((short) 16563);
        this.leftSprite.setTransform(6251);
        // The left sprite sits at three quarters of the doubled width and the right one at one
        // quarter. With 256x128 that gives anchor x plus 384 and plus 128, both at anchor y plus
        // 256.
        this.leftSprite.setPosition(
                anchor.x + (int) (RanchAttraction.baseSize.x * 2 * 0.75F),
                anchor.y + (RanchAttraction.baseSize.y << 1));
        this.rightSprite = new Sprite((short) 16561);
        this.rightSprite.setTransform(6251);
        this.rightSprite.setPosition(
                anchor.x + (int) (RanchAttraction.baseSize.x * 2 * 0.25F),
                anchor.y + (RanchAttraction.baseSize.y << 1));
        this.lastPosition = new Vector2i();
        this.bubbleSprite = new Sprite(this.bubbleIds);
        this.bubbleSprite.setPosition(
                anchor.x + RanchAttraction.baseSize.x,
                anchor.y + RanchAttraction.baseSize.y);
        this.bubbleSprite.setFrame(0);
        this.flagSprite = new Sprite((short) 16507);
        this.flagSprite.setPosition(
                anchor.x + RanchAttraction.baseSize.x,
                anchor.y + RanchAttraction.baseSize.y);
        // The flag stays hidden until finishAttraction shows it.
        this.flagSprite.visible = false;
        Vector2i animPos = new Vector2i(this.leftSprite.getPosition());
        // The animation is anchored 125 px above the left sprite, which is also where collect
        // takes the score label position from.
        animPos.y -= 125;
        this.mainAnimation = new AnimatedSprite(
                new AnimationFrame(2685, 6, 12, true), false);
        // update later sets the scale to timerBase plus the stepper value, so this is only the
        // starting scale.
        this.mainAnimation.scale = this.timerBase;
        this.mainAnimation.setPosition(animPos);
        this.wobble = new Interpolator(0, 30);
        this.timer = new TableStepper(10);
        this.intensity = new Interpolator(255, 15, 2);
        this.active = false;
        this.boosted = false;
        this.clipRect = new Rect2();
        // Takes the first slot info whose attractionNr equals this ID. If none matches, slot stays null,
        // and syncState, isDue and every state check read it. A match must therefore exist.
        SlotRecordInfo[] infos = GameContext.current().slotInfos;
        for (int i = 0; i < infos.length && this.slot == null; i++) {
            if (infos[i].attractionNr == this.attractionId) {
                this.slot = infos[i];
                break;
            }
        }
        // Must run last, because it reads both slot and rightSprite.
        this.syncState();
    }

    /**
     * Check whether the current simulation time has passed the cooldown
     * timestamp.
     *
     * @return true if the attraction's cooldown has elapsed
     */
    private boolean isDue() {
        // The comparison is strict, so at exactly the timestamp the attraction is not yet due.
        // update's bubble check uses >= and already shows frame 1 at that second.
        return CurrencyLedger.getElapsedSeconds() > this.slot.timestamp;
    }

    /**
     * Get this attraction's game-context slot ID.
     *
     * @return the attraction ID
     */
    public final int getAttractionId() {
        return this.attractionId;
    }

    /**
     * Finish this attraction early, paying the remaining time cost and
     * restarting its cooldown. Only works if the attraction is currently locked.
     */
    public final void finishAttraction() {
        // When the attraction is not locked this does nothing, sends no request and logs nothing.
        if (this.slot.isUnderConstruction) {
            // The cost must be read before the timestamp is reset below. Afterwards it would price
            // a full new cooldown.
            int costValue = this.getRemainingCost();
            GameContext.logEvent(0, costValue, 0, "Finish ranch attraction");
            CurrencyLedger.submitImmediate(ServerConfig.ellaTecService
                    .buildFinishRequest(ServerConfig.gameData.ranchData,
                            (short) this.attractionId, costValue));
            this.slot.isUnderConstruction = false;
            // The new cooldown runs from now for the current stage's duration.
            this.slot.timestamp =
                    CurrencyLedger.getElapsedSeconds()
                            + GameContext.config.stages[this.stage].seconds;
            this.flagSprite.visible = true;
            this.flagSprite.setAnimationSpeed(0);
            ActionQueue.registerDefault(1425);
        }
    }

    /**
     * Per-tick update: advances all sprites, animations, and interpolators.
     * Updates boost blinking, cooldown bubble frames, and the active/idle
     * toggle. Runs only when the bubble or base sprite is inside the clip rect.
     */
    public final void update(int delta) {
        // clipRect is only set in draw when the side matches. update therefore depends on an
        // earlier draw, and it freezes every sprite and interpolator while the attraction is
        // off-screen.
        if (this.bubbleSprite.intersects(this.clipRect)
                || this.baseSprite.intersects(this.clipRect)) {
            this.bubbleSprite.advance(delta);
            this.flagSprite.advance(delta);
            this.baseSprite.advance(delta);
            this.leftSprite.advance(delta);
            this.rightSprite.advance(delta);
            this.timer.advance(delta);
            this.wobble.advance();
            this.mainAnimation.alpha = this.wobble.value;
            this.mainAnimation.scale = this.timerBase + this.timer.value;
            this.mainAnimation.update(delta);
            this.intensity.tick(delta);
            this.baseSprite.alpha = this.intensity.value;
            // While boosted, the alpha bounces between 128 and 255. The target flips only once the
            // interpolator has stopped, and 200 separates the two targets.
            if (this.boosted) {
                if (this.intensity.target > 200 && !this.intensity.isMoving()) {
                    this.intensity.setTarget(128);
                }
                if (this.intensity.target < 200 && !this.intensity.isMoving()) {
                    this.intensity.setTarget(255);
                }
            }
            // Edge-triggered: the animation fades in once when the attraction becomes due and
            // fades out when it stops being due. visible is never cleared again, so only the alpha
            // hides it.
            if (!this.active) {
                if (this.isDue()) {
                    this.active = true;
                    this.wobble.setTarget(255);
                    this.mainAnimation.visible = true;
                }
            } else if (!this.isDue()) {
                this.active = false;
                this.wobble.setTarget(0);
            }
            if (this.slot.isUnderConstruction) {
                if (CurrencyLedger.getElapsedSeconds() >= this.slot.timestamp) {
                    this.bubbleSprite.setFrame(1);
                } else {
                    this.bubbleSprite.setFrame(0);
                }
            }
        }
    }

    /**
     * Store a slot value.
     *
     * @param value the value to store
     * @param slot  the slot index (0 or 1)
     */
    public final void setSlotValue(int value, int slot) {
        // slot must be 0 or 1, because the array holds two entries.
        this.slotValues[slot] = value;
    }

    /**
     * Draw the attraction onto the game canvas, handling both locked and
     * unlocked states, plus the animated mainAnimation overlay.
     *
     * @param spawnSide which side is drawing (used for culling)
     * @param offset    the current view offset for screen-space positioning
     */
    public final void draw(int spawnSide, Vector2i offset) {
        if (this.side == spawnSide) {
            // The clip is the 1280x768 view grown by 320 on every side. That gives 1920x1408,
            // starting at offset minus 320.
            this.clipRect.left = offset.x - margin;
            this.clipRect.top = offset.y - margin;
            this.clipRect.right =
                    this.clipRect.left + 1280 + (margin << 1);
            this.clipRect.bottom =
                    this.clipRect.top + 768 + (margin << 1);
            if (this.bubbleSprite.intersects(this.clipRect)
                    || this.baseSprite.intersects(this.clipRect)) {
                if (this.slot.isUnderConstruction) {
                    this.bubbleSprite.drawLayers(offset, 0);
                    // Narrowed to int for formatting. No text is drawn once this is 0 or less, but
                    // the bubble still is.
                    long remaining =
                            this.slot.timestamp
                                    - CurrencyLedger.getElapsedSeconds();
                    String timerStr = CurrencyLedger.formatDuration(
                            (int) remaining);
                    Vector2i pos = this.bubbleSprite.getPosition();
                    // 426 is half of the 852-wide text box, so the text centres on the bubble x.
                    pos.x -= 426;
                    if (remaining > 0L) {
                        FogGrid.drawText(
                                pos.x - offset.x, pos.y - offset.y, 852, 64,
                                "" + timerStr, 2, 0, 99, true);
                    }
                } else {
                    this.baseSprite.draw(offset);
                    if (this.stage > 0) {
                        this.leftSprite.draw(offset);
                        this.rightSprite.draw(offset);
                        this.mainAnimation.drawAt(offset);
                        // For 5 seconds after an early collect, this shows the time left on the
                        // slot cooldown. It reads slot.timestamp, not nextActionTime.
                        if (this.nextActionTime
                                > CurrencyLedger.getElapsedSeconds()) {
                            int df =
                                    (int) (this.slot.timestamp
                                            - CurrencyLedger.getElapsedSeconds());
                            if (df > 0) {
                                String dstr =
                                        CurrencyLedger.formatDuration(df);
                                Vector2i p = this.leftSprite.getPosition();
                                p.x -= 426;
                                p.y -= 130;
                                FogGrid.drawText(
                                        p.x - offset.x, p.y - offset.y, 852,
                                        25, "" + dstr, 2, 0, 99, true);
                            }
                        }
                    }
                }
                this.flagSprite.draw(offset);
            }
        }
        // Stored even when the side does not match. collect subtracts it to turn the animation
        // position into screen coordinates.
        this.lastPosition = offset;
    }

    /**
     * Toggle the boost state for this attraction, adjusting the alpha
     * blink accordingly.
     *
     * @param x true to enable boost (only if stage >= 1)
     */
    public final void setBoosted(boolean x) {
        // Boost is only possible from stage 1 up. Target 128 starts the blink in update, and 255
        // ends it.
        this.boosted = x && this.stage > 0;
        this.intensity.setTarget(this.boosted ? 128 : 255);
    }

    /** Whether this attraction is in a locked (cooldown) state. */
    public final boolean isActive() {
        // Reports the locked flag, not the due state that update calls active.
        return this.slot.isUnderConstruction;
    }

    /** Whether the given slot index holds a positive value. */
    public final boolean isSlotOccupied(int index) {
        // Both -1 and 0 count as unoccupied.
        return this.slotValues[index] > 0;
    }

    /** Whether the clip rect overlaps with the base sprite. */
    public final boolean hitsBase(Rect2 clip) {
        return this.baseSprite.intersects(clip);
    }

    /** Get the current upgrade stage. */
    public final int getStage() {
        return this.stage;
    }

    /**
     * Collect from a due attraction: restarts the cooldown, shows the gain,
     * submits a collect request to the ranch service and logs the gain.
     * If the attraction is not due yet, a countdown is shown for a few
     * seconds and a track is played instead.
     */
    public final void collect() {
        if (this.isDue()) {
            // The slot timestamp is reset before the gain is summed. The gain loop reads each
            // record's own timestamp, so this reset does not affect it.
            this.slot.timestamp =
                    CurrencyLedger.getElapsedSeconds()
                            + GameContext.config.stages[this.stage].seconds;
            SlotRecord[] records = GameContext.current().slotRecords;
            int gain = 0;
            // Adds the points of every record on this attraction's level whose own timestamp has
            // passed. If none qualify, the gain is 0, and the label, request and log still go out.
            for (int ix = 0; ix < records.length; ix++) {
                if (records[ix].attractionNr == this.attractionId
                        && CurrencyLedger.getElapsedSeconds()
                                >= records[ix].timestamp) {
                    gain +=
                            GameContext.config.dataTable[records[ix].animalType].points;
                }
            }
            // Converts the world position to screen space using the offset from the last draw.
            Vector2i barPos = this.mainAnimation.getPosition();
            barPos.x -= this.lastPosition.x;
            barPos.y -= this.lastPosition.y;
            HudLabels.addScoreLabel(gain, barPos.x, barPos.y);
            CurrencyLedger.submitImmediate(ServerConfig.ellaTecService
                    .buildCollectRequest(ServerConfig.gameData.ranchData,
                            (short) this.attractionId));
            CurrencyLedger.logCurrencyChange(
                    gain, 0, 0, "");
        } else {
            // Not due yet: draw shows the countdown for the next 5 seconds.
            this.nextActionTime =
                    CurrencyLedger.getElapsedSeconds() + 5L;
            MusicSequencer.switchTrack(19, 0, true, true);
            MusicSequencer.setCurrentVolume(0, this.stage - 1);
            MusicSequencer.stopMusic();
        }
    }

    /** Whether the clip rect overlaps with the left sprite or the main animation. */
    public final boolean hitsActiveArea(Rect2 clip) {
        // A stage 0 attraction has no active area.
        return this.stage > 0
                && (this.leftSprite.intersects(clip)
                        || this.mainAnimation.intersects(clip));
    }

    /** Get the cost of finishing the remaining cooldown time (0 when none is left). */
    public final int getRemainingCost() {
        // Clamped at 0, so an expired cooldown costs 0 without calling getRewardForSeconds.
        long remaining = Math.max(0L,
                this.slot.timestamp
                        - CurrencyLedger.getElapsedSeconds());
        return remaining > 0L ? CurrencyLedger.getRewardForSeconds((int) remaining,
                GameContext.config.costs.ticks) : 0;
    }

    /**
     * Reset this attraction to the empty (stage 0) state, clearing its
     * cooldown and all slot values.
     */
    public final void reset() {
        // Only the slot data, stage, base frame and slot values are reset. Flag visibility, boost
        // and animation state stay as they were.
        this.slot.attractionType = 0;
        this.slot.timestamp = 0L;
        this.slot.isUnderConstruction = false;
        this.stage = 0;
        this.baseSprite.setFrame(this.stage);
        for (int i = 0; i < this.slotValues.length; i++) {
            this.slotValues[i] = -1;
        }
    }

    /**
     * Clear the slot value at the given index.
     *
     * @param slot the slot index to clear
     */
    public final void clearSlot(int slot) {
        this.slotValues[slot] = -1;
    }

    /** Whether the clip rect overlaps with the right-side sprite. */
    public final boolean hitsRightArea(Rect2 clip) {
        return this.stage > 0
                && this.rightSprite.intersects(clip);
    }

    /**
     * Hide the right sprite when no slot is found for this attraction's level
     * and no unlocked ledger record has that level.
     */
    public final void syncState() {
        // This can only hide the right sprite, never show it again. It stays visible if the slot's
        // level has a slot or any unlocked ledger record.
        if (this.rightSprite.visible
                && GameContext.findSlot(this.slot.attractionNr) == null) {
            CurrencyLedger.getElapsedSeconds();
            for (int i = 0; i < GameContext.ledger.records.length; i++) {
                if (GameContext.ledger.records[i].level == this.slot.attractionNr
                        && !GameContext.ledger.records[i].isLocked) {
                    return;
                }
            }
            this.rightSprite.visible = false;
            return;
        }
    }
}
