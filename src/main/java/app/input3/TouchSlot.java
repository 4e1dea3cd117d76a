/*
 * Holds one pointer's id, position, movement since the last commit, and lifecycle state.
 */
package app.input3;

public final class TouchSlot {
    public int id;
    public int x;
    public int y;
    public int dx;
    public int dy;
    public int state = 0;
}
