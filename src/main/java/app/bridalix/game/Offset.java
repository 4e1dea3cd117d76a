/*
 * Holds a pair of integer offsets in public mutable fields, dx and dy.
 */
package app.bridalix.game;

public final class Offset {

	public int dx;
	public int dy;

	public Offset(int x, int y) {
		this.dx = x;
        this.dy = y;
	}
}
