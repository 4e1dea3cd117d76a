/*
 * Holds screen-layout positions and sizes as public static ints. They are not final, so any code
 * can change them at runtime, and every later reader sees the new value.
 */
package app.animation2;

/* Constants: UI layout geometry (positions, sizes) */
public final class LayoutConstants {
    public static int iconLeft = 32;
    public static int iconTop = 33;
    public static int iconWidth = 40;
    public static int iconHeight = 27;
    public static int labelLeft = 100;
    public static int labelHeight = 27;
    public static int buttonWidth = 160;
    public static int buttonHeight = 27;
    public static int panelRight = 760;
    public static int panelBottom = 600;
    public static int gapSize = 30;
    public static int centerY = 458;
    /**
     * This is the same 640 that LevelScreen2 centers its loading text on.
     */
    public static int centerX = 640;
    public static int tileWidth = 67;
    public static int tileHeight = 350;
    public static int tileGap = 67;
    public static int listTop = 713;
    public static int listBottom = 880;
    public static int scrollBottom = 600;
    public static int footerTop = 910;
    public static int footerHeight = 58;
    public static int originOffset = 0;
}
