/*
 * Holds one touch slot's platform pointer id, its position, its movement since the last snapshot
 * and its phase.
 */
package app.input;

public final class TouchPointer {
	public int id;
	public int x;
	public int y;
	public int deltaX;
	public int deltaY;
	public int state = STANDBY;

	public final static int STANDBY = 0;
	public final static int PRESS = 1;
	public final static int MOVE = 2;
	public final static int RELEASE = 3;
	public final static int QUICK_RELEASE = 4;
}
