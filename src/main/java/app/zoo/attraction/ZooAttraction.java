/*
 * Drives one attraction building on a zone. It has a main sprite whose frame is the level, left
 * and right side sprites, a status label with an icon, and a looping animation that fades in once
 * the timer runs out. The timer lives in an ActivityRecord found in GameWorld.current().activities
 * by attraction number, so most methods expect that match to exist. renderAttractions fills
 * labelPosition, and animate only works while a sprite overlaps it. stopAnimal charges computeCost
 * to end an active run early. startAnimal either plays a track or, after expiry, restarts the
 * timer and pays out rewards from due schedules.
 */
package app.zoo.attraction;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.ease.Interpolator;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.ramp.WavetableReader;
import app.render.tiles.TileCache;
import app.scene.overlay.BuildingManager;
import app.webservice.ActivityRecord;
import app.webservice.ScheduleRecord;

public final class ZooAttraction {
    private int level;
    private int zoneId;
    private long startTime;
    private SpritePlayer mainSprite;
    private SpritePlayer leftSprite;
    private SpritePlayer rightSprite;
    private Point2D lastPosition;
    private SpritePlayer iconSprite;
    private SpritePlayer labelSprite;
    private AnimationPlayer auxSprite;
    private Interpolator pulseAnim;
    private WavetableReader stringExtractor;
    private Interpolator soundTimer;
    private boolean playingSound;
    private boolean highlighted;
    private Rect2 labelPosition;
    private ActivityRecord activityRecord;
    private int zoneParity;
    private int[] slotIndices;
    private static Point2D defFrame = null;
    private static int baseScale;
    private static int defFrameWidth = 512;
    private static int defFrameHeight = 256;
    private static boolean initialized = false;
    /**
     * The main sprite's frame index is the level, so level must stay below these 20 entries.
     */
    private short[] defFrames = { 0x3D03, 0x3CFE, 0x3CFF, 0x3D00, 0x3D01, 0x3D02, 0x3D04, 0x3D05, 0x3D06, 0x3D07, 0x3D08, 0x3D09, 0x3D0A, 0x3D17, 0x3D18, 0x3D19, 0x3D1A, 0x3D1B, 0x3D1C, 0x3D1D };
    private int auxDuration;
    private short[] defFrames3;

    public ZooAttraction(int zoneId, int level) {
        defFrames3 = new short[] { (short)0x3D0B, (short)0x3D0C, (short)0x3D0D };
        auxDuration = 0x6CCC;
        // Only the first constructor sets the static size. Repeating the halving would shrink it
        // for every new attraction, e.g. 512 to 256 to 128.
        if (!initialized) {
            initialized = true;
            baseScale = 320;
            if (ServiceConfig.paused) {
                defFrameWidth /= 2;
                defFrameHeight /= 2;
            }
        }
        this.zoneParity = zoneId % 2;

        startTime = 0L;
        // defFrame is created lazily by whichever runs first, the constructor or zoneOrigin, so
        // both read the same, possibly halved, size.
        if (defFrame == null) {
            defFrame = new Point2D(defFrameWidth, defFrameHeight);
        }

        // -1 marks an empty slot. isSlotFilled only counts values above 0, so 0 also reads as
        // empty.
        this.slotIndices = new int[2];
        for (int i = 0; i < slotIndices.length; i++) {
            slotIndices[i] = -1;
        }

        Point2D zoneCenter = new Point2D(BuildingManager.positionFor(zoneId));
        this.level = level;
        this.zoneId = zoneId;
        mainSprite = new SpritePlayer(defFrames);
        mainSprite.setFrame(level);
        mainSprite.setFromPacked(0x183A);
        mainSprite.setPosition(zoneCenter.x + defFrame.x, zoneCenter.y + defFrame.y);
        mainSprite.setOpacity(MersenneTwister.nextIntInRange(0, 500));

        leftSprite = new SpritePlayer((short) 0x3E0A);
        leftSprite.setFromPacked(0x186B);
        // Side sprites sit twice the frame height below centre, at 3/4 and 1/4 of twice the width.
        // At 512x256, left is at +768,+512 and right at +256,+512.
        leftSprite.setPosition(zoneCenter.x + (int) (defFrame.x * 2 * 0.75f),
                zoneCenter.y + (defFrame.y * 2));
        rightSprite = new SpritePlayer((short) 0x3E08);
        rightSprite.setFromPacked(0x186B);
        rightSprite.setPosition(zoneCenter.x + (int) (defFrame.x * 2 * 0.25f),
                zoneCenter.y + (defFrame.y * 2));
        lastPosition = new Point2D();
        labelSprite = new SpritePlayer(defFrames3);
        labelSprite.setPosition(zoneCenter.x + defFrame.x, zoneCenter.y + defFrame.y);
        labelSprite.setFrame(0);
        iconSprite = new SpritePlayer((short) 0x3D0D);
        iconSprite.setPosition(zoneCenter.x + defFrame.x, zoneCenter.y + defFrame.y);
        iconSprite.visible = false;

        // The looping animation is placed 125 above the left sprite.
        Point2D temp = new Point2D(leftSprite.getPosition());
        temp.y -= 125;
        auxSprite = new AnimationPlayer(new AnimationSequence(0x0A7D, 6, 12, true), false);
        auxSprite.scale = auxDuration;
        auxSprite.setPosition(temp);

        soundTimer = new Interpolator(0, 30);
        stringExtractor = new WavetableReader(10);
        pulseAnim = new Interpolator(255, 15, 2);
        playingSound = false;
        highlighted = false;
        labelPosition = new Rect2();
        GameWorld world = GameWorld.current();
        ActivityRecord[] records = world.activities;
        int n = 0;
        // Stops at the first record with this attraction number. If none matches, activityRecord
        // stays null.
        while (n < records.length && activityRecord == null) {
            if (records[n].attractionNr == this.zoneId) {
                activityRecord = records[n];
                break;
            }
            n++;
        }
        // Runs last because it reads both activityRecord and rightSprite.
        updateParticipants();
    }

    /**
     * Gives the same point as the right sprite's position: building plus (256, 512) at full size,
     * or (128, 256) once halved.
     */
    public static Point2D zoneOrigin(int zoneId) {
        Point2D building = new Point2D(BuildingManager.positionFor(zoneId));
        if (defFrame == null) {
            defFrame = new Point2D(defFrameWidth, defFrameHeight);
        }
        building.x += (int) (defFrame.x * 2 * 0.25f);
        building.y += (int) (defFrame.y * 2 * 1.0f);
        return building;
    }

    private boolean timerExpired() {
        // Strict comparison, so at exactly endTime this is still false. animate's label check uses
        // >= and switches one instant earlier.
        return CurrencyTracker.playTimeSeconds() > activityRecord.endTime;
    }

    public final int getZoneId() {
        return zoneId;
    }

    /**
     * The cost is taken before endTime is overwritten. Reversing that order would always charge
     * 0. Afterwards the record goes inactive and a fresh full duration for this level starts.
     */
    public final void stopAnimal() {
        // Nothing is charged or changed unless the record is active.
        if (activityRecord.isActive) {
            int cost = computeCost();
            GameWorld.chargeCost(0, cost, 0, "Finish zoo attraction");
            CurrencyTracker.submitUrgentRequest(ServiceConfig.zooService.startRequest(ServiceConfig.serviceTable.zooEntries, (short) zoneId, cost));
            activityRecord.isActive = false;
            activityRecord.endTime = CurrencyTracker.playTimeSeconds() + GameWorld.config.zoneDefs[level].duration;
            iconSprite.visible = true;
            iconSprite.setOpacity(0);
            CommandQueue.releaseSlot(1387);
        }
    }

    public final void animate(int deltaMs) {
        // Only the last renderAttractions fills labelPosition, so this attraction stays frozen
        // while off the drawn view.
        if (labelSprite.intersects(labelPosition) || mainSprite.intersects(labelPosition)) {
            labelSprite.advance(deltaMs);
            iconSprite.advance(deltaMs);

            mainSprite.advance(deltaMs);
            leftSprite.advance(deltaMs);
            rightSprite.advance(deltaMs);

            stringExtractor.advance(deltaMs);
            soundTimer.advance();
            // soundTimer fades the animation's alpha between 0 and 255. The wave reader's value is
            // added to the base scale 0x6CCC each tick.
            auxSprite.alpha = soundTimer.value;
            auxSprite.scale = auxDuration + stringExtractor.value;
            auxSprite.advance(deltaMs);

            pulseAnim.update(deltaMs);
            mainSprite.alpha = pulseAnim.value;

            // While highlighted, the pulse bounces. Once it settles above 200 it heads for 128,
            // and once settled below 200 it heads back to 255, so the main alpha oscillates.
            if (highlighted) {
                if (pulseAnim.target > 200 && !pulseAnim.isMoving()) {
                    pulseAnim.setTarget(128);
                }
                if (pulseAnim.target < 200 && !pulseAnim.isMoving()) {
                    pulseAnim.setTarget(255);
                }
            }

            // playingSound latches the expired state so targets are set only on transitions.
            // Expiry fades the animation in to 255, and a later endTime ahead of play time fades
            // it back to 0.
            if (!playingSound) {
                if (timerExpired()) {
                    playingSound = true;
                    soundTimer.setTarget(255);
                    auxSprite.visible = true;
                }
            } else if (!timerExpired()) {
                playingSound = false;
                soundTimer.setTarget(0);
            }

            // An active record shows label frame 1 once play time reaches endTime, and frame 0
            // before that.
            if (activityRecord.isActive) {
                if (CurrencyTracker.playTimeSeconds() >= activityRecord.endTime) {
                    labelSprite.setFrame(1);
                } else {
                    labelSprite.setFrame(0);
                }
            }
        }
    }

    public final void setSlotValue(int value, int slot) {
        slotIndices[slot] = value;
    }

    public final void renderAttractions(int groupIndex, Point2D position) {
        if (zoneParity == groupIndex) {
            labelPosition.left = position.x - baseScale;
            labelPosition.top = position.y - baseScale;
            labelPosition.right = labelPosition.left + 1280 + baseScale * 2;
            // The margin adds baseScale on every side of the 1280x768 view. With position (0, 0)
            // and margin 320, the rect spans x -320..1600 and y -320..1088.
            labelPosition.bottom = labelPosition.top + 768 + baseScale * 2;
            if (labelSprite.intersects(labelPosition) || mainSprite.intersects(labelPosition)) {
                if (activityRecord.isActive) {
                    labelSprite.draw(position, 0);
                    long remaining = activityRecord.endTime - CurrencyTracker.playTimeSeconds();
                    String time = CurrencyTracker.formatDuration((int) remaining);
                    Point2D pos = labelSprite.getPosition();
                    pos.x -= 426;
                    // The time text is placed 426 left of the label sprite and only drawn while
                    // time remains.
                    if (remaining > 0) {
                        TileCache.drawSprite(pos.x - position.x, pos.y - position.y, 0x354, 64, "" + time, 2, 0, 99, true);
                    }
                } else {
                    mainSprite.drawAt(position);
                    // Side sprites, the animation and the countdown only appear from level 1 up.
                    if (level > 0) {
                        leftSprite.drawAt(position);
                        rightSprite.drawAt(position);
                        auxSprite.drawAt(position);
                        // startAnimal sets startTime five ahead, so this countdown shows for the
                        // five seconds after a start made before expiry.
                        if (startTime > CurrencyTracker.playTimeSeconds()) {
                            int remaining = (int) (activityRecord.endTime - CurrencyTracker.playTimeSeconds());
                            if (remaining > 0) {
                                String text = CurrencyTracker.formatDuration(remaining);
                                Point2D pos = leftSprite.getPosition();
                                pos.x -= 426;
                                pos.y -= 130;
                                TileCache.drawSprite(pos.x - position.x, pos.y - position.y, 0x354, 25, "" + text, 2, 0, 99, true);
                            }
                        }
                    }
                }
                iconSprite.drawAt(position);
            }
        }
        // The view position is stored even when the parity group did not match. startAnimal uses
        // it to turn the animation's position into screen space.
        lastPosition = position;
    }

    public final void setParameterA(boolean flag) {
        // Level 0 is never highlighted. The pulse aims at 128 when highlighted and 255 otherwise.
        highlighted = flag && level > 0;
        pulseAnim.setTarget(highlighted ? 128 : 255);
    }

    public final boolean hasRemainingTime() {
        return activityRecord.isActive;
    }

    public final boolean isSlotFilled(int slot) {
        // Values of 0 and -1 both count as empty.
        return slotIndices[slot] > 0;
    }

    public final boolean mainSpriteIntersects(Rect2 bounds) {
        return mainSprite.intersects(bounds);
    }

    public final int getLevel() {
        return level;
    }

    public final void startAnimal() {
        // Before expiry, this only plays track 19 with channel parameter level - 1 and opens the
        // five-second countdown window.
        if (!timerExpired()) {
            startTime = CurrencyTracker.playTimeSeconds() + 5;
            MusicPlayer.switchTrack(19, 0, true, true);
            MusicPlayer.setChannelParam(0, level - 1);
            MusicPlayer.rewind();
            return;
        }
        // Restarts the timer with this level's full duration.
        activityRecord.endTime = CurrencyTracker.playTimeSeconds() + GameWorld.config.zoneDefs[level].duration;
        GameWorld world = GameWorld.current();
        ScheduleRecord[] records = world.schedules;
        int total = 0;
        int i = 0;
        while (i < records.length) {
            // Counts each schedule for this zone whose timestamp has passed, each worth its
            // level's reward. Two due schedules whose levels give 50 and 80 add up to 130.
            if (records[i].kind == zoneId && CurrencyTracker.playTimeSeconds() >= records[i].timestamp) {
                total += GameWorld.config.levelDefs[records[i].level].reward;
            }
            i++;
        }
        // The floating total appears at the animation's position, moved into screen space by the
        // last view position.
        Point2D offset = auxSprite.getPosition();
        offset.x -= lastPosition.x;
        offset.y -= lastPosition.y;
        FloatingTextLayer.addText(total, offset.x, offset.y);
        // The server gets a stop request for this zone, and then the total is logged as a currency
        // change.
        CurrencyTracker.submitUrgentRequest(ServiceConfig.zooService.stopRequest(ServiceConfig.serviceTable.zooEntries, (short) zoneId));
        CurrencyTracker.logCurrencyChange(total, 0, 0, "");
    }

    public final void clearIndex(int slot) {
        slotIndices[slot] = -1;
    }

    public final boolean leftSpriteIntersects(Rect2 bounds) {
        return level > 0 && (leftSprite.intersects(bounds) || auxSprite.intersects(bounds));
    }

    public final int computeCost() {
        // Remaining time is clamped at 0, which costs nothing. Otherwise it is converted at the
        // configured default rate.
        long remaining = Math.max(0, activityRecord.endTime - CurrencyTracker.playTimeSeconds());
        return remaining > 0 ? CurrencyTracker.sapphiresForMinutes((int) remaining, GameWorld.config.defaults.rate) : 0;
    }

    public final void reset() {
        // Clears the record's rank, timer and active flag. Level 0 then puts the main sprite on
        // frame 0 and makes the side sprites neither draw nor intersect.
        activityRecord.rank = 0;
        activityRecord.endTime = 0;
        activityRecord.isActive = false;
        level = 0;
        mainSprite.setFrame(level);
        int i = 0;
        while (i < slotIndices.length) {
            slotIndices[i] = -1;
            i++;
        }
    }

    public final boolean rightSpriteIntersects(Rect2 bounds) {
        // Always false at level 0, whatever the sprite's bounds.
        return level > 0 && rightSprite.intersects(bounds);
    }

    // Hides the right sprite once no unfinished logged activity belongs to this attraction.
    public final void updateParticipants() {
        if (rightSprite.visible) {
            // The log is only scanned when findActivity has no entry for this attraction. The
            // first matching log entry whose isActive is false returns early and keeps the sprite
            // shown. The sprite is hidden only if no such entry exists.
            if (GameWorld.findActivity(activityRecord.attractionNr) == null) {
                CurrencyTracker.playTimeSeconds();
                int i = 0;
                while (i < GameWorld.activityLog.activities.length) {
                    if (GameWorld.activityLog.activities[i].attractionNr == activityRecord.attractionNr &&
                            !GameWorld.activityLog.activities[i].isActive) return;
                    i++;
                }
                rightSprite.visible = false;
            }
        }
    }
}
