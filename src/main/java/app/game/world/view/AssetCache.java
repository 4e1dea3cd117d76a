/*
 * Shared static state for the view layer: music and sound switches, a language code, a load
 * counter, and eased values, viewports and animated actors held under asset names. Nothing in this
 * class assigns them.
 */
package app.game.world.view;

import app.anim.curve.EasedValue;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

public final class AssetCache {
    static int loadCounter;
    public static boolean musicEnabled;
    public static boolean soundEnabled;
    public static EasedValue iconSheet;
    public static EasedValue menuBackground;
    public static Viewport smallFont;
    public static Viewport largeFont;
    public static Viewport buttonFont;
    public static Viewport titleFont;
    public static AnimatedActor iconSprite;
    public static AnimatedActor buttonSprite;
    public static AnimatedActor titleSprite;

    static String languageCode;
}
