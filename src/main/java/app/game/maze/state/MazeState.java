package app.game.maze.state;

import app.geometry.Point;

/**
 * Static state of the maze screen.
 */
public final class MazeState {

	/** Maze cell width and height in pixels. */
	public static int cellWidth, cellHeight;
	/** Pending map coordinate buffer, set by input handlers. */
	public static Point map;
	/**
	 * Set false each time a maze screen is built.
	 */
	public static boolean ready;
}
