/*
 * Loads three TileMap layers and draws them scrolled by the view offset, plus a fourth category
 * drawn as fixed images. The size of the left layer defines the map size that MapCamera scrolls
 * across. loadLayers must run before drawLayer or the size fields are used, and unloadLayers
 * releases the maps and nulls them.
 */
package c.a.a.d.j.level.hud;

import app.font.Effects;
import app.render.tiles.TileCache;
import app.tilemap2.TileMap;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;

public final class SpriteLayers {
    /**
     * Vertical shift added to the top and left layers. It is halved once when ServiceConfig.paused
     * is set, guarded by initialized.
     */
    private static int layerOffset = 32;

    private static TileMap bottomLayer;
    private static TileMap leftLayer;
    private static TileMap topLayer;

    public static short bottomLayerId = 7375;
    public static short leftLayerId = 4678;
    public static short topLayerId = 10106;

    private static boolean overlayActive;

    public static int imageWidth;
    public static int imageHeight;

    private static boolean initialized = false;

    public static int bottomLayerX = 1592;
    public static int leftLayerX = 1495;
    public static int topLayerX = 1381;

    public static int bottomLayerY = 46;
    public static int leftLayerY = 97;
    public static int topLayerY = 114;

    public static void loadLayers() {
        if (!initialized) {
            initialized = true;

            if (ServiceConfig.paused) {
                layerOffset /= 2;
            }
        }

        bottomLayer = new TileMap(bottomLayerId, bottomLayerX, bottomLayerY);
        leftLayer = new TileMap(leftLayerId, leftLayerX, leftLayerY);
        topLayer = new TileMap(topLayerId, topLayerX, topLayerY);

        // These sizes set MapCamera's scroll range, so loadLayers must come before initView.
        imageWidth = leftLayer.pixelWidth();
        imageHeight = leftLayer.pixelHeight();

        overlayActive = false;

        // The same id and count pairs as the layer X and Y fields. unloadLayers releases them
        // through Effects.releaseRange.
        TileCache.lockRange(1381, 114);
        TileCache.lockRange(1495, 97);
        TileCache.lockRange(1592, 46);
    }

    public static void drawLayer(int layerCategory, Point2D offset) {
        if (layerCategory == 1) {
            // The map scrolls opposite to the view. An offset of (100, 50) with a layerOffset of
            // 32 scrolls the top layer to (-100, -82).
            topLayer.scrollTo(-offset.x, -(offset.y + layerOffset));
        }

        if (layerCategory == 2) {
            leftLayer.scrollTo(-offset.x, -(offset.y + layerOffset));
        }
        if (layerCategory == 3) {
            // The bottom layer moves 5/4 as fast as the view from a base of 2496. An offset of
            // (400, 80) scrolls it to (-500, 2396).
            bottomLayer.scrollTo(-offset.x * 5 / 4, 2496 - offset.y * 5 / 4);
        }

        if (layerCategory == 4) {
            // loadLayers clears overlayActive, so after loading this category draws the two fixed
            // images centred at 640,384.
            if (!overlayActive) {
                TileCache.drawAt(1690, 640, 384);
                TileCache.drawAt(1691, 640, 384);
            } else {
                CurrencyTracker.applyViewport(0);
            }
        }
    }

    public static void unloadLayers() {
        leftLayer.release();
        topLayer.release();
        bottomLayer.release();

        leftLayer = null;
        topLayer = null;
        bottomLayer = null;

        Effects.releaseRange(1381, 114);
        Effects.releaseRange(1495, 97);
        Effects.releaseRange(1592, 46);
    }

    public static void onIdle() {
    }
}
