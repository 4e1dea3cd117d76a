/*
 * Builds two scrolling TileMaps for the HUD and gives screen points for board rows on a left or
 * right side. init creates both maps and takes screenHeight from StageManager.getBoardHeight,
 * which reads laneWidth, so any halving of laneWidth happens before that call. updatePosition then
 * scrolls the maps against the camera offset each frame, and release frees them.
 */
package app.game.world.view;

import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.tilemap.TileMap;

public final class HudLayout {
    private static TileMap hudLeft;
    private static TileMap hudRight;

    public static int columnCount = 2;
    public static int gridSpacing = 770;
    public static int leftWidth;

    /**
     * StageManager.getBoardHeight reads this as the height of one board lane.
     */
    public static int laneWidth = 336;
    private static int originY = 503;
    public static int screenHeight;
    private static int rightHeight;
    private static int hudBaseY;
    private static int leftX = 336;
    private static int rowOffset = 49;
    private static int rightX = 1341;
    private static boolean initialized = false;
    public static int hudTopHeight;

    public static short leftOffset = -1558;
    public static short rightOffset = 9514;
    public static int hudX = 2912;
    public static int hudY = 4888;
    public static int hudSize = 114;
    public static int hudGap = 62;

    public static void reset() {
    }

    /**
     * Side 0 picks leftX and any other side picks rightX. Rows are 168 apart, counted up from
     * originY above screenHeight, and every row past 0 rises rowOffset more. With screenHeight
     * 2688, row 2 gives y = 2688 - (503 + 336) - 49 = 1800.
     */
    public static Point getSlotPoint(int row, short side) {
        Point p = new Point();
        p.x = side == 0 ? leftX : rightX;
        p.y = screenHeight - (originY + row * 168);
        if (row > 0) {
            p.y -= rowOffset;
        }
        return p;
    }

    public static void init() {
        // The pendingSync halving is guarded so it happens only once, while the maps are rebuilt
        // on every call.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                laneWidth /= 2;
                gridSpacing /= 2;

                leftX /= 2;
                rightX /= 2;

                originY /= 2;
                rowOffset /= 2;
            }
        }
        hudLeft = new TileMap(leftOffset, hudX, hudSize);
        hudRight = new TileMap(rightOffset, hudY, hudGap);
        leftWidth = hudLeft.getPixelWidth();
        hudTopHeight = hudLeft.getPixelHeight();

        hudTopHeight = hudLeft.getPixelHeight();
        rightHeight = hudRight.getPixelHeight();
        screenHeight = StageManager.getBoardHeight();
        // Leaves 1.3 times the right map's height above the bottom, truncated: a 100-pixel map
        // puts hudBaseY 130 above screenHeight.
        hudBaseY = (screenHeight) - (int) (rightHeight * 1.3f);
    }

    public static void updatePosition(Point offset) {
        int offX = -offset.x;
        // The right map moves at three quarters of the camera's x. Multiplying before dividing
        // keeps precision, so offX -100 gives -75.
        hudRight.scroll(offX * 3 / 4, -((offset.y * 3 / 4 + screenHeight / 4) - hudBaseY));
        hudLeft.scroll(offX, -(offset.y - (screenHeight - hudTopHeight)));
    }

    /**
     * Calling this before init would dereference null maps.
     */
    public static void release() {
        hudLeft.release();
        hudRight.release();
        hudLeft = null;
        hudRight = null;
    }
}
