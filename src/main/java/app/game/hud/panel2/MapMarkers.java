/*
 * Keeps a lazily created static list of CookingPanel markers built from TimedEntry records, with
 * at most one panel for each owner id and level pair, since a matching entry replaces the old
 * panel in place. setVisible discards the whole list and stores the visibility flag that every
 * panel created afterwards receives. Its first call also halves the marker sizes when the tutorial
 * is done. tick, setPositionAll and findMarkerAt do nothing while the list is null, but
 * removeMarker needs addMarker to have created it first.
 */
package app.game.hud.panel2;

import app.cooking.view.CookingPanel;
import app.core.state.ItemList.ObjectList;
import app.core.state.ServerConfig;
import app.game.soap.TimedEntry;
import app.geom2.Vector2i;

public final class MapMarkers {
    private static ObjectList markers;
    /**
     * Passed to each new panel only when it is built, so a change affects only panels created
     * after setVisible cleared the list.
     */
    private static boolean visible;
    private static boolean scaled = false;
    /**
     * Two sizes handed to every new CookingPanel; once halved they become 110 and 143, because 287
     * / 2 is rounded down by integer division.
     */
    private static int[] markerSizes = {220, 287};

    public static void tick(int delta) {
        if (markers != null) {
            // The size is read once, so the loop bound stays fixed during the pass.
            int size = markers.getSize();

            for (int index = 0; index < size; ++index) {
                ((CookingPanel) markers.get(index)).tick(delta);
            }
        }

    }

    /**
     * Removes only the first panel that matches both level and owner id, then returns.
     */
    public static void removeMarker(int ownerId, short level) {
        for (int index = 0; index < markers.getSize(); ++index) {
            CookingPanel panel = (CookingPanel) markers.get(index);
            if (panel.getLevel() == level && panel.getOwnerId() == ownerId) {
                markers.removeAt(index);
                return;
            }
        }

    }

    public static void setPositionAll(Vector2i position) {
        if (markers != null) {
            for (int index = 0; index < markers.getSize(); ++index) {
                ((CookingPanel) markers.get(index)).layout(position);
            }
        }

    }

    public static void addMarker(TimedEntry entry) {
        // Entries with a negative floorNr are ignored, as are all entries while stations is null.
        // The list capacity starts at the station count.
        if (entry.floorNr >= 0 && ServerConfig.gameData.stations != null) {
            if (markers == null) {
                markers = new ObjectList(ServerConfig.gameData.stations.length);
            }

            // The panel is built before the search, so a matching entry's new panel takes the old
            // one's index and list order is kept.
            CookingPanel panel = new CookingPanel(entry, markerSizes[0], markerSizes[1], visible);
            int foundIndex = -1;

            int index;
            for (index = 0; index < markers.getSize(); ++index) {
                CookingPanel existing = (CookingPanel) markers.get(index);
                // The owner id is compared with entry.floorNr, and the level with entry.buildingId.
                if (existing.getOwnerId() == entry.floorNr && existing.getLevel() == entry.buildingId) {
                    foundIndex = index;
                    break;
                }
            }

            if (foundIndex >= 0) {
                markers.set(foundIndex, panel);
            } else {
                markers.add(panel);
            }

        }
    }

    public static void setVisible(boolean visible) {
        // Halve the marker sizes only once, the first time this runs
        if (!scaled) {
            scaled = true;
            if (ServerConfig.tutorialDone) {
                for (int index = 0; index < markerSizes.length; ++index) {
                    markerSizes[index] /= 2;
                }
            }
        }

        // Dropping the list discards every existing panel; the next addMarker creates a fresh one
        // sized to the station count.
        markers = null;
        MapMarkers.visible = visible;
    }

    /**
     * Returns the first panel in list order whose area contains the point, skips null slots, and
     * returns null when nothing matches or no list exists.
     */
    public static CookingPanel findMarkerAt(Vector2i point) {
        if (markers == null) {
            return null;
        }
        int size = markers.getSize();

        for (int index = 0; index < size; ++index) {
            CookingPanel panel = (CookingPanel) markers.get(index);
            if (panel != null && panel.contains(point)) {
                return panel;
            }
        }

        return null;
    }

    public static void clear() {
        markers = null;
    }
}
