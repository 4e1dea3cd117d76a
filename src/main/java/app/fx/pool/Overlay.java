/*
 * Holds the shared fade value that Hud draws as icons and StageController targets.
 */
package app.fx.pool;

import app.anim.curve.EasedValue;

public final class Overlay {
  public static EasedValue fade;
}
