/*
 * Plain mutable score record; numbers default to 0 and labels to empty strings.
 */
package app.minigame4;

public final class ScoreData {
    public int points = 0;
    public int bonus = 0;
    public String label = "";
    public String bonusLabel = "";
    public int multiplier = 0;

    public ScoreData() {
    }
}
