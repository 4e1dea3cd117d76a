/*
 * Runs a three-lane note display through a timed intro. The sprites first ease from y 320 down to
 * laneBaseY. After start() they hop through a short vertical bounce, then ease to final X
 * positions and a new scale, and finally follow the slider knob from SliderMenu. init() must run
 * before update(), refresh() or findTouchedLane(). update() is the per-frame step: it eases every
 * value, advances the phase 0–4 state machine, then places, scales and advances each sprite, and
 * refresh() draws them.
 */
package app.game.scene2;

import app.anim.curve.EasedValue;
import app.currency.tracking.ServiceConfig;
import app.render.TextureManager;
import app.sprite.AnimatedActor;
import app.util.EvtaNex;

public final class BeatSequencer {
    // --- Lane reference points ---
    public static int phase;

    /**
     * Y the header eases to during phases 0 and 1; halved once in init when
     * ServiceConfig.pendingSync is set, like the other lane coordinates and yOffsetAnimation.
     */
    private static int laneBaseY = 463;

    private static int laneOffsetX = 207;

    /**
     * Y the header eases to once the bounce ends; phase 3 lasts until it arrives.
     */
    private static int laneTopY = 247;

    /**
     * Starting X of each lane sprite; its length of three sets how many lanes init builds.
     */
    private static int[] laneStartX = new int[]{380, 587, 789};

    /**
     * Given to knobOffsets as targets when the bounce ends, so these become each sprite's final X,
     * not its Y.
     */
    private static int[] laneStartY = new int[]{410, 550, 690};

    /**
     * Gap in elapsedTime units between bounce steps; with update adding 33 per call, each step
     * lasts three calls (66 is not past 83, 99 is).
     */
    private static int activationDelay = 83;

    /**
     * Shared base Y of all sprites, before the bounce offset is added.
     */
    private static EasedValue headerSlide;
    
    /**
     * One sprite per lane; null before init and after release.
     */
    private static AnimatedActor[] noteSprites;
    
    /**
     * Per-lane scale factor, multiplied with backdrop in update; dimLane and clearLanes switch its
     * target.
     */
    private static EasedValue[] laneOffsets;
    
    private static long elapsedTime;
    
    // --- Beat animation state ---
    private static int[] yOffsetAnimation = new int[]{0, 36, 64, 64, 0, -100, 0};

    /**
     * Animation ids handed to every AnimatedActor in init.
     */
    private static short[] beatAnimId = new short[]{13371, 13372, 13373, 13374, 13375, 13376, 13377, 13378, 13379, 13380,
            13381, 13382, 13383, 13384, 13385, 13386, 13387, 13388, 13389, 13390, 13391, 13392, 13393, 13394, 13395,
            13396, 13397, 13398, 13400, 13401, 13402, 13403, 13404, 13405, 13406, 13407, 13408, 13409, 13410, 13411,
            13412, 13413, 13415, 13416, 13417, 13418, 13419, 13420, 13421, 13422, 13423, 13424, 13425, 13399, 13414,
            13426, 13500, 13504, 13499, 13498, 13508, 13502, 13501, 13505, 13497, 13507, 13496, 13503, 13506};

    /**
     * Scale shared by all lanes; starts at 65536 and eases toward 32768 when the bounce ends.
     */
    private static EasedValue backdrop;
    
    /**
     * Eased X of each lane sprite; swapLanes and setLaneOffset move sprites between columns
     * through it.
     */
    private static EasedValue[] knobOffsets;
    
    /**
     * Set by start() and consumed by phase 1 to begin the bounce.
     */
    private static boolean idlePreview;
    
    /**
     * Index into yOffsetAnimation for the current bounce step.
     */
    private static int currentOffset;
    
    /**
     * elapsedTime after which the bounce moves to its next entry.
     */
    private static long nextApplyTime;
    
    /**
     * Guards the halving, since the arrays are divided in place and a second pass would halve them
     * again.
     */
    private static boolean initialized;
    

    public static int lastNoteIndex() {
        // With 69 ids this returns 68.
        return beatAnimId.length - 1;
    }
 
    public static int findTouchedLane(int x, int y) {
        // The lowest index wins where sprites overlap; -1 means no lane was hit.
        for (int i = 0; i < noteSprites.length; i++) {
            if (noteSprites[i].containsPoint(x, y)) {
                return i;
            }
        }
        return -1;
    }


    public static void init(int[] laneAnimIds) {
        if (!initialized) {
            initialized = true;
            // Halving happens before any sprite is placed, so every position set below uses the
            // scaled coordinates.
            if (ServiceConfig.pendingSync) {
                for (int i = 0; i < laneStartX.length; i++) {
                    laneStartX[i] /= 2;
                }
                for (int i = 0; i < laneStartY.length; i++) {
                    laneStartY[i] /= 2;
                }
                for (int i = 0; i < yOffsetAnimation.length; i++) {
                    yOffsetAnimation[i] /= 2;
                }
                laneBaseY /= 2;
                laneOffsetX /= 2;
                laneTopY /= 2;
            }
        }
        // A repeated init stops and drops the previous sprites first.
        if (noteSprites != null) {
            release();
        }
        idlePreview = false;
        // The last entry is 0, so the sprites sit at headerSlide's Y until the bounce starts.
        currentOffset = yOffsetAnimation.length - 1;
        headerSlide = new EasedValue(320, 8, 3);
        headerSlide.setTarget(laneBaseY);
        backdrop = new EasedValue(65536, 8, 3);
        int numElements = laneStartX.length;
        laneOffsets = new EasedValue[numElements];
        knobOffsets = new EasedValue[numElements];
        // laneAnimIds must hold at least one id per lane, or the loop throws.
        noteSprites = new AnimatedActor[knobOffsets.length];
        for (int i = 0; i < noteSprites.length; i++) {
            noteSprites[i] = new AnimatedActor(beatAnimId);
            noteSprites[i].setWorldPos(laneStartX[i], headerSlide.value);
            noteSprites[i].switchFrameSet(laneAnimIds[i]);
            noteSprites[i].setTarget(93, 87);
            noteSprites[i].setOrigin(TextureManager.getOffsetX(1877), TextureManager.getOffsetY(1877));
            laneOffsets[i] = new EasedValue(65536, 15);
            knobOffsets[i] = new EasedValue(laneStartX[i], 15);
        }
        phase = 0;
    }

    public static boolean isArmed() {
        return phase == 1;
    }


    /**
     * Reads knobOffsets.length, so it needs a prior init; after it, update, refresh and
     * findTouchedLane throw until init runs again.
     */
    public static void release() {
        for (int i = 0; i < knobOffsets.length; i++) {
            noteSprites[i].stop();
            noteSprites[i] = null;
            laneOffsets[i] = null;
            knobOffsets[i] = null;
        }
        noteSprites = null;
        laneOffsets = null;
        knobOffsets = null;
    }


    public static void start() {
        // Calling this during phase 0 keeps the flag set, so the bounce begins as soon as phase 1
        // is reached.
        idlePreview = true;
    }


    public static void dimLane(int laneIndex) {
        // Raises the lane's scale target from 65536 to 73728; clearLanes sets it back.
        laneOffsets[laneIndex].setTarget(73728);
    }


    public static void setLaneOffset(int laneIndex, int index) {
        // Uses reset with column index's start X, where swapLanes only changes targets.
        knobOffsets[laneIndex].reset(laneStartX[index]);
    }


    public static void swapLanes(int laneA, int laneB) {
        // Swaps targets, not current values, so both sprites ease toward each other's column over
        // later updates.
        int curA = knobOffsets[laneA].target;
        int curB = knobOffsets[laneB].target;
        knobOffsets[laneA].setTarget(curB);
        knobOffsets[laneB].setTarget(curA);
    }
 
    public static void clearLanes() {
        for (int i = 0; i < laneOffsets.length; i++) {
            laneOffsets[i].setTarget(65536);
        }
    }

    public static void update(int elapsed) {
        elapsedTime += 33L;
        headerSlide.step();
        backdrop.step();
        for (int i = 0; i < laneOffsets.length; i++) {
            laneOffsets[i].step();
            knobOffsets[i].step();
        }
        switch (phase) {
        case 0:
            // Phase 0 ends once the header has stopped easing.
            if (!headerSlide.isChanging()) {
                phase = 1;
            }
            break;
        case 1:
            if (idlePreview) {
                idlePreview = false;
                currentOffset = 0;
                nextApplyTime = elapsedTime + activationDelay;
                phase = 2;
            }
            break;
        case 2:
            // The bounce ends when the index reaches the last entry, each entry having been held
            // for three updates.
            if (currentOffset >= yOffsetAnimation.length - 1) {
                for (int i = 0; i < 3; i++) {
                    knobOffsets[i].setTarget(laneStartY[i]);
                }
                headerSlide.setTarget(laneTopY);
                backdrop.setTarget(32768);
                phase = 3;
            }
            else {
                if (elapsedTime > nextApplyTime) {
                    currentOffset++;
                    nextApplyTime = elapsedTime + activationDelay;
                }
            }
            break;
        case 3:
            if (!headerSlide.isChanging()) {
                phase = 4;
            }
            break;
        }
        for (int i = 0; i < noteSprites.length; i++) {
            int dx = knobOffsets[i].value;
            // In phase 4 each sprite shifts by the knob's distance from getKnobCenterX();
            // unhalved, with the knob at slot 1 (x 839), that is 839 - 491 = 348.
            if (phase == 4) {
                dx = dx + (SliderMenu.getPointerState().x - SliderMenu.getKnobCenterX());
            }
            noteSprites[i].setWorldPos(dx, headerSlide.value + yOffsetAnimation[currentOffset]);
            // Scale is the product of the shared backdrop value and this lane's value.
            noteSprites[i].setScale(EvtaNex.mulFixed(backdrop.value, laneOffsets[i].value));
            noteSprites[i].advance(33);
        }
    }


    public static void refresh() {
        for (int i = 0; i < noteSprites.length; i++) {
            noteSprites[i].drawAtOrigin();
        }
    }

    public static boolean isFinished() {
        return phase == 4;
    }
}
