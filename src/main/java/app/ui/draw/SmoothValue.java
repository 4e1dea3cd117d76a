/*
 * Holds a float clamped between minValue and maxValue, together with public tuning fields, and
 * offers two static helpers: ramp interpolates along a line and dampen steps a value toward a
 * target.
 */
package app.ui.draw;

public final class SmoothValue {

	public float minValue = 0.0f;

	public float damping = 0.85f;

	public float bounce = 0.5f;

	public float value = 0.0f;

	public float maxValue;

	/**
	 * Field initializers run in order, so this copies value's initial 0.0.
	 */
	public float target = value;

	public float[] history;

	public boolean dirty;

	public float snapThreshold;

	public float dragAnchor;

	public boolean enabled;

	public float dragOffset;

	public float lastDrag;

	public float snapTarget;

	public float snapFrom;

	public float stiffness;

	public float velocity;

	public boolean settled;

	public long lastUpdate;

	public float maxSpeed;

	public SmoothValue(float key, float maxValue, float mSpeed, float step,
			float smoothSpeed) {
		this.maxValue = maxValue;
		// Always 0.5, because min(0.5, 1.0) is 0.5 and max with 0.0625 keeps it.
		stiffness = Math.max(0.0625f, Math.min(0.5f, 1.0f));
		velocity = 0.3f;
		settled = false;
		lastUpdate = -1;
		maxSpeed = 8;
	}

	/**
	 * Returns 0.0625 for negative t and x once t reaches d; in between it is a line from 0.0625 to
	 * x, so x = 1, t = 1, d = 2 gives 0.53125.
	 */
	public static float ramp(float m, float x, float t, float d) {
		return t < 0 ? 0.0625f : t >= d ? x
				: 0.0625f + (x - 0.0625f) * t / d;
	}

	public static float dampen(float value, float target, float step,
			float speed) {
		// A gap under 0.01 either way returns value unchanged; otherwise value moves by (gap -
		// step) * speed, so 0 toward 1 with step 0 and speed 0.5 gives 0.5.
		if (target - value < 0.01f && target - value > -0.01f) {

			return value;
		} else {
			return value + (target - value - step) * speed;
		}
	}

	public final void setTarget(float val) {
		// Clamps, then sets value and target together, so the value jumps instead of easing.
		val = Math.max(minValue, Math.min(maxValue, val));
		value = val;
		target = val;
	}
}
