/*
 * Static list of LapTimerWidget entries keyed by kind, slot and code. It supports finding one
 * entry, collecting every entry for a slot and code, adding, removing and drawing. The list must
 * exist before any call.
 */
package app.game.world.view;

import app.collections.ObjectList;
import app.game.battle.LapTimerWidget;
import app.geometry.Point;

public final class ProjectileManager {
    static ObjectList projectiles;

    /**
     * Compares optionId with kind, pivot with slot and ownerId with code. Setting i to the size
     * ends the loop at the first match, so the earliest entry is returned, or null.
     */
    public static LapTimerWidget findProjectile(int optionId, short ownerId, int pivot) {
        LapTimerWidget result = null;
        for (int i = 0; i < projectiles.getSize(); i++) {
            LapTimerWidget p = (LapTimerWidget) projectiles.get(i);
            if (p.getKind() == optionId && p.getSlot() == pivot && p.getCode() == ownerId) {
                result = p;
                i = projectiles.getSize();
            }
        }
        return result;
    }

    /**
     * One pass counts matches to size the array and a second pass fills it in list order. No match
     * gives an empty array, not null.
     */
    public static LapTimerWidget[] getProjectilesByOwner(short playerId, int pivot) {
        int total = 0;
        for (int i = 0; i < projectiles.getSize(); i++) {
            LapTimerWidget p = (LapTimerWidget) projectiles.get(i);
            if (p.getSlot() == pivot && p.getCode() == playerId) {
                total++;
            }
        }
        int count = 0;
        LapTimerWidget[] result = new LapTimerWidget[total];
        for (int i = 0; i < projectiles.getSize(); i++) {
            LapTimerWidget p = (LapTimerWidget) projectiles.get(i);
            if (p.getSlot() == pivot && p.getCode() == playerId) {
                result[count++] = p;
            }
        }
        return result;
    }

    /**
     * The argument order differs from findProjectile: pivot comes second here and ownerId last.
     */
    public static void addProjectile(int optionId, int pivot, short ownerId) {
        projectiles.add(new LapTimerWidget(optionId, pivot, ownerId));
    }

    public static void removeProjectiles(int pivot, short ownerId) {
        int total = projectiles.getSize();
        for (int i = 0; i < total; i++) {
            LapTimerWidget p = (LapTimerWidget) projectiles.get(i);
            if (p.getSlot() == pivot && p.getCode() == ownerId) {
                // Stepping i and total back after removeAt rechecks the element that shifted into
                // position i.
                projectiles.removeAt(i);
                total--;
                i--;
            }
        }
    }

    /**
     * The size is read once before the loop, and value is passed through to every draw.
     */
    public static void moveProjectiles(Point offset, boolean value) {
        for (int i = 0, max = projectiles.getSize(); i < max; i++) {
            LapTimerWidget p = (LapTimerWidget) projectiles.get(i);
            if (p != null) {
                p.draw(offset, value);
            }
        }
    }
}
