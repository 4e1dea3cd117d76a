/*
 * Holds static textures, sprites, timers and flags for panel 2, with no logic of its own. Other
 * code assigns and reads them, so each stays null, false or zero until it is set.
 */
package app.game.hud.panel2;

import app.interpolation.Interpolator;
import app.media.Sprite;
import app.viewport.Viewport;

/** Panel 2 resources: state, sprites, and textures. */
public final class Resources {
    static Viewport iconTex;
    static Viewport buttonTex;
    public static Viewport panelTex;
    public static Viewport overlayTex;

    public static Sprite panelSprite;
    public static Sprite iconSprite;
    public static Sprite buttonSprite;

    static String pendingTag;
    public static boolean muted;
    public static Interpolator scrollTimer;
    public static Interpolator buttonTimer;
    public static boolean buttonPressed;
    static int frame;

}
