/*
 * Base motion with defaults: the position is 0, 0, step and setTarget do nothing, and it always
 * reports settled.
 */
package app.game.play.motion;

public class Motion {
	public int getX() {
		return 0;
	}
	public void step(final int dt) {
	}
	public void setTarget(final int fromX, final int fromY, final int toX, final int toY) {
	}
	public boolean isSettled() {
		return true;
	}
	public int getY() {
		return 0;
	}
	public Motion() {
		super();
	}
}
