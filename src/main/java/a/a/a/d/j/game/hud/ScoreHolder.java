/*
 * Holds the rounded seconds left in the round, shared by LevelScreen and GameView.
 */
package a.a.a.d.j.game.hud;

public final class ScoreHolder {
	public static int score;
}
