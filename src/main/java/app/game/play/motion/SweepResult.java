/*
 * Holds the output of Sweep.sweepBox, which resets every field to these same starting values
 * before each test; a negative bestDistSq means no push-out has been recorded yet.
 */
package app.game.play.motion;

public final class SweepResult {
	public int fraction;
	public Vec2 position;
	public int otherFraction;
	public Vec2 otherNormal;
	public Vec2 contact;
	public long bestDistSq;
	public boolean hit;
	public SweepResult() {
		super();
		this.fraction = 0;
		this.position = new Vec2();
		this.otherFraction = 65536;
		this.otherNormal = new Vec2();
		this.contact = new Vec2();
		this.bestDistSq = -65536;
		this.hit = false;
	}
}
