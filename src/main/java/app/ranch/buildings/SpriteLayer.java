/*
 * Keeps the list of RanchBuilding markers drawn in the world. initSprites starts an empty list,
 * loadSprites replaces it from layout data, and each tick updates and draws its non-null entries.
 * release drops the list, so init or load must run again before update or draw.
 */
package app.ranch.buildings;

import app.core.game.RanchBuilding;
import app.core.state.ServerConfig;
import ItemList.ObjectList;
import app.game.camera2.CameraController;
import app.geom2.Vector2i;

public final class SpriteLayer {
    private static ObjectList sprites;
    private static int margin = 25;
    private static int screenWidth = 1200;
    private static int xLimit = 858;
    private static int yLimit = 658;
    private static int xStart = 350;
    private static int yStart = 860;
    private static boolean scaled = false;

    public static void initSprites() {
        // scaled stays set after the first call, so halving happens at most once per run, and only
        // if tutorialDone was already true at that moment.
        if(!scaled) {
            scaled = true;
            // Halve the layout values once when the flag is set.
            if(ServerConfig.tutorialDone) {
                margin /= 2;
                screenWidth /= 2;
                xLimit /= 2;
                yLimit /= 2;
                xStart /= 2;
                yStart /= 2;
            }
        }

        sprites = new ObjectList();
    }

    public static void updateSprites(int ticks) {
        for(int ix = 0; ix < sprites.getSize(); ++ix) {
            RanchBuilding marker = (RanchBuilding)sprites.get(ix);
            if(marker != null) {
                marker.update(ticks);
            }
        }

    }

    public static void drawSprites(int layer, Vector2i origin) {
        int count = sprites.getSize();

        for(int ix = 0; ix < count; ++ix) {
            RanchBuilding marker = (RanchBuilding)sprites.get(ix);
            // Markers whose getIndex is negative are still updated but are not drawn.
            if(marker != null && marker.getIndex() >= 0) {
                marker.render(layer, origin);
            }
        }

    }

    /**
     * values must hold at least ids.length entries. Each pair becomes one marker, and the camera
     * is then recentred vertically.
     */
    public static void loadSprites(int[] ids, int[] values) {
        sprites = new ObjectList(ids.length);

        for(int ix = 0; ix < ids.length; ++ix) {
            sprites.add(new RanchBuilding(ids[ix], values[ix]));
        }

        CameraController.centerVertically();
    }

    public static void release() {
        sprites = null;
    }
}
