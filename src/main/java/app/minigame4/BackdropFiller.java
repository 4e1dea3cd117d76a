/*
 * Draws tile 469 twenty times along y 0, every 64 pixels up to x 1216.
 */
package app.minigame4;

import app.render.tiles.TileCache;

public final class BackdropFiller {
    public static void fillBackdrop() {
        for (int x = 0; x < 1280; x += 64) {
            TileCache.drawAt(469, x, 0);
        }
    }
}
