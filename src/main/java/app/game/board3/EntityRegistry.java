/*
 * Keeps one shared list of crop plots in a static ObjectList. Plots are appended through
 * addEntity, removed or looked up by their group and sub ids, and reordered by stage. Every method
 * reads the static entities field directly, so it must be assigned before any of them runs.
 * sortEntities replaces the field with a new list rather than reordering the old one in place.
 */
package app.game.board3;

import app.collections2.ObjectList;
import app.cooking.CropPlot;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.webservice.BuildingEntry;
import app.webservice.FoodStatus;

/**
 * Registry of the active plot entities.
 */
public final class EntityRegistry {
    /**
     * Holds only CropPlot instances, because each method casts its elements to CropPlot.
     */
    public static ObjectList entities;

    /**
     * Orders plots by ascending stageIndex in three steps: copy them into an array, sort the
     * array, then copy it into a fresh list sized to the count. A swap happens only when a stage
     * is strictly smaller, so plots with equal stages keep their relative order. For example,
     * stages [2, 0, 1] become [0, 2, 1] and then [0, 1, 2].
     */
    public static void sortEntities() {
        CropPlot[] sorted = new CropPlot[entities.getSize()];

        for (int index = 0; index < entities.getSize(); index++) {
            sorted[index] = (CropPlot) entities.get(index);
        }

        // after each swap the scan restarts from the end
        for (int i = sorted.length - 1; i > 0; i--) {
            if (sorted[i].stageIndex < sorted[i - 1].stageIndex) {
                CropPlot swap = sorted[i];
                sorted[i] = sorted[i - 1];
                // The pre-decrement writes into slot i - 1. The reset below then makes the loop's
                // own decrement start the next scan at length - 1.
                sorted[--i] = swap;
                i = sorted.length;
            }
        }

        ObjectList result = new ObjectList(sorted.length);

        for (int index = 0; index < entities.getSize(); index++) {
            result.add(sorted[index]);
        }

        entities = result;
    }

    /**
     * Removes every plot whose group id equals the first argument and whose sub id equals the
     * second. After each removal, count and i both step back so the element shifted into slot i is
     * checked next.
     */
    public static void removeEntities(int tileY, short groupId) {
        int count = entities.getSize();
        for (int i = 0; i < count; i++) {
            CropPlot crop = (CropPlot) entities.get(i);
            if (crop.getGroupId() == tileY && crop.getSubId() == groupId) {
                entities.removeAt(i);
                count--;
                i--;
            }
        }
    }

    /**
     * If the list is empty, it is first replaced with one whose capacity is the number of entity
     * definitions. A new plot built from the entry, index, position and status is then appended.
     */
    public static void addEntity(BuildingEntry entry, int plotIndex, Point2D position, FoodStatus status) {
        if (entities.getSize() == 0) {
            entities = new ObjectList(ServiceConfig.serviceTable.entityDefs.length);
        }

        short type = entry.buildingId;
        int entryId = entry.floorNr;
        int entryX = entry.itemType;
        int entryY = entry.itemId;
        long entryTime = entry.finishTime;
        entities.add(new CropPlot(entry, plotIndex, position, status));
    }

    /**
     * Makes two passes over the list. The first counts the plots matching both ids so the array is
     * sized exactly, and the second fills it in list order. When nothing matches, the result is an
     * empty array.
     */
    public static CropPlot[] findEntities(short subId, int groupId) {
        int count = 0;

        for (int i = 0; i < entities.getSize(); i++) {
            CropPlot crop = (CropPlot) entities.get(i);
            if (crop.getSubId() == subId && crop.getGroupId() == groupId) {
                count++;
            }
        }

        CropPlot[] result = new CropPlot[count];
        int next = 0;

        for (int i = 0; i < entities.getSize(); i++) {
            CropPlot crop = (CropPlot) entities.get(i);
            if (crop.getGroupId() == groupId && crop.getSubId() == subId) {
                result[next] = crop;
                next++;
            }
        }

        return result;
    }
}
