package app.fx.tween;

import app.minigame.physics.MathUtil;

/**
 * Smooth value animator that interpolates between a start and end value over
 * a configurable number of frames using an easing curve.
 *
 * <p>After calling {@link #setTarget(int)}, {@link #step()} advances the animation
 * by one frame, reading from the appropriate curve table.
 */
public final class Interpolator {

    int value;                  // Current interpolated value
    int targetValue;            // Destination value
    private int step;           // Current step index in the animation
    private int easeSteps = 50; // Total number of animation steps
    private int curveType;      // 1=linear, 2=smooth (sinusoidal)
    private int[] curve;        // Interpolation curve lookup table
    private int startValue;     // Value at the start of the animation
    private int delta;          // Total distance to travel (targetValue - startValue)

    /**
     * @param startValue initial value
     * @param mapX       unused
     */
    public Interpolator(int startValue, int mapX)
    {
        value  = startValue;
        this.startValue = startValue;
        targetValue     = startValue;
        // step at easeSteps means step() holds value at targetValue.
        step   = easeSteps;    // Already at rest
        delta  = 0;
        curveType   = 2;            // Default: smooth
        // curveType is always 2 here, so the ease table is used.
        curve  = curveType == 1 ? CurveTable.linearTable(easeSteps) : CurveTable.easeTable(easeSteps);
    }

    /**
     * Advances the animation by one frame.
     * Reads the interpolated value from the curve table and updates {@link #value}.
     */
    public final void step()
    {
        step++;

        // step is incremented first, so curve[0] is never read. The last entry is 0x10000 and
        // lands exactly on the target.
        if (step < easeSteps)
        {
            // Scale the delta by the eased curve position (Q16 * Q8 >> 8 = Q16)
            value = startValue + (delta * ((curve[step] >> 8)) >> 8);
        }
        else
        {
            value = targetValue;
        }
    }

    /**
     * Sets a new target value and begins the animation.
     * If the target equals the current target, no animation starts.
     */
    public final void setTarget(int target)
    {
        // Repeating the current target does not restart the animation.
        int i = MathUtil.abs(targetValue - target) <= 0 ? 1 : 0;
        if (i == 0)
        {
            // Starting from the current value means retargeting mid-animation does not jump.
            startValue = value;
            targetValue     = target;
            delta  = target - value;
            step   = 0;
        }
    }
}
