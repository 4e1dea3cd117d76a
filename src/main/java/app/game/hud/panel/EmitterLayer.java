/*
 * Builds two scrolling tile strips from fixed parameters and exposes their pixel sizes through
 * static fields. Each frame it draws one strip repeated across the view, offset opposite to the
 * camera. init must run before updateEmitters, and release leaves both maps null until the next
 * init.
 */
package app.game.hud.panel;

import app.geometry.Point;
import app.tilemap.TileMap;

public final class EmitterLayer {

    public static int SECTION_A_Y;
    public static int MAX_CURRENCY_RAIN;
    private static TileMap emitterA;
    private static Point posA;
    private static int SECTION_B_Y;
    private static TileMap emitterB;
    private static Point posB;
    public static int SECTION_B_H;
    public static short SCRAMBLE_A = 27901;
    public static short SCRAMBLE_B = -20419;
    public static int SCRAMBLE_SCALE_A = 8707;
    public static int SCRAMBLE_SCALE_B = 8648;
    public static int SCRAMBLE_MULT_A = 26;
    public static int SCRAMBLE_MULT_B = 59;

    public static void init() {
        emitterA = new TileMap(SCRAMBLE_A, SCRAMBLE_SCALE_A, SCRAMBLE_MULT_A);
        emitterB = new TileMap(SCRAMBLE_B, SCRAMBLE_SCALE_B, SCRAMBLE_MULT_B);
        posA = new Point();
        posB = new Point();

        SECTION_A_Y = emitterA.getPixelHeight();
        SECTION_B_Y = emitterB.getPixelHeight();
        // Width of 34 strips, scaled by the same 33.8 bound the draw loop uses and truncated to
        // int; a 100-pixel-wide strip gives 3380.
        MAX_CURRENCY_RAIN = (int) (emitterB.getPixelWidth() * 33.8f);
        SECTION_B_H = emitterB.getPixelHeight();
    }

    public static void updateEmitters(int layer, Point viewOffset) {
        // Negating the view offset scrolls the strip against the camera: with offset x 50 and a
        // 64-pixel tile, copies are drawn at -50, 14, 78 and so on.
        int negX = -viewOffset.x;
        int negY = -viewOffset.y;
        posA.set(negX, negY);
        posB.set(negX, negY);

        int tileWidth = emitterB.getPixelWidth();
        if (layer == 0) {
            // Repeats the strip side by side 34 times
            for (int i = 0; i < 33.8f; i++) {
                emitterB.scroll(posA.x + tileWidth * i, posA.y);
            }
        }
    }

    public static void flush() {}

    public static void release() {
        emitterA.release();
        emitterB.release();
        emitterA = null;
        emitterB = null;
    }
}
