package game.entity.spawn;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.collision.Rect2;
import app.easing.Interpolator;
import app.mathutil.EvtaNex;
import app.ramp.WavetableReader;
import game.screen.play.logic.GameLogic;

/**
 * StageController — player and background animation state.
 *
 * Public API (contract):
 * StageController.initialize() — creates all internal state
 * StageController.start(boolean) — plays sequence 1 and enters phase 1
 * StageController.tick(delta) — called every game loop frame
 * StageController.getPlayerVisual() — Rect2 of the player
 * StageController.getProgress() — current player x target
 * StageController.isCounterReady() — true while the counter is still running
 * StageController.reduceEnergy(int) — moves the player x target down, not below 240
 * StageController.isIdle() — true in phase 0
 * StageController.updatePlayer() — draws the player
 * StageController.restoreEnergy(int) — moves the player x target up, not above 1040
 * StageController.updateBackground() — draws the background
 * StageController.setBonus(int) — sets the bonus level scaling the background
 */
public final class StageController {

    // Player animation sequences
    private static AnimationSequence[] spriteDefs;

    // Player animation
    private static AnimationPlayer player;

    // Player x position
    private static Interpolator progress;

    // Height offset subtracted from baseHeight for the player
    private static WavetableReader counter;

    // Multiplies the background scale
    private static app.ease.Interpolator meter;

    // Background animation
    private static AnimationPlayer background;

    // ── Stage state machine ────────────────────────────────────────────────
    // 0 = idle
    // 1 = waiting for the player to return to sequence 0
    // 2 = blinking until the deadline
    private static int phase;
    /**
     * elapsed sums tick deltas; deadline and nextBlink are compared against it in the same units.
     */
    private static long elapsed;
    private static long deadline;
    private static long nextBlink;
    private static boolean blink;

    // Bonus level scaling the background
    private static int bonus = 0;
    private static boolean autoRestart;
    private static int baseHeight;
    private static int offsetY;

    public static int getProgress() {
        return progress.getTarget();
    }

    public static Rect2 getPlayerVisual() {
        return player.bounds;
    }

    public static void initialize() {
        baseHeight = 624;
        offsetY    = 192;
        // Must run before tick, start and the other methods, which dereference the objects created
        // here.
        spriteDefs = new AnimationSequence[2];

        // Index 0: frames 2672–2675
        spriteDefs[0] = new AnimationSequence(2672, 4, 12, true);

        // Index 1: frames 2833–2842
        spriteDefs[1] = new AnimationSequence(2833, 10, 12, false);

        // Starts at x 640, where the rotation level computed in tick is 0.
        progress   = new Interpolator(640, 32, 1);

        player     = new AnimationPlayer(spriteDefs, true);
        background = new AnimationPlayer(new AnimationSequence(2668, 4, 12, true), true);
        player.setSize(76, 74);
        
        counter    = new WavetableReader(30);
        meter      = new app.ease.Interpolator(65536, 10, 3);

        // Reset state machine
        phase    = 0;
        elapsed  = 0;
        deadline = 0;
        nextBlink = 0;
        autoRestart = true;
    }

    public static void tick(int delta) {
        elapsed += delta;

        progress.step();
        meter.update(delta);
        counter.advance(delta);
        int sid=GameLogic.getStage();
        // The player animation only advances while GameLogic.getStage() is nonzero.
        if (sid != 0) player.advance(delta);

        switch (phase) {
            // Idle forces player and background visible on every tick.
            case 0 -> blink = true;

            case 1 -> {
                AnimationPlayer p = player;
                // A queued sequence counts as current, so phase 1 ends as soon as the return to
                // sequence 0 is scheduled.
                int currentId = p.nextSequence != -1 ? p.nextSequence : p.sequenceIndex;
                if (currentId == 0) {
                    if (autoRestart) {
                        // Blinks for 1000 units, toggling every 100, so about ten toggles before
                        // going idle.
                        deadline  = elapsed + 1000L;
                        nextBlink = elapsed + 100L;
                        phase     = 2;
                    } else {
                        // Without autoRestart the blink phase is skipped.
                        phase = 0;
                    }
                }
            }

            case 2 -> {
                if (elapsed > deadline) {
                    phase = 0;
                    // Leaves the switch; blink keeps its last value until phase 0 sets it true on
                    // the next tick.
                    break;
                }
                if (elapsed > nextBlink) {
                    blink    = !blink;
                    nextBlink = elapsed + 100L;
                }
            }
        }

        // Push the meter target back to full once the counter has run out
        if (!isCounterReady() && meter.target < 65536) {
            meter.setTarget(65536);
        }

        // Calculate current rotation based on progress
        int level = ((640 - progress.getTarget()) * 10 / 640);
        // Negative levels wrap into the 0..359 range: -6 becomes 354.
        int rotation = level < 0 ? 360 - (-level) % 360 : level % 360;

        // The player is offset from baseHeight by counter.value; the background stays at
        // baseHeight.
        StageController.player.setPosition(progress.getTarget(), baseHeight - counter.value);
        StageController.player.rotation = rotation;

        background.rotation = rotation;
        background.advance(delta);
        background.setPosition(progress.getTarget(), baseHeight);

        // Scale grows as the bonus increases, driven by meter
        int scale = bonus * 65536 / 10;
        scale = EvtaNex.mul(scale, meter.value);
        background.scale = Math.min(65536, scale);

        StageController.player.visible  = blink;
        background.visible = blink;
    }

    public static void start(boolean autoRestart) {
        phase = 1;
        // Sequence 1 is the non-looping one; phase 1 waits for the switch back to 0.
        player.setSequence(1);
        StageController.autoRestart = autoRestart;
    }

    public static boolean isCounterReady() {
        // Returns true until counter.index reaches counter.length.
        return counter.index < counter.length;
    }

    public static int getRemainingHeight() {
        return baseHeight-counter.value;
    }
    
    public static void prepare(){}

    public static void reduceEnergy(int amount) {
        // Measured from the current x, not the target; never below 240.
        progress.setTarget(Math.max(progress.getCurrent() - amount, 240));
    }

    public static boolean isIdle() {
        return phase == 0;
    }
    
    public static void updatePlayer() {
        player.drawAtOrigin();
    }

    public static void restoreEnergy(int amount) {
        // Measured from the current x; never above 1040.
        progress.setTarget(Math.min(progress.getCurrent() + amount, 1040));
    }

    public static void updateBackground() {
       background.drawAtOrigin();
    }

    public static void setBonus(int bonus) {
        StageController.bonus = bonus;
    }

    public static void reset() {
        // The counter restarts from offsetY, 192, and the meter from 0.
        counter.reset(offsetY);
        meter.reset(0);
    }
}
