package app.game.board3;

/**
 * Keeps the queue of entries created from bonus records.
 */
public final class MessageDispatcher {
    /** Active queue entries. */
    public static app.collections2.ObjectList queue;

    /**
     * Removes the bonus at the given index from the service table.
     */
     
    public static void removeEntry(int index) {
        // index must be a valid position in bonuses. For example, with 5 bonuses and index 2, the
        // new array holds the old entries 0, 1, 3 and 4.
        app.webservice.Bonus[] updated = new app.webservice.Bonus[app.economy.ServiceConfig.serviceTable.bonuses.length - 1];
        int writeIndex = 0;

        for (int i = 0; i < app.economy.ServiceConfig.serviceTable.bonuses.length; i++) {
            if (i == index) continue;
            updated[writeIndex++] = app.economy.ServiceConfig.serviceTable.bonuses[i];
        }

        app.economy.ServiceConfig.serviceTable.bonuses = updated;
    }

    /**
     * Removes all entries matching the provided id and type.
     */
     
    public static void removeQueued(int id, short type) {
        int size = app.game.board3.MessageDispatcher.queue.getSize();
        for (int i = 0; i < size; i++) {
            if ((((app.cooking.Customer) app.game.board3.MessageDispatcher.queue.get(i)).getTypeId() == type) && (((app.cooking.Customer) app.game.board3.MessageDispatcher.queue.get(i)).getOwnerId() == id)) {
                app.game.board3.MessageDispatcher.queue.removeAt(i);
                // Stepping back re-checks the entry that shifted into slot i, and size follows the
                // shorter queue.
                i--;
                size--;
            }
        }
    }

    /**
     * Adds an entry for the given bonus, with a state derived from its fields and the play time.
     */
     
    public static void enqueue(app.webservice.Bonus request) {
        // Determine state based on request properties
        int state = 0;
        // extra2 takes precedence over any expiry. In that case extra and extra3 are passed as
        // coordinates, and the hit-test result is ignored.
        if (request.extra2 > 0) {
            state = 4;
            OverlayManager.hitTestOverlay(request.amount, request.kind, request.extra, request.extra3);
        } else if (request.expires > 0 && app.economy.CurrencyTracker.playTimeSeconds() < request.expires + app.economy.ServiceConfig.serviceTable.bonusTypes[request.extra].duration) {
            state = 2;
        } else if (request.expires == 0 || (request.expires > 0) && (app.economy.CurrencyTracker.playTimeSeconds() >= request.expires + app.economy.ServiceConfig.serviceTable.bonusTypes[request.extra].duration)) {
            // From 130 onward, or when expires is 0, the state is 3. A negative expires leaves the
            // state at 0.
            state = 3;
        }

        app.game.board3.MessageDispatcher.queue.add(new app.cooking.Customer(request, state));
        // markDone runs for every state except 4, including the state-0 case.
        if (state != 4) {
            SlotManager.markDone(request.amount, request.kind, request.extra3);
        }
    }

    /**
     * Refreshes the sprites of every matching entry that is cooking.
     */
     
    public static void activateQueued(int id, short type) {
        int size = app.game.board3.MessageDispatcher.queue.getSize();
        for (int i = 0; i < size; i++) {
            if (((app.cooking.Customer) app.game.board3.MessageDispatcher.queue.get(i)).getOwnerId() == id && ((app.cooking.Customer) app.game.board3.MessageDispatcher.queue.get(i)).getTypeId() == type) {
                // Matching entries that are not cooking are left untouched.
                if (((app.cooking.Customer) app.game.board3.MessageDispatcher.queue.get(i)).isCooking()) {
                    ((app.cooking.Customer) app.game.board3.MessageDispatcher.queue.get(i)).refreshSprites();
                }
            }
        }
    }
}
