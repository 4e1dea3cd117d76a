/*
 * Builds two tile maps from fixed codes and sizes and scrolls them as separate layers. init must
 * run before drawArrow or dispose, because both read the maps it creates. dispose releases the
 * maps and clears the references.
 */
package app.game.overlay2;

import app.geometry2.Point2D;
import app.tilemap2.TileMap;

public final class ArrowGauge {
    public static short leftCode;
    public static short rightCode;
    public static int leftWidth;
    public static int rightWidth;
    public static int leftHeight;
    public static int rightHeight;
    private static TileMap leftArrow;
    private static TileMap rightArrow;
    public static int leftStart;
    public static int rightStart;

    static {
        leftCode = 31132;
        rightCode = -20328;
        leftWidth = 1052;
        rightWidth = 1085;
        leftHeight = 33;
        rightHeight = 22;
    }

    public static void init() {
        leftArrow = new TileMap(leftCode, leftWidth, leftHeight);
        rightArrow = new TileMap(rightCode, rightWidth, rightHeight);
        leftStart = leftArrow.pixelWidth();
        rightStart = leftArrow.pixelHeight();
    }

    public static void drawArrow(int index, Point2D scroll) {
        if (index == 0) {
            // Index 0 moves the right map at a fifth of the horizontal scroll, so scroll.x 100
            // puts it at -20; vertical scroll passes through unchanged.
            rightArrow.scrollTo(-(int) (scroll.x * 0.2F), -scroll.y);
        }

        if (index == 1) {
            leftArrow.scrollTo(-scroll.x, -scroll.y);
        }
    }

    public static void dispose() {
        leftArrow.release();
        rightArrow.release();
        leftArrow = null;
        rightArrow = null;
    }

    public static void prepare() {
    }
}
