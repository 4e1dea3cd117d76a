/*
 * Builds the three tile layers of the picture, publishes the middle layer's pixel size for the
 * camera and stage, and draws one layer or the intro screen per call. init creates the layers and
 * marks three (width, height) ranges in FogGrid, the same ranges that release later unloads from
 * Effects.
 */
package game.scene.render;

import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import game.fog.FogGrid;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.tiles.TileLayer;

/** The three tile layers of the scrolling picture and the intro screen. */
public final class Overlay {

    private static TileLayer menuSprite;
    private static TileLayer leftSprite;
    private static TileLayer rightSprite;
    public static int overlayAlpha; // pixel width of the middle layer
    public static int overlayY; // pixel height of the middle layer
    private static boolean initialized = false;
    private static boolean hidden;

    /**
     * Vertical shift added to the view offset for the two near layers. It is halved once per
     * process when tutorialDone is set.
     */
    private static int offset = 32;

    public static short sizeA = 7375;
    public static short sizeB = 4678;
    public static short sizeC = 10106;
    public static int widthA = 1592, widthB = 1495, widthC = 1381;
    public static int heightA = 46, heightB = 97, heightC = 114;

    public static void init() {
        if (!initialized) {
            initialized = true;
            if (ServerConfig.tutorialDone) {
                offset /= 2;
            }
        }
        menuSprite = new TileLayer(sizeA, widthA, heightA);
        leftSprite = new TileLayer(sizeB, widthB, heightB);
        rightSprite = new TileLayer(sizeC, widthC, heightC);
        // The middle layer's size sets the scroll range in CameraPan.init and the start position
        // in StageFlow.start, so init must run before both.
        overlayAlpha = leftSprite.getPixelWidth();
        overlayY = leftSprite.getPixelHeight();
        hidden = false;
        FogGrid.markRange(1381, 114);
        FogGrid.markRange(1495, 97);
        FogGrid.markRange(1592, 46);
    }

    /** Draws one part: 1 and 2 the near layers, 3 the parallax layer,
     *  4 the intro screen. */
    public static void drawPart(int part, Vector2i pos) {
        if (part == 1) {
            // Layers scroll opposite to the view offset, so a larger offset shows parts further
            // right and down.
            rightSprite.scrollTo(-pos.x, -(pos.y + offset));
        }
        if (part == 2) {
            leftSprite.scrollTo(-pos.x, -(pos.y + offset));
        }
        if (part == 3) {
            // The far layer moves 5/4 as fast as the offset: pos.x = 400 scrolls it to -500, and
            // pos.y = 400 scrolls it to 1996.
            menuSprite.scrollTo(-pos.x * 5 / 4, 2496 - pos.y * 5 / 4);
        }
        if (part == 4) {
            if (!hidden) {
                FogGrid.drawAt(1690, 640, 384);
                FogGrid.drawAt(1691, 640, 384);
            } else {
                CurrencyLedger.clearScreen(0);
            }
        }
    }

    public static void release() {
        leftSprite.dispose();
        rightSprite.dispose();
        menuSprite.dispose();
        leftSprite = null;
        rightSprite = null;
        menuSprite = null;
        Effects.unloadImages(1381, 114);
        Effects.unloadImages(1495, 97);
        Effects.unloadImages(1592, 46);
    }

    public static void onResume() {}
}
