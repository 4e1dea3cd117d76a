/*
 * Registry of SquadHolder entries, each found by a player id and kind pair. initialize must run
 * before any other method: it creates an empty list and, on its first call only, halves the holder
 * dimensions if the tutorial is done. addOrUpdate creates or reconfigures holders from RewardEntry
 * records. The lookup methods go through findEntry and forward the call to the matching holder.
 * tickAll, updatePosition and findByPoint walk the whole list. After release, every method that
 * touches the list fails until initialize runs again.
 */
package app.game.hud.panel2;

import app.core.state.ItemList.ObjectList;
import app.core.state.ServerConfig;
import app.cooking.view.SquadHolder;
import app.game.soap.RewardEntry;
import app.geom2.Vector2i;

public final class SpriteRegistry {
    private static ObjectList entries;
    private static boolean dimensionsHalved;
    /**
     * Size passed to each new holder; after halving it becomes 282 and 153.
     */
    private static int[] dimensions = {565, 307};

    /**
     * Does nothing when no holder matches.
     */
    public static void trigger(int playerId, short kind) {
        SquadHolder holder = findEntry(playerId, kind);
        if (holder != null) {
            holder.addPending();
        }

    }

    public static void applyDelta(int playerId, short kind, int delta) {
        SquadHolder holder = findEntry(playerId, kind);
        if (holder != null) {
            holder.addLevel(delta);
        }

    }

    public static void initialize() {
        // Halve the dimensions only once, the first time this runs
        if (!dimensionsHalved) {
            dimensionsHalved = true;
            if (ServerConfig.tutorialDone) {
                for (int idx = 0; idx < dimensions.length; ++idx)
                    dimensions[idx] /= 2;
            }
        }

        // Each call replaces the list and discards every holder, while the halved dimensions stay
        // halved.
        entries = new ObjectList();
    }

    public static void release() {
        entries = null;
    }

    /**
     * Matches on reward.floorNr as the player id and reward.buildingId as the kind. The first
     * match is reconfigured in place. Otherwise a new holder is appended, sized from the current
     * dimensions.
     */
    public static void addOrUpdate(RewardEntry reward) {
        int foundIndex = -1;

        int index;
        for (index = 0; index < entries.getSize(); ++index) {
            SquadHolder holder = (SquadHolder) entries.get(index);
            if (holder.getPlayerId() == reward.floorNr && holder.getKind() == reward.buildingId) {
                holder.reconfigure(reward);
                foundIndex = index;
                break;
            }
        }

        if (foundIndex < 0) {
            entries.add(new SquadHolder(reward, dimensions[0], dimensions[1]));
        }

    }

    /**
     * Unlike the other lookups there is no null check here, so a holder for the pair must already
     * exist.
     */
    public static void setValue(int playerId, short kind, int slot) {
        SquadHolder holder = findEntry(playerId, kind);
        holder.freeSlot(slot);
    }

    /**
     * Returns 0 for a missing holder, so a missing holder and a holder at level 0 look the same.
     */
    public static int getCount(int playerId, short kind) {
        SquadHolder holder = findEntry(playerId, kind);
        return holder != null ? holder.getLevel() : 0;
    }

    public static void removeEntry(int playerId, short kind) {
        int size = entries.getSize();

        for (int index = 0; index < size; ++index) {
            SquadHolder holder = (SquadHolder) entries.get(index);
            if (holder.getKind() == kind && holder.getPlayerId() == playerId) {
                entries.removeAt(index);
                // Stepping back keeps the scan on the element that now occupies this index, so
                // duplicates are removed as well.
                --index;
                --size;
            }
        }

    }

    /**
     * A missing holder counts as inactive.
     */
    public static boolean isActive(int playerId, short kind) {
        SquadHolder holder = findEntry(playerId, kind);
        return holder != null ? holder.canSpawn() : false;
    }

    /**
     * Returns the holder's fillSlot result, or false when the pair is unknown;
     * PendingActions.enqueue calls this for orders that still have servings.
     */
    public static boolean hitTest(int playerId, short kind, int slot, int amount) {
        SquadHolder holder = findEntry(playerId, kind);
        return holder != null ? holder.fillSlot(slot, amount) : false;
    }

    /**
     * Returns the first match in list order, or null. addOrUpdate appends only when no match
     * exists, so each pair it adds has a single holder.
     */
    public static SquadHolder findEntry(int playerId, short kind) {
        for (int index = 0; index < entries.getSize(); ++index) {
            SquadHolder holder = (SquadHolder) entries.get(index);
            if (holder.getPlayerId() == playerId && holder.getKind() == kind) {
                return holder;
            }
        }

        return null;
    }

    public static void tickAll(int delta) {
        // The size is captured once, and null slots are skipped.
        int size = entries.getSize();

        for (int index = 0; index < size; ++index) {
            SquadHolder holder = (SquadHolder) entries.get(index);
            if (holder != null)
                holder.update(delta);
        }

    }

    public static void updatePosition(Vector2i position) {
        for (int index = 0; index < entries.getSize(); ++index) {
            SquadHolder holder = (SquadHolder) entries.get(index);
            if (holder != null) {
                holder.setPosition(position);
            }
        }

    }

    /**
     * Returns the first holder in list order that reports a hit, or null.
     */
    public static SquadHolder findByPoint(Vector2i point) {
        int size = entries.getSize();

        for (int index = 0; index < size; ++index) {
            SquadHolder holder = (SquadHolder) entries.get(index);
            if (holder != null && holder.hitTest(point)) {
                return holder;
            }
        }

        return null;
    }
}
