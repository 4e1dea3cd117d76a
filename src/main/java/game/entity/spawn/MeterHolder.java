/*
 * Holds a single shared Interpolator, reachable statically as meter.
 */
package game.entity.spawn;

import app.ease.Interpolator;

public final class MeterHolder {
    public static Interpolator meter;
}
