/*
 * Eases a value toward a target in 16.16 fixed point: setTarget moves the goal, each step advances
 * current, and getValue reads the integer part.
 */
package app.util.animation;

public final class SmoothValue {
	private long current;
	public int threshold;
	private long target;
	private int velocity;
	private int smoothing;
	private int maxVelocity;
	
	public final int getValue() {
		return (int)(current >> 16);
	}


	public SmoothValue(int startValue, int maxVelocity, int smoothing) {
		this.current = startValue << 16;
		this.target = startValue << 16;
		this.velocity = 0;
		this.maxVelocity = maxVelocity << 16;
		this.smoothing = smoothing;
		this.threshold = 1 << 16;
	}
	
	/**
	 * Speed rises by one unit per step, capped by maxVelocity and by distance/smoothing, so it
	 * slows near the target. For example, 0 toward 100 with smoothing 4 and max 10 moves 1, 2, ...
	 * up to 10, then slows once the distance drops below 40.
	 */
	public final void step() {
		int distance = (int)(Math.abs(target - current));
		if (distance > 0) {
			int step = distance / smoothing;


			int limit = Math.min(maxVelocity, step);
			if (this.velocity < this.maxVelocity) {
				this.velocity += 1 << 16;
			}
			velocity = Math.min(this.velocity, limit);
			current += ((target - current) > 0 ? this.velocity : -velocity);
		} else {
			velocity = 0;
		}

	}

	public final void reset(int value) {
		current = value << 16;
		target = value << 16;
		velocity = 0;
	}
	public final boolean isMoving() {
		// Within threshold, one unit by default, the value counts as settled.
		return (int) Math.abs(target - current) > this.threshold;
	}
	

	public final int getDisplayValue() {
		return (int)(current >> 16);
	}
	public final void setTarget(int targetValue) {
		if ((target >> 16 == targetValue) == false) {
			target = targetValue << 16;
		}
	}
}
