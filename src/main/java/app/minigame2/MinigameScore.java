/*
 * Holds a minigame's score, bonus multiplier, their display labels and star count.
 */
package app.minigame2;

public final class MinigameScore {
    public int value = 0;
    public int multiplier = 0;
    public String valueLabel = "";
    public String multiplierLabel = "";
    public int stars = 0;
}
