package app.ui.draw;

import app.render.ScreenRenderer;
import app.render.TextLayout;
import app.render.TextureManager;

/**
 * Static drawing helpers and small math for widgets. The clip stack is static, so every caller
 * shares it, and pushes and pops must pair up.
 */
public final class PanelDrawer {
    /**
     * Clip-rectangle stack used by {@link #pushClip} / {@link #popClip}.
     * Up to 10 nested levels are supported; each entry stores the origin and
     * size of a clipping rectangle.
     *
     * <p>{@code clipXs[i]}, {@code clipYs[i]}, {@code clipWs[i]},
     * {@code clipHs[i]} — position and size of level {@code i}.
     *
     * <p>{@code clipDepth} — zero-based index of the current top of the stack;
     * {@code -1} means no clip is active.
     */
    public static int[] clipXs = new int[10];
    public static int[] clipYs = new int[10];
    public static int[] clipWs = new int[10];
    public static int[] clipHs = new int[10];
    public static int clipDepth = -1;

    /** Tile indices for the standard nine-slice frame panel (border + fill). */
    public static final int[] frameTiles = new int[]{
         4581, 4582, 4583, 4586, 4589, 4588, 4587, 4584, 4585
    };

    /** Tile indices for the alternate nine-slice frame panel (border + fill). */
    public static final int[] frameAltTiles = new int[]{
         4590, 4591, 4592, 4595, 4598, 4597, 4596, 4593, 4594
    };

    /** Tile indices for the three-slice horizontal bar (left cap, repeating fill, right cap). */
    public static final int[] barTiles = new int[]{4874, 4875, 4876};

    /**
     * Three-slice horizontal bar: two end-caps are drawn at their natural size;
     * the centre tile fills the remaining width, tiled as many times as fits.
     * If the centre tiles do not fill the width exactly, one extra tile is
     * clamped to the right cap's left edge so there is no gap.
     *
     * @param xPos  left edge in screen pixels
     * @param yPos  top edge in screen pixels
     * @param width total bar width in pixels
     */
    public static void drawHBar(int xPos, int yPos, int width) {
        // Example: caps 4 px wide, centre tile 10 px, width 33. The span is 25, so the loop draws
        // tiles at left and left+10, cx ends at left+20, and one more tile goes at left+15,
        // overlapping the previous tile by 5 px.
        int tile = PanelDrawer.barTiles[1];
        int left = xPos + TextureManager.getWidth(PanelDrawer.barTiles[0]);
        int span = width - TextureManager.getWidth(PanelDrawer.barTiles[0]) - TextureManager.getWidth(PanelDrawer.barTiles[2]);
        int cx = left;
        int tileW = TextureManager.getWidth(tile);
        // The strict bound stops one tile early even on an exact fit. The check below then always
        // places the last tile flush with the end of the span.
        while (cx < left + span - tileW) {
            TextureManager.drawSprite(tile, cx, yPos);
            cx += tileW;
        }

        // Skipped when the span is 0. For a span narrower than one tile, this tile reaches under
        // the left cap, which is drawn next.
        if (cx != left + span) {
            TextureManager.drawSprite(tile, left + span - tileW, yPos);
        }

        // Caps go last so they cover any fill that runs past the span.
        TextureManager.drawSprite(PanelDrawer.barTiles[0], xPos, yPos);
        xPos = xPos + width - TextureManager.getWidth(PanelDrawer.barTiles[2]);
        TextureManager.drawSprite(PanelDrawer.barTiles[2], xPos, yPos);
    }

    /**
     * Draws a nine-slice panel using the standard frame tiles.
     *
     * @param x      left edge in screen pixels
     * @param y      top edge in screen pixels
     * @param width  panel width in pixels
     * @param height panel height in pixels
     */
    public static void drawPanel(int x, int y, int width, int height) {
        drawNineSlice(PanelDrawer.frameTiles, x, y, width, height);
    }

    /**
     * Draws a word-wrapped text block inset by {@code hPad}, optionally centred vertically.
     */
    public static void drawLabel(String label, int fontIdx, int x, int y, int width, int height, int hPad, boolean align, boolean vAlign) {
        int btnY = y + hPad;
        // hPad is taken from both sides: width 100 with hPad 8 leaves labW 84.
        int labW = width - (hPad << 1);
        int labH = height - (hPad << 1);

        if (vAlign) {
            int textH = PanelDrawer.measureText(label, fontIdx, labW);
            // Shifts the text down by half the unused height. If the text is taller than labH, the
            // offset is negative and the text starts above the padding.
            btnY += (labH - textH) >> 1;
        }

        ScreenRenderer.drawWrappedText(x + hPad, btnY, labW, labH, label, fontIdx, 0x000000, 0x10000, align);
    }

    /**
     * Draws a nine-slice panel: tiled centre fill, tiled edges and the four corners.
     */
    private static void drawNineSlice(int[] tiles, int x, int y, int w, int h) {
        // The draw calls below fix the slots: 0, 2, 4 and 6 are the top-left, top-right,
        // bottom-right and bottom-left corners; 1 and 5 are the top and bottom edges; 7 and 3 are
        // the left and right edges; 8 is the centre.
        int[] tileW = new int[tiles.length];
        int[] tileH = new int[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            tileW[i] = TextureManager.getWidth(tiles[i]);
            tileH[i] = TextureManager.getHeight(tiles[i]);
        }

        // Center fill: tile tiles[8] to fill the inner area (with border offsets)
        int centerLeftInset = tileW[7];
        int centerTopInset = tileH[1];
        int centerRightInset = tileW[3];

        int centerW = TextureManager.getWidth(tiles[8]);
        int centerH = TextureManager.getHeight(tiles[8]);

        int centerX = x + centerLeftInset;
        int centerY = y + centerTopInset;
        int centerScrW = w - centerLeftInset - centerRightInset;
        int centerScrH = h - tileH[1] - tileH[5];

        int centerCols = centerScrW / centerW;
        int centerRows = centerScrH / centerH;

        for (int i = 0, ax = centerX; i < centerCols; ax += centerW, i++) {
            for (int j = 0, ay = centerY; j < centerRows; ay += centerH, j++) {
                TextureManager.drawSprite(tiles[8], ax, ay);
            }
        }

        // A remainder adds one column and one row pinned flush to the far edges, overlapping the
        // last full ones. Example: inner width 50 with a 16 px tile gives three columns covering
        // 48, and the extra column starts at centerX+34.
        boolean centerCutX = (centerScrW % centerW) != 0;
        boolean centerCutY = (centerScrH % centerH) != 0;

        if (centerCutX) {
            int endX = centerX + centerScrW - centerW;
            int endY = centerY;
            for (int j = 0; j < centerRows; endY += centerH, j++) {
                TextureManager.drawSprite(tiles[8], endX, endY);
            }
        }

        if (centerCutY) {
            int endY = centerY + centerScrH - centerH;
            int endX = centerX;
            for (int i = 0; i < centerCols; endX += centerW, i++) {
                TextureManager.drawSprite(tiles[8], endX, endY);
            }
        }

        if (centerCutX && centerCutY) {
            TextureManager.drawSprite(tiles[8], centerX + centerScrW - centerW, centerY + centerScrH - centerH);
        }

        // Top/bottom edges: tile tiles[1] (top) and tiles[5] (bottom)
        int edgeTotalW = w - tileW[0] - tileW[2];
        int edgeTiles;
        int edgeX;
        if (edgeTotalW % tileW[1] == 0) {
            edgeTiles = edgeTotalW / tileW[1];
            edgeX = x + tileW[0];
        } else {
            // The count rounds up and the row is centred on the whole width, so the overflow falls
            // equally past both ends, under the corners. Example: w 100, edge tile 16, edgeTotalW
            // 78 gives five tiles (80 px) starting at x+10.
            edgeTiles = (edgeTotalW / tileW[1]) + 1;
            edgeX = x + ((w - (tileW[1] * edgeTiles)) >> 1);
        }

        for (int i = 0; i < edgeTiles; i++) {
            TextureManager.drawSprite(tiles[1], edgeX + (tileW[1] * i), y);
            TextureManager.drawSprite(tiles[5], edgeX + (tileW[5] * i), y + h - tileH[5]);
        }

        // Left/right edges: tile tiles[7] (left) and tiles[3] (right)
        int sideTotalH = h - tileH[0] - tileH[2];
        int sideTiles;
        int sideY;
        if (sideTotalH % tileH[7] == 0) {
            sideTiles = sideTotalH / tileH[7];
            sideY = y + tileH[0];
        } else {
            sideTiles = (sideTotalH / tileH[7]) + 1;
            sideY = y + ((h - (tileH[7] * sideTiles)) >> 1);
        }

        for (int i = 0; i < sideTiles; i++) {
            TextureManager.drawSprite(tiles[7], x, sideY + (tileH[7] * i));
            TextureManager.drawSprite(tiles[3], x + w - tileW[2], sideY + (tileH[3] * i));
        }

        // Four corners
        TextureManager.drawSprite(tiles[0], x, y);
        TextureManager.drawSprite(tiles[2], x + w - tileW[2], y);
        TextureManager.drawSprite(tiles[6], x, y + h - tileH[6]);
        TextureManager.drawSprite(tiles[4], x + w - tileW[4], y + h - tileH[4]);
    }

    /**
     * Clamps a value to the inclusive range {@code [0, max]}.
     *
     * @param val the value to clamp
     * @param min not used; the lower bound is always 0
     * @param max maximum value (inclusive)
     * @return {@code val} clamped between 0 and {@code max}
     */
    public static int clamp(int val, int min, int max) {
        return Math.min(Math.max(val, 0), max);
    }

    /** See {@link #drawPanel}. Alternate nine-slice panel. */
    public static void drawPanelAlt(int x, int y, int w, int h) {
        drawNineSlice(PanelDrawer.frameAltTiles, x, y, w, h);
    }

    /**
     * Intersects x/y/w/h against all currently active clip entries then sets
     * the intersected rectangle as the new clip, pushing it onto the stack.
     */
    public static void pushClip(int x, int y, int w, int h) {
        // Depth is raised before writing, so at most 10 levels may be open; an 11th push indexes
        // past the arrays. The new rect is shrunk from the left and top to start inside every
        // lower level, its width is cut to end inside every lower level, and its height is capped
        // at each lower level's height.
        if (++PanelDrawer.clipDepth > 0) {
            for (int i = 0; i < PanelDrawer.clipDepth; i++) {
                if (PanelDrawer.clipXs[i] > x) {
                    w -= PanelDrawer.clipXs[i] - x;
                    x = PanelDrawer.clipXs[i];
                }

                if (PanelDrawer.clipXs[i] + PanelDrawer.clipWs[i] - x < w) {
                    w = PanelDrawer.clipXs[i] + PanelDrawer.clipWs[i] - x;
                }

                if (PanelDrawer.clipYs[i] > y) {
                    h -= PanelDrawer.clipYs[i] - y;
                    y = PanelDrawer.clipYs[i];
                }

                if (PanelDrawer.clipHs[i] < h) {
                    h = PanelDrawer.clipHs[i];
                }
            }
        }

        PanelDrawer.clipXs[PanelDrawer.clipDepth] = x;
        PanelDrawer.clipYs[PanelDrawer.clipDepth] = y;
        PanelDrawer.clipWs[PanelDrawer.clipDepth] = w;
        PanelDrawer.clipHs[PanelDrawer.clipDepth] = h;
        ScreenRenderer.setScissor(x, y, w, h);
    }

    /**
     * Removes the top entry from the clip stack (never going below -1) and restores
     * the clip to the next entry down, or to the full 480x320 screen if the stack is empty.
     */
    public static void popClip() {
        // Extra pops stop at -1, so an unbalanced pop re-applies the full 480x320 rect instead of
        // reading index -2.
        if ((PanelDrawer.clipDepth = Math.max(-1, PanelDrawer.clipDepth - 1)) < 0) {
            ScreenRenderer.setScissor(0, 0, 480, 320);
        } else {
            ScreenRenderer.setScissor(PanelDrawer.clipXs[PanelDrawer.clipDepth], PanelDrawer.clipYs[PanelDrawer.clipDepth], PanelDrawer.clipWs[PanelDrawer.clipDepth],
                    PanelDrawer.clipHs[PanelDrawer.clipDepth]);
        }
    }

    /**
     * Moves {@code cur} one step toward {@code tgt} by {@code step}.
     * If the step overshoots, the result is exactly {@code tgt}; a zero step leaves {@code cur} unchanged.
     *
     * @param cur the current value
     * @param step the maximum delta to apply (positive magnitude, one frame's worth)
     * @param tgt the value to approach
     * @return updated current value, stepped toward {@code tgt} by at most {@code step}
     */
    public static int approach(int cur, int step, int tgt) {
        if (step != 0) {
            if (cur < tgt) {
                cur += step;
                if (cur > tgt) {
                    cur = tgt;
                }
            } else if (cur > tgt) {
                cur -= step;
                if (cur < tgt) {
                    cur = tgt;
                }
            }
        }

        return cur;
    }

    /**
     * Measures the total rendered height of {@code text} word-wrapped to {@code width} pixels.
     */
    public static int measureText(String text, int fontIdx, int width) {
        int[] breaks = TextLayout.computeLineBreaks(width, text, fontIdx);
        int height = 0;
        if (breaks != null) {
            // Height is lines × baseline plus lineGap for each gap between lines. Example: 3
            // lines, baseline 12, lineGap 2 gives 36 + 4 = 40. A null break array gives 0.
            height = breaks.length * TextLayout.baseline[fontIdx];
            if (breaks.length > 1) {
                height += TextLayout.lineGap[fontIdx] * (breaks.length - 1);
            }
        }

        return height;
    }

    /** Smoothstep (cubic Hermite) interpolation between {@code min} and {@code max} at parameter {@code t} in [0,1]. */
    public static float smoothStep(float min, float max, float t) {
        // t is not clamped: t = 2 gives min - 4 × (max - min).
        return t * t * (3f - 2f * t) * (max - min) + min;
    }
}
