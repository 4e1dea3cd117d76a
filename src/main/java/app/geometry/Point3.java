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
    public Point3(int value1, int value2, int value3) {
        x = value1;
        y = value2;
        z = value3;
    }
}
