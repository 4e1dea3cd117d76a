package app.game.board3;

import app.economy.ServiceConfig;

/**
 * Manages the list of hitsplat sprites.
 */
public final class ActorHitsplatManager {
    /** Stores active hitsplat sprites. */
     
    private static app.collections2.ObjectList hitsplats;

     
    /**
     * Read only when a hitsplat is created. Changing it affects only hitsplats created afterwards.
     */
    private static boolean lowDetail;

    private static int[] hitsplatSize = {
        220, 287
    };
    /**
     * Guards the one-time halving in setLowDetail: 220x287 becomes 110x143.
     */
    private static boolean sizeScaled = false;

    /**
     * Returns the first hitsplat sprite containing the given position, or null when none does.
     */
     
    public static app.cooking.CookStation findHitsplatAt(app.geometry2.Point2D pos) {
        // The list stays null after clear() or setLowDetail() until the next addHitsplat, so this
        // returns null.
        if (hitsplats == null) return null;
        int size = hitsplats.getSize();
        for (int i = 0; i < size; i++) {
            if (hitsplats.get(i) != null) {
                if (((app.cooking.CookStation) hitsplats.get(i)).containsPoint(pos)) return ((app.cooking.CookStation) hitsplats.get(i));
            }
        }
        return null;
    }

    /**
     * Drops the hitsplat list.
     */
     
    public static void clear() {
        hitsplats = null;
    }

    /**
     * Forwards the current tick to every active hitsplat sprite.
     */
     
    public static void tick(int ticks) {
        // The list stays null after clear() or setLowDetail() until the next addHitsplat, so this
        // returns without doing anything.
        if (app.game.board3.ActorHitsplatManager.hitsplats == null) return;
        int size = app.game.board3.ActorHitsplatManager.hitsplats.getSize();
        for (int i = 0; i < size; i++) {
            ((app.cooking.CookStation) app.game.board3.ActorHitsplatManager.hitsplats.get(i)).update(ticks);
        }
    }

    /**
     * Removes the first hitsplat sprite matching the given id and type.
     */
     
    public static void removeHitsplat(int id, short type) {
        for (int i = 0; i < hitsplats.getSize(); i++) {
            if ((((app.cooking.CookStation) hitsplats.get(i)).getTypeId() == type) && (((app.cooking.CookStation) hitsplats.get(i)).getOwnerId() == id)) {
                hitsplats.removeAt(i);
                // Only the first match is removed. Stopping here avoids skipping the entry that
                // shifts into slot i.
                break;
            }
        }
    }

    /**
     * Draws every active hitsplat sprite with the supplied offset.
     */
     
    public static void updatePosition(app.geometry2.Point2D sceneOffset) {
        if (app.game.board3.ActorHitsplatManager.hitsplats == null) return;
        for (int i = 0; i < app.game.board3.ActorHitsplatManager.hitsplats.getSize(); i++) {
            ((app.cooking.CookStation) app.game.board3.ActorHitsplatManager.hitsplats.get(i)).draw(sceneOffset);
        }
    }

    /**
     * Creates a new hitsplat sprite for the supplied record.
     * If an existing sprite already matches the request it is replaced instead.
     */
     
    public static void addHitsplat(app.webservice.Prize reward) {
        // Negative amounts are rejected. Without a prizes table no list is created at all.
        if (reward.amount < 0 || ServiceConfig.serviceTable.prizes == null) return;
        if (hitsplats == null) {
            hitsplats = new app.collections2.ObjectList(ServiceConfig.serviceTable.prizes.length);
        }
        // The sprite is built before the search, so a matching entry is swapped for a new object
        // rather than updated in place.
        app.cooking.CookStation hitsplat = new app.cooking.CookStation(reward, hitsplatSize[0], hitsplatSize[1], lowDetail);
        int match = -1;
        for (int i = 0; i < hitsplats.getSize(); i++) {
            // The owner id is compared with reward.amount and the type id with reward.kind.
            if (((app.cooking.CookStation) hitsplats.get(i)).getOwnerId() == reward.amount && ((app.cooking.CookStation) hitsplats.get(i)).getTypeId() == reward.kind) {
                match = i;
                break;
            }
        }
        if (match >= 0) {
            hitsplats.set(match, hitsplat);
        } else {
            hitsplats.add(hitsplat);
        }
    }

    /**
     * Sets the detail flag used for new hitsplat sprites and drops the current list.
     * On the first call the sprite size is halved when the config flag is set.
     */
     
    public static void setLowDetail(boolean on) {
        if (!sizeScaled) {
            sizeScaled = true;
            if (app.economy.ServiceConfig.paused) {
                for (int i = 0; i < hitsplatSize.length; i++) {
                    hitsplatSize[i] >>= 1;
                }
            }
        }
        // Existing sprites were built with the old detail flag, so they are dropped. The next
        // addHitsplat rebuilds the list.
        hitsplats = null;
        lowDetail = on;
    }

}
