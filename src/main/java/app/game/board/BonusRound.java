/*
 * Animates three sprites through a short intro sequence driven by a state counter that update
 * advances. Each sprite takes its x from its own arm interpolator. All sprites share one body
 * interpolator for y, plus a step offset, and their zoom combines a shared fade value with a
 * per-sprite one. Callers run init, then call update and draw each frame, poll isArmed, call
 * requestStart and poll isFinished. Once finished, the sprites shift sideways with MenuCursor's
 * point.
 */
package app.game.board;

import app.core.state.ServerConfig;
import app.evtanex.EvtaNex;
import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.media.Sprite;

public final class BonusRound {
    /**
     * Animation phase: 0 waits for the body to settle, 1 is armed, 2 steps through the offsets, 3
     * settles at the final places, and 4 is finished and follows the cursor.
     */
    public static int state;
    private static long time;
    /**
     * Guards the one-time halving in init; the layout arrays are halved in place, so a second pass
     * would halve them again.
     */
    private static boolean scaled = false;
    private static int[] xPositions = {380, 587, 789};
    private static int springStart = 463;
    private static int centerY = 279;
    private static int[] targetPositions = {410, 550, 690};
    private static int bodyTarget = 319;
    private static Interpolator bodySpring;
    private static boolean startRequested;
    /**
     * Vertical offsets added to the body y; stepIndex selects one, and the last entry, 0, is the
     * resting offset.
     */
    private static int[] stepOffsets = {0, 36, 64, 64, 0, -100, 0};
    private static int stepIndex;
    /**
     * Frame ids handed to each Sprite; lastFrameIndex reports the highest valid index into this
     * list.
     */
    private static short[] frameData = {13371, 13372, 13373, 13374, 13375, 13376, 13377, 13378, 13379, 13380, 13381, 13382,
            13383, 13384, 13385, 13386, 13387, 13388, 13389, 13390, 13391, 13392, 13393, 13394, 13395, 13396, 13397,
            13398, 13400, 13401, 13402, 13403, 13404, 13405, 13406, 13407, 13408, 13409, 13410, 13411, 13412, 13413,
            13415, 13416, 13417, 13418, 13419, 13420, 13421, 13422, 13423, 13424, 13425, 13399, 13414, 13426, 13500,
            13504, 13499, 13498, 13508, 13502, 13501, 13505, 13497, 13507, 13496, 13503, 13506};
    private static Sprite[] sprites;
    private static Interpolator[] armSprings;
    private static Interpolator fadeSpring;
    private static Interpolator[] fadeSprings;
    /**
     * Virtual milliseconds between steps. Since time grows by 33 per update, a step fires on the
     * third update after it is scheduled (99 > 83).
     */
    private static int stepDelay = 83;
    private static long nextStepTime;

    public static int lastFrameIndex() {
        return frameData.length - 1;
    }

    /** Returns the index of the sprite containing the point, or -1. */
    public static int spriteAt(int x, int y) {
        // When sprites overlap, the lowest index wins, because the scan returns the first match.
        for (int i = 0; i < sprites.length; ++i) {
            if(sprites[i].containsPoint(x, y)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Stops and drops every sprite and spring; init must run again before update, draw or any
     * per-index call.
     */
    public static void release() {
        for (int i = 0; i < armSprings.length; ++i) {
            sprites[i].stop();
            sprites[i] = null;
            fadeSprings[i] = null;
            armSprings[i] = null;
        }

        sprites = null;
        fadeSprings = null;
        armSprings = null;
    }

    public static void update(int delta) {
        int index = 0;
        // Time advances by a fixed 33 per call whatever the delta, so step timing counts updates,
        // not wall time.
        time += 33L;
        bodySpring.advance();
        fadeSpring.advance();

        int value;
        // All springs advance before the state checks, so isMoving reflects this frame's step.
        for (int i = 0; i < fadeSprings.length; ++i) {
            fadeSprings[i].advance();
            armSprings[i].advance();
        }

        switch (state) {
            case 0:
                if(!bodySpring.isMoving()) {
                    state = 1;
                }
                break;
            case 1:
                if(startRequested) {
                    startRequested = false;
                    // Starting at index 0 plays the whole offset list; init left the index at the
                    // last entry, so the y offset stayed 0 until now.
                    stepIndex = 0;
                    nextStepTime = time + (long)stepDelay;
                    state = 2;
                }
                break;
            case 2:
                // Step through the offsets, then move everything to its final place
                if(stepIndex < stepOffsets.length - 1) {
                    if(time > nextStepTime) {
                        ++stepIndex;
                        nextStepTime = time + (long)stepDelay;
                    }
                    break;
                }

                // Each of the three arms gets its final x, matching the three entries the layout
                // arrays hold.
                for (value = 0; value < 3; ++value) {
                    armSprings[value].setTarget(targetPositions[value]);
                }

                bodySpring.setTarget(bodyTarget);
                // Halves the shared zoom from its starting value of 65536.
                fadeSpring.setTarget(32768);
                state = 3;
                break;
            case 3:
                if(!bodySpring.isMoving()) {
                    state = 4;
                }
                break;
            default:
                break;
        }

        // Positions, zooms and advances each sprite by 33 after the state step, so a state change
        // takes effect in the same call.
        while (index < sprites.length) {
            value = armSprings[index].value;
            if(state == 4) {
                // Once finished, each sprite shifts by the cursor's horizontal distance from
                // MenuCursor.centerX; with the cursor at its centre, the shift is 0.
                value += MenuCursor.getPoint().x - MenuCursor.centerX();
            }

            sprites[index].setPosition(value, bodySpring.value + stepOffsets[stepIndex]);
            // Zoom mixes the shared and per-sprite fade values; highlight and resetZoom change
            // only the per-sprite part.
            sprites[index].setZoom(EvtaNex.mul(fadeSpring.value, fadeSprings[index].value));
            sprites[index].advance(33);
            ++index;
        }
    }

    /**
     * Exchanges only the targets, so the two sprites glide from where they are toward each other's
     * slots.
     */
    public static void swapTargets(int first, int second) {
        int firstTarget = armSprings[first].target;
        int secondTarget = armSprings[second].target;
        armSprings[first].setTarget(secondTarget);
        armSprings[second].setTarget(firstTarget);
    }

    /**
     * frames must hold at least three entries, one starting frame per sprite.
     */
    public static void init(int[] frames) {
        int i;
        // Halve the layout values once when the flag is set
        if(!scaled) {
            scaled = true;
            if(ServerConfig.tutorialDone) {
                for (i = 0; i < xPositions.length; ++i) {
                    // Integer division truncates: 587 becomes 293 and 789 becomes 394.
                    xPositions[i] /= 2;
                }

                for (i = 0; i < targetPositions.length; ++i) {
                    targetPositions[i] /= 2;
                }

                for (i = 0; i < stepOffsets.length; ++i) {
                    stepOffsets[i] /= 2;
                }

                springStart /= 2;
                centerY /= 2;
                bodyTarget /= 2;
            }
        }

        // Re-initialising releases the previous sprites and springs first.
        if(sprites != null) {
            release();
        }

        startRequested = false;
        // The last step offset is 0, so the sprites start at the bare body y.
        stepIndex = stepOffsets.length - 1;
        // Body y starts at 540 and heads for springStart (463, or 231 when halved); state 0 waits
        // for it to stop.
        bodySpring = new Interpolator(540, 8, 3);
        bodySpring.setTarget(springStart);
        fadeSpring = new Interpolator(65536, 8, 3);
        armSprings = new Interpolator[xPositions.length];
        fadeSprings = new Interpolator[armSprings.length];
        sprites = new Sprite[armSprings.length];

        for (i = 0; i < sprites.length; ++i) {
            sprites[i] = new Sprite(frameData);
            sprites[i].setPosition(xPositions[i], bodySpring.value);
            sprites[i].setFrame(frames[i]);
            sprites[i].setTarget(186, 173);
            sprites[i].setCurrentPosition(Effects.originX(1877), Effects.originY(1877));
            fadeSprings[i] = new Interpolator(65536, 15);
            armSprings[i] = new Interpolator(xPositions[i], 15);
        }

        state = 0;
    }

    public static boolean isArmed() {
        return state == 1;
    }

    public static void draw() {
        for (int i = 0; i < sprites.length; ++i) {
            sprites[i].render();
        }

    }

    public static void highlight(int index) {
        // 73728 is 65536 plus an eighth: a target above the resting per-sprite value, which
        // resetZoom restores.
        fadeSprings[index].setTarget(73728);
    }

    public static void placeAt(int index, int slot) {
        // Moves the arm to the slot's starting x through reset, unlike swapTargets, which changes
        // only targets.
        armSprings[index].reset(xPositions[slot]);
    }

    public static boolean isFinished() {
        return state == 4;
    }

    public static void requestStart() {
        startRequested = true;
    }

    public static void resetZoom() {
        for (int i = 0; i < fadeSprings.length; ++i) {
            fadeSprings[i].setTarget(65536);
        }

    }
}
