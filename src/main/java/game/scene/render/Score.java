package game.scene.render;

/**
 * A value of zero or less hides the clock number in GameScene.draw.
 */
public final class Score {

    /** Remaining level time in whole seconds, shown on the HUD. */
    public static int score;

}
