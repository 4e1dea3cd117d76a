package app.geometry;

public final class Point3 {
    // x coordinate
    public int x = 0;
    // y coordinate
    public int y = 0;
    // z coordinate
    public int z = 0;

    public Point3() {
        // empty
    }

    /**
     * Arguments are taken in x, y, z order.
     */
    public Point3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
