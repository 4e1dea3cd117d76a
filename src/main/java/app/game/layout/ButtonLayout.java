package app.game.layout;

import app.currency.tracking.ServiceConfig;
import app.game.logic.GameLogic;
import app.geom.Rect2;
import app.render.cache.SpriteCache;

/**
 * Hit testing for the eight key cells and the three slot zones of the
 * minigame.
 *
 * <p>Centres and extents are kept in layout units and realised into a single
 * {@link Rect2}{@code []} by {@link #initLayout()}. Viewport coordinates are
 * divided by the cell size and shifted by the {@link SpriteCache} offset
 * before they are tested or forwarded to {@link GameLogic}. Only the primary
 * pointer is handled.</p>
 */
public final class ButtonLayout {

    /** Width of a single viewport cell on the grid. */
    private static int cellWidth;
    /** Reset on every layout rebuild. */
    private static boolean pressed;
    /** Height of a single viewport cell on the grid. */
    private static int cellHeight;

    /** Guards {@link #initLayout()} so one-time scaling runs exactly once. */
    private static boolean initialized = false;

    /** Layout-unit centres of the eight key cells (two rows of four). */
    private static int[][] buttonCenters = {
            {347, 414}, {480, 414}, {615, 414}, {750, 414},   // row 0
            {306, 484}, {466, 484}, {630, 484}, {787, 484}};  // row 1

    /** Layout-unit centres of the three slot zones. */
    private static int[][] slotCenters = {
            {494, 599}, {602, 599}, {711, 599}
    };

    /** Layout-unit extents of each key cell: {width, height}. */
    private static int[] buttonSize = {135, 68};
    /** Layout-unit extents of each slot zone: {width, height}. */
    private static int[] slotSize = {104, 125};

    /** Dense rect table: keys first (indices 0..7), slot zones last (8..10). */
    private static Rect2[] buttons;

    // -----------------------------------------------------------------
    // Tables
    // -----------------------------------------------------------------

    /** Compute (or re-derive) every hit-test rectangle for the current cell size. */
    public static void initLayout() {
        // The centre and size tables are halved in place, so a second pass would halve them again;
        // the flag limits scaling to one run.
        if (!initialized) {
            initialized = true;

            cellWidth = 136;
            cellHeight = 204;

            // Halve every layout coordinate and extent when the flag is set.
            if (ServiceConfig.pendingSync) {
                for (int y = 0; y < buttonCenters.length; y++)
                    for (int x = 0; x < buttonCenters[y].length; x++)
                        buttonCenters[y][x] /= 2;

                for (int y = 0; y < slotCenters.length; y++)
                    for (int x = 0; x < slotCenters[y].length; x++)
                        slotCenters[y][x] /= 2;

                for (int i = 0; i < buttonSize.length; i++)
                    buttonSize[i] /= 2;

                for (int i = 0; i < slotSize.length; i++)
                    slotSize[i] /= 2;
            }
        }
        // Runs on every call, even when scaling is skipped.
        pressed = false;

        // Realise the rect table from the centre/size tables.
        buttons = new Rect2[buttonCenters.length + slotCenters.length];

        // Edges are centre plus or minus half the extent with integer halving, so odd extents lose
        // one unit. Key 0 spans 280..414 by 380..448.
        for (int i = 0; i < buttonCenters.length; i++) {
            int left = buttonCenters[i][0] - buttonSize[0] / 2;
            int top = buttonCenters[i][1] - buttonSize[1] / 2;
            int right = buttonCenters[i][0] + buttonSize[0] / 2;
            int bottom = buttonCenters[i][1] + buttonSize[1] / 2;
            buttons[i] = new Rect2(left, top, right, bottom);
        }

        // Slot rects follow the keys, so indices 8..10 are the three slot zones.
        for (int i = 0; i < slotCenters.length; i++) {
            int left = slotCenters[i][0] - slotSize[0] / 2;
            int top = slotCenters[i][1] - slotSize[1] / 2;
            int right = slotCenters[i][0] + slotSize[0] / 2;
            int bottom = slotCenters[i][1] + slotSize[1] / 2;
            buttons[buttonCenters.length + i] = new Rect2(left, top, right, bottom);
        }
    }

    // -----------------------------------------------------------------
    // Input
    // -----------------------------------------------------------------

    /** Handle a press: resolve the pointer to a rect and forward it to the state machine. */
    public static void onPointerDown(int xViewport, int yViewport, int pointerIndex) {
        // Only index 0, the primary pointer, is handled; indices above 0 are ignored.
        if (pointerIndex <= 0) {
            // Integer division truncates: an xViewport of 1000 gives 7 before the offset is added.
            int x = (xViewport / cellWidth) + SpriteCache.offsetX;
            int y = (yViewport / cellHeight) + SpriteCache.offsetY;

            int hit = -1;
            // The first match wins. Key 0's right edge (414) passes key 1's left edge (413), so
            // the lower index takes points in that strip, and keys beat slot zones.
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].contains(x, y)) {
                    hit = i;
                    break;
                }
            }

            if (hit >= 0) {
                GameLogic.onPointerDown(hit, x, y);
            }

            // Called on every primary press, hit or not; during the intro it moves the music on to
            // the next track.
            GameLogic.pause();
        }
    }

    /** Forward a drag to the state machine in grid coordinates. */
    public static void onPointerDrag(int xViewport, int yViewport, int pointerIndex) {
        // Uses the same mapping as a press but skips hit testing; GameLogic decides what the point
        // means.
        if (pointerIndex <= 0) {
            GameLogic.onPointerMove(xViewport / cellWidth + SpriteCache.offsetX,
                    yViewport / cellHeight + SpriteCache.offsetY);
        }
    }

    /** Forward a release to the state machine in grid coordinates. */
    public static void onPointerUp(int xViewport, int yViewport, int pointerIndex) {
        // Uses the same mapping as a press; the drop is judged by MeterPanel.isHit inside
        // GameLogic.onTap.
        if (pointerIndex <= 0) {
            GameLogic.onTap(xViewport / cellWidth + SpriteCache.offsetX,
                    yViewport / cellHeight + SpriteCache.offsetY);
        }
    }
}
