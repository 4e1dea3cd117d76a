package app.game.play.motion;

import app.util.EvtaNex;

/**
 * Spring that starts at the from point and settles on the to point given to setTarget.
 */
public final class SpringMotion extends Motion {
	private int velocityX;
	private int velocityY;
	private int anchorX;
	private int anchorY;
	private int displacementX;
	private int displacementY;
	public int stiffness;
	public int damping;
	public int maxVelocity;
	public SpringMotion() {
		super();
		this.anchorX = 0;
		this.anchorY = 0;
		this.displacementX = 0;
		this.displacementY = 0;
		this.velocityX = 0;
		this.velocityY = 0;
		this.stiffness = 16000;
		this.damping = 13000;
		this.maxVelocity = 5500000;
	}
	@Override
	public final int getX() {
		return this.anchorX + this.displacementX;
	}
	@Override
	public final int getY() {
		return this.anchorY + this.displacementY;
	}
	@Override
	public final void step(int dt) {
		// one sub-step for short frames, otherwise one per 17 ms, at most 8
		int maxSteps = 8;
		// A dt of 50 gives 2 sub-steps and 200 gives 8. Every sub-step integrates with dt / steps,
		// not the full dt.
		int steps = 1;
		if(dt < 34) {
		}
		else {
			steps = dt / 17;
			if(steps > 8) {
				steps = maxSteps;
			}
		}

		dt = dt / steps;
		while(steps > 0) {
			this.velocityX += EvtaNex.mulFixed(-this.displacementX, this.stiffness);
			this.velocityY += EvtaNex.mulFixed(-this.displacementY, this.stiffness);
			this.velocityX -= EvtaNex.mulFixed(this.velocityX, this.damping);
			this.velocityY -= EvtaNex.mulFixed(this.velocityY, this.damping);
			// Clamping keeps velocity << 6 within an int: 5500000 << 6 is 352000000.
			this.velocityX = MotionMath.clamp(this.velocityX, -this.maxVelocity, this.maxVelocity);
			this.velocityY = MotionMath.clamp(this.velocityY, -this.maxVelocity, this.maxVelocity);
			// Roughly velocity * dt / 33. The << 6 and >> 6 keep fraction bits through the division.
			this.displacementX = (((this.velocityX << 6) / 33) * dt >> 6) + this.displacementX;
			this.displacementY = (((this.velocityY << 6) / 33) * dt >> 6) + this.displacementY;
			--steps;
		}

		// Once both velocities are under 1000, the displacement is zeroed, so the position reads
		// exactly the anchor.
		if(this.isSettled()) {
			this.displacementX = 0;
			this.displacementY = 0;
		}
	}
	@Override
	public final void setTarget(final int fromX, final int fromY, final int toX, final int toY) {
		this.anchorX = toX;
		this.anchorY = toY;
		this.displacementX = fromX - toX;
		this.displacementY = fromY - toY;
	}
	@Override
	public final boolean isSettled() {
		if(MotionMath.abs(this.velocityX) < 1000) {
			if(MotionMath.abs(this.velocityY) < 1000) {
				return true;
			}
		}

		return false;
	}
}
