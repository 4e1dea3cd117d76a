/*
 * Builds a GuestPanel from the given values plus the package-level enabled flag, then appends it
 * to the shared entries list, which must already exist.
 */
package app.game.hud.panel2;

import app.core.state.ItemList.ObjectList;
import app.cooking.view.GuestPanel;

public final class SpawnFactory {
    public static ObjectList entries;
    static boolean enabled;

    public static void spawn(short kind, int ownerId, int x, int y, int state, long startTime, boolean active, int variant) {
        GuestPanel guest = new GuestPanel(kind, ownerId, x, y, state, startTime, active, enabled, variant);
        entries.add(guest);
    }
}
