/*
 * Rounded seconds left, written by StageFlow.tick and drawn by Stage while above zero.
 */
package app.game.stage.scene;

public final class Score {
    public static int secondsLeft;
}
