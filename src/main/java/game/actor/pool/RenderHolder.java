/*
 * Static holder for one shared Interpolator.
 */
package game.actor.pool;

import app.interpolation.Interpolator;

public final class RenderHolder {
   public static Interpolator volumeControl;
}
