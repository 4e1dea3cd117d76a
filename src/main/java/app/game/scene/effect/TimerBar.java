package app.game.scene.effect;

import app.interpolation.Interpolator;

/**
 * Animated value behind the row of dots drawn on the HUD.
 */
public final class TimerBar {
    /**
     * Created in initHud and null after releaseHud. Its value is the combo times 255.
     */
    public static Interpolator timerSprite;
}
