/*
 * Computes one HUD anchor point from a width and an offset and draws two images there relative to
 * a camera origin. layout must run before drawAnchor. It reads HudLayout.screenHeight, so
 * HudLayout.layout should run first.
 */
package app.game.hud.panel2;

import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import game.fog.FogGrid;

/** The layout anchor used by the HUD layout. */
public final class Anchor {
    private static int panelWidth = 1310, panelOffset = 544;
    public static Vector2i anchor;
    private static boolean laidOut;
    public static void layout() {
        if (!laidOut) {
            laidOut = true;
            // The halving happens only on the first call, so with the tutorial done 1310 and 544
            // become 655 and 272 once and stay that way.
            if (ServerConfig.tutorialDone) { panelWidth /= 2; panelOffset /= 2; }
        }
        anchor = new Vector2i(panelWidth, HudLayout.screenHeight
                - panelOffset);
    }
    public static void drawAnchor(Vector2i origin) {
        FogGrid.drawAt(2910, anchor.x - origin.x, anchor.y - origin.y);
        FogGrid.drawAt(2911, anchor.x - origin.x, anchor.y - origin.y);
    }

    public static void release() {
        anchor = null;
    }

    public static void reset() {}
}
