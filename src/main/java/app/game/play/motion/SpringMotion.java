package app.game.play.motion;

import app.util.EvtaNex;

/**
 * Spring that starts at the from point and settles on the to point given to setTarget.
 */
public final class SpringMotion extends Motion {
	private int offsetX;
	private int offsetY;
	private int anchorX;
	private int anchorY;
	private int velocityX;
	private int velocityY;
	public int stiffness;
	public int damping;
	public int maxDisplacement;
	public SpringMotion() {
		super();
		this.anchorX = 0;
		this.anchorY = 0;
		this.velocityX = 0;
		this.velocityY = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.stiffness = 16000;
		this.damping = 13000;
		this.maxDisplacement = 5500000;
	}
	@Override
	public final int getX() {
		return this.anchorX + this.velocityX;
	}
	@Override
	public final int getY() {
		return this.anchorY + this.velocityY;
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
			this.offsetX += EvtaNex.mulFixed(-this.velocityX, this.stiffness);
			this.offsetY += EvtaNex.mulFixed(-this.velocityY, this.stiffness);
			this.offsetX -= EvtaNex.mulFixed(this.offsetX, this.damping);
			this.offsetY -= EvtaNex.mulFixed(this.offsetY, this.damping);
			// Clamping keeps offset << 6 within an int: 5500000 << 6 is 352000000.
			this.offsetX = MotionMath.clamp(this.offsetX, -this.maxDisplacement, this.maxDisplacement);
			this.offsetY = MotionMath.clamp(this.offsetY, -this.maxDisplacement, this.maxDisplacement);
			// Roughly offset * dt / 33. The << 6 and >> 6 keep fraction bits through the division.
			this.velocityX = (((this.offsetX << 6) / 33) * dt >> 6) + this.velocityX;
			this.velocityY = (((this.offsetY << 6) / 33) * dt >> 6) + this.velocityY;
			--steps;
		}

		// Once both offsets are under 1000, velocity is zeroed, so the position reads exactly the
		// anchor.
		if(this.isSettled()) {
			this.velocityX = 0;
			this.velocityY = 0;
		}
	}
	@Override
	public final void setTarget(final int fromX, final int fromY, final int toX, final int toY) {
		this.anchorX = toX;
		this.anchorY = toY;
		this.velocityX = fromX - toX;
		this.velocityY = fromY - toY;
	}
	@Override
	public final boolean isSettled() {
		if(MotionMath.abs(this.offsetX) < 1000) {
			if(MotionMath.abs(this.offsetY) < 1000) {
				return true;
			}
		}

		return false;
	}
}
