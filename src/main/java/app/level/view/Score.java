/*
 * Seconds left, written each tick by LevelController and drawn by LevelScreen.
 */
package app.level.view;

public final class Score {

    public static int scoreValue;
}
