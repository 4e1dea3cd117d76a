/*
 * Keeps one animated HUD sprite at a fixed spot, draws it only on layer 0 and reports whether a
 * point lies near it; init must run before update, updateAt or hasHudAt, since all three use the
 * sprite it creates.
 */
package app.scene.overlay;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;

public final class HudLayer {

    private static SpritePlayer hudSprite;

    private static int boxSize = 0x19;
    /**
     * Set on the first init call whether or not halving happens, so a later change to
     * ServiceConfig.paused never rescales the box.
     */
    private static boolean initialized = false;

    private static int boxWidth = 0x134;
    private static int boxHeight = 0x226;

    public static void init() {
        if (!initialized) {
            initialized = true;
            // the layout constants are halved only once
            if (ServiceConfig.paused) {
                // Integer halving truncates: 25 becomes 12, while 308 and 550 become 154 and 275.
                boxSize /= 2;
                boxWidth /= 2;
                boxHeight /= 2;
            }
        }
        // Rebuilt on every init call, unlike the layout fields, which keep any earlier halving.
        hudSprite = new SpritePlayer((short) 0x3D12);
        hudSprite.setFromPacked(0x185B);
        hudSprite.setPosition(boxWidth, boxHeight);
    }

    public static void update(int delta) {
        hudSprite.advance(delta);
    }

    public static void updateAt(int layer, Point2D camPos) {
        if (layer == 0) {
            hudSprite.draw(camPos, 0);
        }
    }

    public static boolean hasHudAt(Point2D pos) {
        // The probe reaches boxSize on each side of pos, so it spans 50 units, or 24 after
        // halving.
        Rect2 probe = new Rect2(pos.x - boxSize, pos.y - boxSize,
                pos.x + boxSize, pos.y + boxSize);
        return hudSprite.intersects(probe);
    }

    public static void release() {
    }
}
