package app.geometry;

/**
 * Mutable 2D integer point. Its fields are public, so any holder of a reference can change it.
 */
public final class Point {
    // x coordinate
    public int x = 0;
    // y coordinate
    public int y = 0;

    public Point() {
        // empty
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copy constructor. Later changes to either point do not affect the other.
     */
    public Point(Point point) {
        this.x = point.x;
        this.y = point.y;
    }

    // Adds the point to the current point
    public final Point add(Point point) {
        // Changes this point in place and returns it, so calls can be chained.
        this.x += point.x;
        this.y += point.y;
        return this;
    }

    // Sets the points position
    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // Copies the position of point to the current point
    public final void copyFrom(Point point) {
        this.x = point.x;
        this.y = point.y;
    }
}
