package app.collision;

/**
 * Axis-aligned integer rectangle with inclusive edges.
 */
public final class Rect2 {

	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect2() {
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
	}

	public Rect2(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/** True if the point (x, y) lies inside this rectangle (inclusive edges). */
	public final boolean contains(int x, int y) {
		return left <= x && right >= x && top <= y && bottom >= y;
	}

	/** True if this rectangle overlaps another (inclusive edges). */
	public final boolean intersects(Rect2 o) {
		// Edges are inclusive, so rectangles that only share a border or a corner still count as
		// overlapping.
		return left <= o.right && right >= o.left && top <= o.bottom && bottom >= o.top;
	}
}
