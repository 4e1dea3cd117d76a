/*
 * Mutable pair of integer x and y values with public fields.
 */
package app.game.view.effect;

public final class Coordinate {
    public int x;
    public int y;
    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
