/*
 * Static cell size, row size, pause flag and shared tap cell.
 */
package app.game.puzzle.state;

import app.geom2.Vector2i;

public final class GameConfig {
    public static int cellSize;
    public static int rowSize;
    public static boolean paused;
    public static Vector2i grid;

}
