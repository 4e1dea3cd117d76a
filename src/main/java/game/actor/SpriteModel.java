package game.actor;

import app.geom.Rect2;
import app.anim.curve.EasedValue;
import synth.envelope.EnvelopeGenerator;
import app.util.animation.SmoothValue;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;
import app.util.EvtaNex;
import game.level.LevelLogic;

/**
 * The player sprite together with its shadow sprite, a smoothed horizontal
 * position, an energy envelope and an eased gauge value.
 */
public final class SpriteModel
{
    // ── State machine ─────────────────────────────────────────────────────
    private static final int PHASE_HIDDEN       = 0;
    private static final int PHASE_APPEARING    = 1;
    private static final int PHASE_FLASHING     = 2; // blinking

    // ── Tunables ──────────────────────────────────────────────────────────
    /** Base Y coordinate of both sprites. */
    private static int homeYOffscreen;
    /** Energy level restored by refillEnergy(). */
    private static final int INITIAL_GASES = 96;

    // ── Level ─────────────────────────────────────────────────────────────
    private static int level = 0;

    // ── Animation frame arrays ────────────────────────────────────────────
    private static AnimationClip[] frames;

    // ── Sub-components ────────────────────────────────────────────────────
    /** Main sprite. */
    private static SpriteAnimator mainSprite;
    /** Shadow sprite. */
    private static SpriteAnimator shadowSprite;
    /** Smoothed horizontal position of both sprites. */
    private static SmoothValue speedMeter;
    /** Energy envelope; its current level raises the main sprite. */
    private static EnvelopeGenerator energy;
    /** Eased value that drives the shadow sprite's scale. */
    private static EasedValue gauge;

    // ── Timing / state ────────────────────────────────────────────────────
    private static int              state;          // current PHASE_* constant
    private static long             tick;           // cumulative elapsed ms
    private static long             deadline;       // end time for FLASHING phase
    private static long             nextFlip;       // next toggle time for visibility flicker
    private static boolean          flip;           // current visibility toggle
    private static boolean          canRespawn;     // whether PHASE_FLASHING follows PHASE_APPEARING

    // ── Lifecycle ─────────────────────────────────────────────────────────

    /**
     * Initialises all internal state and animation components.
     * Must be called once before use.
     */
    public static void init()
    {
        // Both sprites sit at this Y. The main sprite is raised above it by the energy level.
        homeYOffscreen = 312;

        frames         = new AnimationClip[2];
        frames[0]      = new AnimationClip(2672, 4, 12, true);
        frames[1]      = new AnimationClip(2833, 10, 12, false);

        speedMeter     = new SmoothValue(320, 32, 1);
        mainSprite     = new SpriteAnimator(frames, true);
        shadowSprite   = new SpriteAnimator(new AnimationClip(2668, 4, 12, true), true);
        mainSprite.setSize(31, 35);

        energy         = new EnvelopeGenerator(30);
        gauge          = new EasedValue(65536, 10, 3);

        // flip is not reset here; the first update() in PHASE_HIDDEN sets it to true.
        state          = PHASE_HIDDEN;
        tick       = 0L;
        deadline       = 0L;
        nextFlip       = 0L;
        canRespawn     = true;
    }

    /**
     * Plays clip 1 of the main sprite and enters the appearing phase.
     *
     * @param respawnOnDeath if {@code true}, the sprite blinks once the clip has finished
     */
    public static void init(boolean respawnOnDeath)
    {
        // Requires init() to have run. Clip 1 does not loop, and the appearing phase waits for the
        // animator to report sequence 0 again.
        state      = PHASE_APPEARING;
        mainSprite.play(1);
        canRespawn = respawnOnDeath;
    }

    /** Does nothing. */
    public static void reset()
    {
    }

    /**
     * Advances all animations, physics, and state-machine logic.
     *
     * @param frameTimeMs time elapsed this frame in milliseconds
     */
    public static void update(int frameTimeMs)
    {
        SpriteModel.tick += frameTimeMs;

        // Tick every animated component forward.
        speedMeter.step();
        gauge.advance(frameTimeMs);
        energy.advance(frameTimeMs);
        // The main sprite's animation pauses while LevelLogic reports state 0. Position, rotation
        // and visibility are still updated below.
        if (LevelLogic.getState() != 0)
        {
            mainSprite.tick(frameTimeMs);
        }

        // ── State machine ─────────────────────────────────────────────
        switch (state)
        {
            case PHASE_HIDDEN:
                // Visibility is forced on every frame in this phase, so both sprites show
                // steadily.
                flip = true;
                break;

            case PHASE_APPEARING:
                // Wait until the main sprite's (pending or current) sequence is 0.
                if (mainSprite.pendingSequence == 0
                        || (mainSprite.pendingSequence == -1
                            && mainSprite.sequenceIndex == 0))
                {
                    if (canRespawn)
                    {
                        // Blink for one second.
                        SpriteModel.deadline   = SpriteModel.tick + 1000L;
                        // Visibility toggles about every 100 ms. Against the 1000 ms deadline that
                        // gives roughly ten toggles, depending on frame timing.
                        SpriteModel.nextFlip   = SpriteModel.tick + 100L;
                        state        = PHASE_FLASHING;
                    }
                    else
                    {
                        state = PHASE_HIDDEN;
                    }
                }
                break;

            case PHASE_FLASHING:
                // Strict comparison: the phase lasts until tick passes the deadline. PHASE_HIDDEN
                // then forces visibility back on.
                if (SpriteModel.tick > SpriteModel.deadline)
                {
                    state = PHASE_HIDDEN;
                }
                else if (SpriteModel.tick > SpriteModel.nextFlip)
                {
                    SpriteModel.flip = !SpriteModel.flip;
                    SpriteModel.nextFlip = SpriteModel.tick + 100L;
                }
                break;

            default:
                break;
        }

        // Once the energy envelope is exhausted, ease the gauge up to 65536.
        if (!SpriteModel.hasEnergy())
        {
            // Once the target is already 65536, the guard stops setTarget from being called again
            // on every frame.
            if (SpriteModel.gauge.target < 65536)
                SpriteModel.gauge.setTarget(65536);
        }

        // ── Derived transforms ────────────────────────────────────────
        // Tilt angle in degrees, proportional to the distance from x = 320.
        int rawDx    = (320 - speedMeter.getDisplayValue()) * 10 / 320;
        // Wraps negative values into [0, 360). With the position clamped to 120..520, rawDx stays
        // in -6..6. For example, x = 520 gives rawDx -6 and tiltDeg 354, and x = 120 gives 6.
        int tiltDeg  = (rawDx < 0) ? (360 - (-rawDx % 360)) : (rawDx % 360);

        // getBottom() repeats this Y, so the two must change together.
        mainSprite.moveTo(speedMeter.getDisplayValue(), SpriteModel.homeYOffscreen - energy.currentLevel);
        mainSprite.rotation = tiltDeg;
        shadowSprite.rotation = tiltDeg;

        // ── Shadow ────────────────────────────────────────────────────
        shadowSprite.tick(frameTimeMs);

        shadowSprite.moveTo(speedMeter.getDisplayValue(), SpriteModel.homeYOffscreen);

        // Scale the shadow by level / 10 times the gauge value, capped at 1.0 (65536).
        int fuelFrame = EvtaNex.mulFixed(level * 65536 / 10, gauge.value);
        // Example: level 5 gives 32768 (0.5), and with gauge at 65536 the scale is 32768. Level 10
        // or more with a full gauge reaches the 1.0 cap.
        shadowSprite.scale = Math.min(65536, fuelFrame);

        mainSprite.visible   = flip;
        shadowSprite.visible = flip;
    }

    // ── Speed control ─────────────────────────────────────────────────────

    /**
     * Reduces the horizontal target by {@code penalty} pixels.
     * Clamped to a minimum of 120.
     */
    public static void reduceSpeed(int penalty)
    {
        // Example: value 200 and penalty 100 give target 120, not 100.
        speedMeter.setTarget(Math.max(speedMeter.getValue() - penalty, 120));
    }

    /**
     * Increases the horizontal target by {@code boost} pixels.
     * Clamped to a maximum of 520.
     */
    public static void boostSpeed(int boost)
    {
        // Example: value 480 and boost 100 give target 520. Together with reduceSpeed this keeps
        // the target in 120..520.
        speedMeter.setTarget(Math.min(speedMeter.getValue() + boost, 520));
    }

    // ── Energy ────────────────────────────────────────────────────────────

    /**
     * Resets the energy envelope to {@link #INITIAL_GASES} and the gauge to 0.
     */
    public static void refillEnergy()
    {
        energy.reset(INITIAL_GASES);
        // With the gauge at 0 the shadow scale is 0 until the energy runs out and update() eases
        // the gauge back up.
        gauge.reset(0);
    }

    //
    public static int               getSpeed()           { return speedMeter.getDisplayValue(); }
    public static Rect2          getBounds()          { return mainSprite.bounds; }

    /** Returns {@code true} when the sprite is in {@link #PHASE_HIDDEN}. */
    public static boolean           isIdle()             { return state == PHASE_HIDDEN; }

    /** Returns {@code true} when the energy envelope still has energy. */
    public static boolean           hasEnergy()
    {
        // Once stepIndex reaches stepCount, update() starts easing the gauge towards 65536.
        return energy.stepIndex < energy.stepCount;
    }

    /** Returns the current Y of the main sprite. */
    public static int               getBottom()          { return SpriteModel.homeYOffscreen - energy.currentLevel; }

    /**
     * Draws the main sprite.
     */
    public static void              halt()
    {
        mainSprite.draw();
    }

    /**
     * Draws the shadow sprite.
     */
    public static void              resetShadow()
    {
        shadowSprite.draw();
    }

    /**
     * Sets the level used to scale the shadow sprite.
     */
    public static void setLevel(int level)
    {
        SpriteModel.level = level;
    }


}
