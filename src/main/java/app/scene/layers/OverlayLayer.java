/*
 * Wraps a single sprite that init creates and positions at the box size, which is halved once if
 * tutorialDone is set. update advances the sprite through setAlpha, the sprite is drawn only on
 * pass 0, and hit tests check it against a square around the query point.
 */
package app.scene.layers;

import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import app.media.Sprite;

public final class OverlayLayer {

    private static Sprite overlay;

    private static int margin = 25;

    private static boolean initialized = false;

    private static int boxWidth = 308;

    private static int boxHeight = 550;

    public static void init() {
        // Metrics are halved only once, when the flag is set
        if (!initialized) {
            initialized = true;
            if (ServerConfig.tutorialDone) {
                margin /= 2;
                boxWidth /= 2;
                boxHeight /= 2;
            }
        }

        overlay = new Sprite((short) 0x3D12);
        overlay.setTransform(6235);
        overlay.setPosition(boxWidth, boxHeight);
    }

    public static void setAlpha(int alpha) {
        overlay.advance(alpha);
    }

    public static void drawAt(int layer, Vector2i pos) {
        if (layer == 0) {
            overlay.drawLayers(pos, 0);
        }
    }

    public static boolean hitTest(Vector2i pos) {
        // The square spans pos.x and pos.y plus or minus margin, so a point at (100, 100) with
        // margin 25 tests the range from 75 to 125 on each axis.
        Rect2 rect = new Rect2(pos.x - margin, pos.y - margin, pos.x + margin, pos.y + margin);
        return overlay.intersects(rect);
    }

    public static void release() {
    }
}
