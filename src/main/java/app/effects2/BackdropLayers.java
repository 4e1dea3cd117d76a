/*
 * Keeps three pairs of interpolators, one pair per backdrop sprite. In each pair the back one
 * moves a height from minHeight to maxHeight, in values shifted left by 16, and the front one
 * falls from 65536 to 32768. create must run before update and render. update advances each pair
 * and rebuilds it once its height has stopped, and render draws one clipped tile per pair, scaled
 * by that height.
 */
package app.effects2;

import app.ease.Interpolator;
import app.economy.EvtaNex;
import app.economy.ServiceConfig;
import app.render.tiles.TileCache;

/**
 * Three backdrop sprites that move between two heights while fading, each
 * restarted once it has arrived.
 */
public final class BackdropLayers {

    private static Interpolator[] frontLayers;
    private static Interpolator[] backLayers;
    private static int minHeight = 100;
    private static int maxHeight = 180;
    private static int scaleFactor;
    private static int baseWidth = 536;
    private static int[] layerSpeeds = {160, 130, 90};
    private static int baseAlpha;
    /**
     * Guards the halving of baseWidth, so repeated create calls halve it only once.
     */
    private static boolean initialized = false;

    public static void create() {
        int frontStart = 65536;
        if (!initialized) {
            initialized = true;
            scaleFactor = 76800;
            if (ServiceConfig.paused) {
                baseWidth /= 2;
            }
        }

        baseAlpha = layerSpeeds[ServiceConfig.mode];
        frontLayers = new Interpolator[3];
        backLayers = new Interpolator[3];
        // Spacing that staggers the starting heights: (180 - 100) * 65536 / 3 = 1747626, so the
        // back layers start at 6553600, 8301226 and 10048852.
        int step = (maxHeight - minHeight) * 65536 / 3;
        int backStart = minHeight << 16;
        // Each later layer is slower by baseAlpha / 3. With mode 0, baseAlpha 160 gives speeds
        // 160, 107 and 54, and the front starts are 65536, 54614 and 43692.
        int speed = baseAlpha;

        for (int i = 0; i < backLayers.length; ++i) {
            frontLayers[i] = new Interpolator(frontStart, speed, 1);
            backLayers[i] = new Interpolator(backStart, speed, 1);
            frontLayers[i].setTarget(32768);
            backLayers[i].setTarget(maxHeight << 16);
            frontStart -= 10922;
            backStart += step;
            speed -= baseAlpha / 3;
        }

    }

    /**
     * Releases all resources held by this controller.
     */
    public static void clear() {
        // The arrays stay in place but their slots are emptied, so create must run again before
        // update or render.
        int i;
        for (i = 0; i < frontLayers.length; ++i) {
            frontLayers[i] = null;
        }

        for (i = 0; i < backLayers.length; ++i) {
            backLayers[i] = null;
        }

    }

    public static void update() {
        for (int i = 0; i < backLayers.length; ++i) {
            frontLayers[i].advance();
            backLayers[i].advance();
            // A restarted pair always takes the first layer's start values and the full baseAlpha
            // speed, so the stagger from create holds only for the first pass.
            if (!backLayers[i].isMoving()) {
                frontLayers[i] = new Interpolator(65536, baseAlpha, 1);
                frontLayers[i].setTarget(32768);
                backLayers[i] = new Interpolator(minHeight << 16, baseAlpha, 1);
                backLayers[i].setTarget(maxHeight << 16);
            }
        }

    }

    /**
     * Renders the current state.
     */
    public static void render() {
        for (int i = 0; i < backLayers.length; ++i) {
            // Height in whole units. scaleFactor divided by it gives 768 at height 100 and 426 at
            // height 180, so the sprite shrinks as the layer rises.
            int depth = EvtaNex.roundShift16(backLayers[i].value);
            int alpha = frontLayers[i].value;
            TileCache.drawClipped(1825, baseWidth, scaleFactor / depth, alpha);
        }

    }
}
