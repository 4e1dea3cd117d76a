/*
 * Keeps a list of EnemyBrain entries in step with ItemTracker.entries. register adds one entry and
 * one progress meter together. removeByKey removes each matching entry along with the first
 * progress meter that has the same id and count. findValue returns the computed level of the first
 * entry matching a group and spawn zone, or 0 when none matches. entries must be non-null before
 * any call.
 */
package app.game.hud.panel2;

import ItemList.ObjectList;
import app.cooking.view.EnemyBrain;
import app.cooking.view.ProgressMeter;
import app.core.state.ServerConfig;
import app.game.soap.ItemInfo2;

/** Registry of enemy components and their progress meters. */
public final class ObjectRegistry {
    public static ObjectList entries;
    static boolean ready;

    /** Gets the level for (modId, qual); 0 if not found. */
    public static int findValue(short qual, int modId) {
        int sourceIndex, size, level;
        size = entries.getSize();
        level = 0;
        sourceIndex = 0;
        // Stops at the first entry whose group and zone both match, so later duplicates are never
        // read.
        do {
            if (sourceIndex >= size) {
                break;
            }
            EnemyBrain mapSourceComponent = (EnemyBrain) entries.get(sourceIndex);
            if (mapSourceComponent.getGroupId() == modId
                    && mapSourceComponent.getSpawnZone() == qual) {
                level = mapSourceComponent.computeLevel();
                break;
            }
            sourceIndex++;
        } while (true);
        return level;
    }

    /** Removes entries whose source matches (sourceId, qual), with their progress meter. */
    public static void removeByKey(int sourceId, short qual) {
        EnemyBrain source;
        ProgressMeter unit;
        int size, target;
        size = entries.getSize();
        target = 0;
        do {
            if (target >= size) {
                break;
            }
            source = (EnemyBrain) entries.get(target);
            if (source.getSpawnZone() == qual
                    && source.getGroupId() == sourceId) {
                // For each matching entry, only the first progress meter with that id and count is
                // removed.
                for (int i = 0; i < ItemTracker.entries.getSize(); i++) {
                    unit = (ProgressMeter) ItemTracker.entries.get(i);
                    if (unit.getId() == sourceId
                            && unit.getCount() == qual) {
                        ItemTracker.entries.removeAt(i);
                        break;
                    }
                }
                entries.removeAt(target);
                // Stepping back after removal makes the element that shifted into this index get
                // checked next.
                target--;
                size--;
            }
            target++;
        } while (true);
    }

    /** Adds an entry and its progress meter for an ItemInfo2. */
    public static void register(ItemInfo2 info) {
        EnemyBrain src;
        // An empty list is replaced with a new one sized to the number of tower types before the
        // new entry is added.
        if (entries.getSize() == 0) {
            entries = new ObjectList(ServerConfig.gameData.towerTypes.length);
        }
        src = new EnemyBrain(info, ready);
        entries.add(src);
        ItemTracker.entries.add(new ProgressMeter(info));
    }
}
