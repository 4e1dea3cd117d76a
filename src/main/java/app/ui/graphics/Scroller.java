/*
 * Holds public scroll state and two static easing helpers. The constructor sets fixed defaults and
 * takes the upper position limit from its second argument. setPosition clamps into [minLimit,
 * maxLimit] and resets the display position to match.
 */
package app.ui.graphics;

public final class Scroller
{
    public boolean active;
    public float[] samples;
    public boolean snapped;
    public float velocity;
    public float target;
    public float startPos;
    public float minPos;
    public float maxPos;
    public float offset;

    public float friction;
    public float drag;

    public float position;
    public float displayPosition;
    public float minLimit;
    public float maxLimit;
    public float step;
    public float threshold;
    public boolean flinging;
    public long lastTime;
    public float stiffness;

    public Scroller(float s1, float t1, float d, float f, float t2)
    {
        this.friction = 0.85f;
        this.drag = 0.5f;
        this.position = 0.0f;
        this.displayPosition = this.position;
        this.minLimit = 0.0f;
        this.maxLimit = t1;
        // Evaluates to 0.5: min(0.5, 1.0) is 0.5, and max with 0.0625 keeps it.
        this.step = Math.max(0.0625f, Math.min(0.5f, 1.0f));
        this.threshold = 0.3f;
        this.flinging = false;
        this.lastTime = -1L;
        this.stiffness = 8.0f;
    }

    public static float easeOverscroll(float defaultF, float defaultT, float x, float overscrollDistance)
    {
        // Ramps linearly from 0.0625 at x = 0 to defaultT at overscrollDistance, and stays at
        // 0.0625 for negative x. With defaultT 0.5, distance 100 and x 50 it gives 0.0625 + 0.4375
        // * 50 / 100 = 0.28125. The division runs only when 0 <= x < overscrollDistance, so it
        // never divides by zero.
        float t;
        if (x < 0.0f)
        {
            t = 0.0625f;
        }
        else if (x >= overscrollDistance)
        {
            t = defaultT;
        }
        else
        {
            t = 0.0625f + (defaultT - 0.0625f) * x / overscrollDistance;
        }
        return t;
    }

    public static float damp(float current, float target, float threshold, float stiffness)
    {
        // A gap within 0.01 either way returns current unchanged. Otherwise the step is (gap -
        // threshold) * stiffness: current 10, target 12, threshold 0.5 and stiffness 0.25 give
        // 10.375.
        float d = target - current;
        return (d < 0.01f && d > -0.01f) ? current : current + (d - threshold) * stiffness;
    }

    public final void setPosition(float p)
    {
        // max is applied last, so if maxLimit were below minLimit the result would be minLimit.
        this.position = Math.max(this.minLimit, Math.min(this.maxLimit, p));
        this.displayPosition = this.position;
    }
}; // class Scroller
