package app.scene.map.flags;

/**
 * Cell size and view flag written by MapScene; the cell size maps pointer pixels to cells.
 */
public final class ViewState {
    public static int cellWidth;
    public static boolean dirty;
    public static int cellHeight;
}
