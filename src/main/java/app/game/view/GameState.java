/*
 * Shared static holders for an int score, a long time and a cursor point.
 */
package app.game.view;

public final class GameState
{
	public static int score;
	public static long time;
	public static app.geometry.Point cursor;
}
