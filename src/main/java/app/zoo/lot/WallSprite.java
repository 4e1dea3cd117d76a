package app.zoo.lot;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.soap.LongShortCopy;
import app.game.soap.LongShortRecord;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;
import app.media.Sprite;
import app.scene.layers.ZooLayoutManager;
import app.synth.table.TableStepper;
import game.fog.FogGrid;

/**
 * One attraction wall. Its state lives in the zoo's LongShortCopy whose attractionNr equals zooId.
 * finishTime is the cooldown end in CurrencyLedger elapsed seconds. isUnderConstruction makes draw
 * show the gate countdown instead of the feed buttons.
 */
public final class WallSprite {
    private static int margin;

    private int zooId;
    private short[] idleFrames;
    private static Vector2i frameSize = null;
    private static int frameWidth = 512;
    private static int frameHeight = 256;
    private static boolean initialized = false;
    private short[] feedFrames;
    private int iconId;
    private long retryTime;        // end of the retry cooldown, set when the player taps before the cooldown expired
    private int[] slotAnimals;        // -1 = empty slot
    private int rowParity;
    private int attractionIndex; // controls which feed button frame is shown
    private Vector2i lastTouch;      // camera position from the last draw call

    private Sprite feedButton;
    private Sprite leftButton;
    private Sprite rightButton;
    private Sprite gateButton;
    private Sprite finishMarker;

    private AnimatedSprite balloon;
    private Interpolator pulse;
    private TableStepper randomTimer;
    private Interpolator glowPulse;
    private boolean wasReady;
    private boolean animalsHungry;
    private Rect2 touchArea;

    private LongShortCopy attraction;

    public WallSprite(int zooId, int attractionIndex) {
        idleFrames = new short[]{15619, 15614, 15615, 15616, 15617, 15618, 15620, 15621, 15622, 15623, 15624, 15625, 15626,
                15639, 15640, 15641, 15642, 15643, 15644, 15645};
        feedFrames = new short[]{15627, 15628, 15629};
        iconId = 27852;

        // The frame size is static and set only on the first construction, so tutorialDone is read
        // once. If it is true then, 512x256 becomes 256x128; later changes have no effect.
        if (!initialized) {
            initialized = true;
            margin = 320;

            if (ServerConfig.tutorialDone) {
                frameWidth /= 2;
                frameHeight /= 2;
            }
        }

        // Selects the draw pass for this wall: even zooIds render in pass 0, odd ones in pass 1.
        this.rowParity = zooId % 2;
        this.retryTime = 0;

        // lazy init: the frame size is shared by all WallSprite instances
        if (frameSize == null) {
            frameSize = new Vector2i(frameWidth, frameHeight);
        }

        // init all slot assignments to -1 (empty) before any animals are placed onto the wall
        this.slotAnimals = new int[2];
        for (int i = 0; i < this.slotAnimals.length; i++) {
            this.slotAnimals[i] = -1;
        }

        // look up world position from the zoo layout manager
        Vector2i pos = new Vector2i(ZooLayoutManager.positionFor(zooId));

        this.attractionIndex = attractionIndex;
        this.zooId = zooId;

        this.feedButton = new Sprite(idleFrames);
        this.feedButton.setFrame(attractionIndex);
        this.feedButton.setTransform(6202);
        // Feed, gate and finish marker sit one frame in from pos, the centre of a two-frame area.
        // Left and right sit on its bottom edge at three and one quarters of its width. With
        // 512x256, feed is at pos+(512,256), left at pos+(768,512) and right at pos+(256,512).
        this.feedButton.setPosition(pos.x + frameSize.x, pos.y + frameSize.y);
        this.feedButton.setAnimationSpeed(MersenneRandom.nextRange(0, 500));
        this.leftButton = new Sprite((short)15882);
        this.leftButton.setTransform(6251);
        this.leftButton.setPosition(pos.x + (int) (frameSize.x * 2 * 0.75F), pos.y + frameSize.y * 2);
        this.rightButton = new Sprite((short)15880);
        this.rightButton.setTransform(6251);
        this.rightButton.setPosition(pos.x + (int) (frameSize.x * 2 * 0.25F), pos.y + frameSize.y * 2);
        this.lastTouch = new Vector2i();
        this.gateButton = new Sprite(feedFrames);
        this.gateButton.setPosition(pos.x + frameSize.x, pos.y + frameSize.y);
        this.gateButton.setFrame(0);
        this.finishMarker = new Sprite((short)15629);
        this.finishMarker.setPosition(pos.x + frameSize.x, pos.y + frameSize.y);
        this.finishMarker.visible = false;
        Vector2i iconPos = new Vector2i(this.leftButton.getPosition());
        iconPos.y -= 125;  // raise the balloon icon above the leftButton button
        this.balloon = new AnimatedSprite(new AnimationFrame(2685, 6, 12, true), false);
        this.balloon.scale = this.iconId;
        this.balloon.setPosition(iconPos);
        this.pulse = new Interpolator(0, 30);
        this.randomTimer = new TableStepper(10);
        this.glowPulse = new Interpolator(255, 15, 2);
        this.wasReady = false;
        this.animalsHungry = false;
        this.touchArea = new Rect2();
        // Takes the first record whose attractionNr equals zooId. One must exist, because every
        // other method reads attraction without a null check.
        LongShortCopy[] copies = Game.getZoo().copies;

        for (int i = 0; i < copies.length && this.attraction == null; i++) {
            if (copies[i].attractionNr == this.zooId) {
                this.attraction = copies[i];
                break;
            }
        }

        // Runs after the search because it reads attraction.attractionNr.
        this.refreshRightButton();
    }

    /**
     * Returns the same spot as rightButton for the wall at slotId: pos + (frame width / 2, frame
     * height * 2). If called before any constructor, this fixes frameSize at the unhalved 512x256,
     * because halving happens only in the constructor.
     */
    public static Vector2i getSlotOrigin(int slotId) {
        Vector2i pos = new Vector2i(ZooLayoutManager.positionFor(slotId));

        if (frameSize == null) {
            frameSize = new Vector2i(frameWidth, frameHeight);
        }

        pos.x += (int) (frameSize.x * 2 * 0.25F);
        pos.y += (int) (frameSize.y * 2 * 1.0F);
        return pos;
    }

    private boolean isCooldownExpired() {
        // Strictly greater: at the second equal to finishTime the cooldown still counts as running,
        // although update already shows gate frame 1.
        return CurrencyLedger.getElapsedSeconds() > this.attraction.finishTime;
    }

    public final int getZooId() {
        return this.zooId;
    }

    /**
     * Does nothing unless the attraction is started. The cost must be read before finishTime moves,
     * because getRemainingCost measures to the old end. A new cooldown of the level's duration
     * follows.
     */
    public final void finishAttraction() {
        if (this.attraction.isUnderConstruction) {
            int cost = this.getRemainingCost();
            Game.applyPurchase(0, cost, 0, "Finish zoo attraction");
            CurrencyLedger.submitImmediate(ServerConfig.zooService.buildCollect(
                ServerConfig.gameData.zooData, (short)this.zooId, cost));
            this.attraction.isUnderConstruction = false;
            this.attraction.finishTime = CurrencyLedger.getElapsedSeconds() + Game.zooMap.levels[this.attractionIndex].duration;
            this.finishMarker.visible = true;
            this.finishMarker.setAnimationSpeed(0);
            ActionQueue.registerDefault(1387);
        }
    }

    /**
     * touchArea is rebuilt only by draw for this wall's parity, so culling uses the last drawn
     * view. Outside it nothing animates and the ready state is not tracked.
     */
    public final void update(int ms) {
        if (this.gateButton.containsPoint(this.touchArea) || this.feedButton.containsPoint(this.touchArea)) {
            this.gateButton.advance(ms);
            this.finishMarker.advance(ms);
            this.feedButton.advance(ms);
            this.leftButton.advance(ms);
            this.rightButton.advance(ms);
            this.randomTimer.advance((long)ms);
            this.pulse.advance();
            this.balloon.alpha = this.pulse.value;
            this.balloon.scale = this.iconId + this.randomTimer.value;
            this.balloon.update(ms);
            this.glowPulse.tick(ms);
            this.feedButton.alpha = this.glowPulse.value;

            // While hungry the glow bounces between 255 and 128. Each time it settles, a target
            // above 200 is swapped for 128 and one below for 255.
            if (this.animalsHungry) {
                if (this.glowPulse.target > 200 && !this.glowPulse.isMoving()) {
                    this.glowPulse.setTarget(128);
                }

                if (this.glowPulse.target < 200 && !this.glowPulse.isMoving()) {
                    this.glowPulse.setTarget(255);
                }
            }

            // Edge detection. The balloon fades in once when the cooldown passes. It fades to
            // alpha 0 when a new cooldown starts, with visible left true.
            if (!this.wasReady) {
                if (this.isCooldownExpired()) {
                    this.wasReady = true;
                    this.pulse.setTarget(255);
                    this.balloon.visible = true;
                }
            } else if (!this.isCooldownExpired()) {
                this.wasReady = false;
                this.pulse.setTarget(0);
            }

            // Frame 1 once the started attraction's end time is reached, frame 0 while it still
            // counts down.
            if (this.attraction.isUnderConstruction) {
                if (CurrencyLedger.getElapsedSeconds() >= this.attraction.finishTime) {
                    this.gateButton.setFrame(1);
                } else {
                    this.gateButton.setFrame(0);
                }
            }
        }
    }

    // assigns an animal to a specific slot.
    public final void setSlotAnimal(int animalId, int slotIndex) {
        // Only slots 0 and 1 exist; other indices throw ArrayIndexOutOfBoundsException.
        this.slotAnimals[slotIndex] = animalId;
    }

    // renders the wall sprites for the given parity half of the zoo.
    // only draws the half that matches rowParity.
    // also rebuilds the touch hit area each time it draws.
    public final void draw(int rowParity, Vector2i camera) {
        // The 1280x768 view grown by margin on every side. Camera (1000,0) with margin 320 gives
        // left 680, top -320, right 2600, bottom 1088.
        if (this.rowParity == rowParity) {
            this.touchArea.left = camera.x - margin;
            this.touchArea.top = camera.y - margin;
            this.touchArea.right = this.touchArea.left + 1280 + margin * 2;
            this.touchArea.bottom = this.touchArea.top + 768 + margin * 2;

            if (this.gateButton.containsPoint(this.touchArea) || this.feedButton.containsPoint(this.touchArea)) {
                if (this.attraction.isUnderConstruction) {
                    this.gateButton.drawLayers(camera, 0);
                    // Negative once the end time has passed, in which case the countdown is
                    // skipped.
                    long remaining = this.attraction.finishTime - CurrencyLedger.getElapsedSeconds();
                    String text = CurrencyLedger.formatDuration((int) remaining);
                    Vector2i textPos = this.gateButton.getPosition();
                    // An 852-wide text box starting 426 left of the anchor is centred on it.
                    textPos.x -= 426;

                    if (remaining > 0L) {
                        FogGrid.drawText(textPos.x - camera.x, textPos.y - camera.y,
                            852, 64, "" + text, 2, 0, 99, true);
                    }
                } else {
                    this.feedButton.draw(camera);

                    if (this.attractionIndex > 0) {
                        this.leftButton.draw(camera);
                        this.rightButton.draw(camera);
                        this.balloon.drawAt(camera);

                        // show retry countdown text if still locked
                        if (this.retryTime > CurrencyLedger.getElapsedSeconds()) {
                            // Shown for 5 seconds after an early tap, but the value counts down to
                            // attraction.finishTime, not to retryTime.
                            int remainingSeconds = (int)(this.attraction.finishTime - CurrencyLedger.getElapsedSeconds());
                            if (remainingSeconds > 0) {
                                String text = CurrencyLedger.formatDuration(remainingSeconds);
                                Vector2i pos = this.leftButton.getPosition();
                                pos.x -= 426;
                                pos.y -= 130;  // float the text above the leftButton button
                                FogGrid.drawText(pos.x - camera.x, pos.y - camera.y,
                                    852, 25, "" + text, 2, 0, 99, true);
                            }
                        }
                    }
                }

                this.finishMarker.draw(camera);
            }
        }

        // always remember where the last draw call's camera position was,
        // used as the reference point for click coords in onInteract
        this.lastTouch = camera;
    }

    // resumes or suspends the "animals are hungry" flash animation.
    public final void setActive(boolean active) {
        // only flash when attractionIndex > 0
        this.animalsHungry = active && this.attractionIndex > 0;
        // 128 starts the hungry bounce in update; 255 returns the feed button to full opacity.
        this.glowPulse.setTarget(this.animalsHungry ? 128 : 255);
    }

    public final boolean isStarted() {
        return this.attraction.isUnderConstruction;
    }

    // does the slot contain an animal?
    public final boolean isSlotOccupied(int slotIndex) {
        // Greater than zero, so an animal id of 0 reads as empty, just like -1.
        return this.slotAnimals[slotIndex] > 0;
    }

    public final boolean isTouchingFeed(Rect2 touchArea) {
        return this.feedButton.containsPoint(touchArea);
    }

    public final int getAttractionIndex() {
        return this.attractionIndex;
    }

    public final void onInteract() {
        // A tap after the cooldown restarts it and pays out. An earlier tap only opens the
        // 5-second retry window and switches the music.
        if (this.isCooldownExpired()) {
            // cooldown expired, restart it and collect the earnings
            this.attraction.finishTime = CurrencyLedger.getElapsedSeconds() + Game.zooMap.levels[this.attractionIndex].duration;
            LongShortRecord[] slots = Game.getZoo().records;
            int totalEarned = 0;

            // tally up all finished slots for this zoo
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].attractionNr == this.zooId) {
                    // Counts only this zoo's records whose own end time has been reached. Each
                    // adds the score of lotInfos[animalType].
                    if (CurrencyLedger.getElapsedSeconds() >= slots[i].finishTime) {
                        totalEarned += Game.zooMap.lotInfos[slots[i].animalType].score;
                    }
                }
            }

            Vector2i iconPos = this.balloon.getPosition();
            // Balloon world position minus the last drawn camera gives the score label's screen
            // position.
            iconPos.x -= this.lastTouch.x;
            iconPos.y -= this.lastTouch.y;
            HudLabels.addScoreLabel(totalEarned, iconPos.x, iconPos.y);
            CurrencyLedger.submitImmediate(ServerConfig.zooService.buildCancel(ServerConfig.gameData.zooData, (short) this.zooId));
            CurrencyLedger.logCurrencyChange(totalEarned, 0, 0, "");
        } else {
            // cooldown not done, start the retry timer
            this.retryTime = CurrencyLedger.getElapsedSeconds() + 5L;
            MusicSequencer.switchTrack(19, 0, true, true);
            MusicSequencer.setCurrentVolume(0, this.attractionIndex - 1);
            MusicSequencer.stopMusic();
        }
    }

    public final void clearSlot(int slotIndex) {
        this.slotAnimals[slotIndex] = -1;
    }

    public final boolean isTouchingPickup(Rect2 touchArea) {
        return this.attractionIndex > 0 && (this.leftButton.containsPoint(touchArea) || this.balloon.containsPoint(touchArea));
    }

    // whatever is left to pay for the remaining cooldown time
    public final int getRemainingCost() {
        // Clamped at 0, so a passed end time costs nothing. The seconds left are cast to int
        // before pricing.
        long remaining = Math.max(0L, this.attraction.finishTime - CurrencyLedger.getElapsedSeconds());
        return remaining > 0L ? CurrencyLedger.getRewardForSeconds((int) remaining, Game.zooMap.rewards.rate) : 0;
    }

    public final boolean isTouchingRight(Rect2 touchArea) {
        return this.attractionIndex > 0 && this.rightButton.containsPoint(touchArea);
    }

    // resets the wall back to its fresh state — no animation, no animals, empty slots.
    public final void reset() {
        // attractionIndex becomes 0. Draw then hides left, right and balloon, and the pickup and
        // right touch tests and setActive's flash are always false. retryTime, wasReady and the
        // glow target are left as they are.
        this.attraction.attractionType = 0;
        this.attraction.finishTime = 0L;
        this.attraction.isUnderConstruction = false;
        this.attractionIndex = 0;
        this.feedButton.setFrame(this.attractionIndex);

        for (int i = 0; i < this.slotAnimals.length; i++) {
            this.slotAnimals[i] = -1;
        }
    }

    /**
     * Hides the right button when no next level exists and every record of this zoo is flagged,
     * including when there are none. Nothing in this class shows it again.
     */
    public final void refreshRightButton() {
        // hide the right button when there is no next level and no unflagged record of this zoo is left
        if (this.rightButton.visible && Game.findNextLevel(this.attraction.attractionNr) == null) {
            CurrencyLedger.getElapsedSeconds();

            for (int i = 0; i < Game.zoo.records.length; i++) {
                if (Game.zoo.records[i].attractionNr == this.attraction.attractionNr
                    && !Game.zoo.records[i].isDelivered) {
                    return;
                }
            }

            this.rightButton.visible = false;
        }
    }
}
