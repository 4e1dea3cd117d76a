package app.battle;

import app.game.play.FrameTimer;
import app.game.play.motion.MotionMath;
import app.game.play.motion.Vec2;
import app.util.EvtaNex;

/**
 * Moves the sequence back and forth along a direction while a level ramps
 * between 0 and 1 (16.16 fixed point). Starts once the sequence reports a change.
 */
public final class FadeEffect extends BaseEffect {
    private Vec2 direction;
    private int amplitude;
    private boolean rising;
    private int rate;
    private int level;
    private int previousOffset;
    private int currentOffset;
    private boolean running;

    /**
     * Stores the direction, amplitude and rate.
     * Movement starts immediately if running is true.
     */
    public FadeEffect(SpriteParams context, Vec2 direction, int amplitude, int rate, boolean running) {
        this.context = context;
        this.direction = direction;
        this.amplitude = amplitude;
        this.rate = rate;
        this.rising = true;
        this.level = 0;
        this.previousOffset = 0;
        this.currentOffset = 0;
        this.running = running;
    }

    @Override
    /**
     * Ramps the level up and down and shifts the sequence by the change in offset.
     * The ramp direction flips at 0 and at 1.
     */
    public final void update() {
        SequenceState sequence = this.context.body;
        // Nothing moves until the sequence reports a change.
        if (!this.running) {
            if (sequence.changed) {
                this.running = true;
            }
        } else {
            // Per-33 ms rate scaled to this tick. For example, rate 1000 and tick 66 give a step
            // of 2000.
            int step = (this.rate << 6) / 33 * FrameTimer.tickMs >> 6;
            if (this.rising) {
                this.level = this.level + step;
                // The level is clamped to 1.0, then the ramp turns downward.
                if (this.level > 65536) {
                    this.level = 65536;
                    this.rising = false;
                }
            } else {
                this.level = this.level - step;
                if (this.level < 0) {
                    this.level = 0;
                    this.rising = true;
                }
            }
            // Shifts by the change between successive offsets. The total displacement is always
            // direction times currentOffset.
            this.previousOffset = this.currentOffset;
            this.currentOffset = MotionMath.dampen(this.level, this.amplitude);
            sequence.shift(EvtaNex.mulFixed(this.direction.x, this.currentOffset) - EvtaNex.mulFixed(this.direction.x, this.previousOffset), EvtaNex.mulFixed(this.direction.y, this.currentOffset) - EvtaNex.mulFixed(this.direction.y, this.previousOffset));
        }
    }
}
