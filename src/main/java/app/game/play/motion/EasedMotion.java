/*
 * Moves a point in a straight line from a start to a target over 500 time units, with the offset
 * growing in proportion to elapsed time. setTarget records the start and the delta and restarts
 * the clock, step advances the clock, and getX and getY add the offset to the start. Once elapsed
 * reaches duration, the offset is set to the exact delta and further steps do nothing.
 */
package app.game.play.motion;

import app.util.EvtaNex;

public final class EasedMotion extends Motion {
	private int offsetX;
	private int offsetY;
	private int startX;
	private int startY;
	private int deltaX;
	private int deltaY;
	private int duration;
	private int elapsed;
	public EasedMotion() {
		super();
		this.offsetX = 0;
		this.offsetY = 0;
		this.startX = 0;
		this.startY = 0;
		this.deltaX = 0;
		this.deltaY = 0;
		this.duration = 500;
		this.elapsed = 0;
	}
	@Override
	public final int getX() {
		return this.startX + this.offsetX;
	}
	@Override
	public final int getY() {
		return this.startY + this.offsetY;
	}
	@Override
	public final void step(final int dt) {
		if (this.elapsed < this.duration) {
			this.elapsed += dt;
			if (this.elapsed >= this.duration) {
				this.elapsed = this.duration;
				this.offsetX = this.deltaX;
				this.offsetY = this.deltaY;
			} else {
				// linear interpolation by the elapsed fraction in 16.16 fixed point
				final int fraction = EvtaNex.divFixed(this.elapsed << 16, this.duration << 16);
				this.offsetX = EvtaNex.mulFixed(fraction, this.deltaX);
				this.offsetY = EvtaNex.mulFixed(fraction, this.deltaY);
			}
		}
	}
	@Override
	public final void setTarget(final int fromX, final int fromY, final int toX, final int toY) {
		this.startX = fromX;
		this.startY = fromY;
		this.deltaX = toX - fromX;
		this.deltaY = toY - fromY;
		this.offsetY = 0;
		this.offsetX = 0;
		this.duration = 500;
		this.elapsed = 0;
	}
	@Override
	public final boolean isSettled() {
		return this.elapsed >= this.duration;
	}
}
