/*
 * Keeps a shared list of Minimap slots that callers add, hit-test by point and refresh by index.
 * The list starts null and must be assigned before any method here runs; WorldRenderer.initWorld
 * does this.
 */
package app.game.mapview;

import app.collections2.ObjectList;
import app.geometry2.Point2D;
import app.hud.AnimatedSprite;
import app.hud.Minimap;

public final class ActorRegistry {
    public static ObjectList slots;

    /**
     * Scans in insertion order and returns the first non-null slot whose view hit-tests the point,
     * so an earlier-added slot wins where two overlap; returns null when none matches or the list
     * is empty.
     */
    public static Minimap findSlotAt(Point2D point) {
        int count = slots.getSize();
        for (int i = 0; i < count; i++) {
            Minimap minimap = (Minimap)slots.get(i);
            if (minimap != null && minimap.view.hitTest(point)) {
                return minimap;
            }
        }
        return null;
    }

    /**
     * Every matching slot is refreshed, not just the first, each getting the frames AnimatedSprite
     * holds for that index.
     */
    public static void refreshSlots(int id) {
        for (int i = 0; i < slots.getSize(); i++) {
            Minimap minimap = (Minimap)slots.get(i);
            if (minimap != null && minimap.index == id) {
                minimap.view.applyFrames(AnimatedSprite.getFramesOfType(minimap.index));
            }
        }
    }

    public static void addSlot(int value, boolean toggle) {
        slots.add(new Minimap(value, toggle));
    }
}
