/*
 * Mutable score record: score, bonus, their labels and a combo count.
 */
package app.minigame;

public final class ScoreState {
	public int score;
	public int bonus;
	public String scoreLabel;
	public String bonusLabel;
	public int combo;

	public ScoreState() {
		score = 0;
		bonus = 0;
		scoreLabel = "";
		bonusLabel = "";
		combo = 0;
	}
}
