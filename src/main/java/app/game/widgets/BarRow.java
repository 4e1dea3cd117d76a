package app.game.widgets;

import app.anim.curve.EasedValue;
import app.currency.tracking.ServiceConfig;
import app.view.camera.Viewport;

/**
 * Vertical row of segment sprites with an end cap, a shared fade and
 * hit‑testing.
 */
public final class BarRow {

    /** Vertical step for each segment type; the last entry is the cap's. */
    private static int[] segmentWidths = {20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 30};

    /** Sprite IDs for each segment type. */
    private static int[] segmentIds = {
        2114, 2118, 2122,
        2112, 2120, 2115,
        2113, 2119, 2116,
        2121, 2117, 2123
    };

    /** Base value added to the segment and cap sizes. */
    private static int labelOffset;

    /**
     * These fields are per row. The width and ID tables above are static and shared by every row.
     */
    private EasedValue ticker;            // alpha fade value
    private int[] activeSegments;         // segment type per index
    private Viewport[] segments;          // sprite viewport per segment
    private Viewport cap;                 // end cap sprite

    /** If true, the row is centred on the given y; otherwise it ends there. */
    private boolean rightAligned;

    /**
     * This is shared by every BarRow. The tables are set up once, by whichever row is constructed
     * first.
     */
    private static boolean initialized = false;

    /* -----------------------------------------------------------------------
     * Construction and initialisation
     * ----------------------------------------------------------------------- */

    /**
     * Creates a bar row whose cap uses sprite 2081 if {@code replaceLast} is set.
     *
     * @param rightAligned whether the row is centred on the given y
     * @param replaceLast  whether to use sprite 2081 for the cap
     */
    public BarRow(boolean rightAligned, boolean replaceLast) {
        // This must run before the cap target is set below, or labelOffset would still be 0.
        initStatics();
        ticker = new EasedValue(0, 15);
        activeSegments = new int[0];
        segments = new Viewport[0];
        this.rightAligned = rightAligned;
        // segmentIds is shared by all rows, so 2081 is this row's cap only.
        cap = new Viewport(replaceLast ? 2081 : BarRow.segmentIds[11]);
        // With labelOffset 24, the target is (54, 71).
        cap.setTarget(labelOffset + 30, labelOffset + 47);
    }

    /** One‑time init for shared resources. */
    private static void initStatics() {
        // Widths are halved once for all rows: 20 becomes 10 and 30 becomes 15.
        if (!initialized) {
            initialized = true;
            labelOffset = 24;
            if (ServiceConfig.pendingSync) {
                for (int i = 0; i < segmentWidths.length; i++)
                    segmentWidths[i] /= 2;
            }
        }
    }

    /* -----------------------------------------------------------------------
     * Per‑frame update
     * ----------------------------------------------------------------------- */

    /** Advances the alpha fade and all segments. */
    public final void update(int tick) {
        ticker.step();
        for (int i = 0; i < segments.length; i++)
            segments[i].commitSelection();
    }

    /* -----------------------------------------------------------------------
     * Rendering
     * ----------------------------------------------------------------------- */

    /** Draws the bar row at the given screen position. */
    public final void draw(int vx, int vy) {
        // Example with unhalved widths and two type-0 segments: 30 + 20 + 20 = 70.
        int totalWidth = segmentWidths[11];
        for (int i = 0; i < activeSegments.length; i++)
            totalWidth += segmentWidths[activeSegments[i]];
        int starIdx = -1;
        int sitX;
        // For that example, a centred row starts at vy - 35 and a non-centred row starts at vy -
        // 70.
        if (rightAligned)
            sitX = vy - totalWidth / 2;
        else
            sitX = vy - totalWidth;
        if (activeSegments.length > 0) {
            // The segments are walked from last to first. Index 0 is placed at the largest y and
            // painted last of the segments.
            for (int i = activeSegments.length - 1; i >= 0; i--) {
                int rx = vx;
                // Even indices sit at vx + 1 and odd ones at vx - 1, which gives a one-pixel
                // zigzag.
                if (i % 2 == 0)
                    rx += 1;
                else
                    rx -= 1;
                // sitX is passed as the y coordinate, so the row stacks vertically.
                segments[i].setPosition(rx, sitX);
                segments[i].alpha = ticker.value;
                segments[i].renderHome();
                sitX += segmentWidths[activeSegments[i]];
                // Because the loop runs downward, this keeps the lowest index whose type is 8 or
                // above.
                starIdx = activeSegments[i] >= 8 ? i : starIdx;
            }
        }
        // In the 70 example, a non-centred row has its cap at vy, and a centred one has it at vy +
        // 35.
        int edgeR = sitX + segmentWidths[11];
        cap.alpha = ticker.value;
        cap.setPosition(vx, edgeR);
        cap.renderHome();
        // The first segment of type 8 or above is drawn again on top.
        if (starIdx >= 0) {
            segments[starIdx].renderHome();
        }
    }

    /* -----------------------------------------------------------------------
     * Configuration
     * ----------------------------------------------------------------------- */

    /** Sets the target alpha: 255 = fade in, 0 = fade out. */
    public final void setAlpha(boolean show) {
        if (show)
            ticker.setTarget(255);
        else
            ticker.setTarget(0);
    }

    /**
     * Sets how many segments and which type each uses.
     *
     * @param newSegments segment type indices
     */
    public final void setSegments(int[] newSegments) {
        // Every entry must be 0 to 11, because draw indexes segmentWidths with it.
        activeSegments = new int[newSegments.length];
        segments = new Viewport[newSegments.length];
        for (int i = 0; i < newSegments.length; i++) {
            activeSegments[i] = newSegments[i];
            // Each segment gets the whole ID table, and select picks the entry.
            segments[i] = new Viewport(BarRow.segmentIds);
            segments[i].select(newSegments[i]);
            // With labelOffset 24, the target is (45, 43).
            segments[i].setTarget(labelOffset + 21, labelOffset + 19);
        }
    }

    /* -----------------------------------------------------------------------
     * Hit testing
     * ----------------------------------------------------------------------- */

    /** Returns true if the point (sx, sy) is over any segment or the cap. */
    public final boolean containsPoint(int sx, int sy) {
        boolean hit = false;
        for (int i = 0; i < segments.length; i++) {
            // This returns on the first segment hit. Null entries are skipped.
            if (segments[i] != null && segments[i].containsPoint(sx, sy)) {
                hit = true;
                return hit;
            }
        }
        if (cap.containsPoint(sx, sy))
            hit = true;
        return hit;
    }
}
