/*
 * Mutable pair of 16.16 fixed-point components, changed in place by each method. scale multiplies
 * both components by a 16.16 factor, so 65536 leaves the vector unchanged.
 */
package app.game.play.motion;

import app.util.EvtaNex;

public final class Vec2 {
	public int x;
	public int y;
	public Vec2() {
		super();
		this.x = 0;
		this.y = 0;
	}
	public Vec2(final int x, final int y) {
		super();
		this.x = x;
		this.y = y;
	}
	public final void scale(final int factor) {
		this.x = EvtaNex.mulFixed(this.x, factor);
		this.y = EvtaNex.mulFixed(this.y, factor);
	}
	public final void set(final int x, final int y) {
		this.x = x;
		this.y = y;
	}
	public final void copyFrom(final Vec2 other) {
		this.x = other.x;
		this.y = other.y;
	}
	public final void add(final Vec2 other) {
		this.x += other.x;
		this.y += other.y;
	}
}
