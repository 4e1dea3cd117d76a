/*
 * Draws a vertical stack of segment viewports plus a tail, all faded by one timer per row. The
 * widths and sprite tables are static and shared by every row, and the first constructor halves
 * the widths when tutorialDone is set. setSegments builds one viewport per frame index, and layout
 * stacks them and draws them. update steps the fade and the segments.
 */
package app.ui.effects;

import app.core.state.GameState;
import app.interpolation.Interpolator;
import app.viewport.Viewport;

public final class SegmentRow {
    /**
     * Each entry is the vertical step for one frame index; entry 11 also spaces the tail.
     */
    private static int[] widths;
    private static int[] spriteIds;

    private static int baseY;

    private Viewport[] segments;
    private int[] indices;
    private Viewport tail;
    private boolean centered;

    private static boolean initialized = false;
    private Interpolator timer;

    static {
        widths = new int[] {20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 30};
        spriteIds = new int[] {2114, 2118, 2122, 2112, 2120, 2115, 2113, 2119, 2116, 2121, 2117, 2123};
    }

    public SegmentRow(boolean centered, boolean altTail) {
        // Called first so the shared widths and baseY are ready before the tail is sized.
        initStatics();

        timer = new Interpolator(0, 15);
        indices = new int[0];
        segments = new Viewport[0];
        this.centered = centered;
        // spriteIds is static and shared by all rows, so 2081 is this row's tail only.
        tail = new Viewport(altTail ? 2081 : spriteIds[11]);
        tail.setSize(baseY+58, baseY+91);
    }

    private static void initStatics() {
        if (!initialized) {
            initialized = true; baseY = 46;

            if (GameState.tutorialDone)
                for(int i = 0; i < widths.length; i++) {
                    widths[i] = widths[i] / 2;
                }
        }
    }

    public final void update(int elapsed) {
        timer.advance();

        for (int i = 0; i < segments.length; i++) {
            segments[i].advance();
        }
    }

    public final void layout(int x, int y) {
        // Example with indices {0, 9}: off is 30 + 20 + 20 = 70, so y 500 becomes 430, or 465 when
        // centred.
        int off = widths[11];
        for (int i = 0; i < indices.length; i++) {
            off += widths[indices[i]];
        }
        int mid = -1;
        if (centered) {
            y -= off / 2;
        } else
            y -= off;

        if (indices.length > 0) {
            // Walks from the last segment to the first, placing the last one at the top and moving
            // y down by each segment's width.
            for (int i = indices.length-1; i >= 0; i--) {
                // Alternate segments are nudged one pixel left or right.
                int segX = i % 2 == 0 ? x + 1 : x - 1;
                segments[i].setPosition(segX, y);
                segments[i].alpha = timer.value;
                segments[i].drawCurrent();
                y += widths[indices[i]];
                // Because the loop descends, mid ends at the lowest position whose frame index is
                // 8 or more.
                mid = indices[i]>=8?i:mid;
            }
        }

        // The tail sits one extra widths[11] step below the last segment.
        int fin = y + widths[11];
        tail.alpha = timer.value;
        tail.setPosition(x,fin);
        tail.drawCurrent();
        // That segment is drawn a second time after the tail, so it appears above it.
        if(mid>=0) segments[mid].drawCurrent();
    }

    public final void setVisible(boolean flash) {
        // true fades towards 255 and false towards 0; layout applies the alpha when it draws.
        if (flash) {
            timer.setTarget(255);
        } else {
            timer.setTarget(0);
        }
    }

    public final void setSegments(int[] seg) {
        indices = new int[seg.length]; segments = new Viewport[seg.length];
        for (int i = 0; i < seg.length; i++) {
            indices[i] = seg[i];
            // Each viewport gets the whole sprite table and setFrame selects one entry, so every
            // value must also be a valid index into widths.
            segments[i] = new Viewport(spriteIds);
            segments[i].setFrame(seg[i]);
            segments[i].setSize(baseY+42, baseY+38);
        }
    }

    public final boolean contains(int x, int y) {
        boolean hit = false;

        for (int i = 0; i < segments.length; i++) {
            // The method returns at the first segment hit, so the tail is tested only when no
            // segment contains the point.
            if (segments[i] != null && segments[i].containsPoint(x, y)) {
                hit = true;
                return hit;
            }
        }

        if (tail.containsPoint(x, y)) {
            hit = true;
        }

        return hit;
    }
}
