package app.game.view3;

import app.collections.ObjectList;
import app.game.view.effect.EffectController;
import app.game.view.effect.EffectLayer;
import app.geometry.Point;

/**
 * Static list of the {@link EffectLayer} cells, with hit-testing and
 * per-type refresh.
 */
public final class CellRegistry {

    /** Live list of {@link EffectLayer} cells. */
    public static ObjectList cellList;

    /**
     * Return the first cell whose rect contains the given world-space
     * point, or {@code null} if none.
     */
    public static EffectLayer findCell(Point p) {
        // The first cell in insertion order whose renderer hits wins.
        int count = cellList.getSize();
        for (int i = 0; i < count; i++) {
            EffectLayer c = (EffectLayer) cellList.get(i);
            if (c != null && c.renderer.hitTest(p)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Refresh the rendered-frame overlay on every cell of the matching
     * {@code cellType}.
     */
    public static void refreshCells(int cellType) {
        for (int i = 0; i < cellList.getSize(); i++) {
            EffectLayer c = (EffectLayer) cellList.get(i);
            // Only cells of the requested kind get the items found for that kind; null entries are
            // skipped.
            if (c != null && c.kind == cellType) {
                c.renderer.applyItems(EffectController.findItemsOfType(c.kind));
            }
        }
    }

    /**
     * Append a new cell to the registry.
     */
    public static void addCell(int cellType, boolean preview) {
        // The cell is appended without sorting, so findCell order is insertion order. cellList
        // must have been created by init.
        cellList.add(new EffectLayer(cellType, preview));
    }

}
