package app.game.board3;

/**
 * Keeps the list of overlays and forwards updates to them.
 */
public final class OverlayManager {
    /** Active overlays. */
    private static app.collections2.ObjectList overlays;

    /**
     * Returns the coin value of the overlay matching the given id and type, or 0 when none exists.
     */
    public static int getSpriteValue(int cookingId, short type) {
        // A result of 0 means either no matching overlay or an overlay holding zero coins; callers
        // cannot tell the two apart.
        app.cooking.Player overlay = findOverlay(cookingId, type);
        return overlay != null ? overlay.getCoins() : 0;
    }

    /**
     * Locates the overlay associated with the specified id and type.
     */
    public static app.cooking.Player findOverlay(int targetId, short targetType) {
        // Requires init() to have run since the last release(). Only the first overlay in list
        // order with this slot and kind is returned.
        for (int i = 0; i < overlays.getSize(); i++) {
            if (((app.cooking.Player) overlays.get(i)).getSlot() == targetId && ((app.cooking.Player) overlays.get(i)).getKind() == targetType) {
                return (app.cooking.Player) overlays.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first overlay that overlaps the given point, or null.
     */
    public static app.cooking.Player findOverlayAt(app.geometry2.Point2D point) {
        // Overlays added earlier take precedence where several overlap the point.
        final int size = overlays.getSize();
        for (int i = 0; i < size; i++) {
            app.cooking.Player overlay = (app.cooking.Player) overlays.get(i);
            if (overlay != null && overlay.overlaps(point)) {
                return overlay;
            }
        }
        return null;
    }

    private static int[] defaultSize = {
        565, 307
    };
    private static boolean sizeScaled = false;

    /**
     * Creates a fresh overlay list.
     * On the first call the default overlay size is halved when the config flag is set.
     */
     
    public static void init() {
        // The halving happens only once, however often init() runs. Without the guard each call
        // would halve again: 565x307, then 282x153, then 141x76.
        if (!sizeScaled) {
            sizeScaled = true;
            if (app.economy.ServiceConfig.paused) {
                for (int _i = 0; _i < (defaultSize).length; _i++) {
                    defaultSize[_i] >>= 1;
                }
            }
        }

        // Every init() discards all existing overlays. Overlays built earlier keep the size they
        // were created with.
        app.game.board3.OverlayManager.overlays = new app.collections2.ObjectList();
    }

    /**
     * Passes the tick to every overlay.
     */
     
    public static void updateAll(int tick) {
        final int size = app.game.board3.OverlayManager.overlays.getSize();
        for (int i = 0; i < size; i++) {
            if (app.game.board3.OverlayManager.overlays.get(i) != null) {
                ((app.cooking.Player) app.game.board3.OverlayManager.overlays.get(i)).update(tick);
            }
        }
    }

    /**
     * Removes every overlay matching the given id and type.
     */
     
    public static void removeOverlay(int id, short type) {
        int size = app.game.board3.OverlayManager.overlays.getSize();
        for (int i = 0; i < size; i++) {
            if ((((app.cooking.Player) app.game.board3.OverlayManager.overlays.get(i)).getKind() == type) && (((app.cooking.Player) app.game.board3.OverlayManager.overlays.get(i)).getSlot() == id)) {
                app.game.board3.OverlayManager.overlays.removeAt(i);
                // Stepping back re-checks the entry that moves into slot i, and size shrinks with
                // the list, so adjacent matches are all removed.
                i--;
                size--;
            }
        }
    }

    /**
     * Passes the value to the overlay matching the given id and type.
     */
     
    public static void setOverlayValue(int id, short type, int value) {
        // Callers must make sure a matching overlay exists, because the result is used without a
        // null check.
        app.cooking.Player overlay = findOverlay(id, type);
        overlay.releaseSlot(value);
    }

    /**
     * Moves every overlay relative to the given camera position.
     */
     
    public static void updateAllPositions(app.geometry2.Point2D cameraPos) {
        for (int i = 0; i < app.game.board3.OverlayManager.overlays.getSize(); i++) {
            if (app.game.board3.OverlayManager.overlays.get(i) != null) {
                ((app.cooking.Player) app.game.board3.OverlayManager.overlays.get(i)).moveTo(cameraPos);
            }
        }
    }

    /**
     * Adds a new overlay or refreshes an existing one for the same data.
     */
     
    public static void addOrUpdateOverlay(app.webservice.Reward data) {
        // The key is data.amount as slot and data.kind as kind, the same pair findOverlay uses.
        // This method therefore never adds a second overlay for a key already in the list.
        int index = -1;
        for (int i = 0; i < app.game.board3.OverlayManager.overlays.getSize(); i++) {
            if ((((app.cooking.Player) app.game.board3.OverlayManager.overlays.get(i)).getSlot() == data.amount) && (((app.cooking.Player) app.game.board3.OverlayManager.overlays.get(i)).getKind() == data.kind)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            ((app.cooking.Player) app.game.board3.OverlayManager.overlays.get(index)).reassign(data);
        } else {
            // New overlays take the current defaultSize, so any halving in init() applies only to
            // overlays created after it.
            app.game.board3.OverlayManager.overlays.add(new app.cooking.Player(data, app.game.board3.OverlayManager.defaultSize[0], app.game.board3.OverlayManager.defaultSize[1]));
        }
    }

    /**
     * Returns whether the matching overlay exists and has a pending slot.
     */
     
    public static boolean isOverlayActive(int slotId, short slotType) {
        app.cooking.Player overlay = findOverlay(slotId, slotType);
        return (overlay != null) ? overlay.hasPendingSlot() : false;
    }

    /**
     * Passes the coordinates to the matching overlay and returns its result, or false when none exists.
     */
     
    public static boolean hitTestOverlay(int slotId, short slotType, int x, int y) {
        app.cooking.Player overlay = findOverlay(slotId, slotType);
        return (overlay != null) ? overlay.claimSlot(x, y) : false;
    }

    /**
     * Drops the overlay list.
     */
     
    public static void release() {
        // init() must run again before any other method here is used.
        app.game.board3.OverlayManager.overlays = null;
    }

    /**
     * Adds a pending entry to the matching overlay, if any.
     */
     
    public static void resetOverlay(int id, short type) {
        app.cooking.Player overlay = findOverlay(id, type);
        if (overlay != null) {
            overlay.addPending();
        }
    }

    /**
     * Adds coins to the matching overlay, if any.
     */
     
    public static void setOverlayLevel(int id, short type, int level) {
        app.cooking.Player overlay = findOverlay(id, type);
        if (overlay != null) {
            overlay.addCoins(level);
        }
    }

}
