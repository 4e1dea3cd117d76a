package app.game.hud.panel2;

import ItemList.ObjectList;
import app.cooking.view.ProgressMeter;

/** Per-item progress meters. */
public final class ItemTracker {
    /**
     * Shared with ObjectRegistry, which adds and removes meters alongside its own entries.
     */
    public static ObjectList entries;
    static boolean ready;

    /** Returns the fill counter of the entry matching id and count; -1 if absent. */
    public static int findIdByKey(int id, int count) {
        int result = -1;
        for (int i = 0; i < entries.getSize() && result < 0; i++) {
            ProgressMeter progressMeter = (ProgressMeter) entries.get(i);
            if (progressMeter != null && progressMeter.getId() == id
                    && progressMeter.getCount() == count) {
                result = progressMeter.getFill();
            }
        }
        return result;
    }

    /** Passes a value to every progress meter entry. */
    public static void applyToAll(int delta) {
        // Null entries are skipped.
        for (int i = 0; i < entries.getSize(); i++) {
            ProgressMeter progressMeter = (ProgressMeter) entries.get(i);
            if (progressMeter != null) { progressMeter.update(delta); }
        }
    }
}
