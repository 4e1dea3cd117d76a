package app.geom2;

/**
 * Mutable integer 2D vector with public fields; add, setXY and assign change this instance in
 * place and do not create a new one.
 */
public final class Vector2i {
    /** X component. */
    public int x;

    /** Y component. */
    public int y;

    /**
     * Initialize a vector with ``0, 0`` coordinates.
     */
    public Vector2i() {
        this.x = 0;
        this.y = 0;
    }

    /**
     * Initialize vector with ``x, y`` coordinates.
     * 
     * @param x x coordinate.
     * @param y y coordinate.
     */
    public Vector2i(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Initialize vector from other one.
     * 
     * @param other vector to copy.
     */
    public Vector2i(Vector2i other) {
        this.x = other.x;
        this.y = other.y;
    }

    /** Add another vector to this one. */
    public final Vector2i add(Vector2i other) {
        this.x += other.x;
        this.y += other.y;
        // Returns this so calls can be chained, e.g. (1,2).add(3,4).add(5,6) leaves (9,12). Sums
        // wrap on int overflow.
        return this;
    }

    /** Assign new values. */
    public final void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Assign new values from another vector. */
    public final void assign(Vector2i other) {
        this.x = other.x;
        this.y = other.y;
    }
}
