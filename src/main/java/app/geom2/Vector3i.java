package app.geom2;

/**
 * Mutable integer 3D vector with public fields; it has no arithmetic, so callers change x, y and z
 * directly.
 */
public final class Vector3i {
    /** X component. */
    public int x;

    /** Y component. */
    public int y;

    /** Z component. */
    public int z;

    /**
     * Initialize a vector with "0, 0, 0" coordinates.
     */
    public Vector3i() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    /**
     * Initialize vector with "x, y, z" coordinates.
     * 
     * @param x x coordinate.
     * @param y y coordinate.
     * @param z z coordinate.
     */
    public Vector3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
