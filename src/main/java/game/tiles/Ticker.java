/*
 * Holds the shared eased value, which SessionSetup.reset replaces at the start of each session.
 */
package game.tiles;

import app.anim.curve.EasedValue;

public final class Ticker {
   public static EasedValue ticker;
}
