/*
 * Eases a value toward a target in 16.16 fixed point: setTarget or jumpTo stores the goal, step is
 * called once per frame, and getCurrent returns the whole part. Each step adds one unit of
 * velocity, then clamps it to the maximum speed and to the remaining gap divided by the divisor,
 * so movement ramps up and then slows near the target.
 */
package app.easing;

public final class Interpolator {
    private long current;
    private long target;
    private int velocity;
    private int maxVelocity;
    private int divisor;
    public int threshold;

    public Interpolator(int startValue, int maxSpeed, int speedFactor) {
        current = startValue << 16;
        target = startValue << 16;
        velocity = 0;
        maxVelocity = maxSpeed << 16;
		divisor = speedFactor;
        threshold = 1 << 16;
    }

    public final int getCurrent() {
        return (int)(current >> 16);
    }

    public final void step() {
        int diff = (int)Math.abs(target - current);

        if(diff > 0) {
            // Example: a 10-unit gap with divisor 4 allows 2.5 units this step; a zero divisor
            // would throw here.
            int speed = diff / divisor;
            int cap = Math.min(maxVelocity, speed);

            if(velocity < maxVelocity)
                velocity += 1 << 16;

            velocity = Math.min(velocity, cap);
            current += (target - current > 0) ? velocity : -velocity;

        } else
            velocity = 0;

    }

    public final void jumpTo(int value) {
        target = value << 16;
        current = value << 16;
        velocity = 0;
    }

    public final boolean isMoving() {
        return (int)Math.abs(target - current) > threshold;
    }

    public final int getTarget() {
        return (int)(current >> 16);
    }

    public final void setTarget(int t) {

        if(target >> 16 != t)
            target = t << 16;
    }
}
