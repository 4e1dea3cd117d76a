package app.effects2;

import app.ease.Interpolator;

/**
 * Shared interpolator behind the lives display.
 */
public final class CounterHolder {

    /**
     * Created by UiController.init, set to null by release, and targeted at lives times 255.
     */
    public static Interpolator counter;
}
