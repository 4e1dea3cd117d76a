/*
 * Calls FogGrid.drawAt with 469 twenty times, stepping the first coordinate from 0 to 1216 by 64.
 */
package app.minigame2;

import game.fog.FogGrid;

public final class BackdropPainter {
    public static void paintRows() {
        for (int i = 0; i < 1280; i += 64) {
            FogGrid.drawAt(469, i, 0);
        }
    }
}
