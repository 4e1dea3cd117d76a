/*
 * Keeps a static list of CountdownPanel zones keyed by slot, group and code. It supports lookup,
 * add, bulk removal, rendering, and collecting every zone of one group and code. zones is never
 * created here, so it must be assigned before any call.
 */
package app.game.hud.panel2;

import ItemList.ObjectList;
import app.cooking.view.CountdownPanel;
import app.geom2.Vector2i;

/** Manages hud-panel-2 HUD zones. */
public final class ZoneRegistry {
    static ObjectList zones;

    public static CountdownPanel findZone(int slotId, short qualifier, int type) {
        CountdownPanel zone;
        for (int i = 0; i < zones.getSize(); i++) {
            zone = (CountdownPanel) zones.get(i);
            // Returns the first zone matching all three keys, or null when none matches.
            if (zone.getSlot() == slotId
                    && zone.getGroup() == type && zone.getCode() == qualifier) {
                return zone;
            }
        }
        return null;
    }

    public static void addZone(int slotId, int type, short qualifier) {
        zones.add(new CountdownPanel(slotId, type, qualifier));
    }

    public static void removeZones(int type, short qualifier) {
        int size = zones.getSize();
        for (int i = 0; i < size; i++) {
            CountdownPanel zone = (CountdownPanel) zones.get(i);
            if (zone.getGroup()  == type && zone.getCode() == qualifier) {
                // Decrementing both size and i keeps the loop from skipping the element that
                // shifts into index i.
                zones.removeAt(i);
                size--;
                i--;
            }
        }
    }

    /** Draws the HUD zones. */
    public static void updateZones(Vector2i origin, boolean active) {
        CountdownPanel zone;
        for (int i = 0; i < zones.getSize(); i++) {
            zone = (CountdownPanel) zones.get(i);
            // Null entries are skipped, so a cleared slot in the list does not stop the drawing
            // pass.
            if (zone != null) {
                zone.render(origin, active);
            }
        }
    }

    /**
     * The counting pass and the fill pass both check the group and the code. The array
     * therefore holds exactly the matching zones, with no null entries.
     */
    public static CountdownPanel[] zonesOf(short qualifier, int type) {
        CountdownPanel[] result;
        int size = 0, temp = 0, i;
        for (i = 0; i < zones.getSize(); i++) {
            if (((CountdownPanel) zones.get(i)).getGroup()
                    == type && ((CountdownPanel) zones.get(i)).getCode() == qualifier) {
                size++;
            }
        }
        // The first pass sets the length. Three matches give an array of three, and no matches
        // give an empty array rather than null.
        result = new CountdownPanel[size];
        for (i = 0; i < zones.getSize(); i++) {
            CountdownPanel zone = (CountdownPanel) zones.get(i);
            if (zone.getGroup() == type && zone.getCode() == qualifier) {
                result[temp] = zone;
                temp++;
            }
        }
        return result;
    }
}
