/*
 * Holds the shared backdrop viewport that Hud creates, draws and clears.
 */
package app.fx.pool;

import app.view.camera.Viewport;

public final class Backdrop {
  public static Viewport background;
}
