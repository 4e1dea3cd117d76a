/*
 * Places and draws a two-sprite status frame at a fixed point measured up from the bottom of the
 * board. init must follow HudLayout.init, whose screenHeight gives the y, and drawFrame needs
 * position to be set.
 */
package app.game.world.view;

import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.render.cache.SpriteCache;

public final class StatusPanel {
    public static Point position;
    private static int baseX = 1310;
    private static int baseY = 544;
    private static boolean initialized = false;

    public static void drawFrame(Point offset) {
        // Both sprites share one point, and the second is drawn over the first.
        SpriteCache.drawSprite(2910, position.x - offset.x, position.y - offset.y);
        SpriteCache.drawSprite(2911, position.x - offset.x, position.y - offset.y);
    }

    public static void reset() {
    }

    public static void init() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                baseX /= 2;
                baseY /= 2;
            }
        }
        // With screenHeight 2688 the frame sits at (1310, 2144); the one-time halving makes it
        // (655, screenHeight - 272).
        position = new Point(baseX, HudLayout.screenHeight - baseY);
    }

    public static void release() {
        position = null;
    }
}
