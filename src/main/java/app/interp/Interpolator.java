/*
 * Moves a value toward a target over repeated step calls, speeding up by one unit per step and
 * slowing as the remaining distance shrinks. Values must stay within about ±32767, because they
 * are shifted left 16 bits as int before widening.
 */
package app.interp;

// Values are kept in 16.16 fixed point.
public final class Interpolator {
    public int threshold;
    private long target;
    private int velocity;
    private long current;
    private int maxStep;
    private int duration;

    public Interpolator(final int value, final int maxSpeed, final int duration) {
        this.current = value << 16;
        this.target = value << 16;
        this.velocity = 0;
        this.maxStep = maxSpeed << 16;
        this.duration = duration;
        this.threshold = 65536;
    }

    public final int getCurrent() {
        return (int)(this.current >> 16);
    }

    public final void step() {
        final int distance = (int)Math.abs(this.target - this.current);
        if (distance > 0) {
            // Speed is capped by maxStep and by distance / duration, so the move eases out. From
            // current 0 to target 100 with duration 10, the first steps move 1, 2, 3 units under a
            // cap of 10. duration must not be 0.
            final int min = Math.min(this.maxStep, distance / this.duration);
            if (this.velocity < this.maxStep) {
                this.velocity += 65536;
            }
            this.velocity = Math.min(this.velocity, min);
            this.current += ((this.target - this.current > 0L) ? this.velocity : (-this.velocity));
            return;
        }
        this.velocity = 0;
    }

    public final void reset(final int value) {
        this.current = value << 16;
        this.target = value << 16;
        this.velocity = 0;
    }

    public final boolean isMoving() {
        // threshold defaults to one whole unit, so a gap under 1.0 reads as stopped.
        return (int)Math.abs(this.target - this.current) > this.threshold;
    }

    public final int getValue() {
        return (int)(this.current >> 16);
    }

    public final void setTarget(final int value) {
        // Only whole units are compared, so a repeated target keeps any fractional part of the old
        // one.
        if (this.target >> 16 == value) {
            return;
        }
        this.target = value << 16;
    }
}
