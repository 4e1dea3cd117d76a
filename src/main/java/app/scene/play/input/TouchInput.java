/*
 * Turns a primary touch into a card index on a four-column grid and hands it to LevelManager.
 * reset must run before handleTouch, because it sets the scale and the row height.
 */
package app.scene.play.input;

import app.core.state.ServerConfig;
import game.fog.FogGrid;
import game.board.PawnGrid;
import game.level2.LevelManager;

public final class TouchInput {
    private static boolean locked;
    private static int scaleX;
    private static int scaleY;
    private static int[] rowHeights;
    private static int cellWidth;
    private static int rowHeight;

    public static void reset() {
        scaleX = 68;
        scaleY = 121;
        locked = false;
        // ServerConfig.retries must be 0 to 2; it picks a row height of 128, 96 or 64.
        rowHeight = rowHeights[ServerConfig.retries];
    }

    public static void tick(int pointerId) {
    }

    /** Maps a touch to a cell of the four-column grid and selects it. */
    public static void handleTouch(int x, int y, int pointerId) {
        // Only pointer ids of 0 or below are handled.
        if(pointerId <= 0) {
            int gridX = x / scaleX + FogGrid.originX;
            int gridY = y / scaleY + FogGrid.originY;
            int localX = gridX - PawnGrid.originX;
            int localY = gridY - PawnGrid.originY;
            // Touches outside the pawn area are ignored.
            if(localX >= PawnGrid.areaWidth || localY >= PawnGrid.areaHeight || localX < 0 || localY < 0) {
                return;
            }

            int col = localX / cellWidth;
            int row = localY / rowHeight;
            // Row-major order: localX 300 and localY 100 with a row height of 96 give col 2, row
            // 1, index 6.
            int cardIndex = col + row * 4;
            LevelManager.selectCard(cardIndex);
        }
    }

    public static void onRelease(int i) {
    }

    static {
        rowHeights = new int[]{128, 96, 64};
        cellWidth = 128;
    }
}
