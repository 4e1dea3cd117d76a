/*
 * Turns TimedDetails records into CookingStation entries in the shared queue, tagging each one
 * with a status code, and keeps the sprite registry and slot manager in step. Status 4 means
 * servings remain, 2 means the cook time has not yet run out, and 3 means it has run out or
 * cooking never started. removeAt rebuilds the foodPlacements array without one element.
 * removeMatching and finishMatching scan the queue by owner id and level.
 */
package app.game.hud.panel2;

import app.cooking.view.CookingStation;
import app.core.state.ItemList.ObjectList;
import app.core.state.OrderBook;
import app.core.state.ServerConfig;
import app.game.soap.TimedDetails;

public final class PendingActions {
    public static ObjectList queue;

    public static void enqueue(TimedDetails details) {
        // Status stays 0 only when no servings are left and the timestamp is negative.
        int status = 0;
        if (details.servingsLeft > 0) {
            // Passes floorNr as the player id, buildingId as the kind, foodId as the slot and
            // placement as the amount; the boolean result is not used.
            SpriteRegistry.hitTest(details.floorNr, details.buildingId, details.foodId, details.placement);
            status = 4;
        } else if (details.timestamp > 0L && OrderBook.getElapsedSeconds() < details.timestamp + ServerConfig.gameData.cookTimes[details.foodId].duration) {
            status = 2;
        } else if (details.timestamp == 0L || details.timestamp > 0L && OrderBook.getElapsedSeconds() >= details.timestamp + ServerConfig.gameData.cookTimes[details.foodId].duration) {
            status = 3;
        }

        queue.add(new CookingStation(details, status));
        // Slots are marked only for stations that have no servings left.
        if (status != 4) {
            SlotManager.markSlot(details.floorNr, details.buildingId, details.placement);
        }

    }

    public static void removeAt(int removeIndex) {
        // removeIndex must be a valid index; otherwise every element is copied and the last copy
        // runs past the end of the shorter array.
        TimedDetails[] remaining = new TimedDetails[ServerConfig.gameData.foodPlacements.length - 1];
        int target = 0;

        for (int index = 0; index < ServerConfig.gameData.foodPlacements.length; ++index) {
            if (index != removeIndex) {
                remaining[target] = ServerConfig.gameData.foodPlacements[index];
                ++target;
            }
        }

        ServerConfig.gameData.foodPlacements = remaining;
    }

    public static void removeMatching(int ownerId, short level) {
        int size = queue.getSize();

        for (int index = 0; index < size; ++index) {
            CookingStation station = (CookingStation) queue.get(index);
            if (station.getLevel() == level && station.getOwnerId() == ownerId) {
                queue.removeAt(index);
                // Stepping index and size back rechecks the same position with a shorter bound, so
                // every match is removed, not just the first.
                --index;
                --size;
            }
        }

    }

    public static void finishMatching(int ownerId, short level) {
        int size = queue.getSize();

        for (int index = 0; index < size; ++index) {
            CookingStation station = (CookingStation) queue.get(index);
            // Only matching stations that are still cooking get their sprites refreshed.
            if (station.getOwnerId() == ownerId && station.getLevel() == level && station.isCooking()) {
                station.refreshSprites();
            }
        }

    }
}
