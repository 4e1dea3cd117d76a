/*
 * Holds one panel sprite for the HUD: initHud creates and places it, setState advances it,
 * drawPanel draws it on layer 0 only, and hitTest checks a box around a point against it.
 */
package app.ranch.buildings;

import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import app.media.Sprite;

public final class HudLayer {
    private static Sprite sprite;
    private static int margin = 25;
    private static boolean scaled = false;
    private static int panelX = 308;
    private static int panelY = 550;

    public static void initHud() {
        if(!scaled) {
            scaled = true;
            // Halve the layout values once when the flag is set.
            if(ServerConfig.tutorialDone) {
                // Integer division, so 25 becomes 12, 308 becomes 154 and 550 becomes 275.
                margin /= 2;
                panelX /= 2;
                panelY /= 2;
            }
        }

        sprite = new Sprite((short)16512);
        sprite.setTransform(8754);
        sprite.setPosition(panelX, panelY);
    }

    public static void setState(int amount) {
        sprite.advance(amount);
    }

    public static void drawPanel(int layer, Vector2i origin) {
        if(layer == 0) {
            sprite.drawLayers(origin, 0);
        }
    }

    public static boolean hitTest(Vector2i point) {
        // The box reaches margin on each side of the point, so with margin 25 a point at (100,
        // 100) gives corners (75, 75) and (125, 125).
        Rect2 rect = new Rect2(point.x - margin, point.y - margin, point.x + margin, point.y + margin);
        return sprite.containsPoint(rect);
    }

    public static void release() {
    }
}
