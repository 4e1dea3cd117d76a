/*
 * Owns one TileMap built from three static parameters: init creates it and copies its pixel width
 * and height into the public frame fields, position scrolls it by the negated view point, and
 * release frees it and clears the reference. init must run before position, and again after any
 * release.
 */
package app.ui.sprite;

import app.tilemap2.TileMap;
import app.geometry2.Point2D;

public final class ShadowEffect {
    public static int frameWidth;
    private static TileMap effect;
    public static int frameHeight;
    public static short effectKind;
    public static int effectParamA;
    public static int effectParamB;

    static {
        ShadowEffect.effectKind = 30928;
        ShadowEffect.effectParamA = 1327;
        ShadowEffect.effectParamB = 24;
    }

    public static void init() {
        ShadowEffect.effect = new TileMap(ShadowEffect.effectKind, ShadowEffect.effectParamA, ShadowEffect.effectParamB);
        ShadowEffect.frameWidth = ShadowEffect.effect.pixelWidth();
        ShadowEffect.frameHeight = ShadowEffect.effect.pixelHeight();
    }

    public static void position(final Point2D point2D) {
        ShadowEffect.effect.scrollTo(-point2D.x, -point2D.y);
    }

    public static void release() {
        ShadowEffect.effect.release();
        ShadowEffect.effect = null;
    }

    public static void clear() {
    }
}
