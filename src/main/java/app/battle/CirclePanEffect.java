package app.battle;

import app.game.play.FrameTimer;
import app.game.play.motion.MotionMath;
import app.game.play.motion.Vec2;
import app.util.EvtaNex;
import app.util.TrigTable;

/**
 * Moves the sequence along a circle around a center, using fixed-point
 * sine/cosine tables. Starts once the sequence reports a change.
 */
public final class CirclePanEffect extends BaseEffect {
    private Vec2 center;
    private int radius;
    private int angle;
    /**
     * Angle change per 33 ms. Its sign decides the direction.
     */
    private int range;
    private int startAngle;
    private int orbitX;
    private int orbitY;
    private boolean running;

    /**
     * Stores the orbit and its starting point.
     * Orbiting starts immediately if running is true.
     */
    public CirclePanEffect(SpriteParams context, Vec2 center, int radius, int angle, int rangeX, int rangeY, boolean running) {
        this.context = context;
        this.center = center;
        this.radius = radius;
        this.angle = angle;
        this.range = rangeX * rangeY;
        this.startAngle = this.angle;
        // Maps the 16.16 angle to a table index. Indices must stay in 0..359, since next wraps at
        // 360.
        int index = EvtaNex.mulFixed(this.angle, MotionMath.sparkSpread) >> 16;
        // Starts at the orbit point, so the first update shifts only by the change from here.
        this.orbitX = this.center.x + EvtaNex.mulFixed(this.radius, TrigTable.sin[index]);
        this.orbitY = this.center.y + EvtaNex.mulFixed(this.radius, TrigTable.cos[index]);
        this.running = running;
    }

    @Override
    /**
     * Advances the angle, then shifts the sequence by the change in orbit position.
     * Until started, it only waits for the sequence to change.
     */
    public final void update() {
        SequenceState sequence = this.context.body;
        // This flag only gates the start.
        if (!this.running) {
            if (sequence.changed) {
                this.running = true;
            }
        } else {
            // Scales the per-33 ms rate to this tick, with 6 extra bits of precision. For example,
            // range 3300 and tick 33 give a step of 3300.
            int step = (this.range << 6) / 33 * FrameTimer.tickMs >> 6;
            this.angle = this.angle + step;
            // keep the angle within one full turn (2*pi in 16.16 fixed point)
            if (this.angle > 411774) {
                this.angle -= 411774;
            } else if (this.angle < 0) {
                this.angle += 411774;
            }
            int phase = EvtaNex.mulFixed(this.angle, MotionMath.sparkSpread);
            int index = phase >> 16;
            int next = index + 1;
            if (next >= 360) {
                next -= 360;
            }
            // The fractional part of the index, used to interpolate linearly between neighbouring
            // table entries.
            int frac = phase % 65536;
            int sinA = TrigTable.sin[index];
            int sinValue = sinA + EvtaNex.mulFixed(TrigTable.sin[next] - sinA, frac);
            int cosA = TrigTable.cos[index];
            int cosValue = cosA + EvtaNex.mulFixed(TrigTable.cos[next] - cosA, frac);
            int nextX = this.center.x + EvtaNex.mulFixed(this.radius, sinValue);
            int nextY = this.center.y + EvtaNex.mulFixed(this.radius, cosValue);
            // Shifts by the delta only, so repeated calls trace the orbit without adding up error
            // in position.
            sequence.shift(nextX - this.orbitX, nextY - this.orbitY);
            this.orbitX = nextX;
            this.orbitY = nextY;
        }
    }
}
