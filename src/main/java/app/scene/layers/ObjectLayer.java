/*
 * Keeps a list of shop sprites built from parallel id and slot arrays. Each sprite is advanced per
 * update, and only sprites with a non-negative shop index are drawn on each pass. init starts with
 * an empty list, while loadObjects replaces the list and recenters the scroll view vertically. The
 * layout metrics are halved once, on the first init, when tutorialDone is set.
 */
package app.scene.layers;

import app.core.state.ServerConfig;
import ItemList.ObjectList;
import app.game.view.map.scroll.ScrollController;
import app.geom2.Vector2i;
import app.zoo.lot.ZooShopSprite;

public final class ObjectLayer {

    private static ObjectList items;

    private static int margin = 25;

    private static int stride = 1200;

    private static int baseX = 858;

    private static int baseY = 658;

    private static int rowX = 350;

    private static int rowY = 860;

    private static boolean initialized = false;

    public static void init() {
        // Metrics are halved only once, when the flag is set
        if (!initialized) {
            // The flag is set before tutorialDone is checked, so if tutorialDone only becomes true
            // after the first init, the metrics stay full size. Integer halving turns 1200 into
            // 600 and 25 into 12.
            initialized = true;
            if (ServerConfig.tutorialDone) {
                margin /= 2;
                stride /= 2;
                baseX /= 2;
                baseY /= 2;
                rowX /= 2;
                rowY /= 2;
            }
        }

        items = new ObjectList();
    }

    public static void updateObjects(int time) {
        for (int i = 0; i < items.getSize(); i++) {
            ZooShopSprite sprite = (ZooShopSprite) items.get(i);
            if (sprite != null) {
                sprite.advance(time);
            }
        }
    }

    public static void drawObjects(int layer, Vector2i pos) {
        int count = items.getSize();

        for (int i = 0; i < count; i++) {
            ZooShopSprite sprite = (ZooShopSprite) items.get(i);
            // A sprite with a negative shop index is still advanced in updateObjects but is not
            // drawn.
            if (sprite != null && sprite.getShopIndex() >= 0) {
                sprite.onTouch(layer, pos);
            }
        }
    }

    public static void loadObjects(int[] types, int[] slots) {
        // A new list sized to the input replaces the old one; types and slots are read at the same
        // index, so slots must be at least as long as types.
        items = new ObjectList(types.length);

        for (int i = 0; i < types.length; i++) {
            items.add(new ZooShopSprite(types[i], slots[i]));
        }

        ScrollController.centerVertically();
    }

    public static void release() {
        items = null;
    }
}
