package app.ui.draw;

/**
 * A mutable 2D point with {@code float} components.
 */
public final class PointF {
    /** Horizontal position. */
    public float posX;

    /** Vertical position. */
    public float posY;

    /** Default constructor: initializes both coordinates to {@code 0}. */
    public PointF() {
        posX = 0f;
        posY = 0f;
    }

    /**
     * Full constructor.
     *
     * @param x initial x-coordinate
     * @param y initial y-coordinate
     */
    public PointF(float x, float y) {
        posX = x;
        posY = y;
    }
    
    /**
     * Resets both coordinates to {@code (-1, -1)}.
     *
     * @param x ignored
     * @param y ignored
     */
    public final void reset(float x, float y) {
        // Both arguments are ignored; the point always becomes (-1, -1).
        posX = -1.0f;
        posY = -1.0f;
    }

    /** Copies the coordinates from {@code p} into this point. */
    public final void copyFrom(PointF p) {
        // Copies the two values, so later changes to p do not affect this point. A null p throws
        // NullPointerException.
        posX = p.posX;
        posY = p.posY;
    }
}
