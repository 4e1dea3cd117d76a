/*
 * Scales the panel layout once by half when the tutorial is done, and slotPosition maps a board
 * row and side to screen coordinates. layout recreates the two TileLayer bars, reads their pixel
 * sizes, and sets screenHeight from BoardManager.boardHeight. scrollHud moves both bars with the
 * camera and needs layout to have run first.
 */
package app.game.hud.panel2;

import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import app.tiles.TileLayer;

/** Panel 2 layout and status-bar rendering. */
public final class HudLayout {
    public static int gridCols = 2, boardLeft = 336, boardTop = 770;
    private static int rowGap = 49, leftOffset = 336, bottomOffset = 503, rightOffset = 1341;
    public static short barX = -1558, barY = 9514;
    public static int barSegments, hudWidth = 2912, hudHeight = 4888,
            iconSize = 114, iconGap = 62,
            screenHeight, barOffset;
    private static int secondaryBarHeight, hudBaseY;
    private static boolean laidOut = false;
    private static TileLayer hpBar, mpBar;

    /** Gets the screen position of the board slot in the given row and side. */
    public static Vector2i slotPosition(int id, short qual) {
        Vector2i slotPosition = new Vector2i();
        slotPosition.x = qual == 0 ? leftOffset : rightOffset;
        // Row 0 has no gap, and each later row subtracts rowGap once. With unscaled values, row 1
        // on the left gives x 336 and y = screenHeight - (503 + 336) - 49 = screenHeight - 888.
        slotPosition.y = HudLayout.screenHeight - (bottomOffset + id * boardLeft);
        slotPosition.y -= id > 0 ? rowGap : 0;
        return slotPosition;
    }

    /** Scales the layout once and creates the two HUD bars. */
    public static void layout() {
        if (!laidOut) {
            laidOut = true;
            if (ServerConfig.tutorialDone) {
                boardLeft /= 2;
                boardTop /= 2;
                leftOffset /= 2;
                rightOffset /= 2;
                bottomOffset /= 2;
                rowGap /= 2;
            }
        }
        // The old bars are disposed before new ones are created, so layout can run again without
        // leaking them.
        if (hpBar != null) hpBar.dispose();
        if (mpBar != null) mpBar.dispose();
        hpBar = new TileLayer(barX, hudWidth, iconSize);
        mpBar = new TileLayer(barY, hudHeight, iconGap);
        barSegments = hpBar.getPixelWidth();
        barOffset = hpBar.getPixelHeight();
        barOffset = hpBar.getPixelHeight();
        secondaryBarHeight = mpBar.getPixelHeight();
        screenHeight = BoardManager.boardHeight();
        hudBaseY = screenHeight - (int) (secondaryBarHeight * 1.3f);
    }

    public static void reset() {}

    public static void scrollHud(Vector2i hudOffset) {
        // The second bar moves at three quarters of the camera offset, which gives it a parallax
        // against the first bar.
        mpBar.scrollTo(-hudOffset.x * 3 / 4, -(hudOffset.y * 3 / 4 + screenHeight / 4 - hudBaseY));
        hpBar.scrollTo(-hudOffset.x, -(hudOffset.y - (screenHeight - barOffset)));
    }

    public static void release() {
        hpBar.dispose(); mpBar.dispose(); hpBar = null; mpBar = null;
    }
}
