/*
 * Holds the shared Interpolator, which GameInit.reset replaces with a new instance.
 */
package app.game.tiles;

import app.interpolation.Interpolator;

public final class Viewport {
   public static Interpolator viewport;
}
