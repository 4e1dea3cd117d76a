/*
 * Static holders for the current level, the sound switch and the last score, with no logic of
 * their own.
 */
package app.game.settings;

public final class GameSettings {

	public static int currentLevel;

	public static boolean soundEnabled;

	public static int lastScore;
}
