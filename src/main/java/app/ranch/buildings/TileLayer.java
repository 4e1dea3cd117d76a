/*
 * Keeps the list of RanchShop cells. initCells starts an empty list, loadCells rebuilds it from
 * layout data and recentres the camera, and each tick updates and draws every non-null cell.
 * getCellAt and isCellBlocked search the list in order and stop at the first match, and
 * indexToPoint turns a slot index into a position using the possibly halved layout values.
 */
package app.ranch.buildings;

import app.core.game.RanchShop;
import app.core.state.ServerConfig;
import ItemList.ObjectList;
import b.a.a.d.p.geometry.Rect2;
import app.game.camera2.CameraController;
import app.geom2.Vector2i;

public final class TileLayer {
    private static ObjectList cells;
    private static int margin = 25;
    private static int gridStep = 1200;
    private static int xStart = 928;
    private static int yStart = 728;
    private static int xOffset = 320;
    private static int yOffset = 830;
    private static boolean scaled = false;

    /**
     * Matches any cell that overlaps a box reaching margin around the point. The earliest cell in
     * the list wins, and null means none overlapped.
     */
    public static RanchShop getCellAt(Vector2i point) {
        int count = cells.getSize();
        Rect2 rect = new Rect2(point.x - margin, point.y - margin, point.x + margin, point.y + margin);

        for(int ix = 0; ix < count; ++ix) {
            RanchShop cell = (RanchShop)cells.get(ix);
            if(cell != null && cell.overlaps(rect)) {
                return cell;
            }
        }

        return null;
    }

    /**
     * Even indices start from xStart and xOffset, odd ones from yStart and yOffset, and each pair
     * of indices moves right by gridStep. Unscaled, index 3 gives (728 + 1200, 830) = (1928, 830),
     * and index 0 gives (928, 320).
     */
    public static Vector2i indexToPoint(int index) {
        Vector2i point = new Vector2i();
        point.x = index % 2 == 0?xStart:yStart;
        point.y = index % 2 == 0?xOffset:yOffset;
        point.x += gridStep * (index / 2);
        return point;
    }

    public static void initCells() {
        if(!scaled) {
            scaled = true;
            // Halve the layout values once when the flag is set.
            if(ServerConfig.tutorialDone) {
                margin /= 2;
                gridStep /= 2;
                xStart /= 2;
                yStart /= 2;
                xOffset /= 2;
                yOffset /= 2;
            }
        }

        cells = new ObjectList();
    }

    public static void updateCells(int ticks) {
        for(int ix = 0; ix < cells.getSize(); ++ix) {
            RanchShop cell = (RanchShop)cells.get(ix);
            if(cell != null) {
                cell.update(ticks);
            }
        }

    }

    public static void drawCells(int layer, Vector2i origin) {
        int count = cells.getSize();

        for(int ix = 0; ix < count; ++ix) {
            RanchShop cell = (RanchShop)cells.get(ix);
            if(cell != null) {
                cell.draw(layer, origin);
            }
        }

    }

    /**
     * stages and ids are paired by index, and ids must be at least as long as stages.
     */
    public static void loadCells(int[] stages, int[] ids) {
        cells = new ObjectList(stages.length);

        for(int ix = 0; ix < stages.length; ++ix) {
            cells.add(new RanchShop(stages[ix], ids[ix]));
        }

        CameraController.centerVertically();
    }

    /**
     * Returns false when no cell has this shop index, and otherwise the busy flag of the first
     * match.
     */
    public static boolean isCellBlocked(int shopIndex) {
        RanchShop cell = null;
        int count = cells.getSize();

        for(int ix = 0; ix < count; ++ix) {
            RanchShop candidate = (RanchShop)cells.get(ix);
            if(candidate.getShopIndex() == shopIndex) {
                cell = candidate;
                break;
            }
        }

        return cell != null && cell.isBusy();
    }

    public static void release() {
        cells = null;
    }
}
