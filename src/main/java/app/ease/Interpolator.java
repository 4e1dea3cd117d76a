package app.ease;

// One-axis animated scalar: holds a value, eases it toward a target with a precomputed
// easing table along the way. Tracks origin/span so changing the target
// re-bases the in-flight curve instead of snapping.
public final class Interpolator {
    /**
     * While equal to value the axis counts as idle; advance() keeps value there once step reaches
     * steps.
     */
    public int target;   // the value it's animating toward
    public int value;   // current interpolated value

    private int origin;  // value at the start of the current segment
    private int span;  // distance from origin to target (target - origin)
    private int step;  // index into the curve
    private int steps;  // total frames for a full traverse
    private int stepPacing; // ticks accumulated but not yet consumed by advance()
    private int queuedTarget; // target to apply when the hold ends
    private int holdFrames; // remaining frames to wait before applying queuedTarget

    private int[] curveTable; // easing curve (point count = steps)
    private int curve;

    public Interpolator(int initial, int numFrames, int curveType) {
        steps = numFrames;
        reset(initial);
        curve = curveType;
        holdFrames = -1;
        curveTable = CurveTable.makeCurve(steps, curve);
    }

    public Interpolator(int initial, int numFrames) {
        steps = numFrames;
        reset(initial);
        curve = 2; // sine-based ease
        holdFrames = -1;
        curveTable = CurveTable.makeCurve(steps, curve);
    }

    public final void reset(int value) {
        target = value;
        this.value = value;
        origin = value;
        span = 0;
        // Setting step to steps marks the curve finished, so advance() keeps value at target
        // instead of reading the table.
        step = steps;
        holdFrames = -1;
    }

    public final void setTarget(int newTarget) {
        // This is true only when the targets are equal. The running curve then continues, but a
        // pending hold is still cancelled.
        if (Math.abs(target - newTarget) <= 0) {
            // re-target to the same place: nothing to do
        } else {
            origin = value;
            target = newTarget;
            // The span is measured from the current value, so a new segment starts where the value
            // is now. For example, value 40 and new target 100 give span 60.
            span = target - value;
            step = 0;
        }
        holdFrames = -1;
    }

    public final boolean isMoving() {
        return value != target;
    }

    public final void update(int ticks) {
        stepPacing += ticks;
        // Each 33 ticks drive one frame. 70 ticks give two advances and leave 4 pending; exactly
        // 33 waits for more.
        while (stepPacing > 33) {
            stepPacing -= 33;
            advance();
        }
    }

    public final void advance() {
        step += 1;
        if (step < steps) {
            // Table entries are 16.16 fractions of the span. For example, span 200 with entry
            // 32768 gives origin + 100.
            value = origin + (int) ((float) span * curveTable[step] / 65536.0F);
        } else {
            value = target;
        }
        // A holdFrames of -1 means no hold. setTarget puts it back to -1, so the queued target is
        // applied once.
        if (holdFrames == 0) {
            setTarget(queuedTarget);
        }
        if (holdFrames > 0) {
            holdFrames += -1;
        }
    }
}
