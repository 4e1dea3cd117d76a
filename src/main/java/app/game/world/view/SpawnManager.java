/*
 * Tracks spawned creatures in a static list and keeps ObjectRegistry.objects in step with it. Each
 * addSpawn adds a Creature and a CarWidget built from the same record, and removeSpawns drops them
 * as pairs. Creatures are keyed by spawn x and spawn y, which removeSpawns matches against the
 * widgets' x and lane.
 */
package app.game.world.view;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.game.battle.CarWidget;
import app.game.battle.Creature;
import app.ellatec.soap.TimedRecord2;

public final class SpawnManager {
    public static ObjectList spawnList;
    static boolean spawnReady;

    /**
     * Returns computeLevel of the first creature with spawn x zoneX and spawn y needType. It
     * returns 0 when nothing matches, which a caller cannot tell apart from a level of 0.
     */
    public static int getSpawnValue(short needType, int zoneX) {
        int total = spawnList.getSize();
        for (int i = 0; i < total; i++) {
            Creature spawn = (Creature) spawnList.get(i);
            if (spawn.getSpawnX() == zoneX && spawn.getSpawnY() == needType) {
                return spawn.computeLevel();
            }
        }
        return 0;
    }

    public static void removeSpawns(int x, short y) {
        int total = spawnList.getSize();
        for (int i = 0; i < total; i++) {
            Creature spawn = (Creature) spawnList.get(i);
            if (spawn.getSpawnY() == y && spawn.getSpawnX() == x) {
                // Removes only the first widget with matching x and lane for each creature
                // removed.
                for (int j = 0; j < ObjectRegistry.objects.getSize(); j++) {
                    CarWidget widget = (CarWidget) ObjectRegistry.objects.get(j);
                    if (widget.getX() == x && widget.getLane() == y) {
                        ObjectRegistry.objects.removeAt(j);
                        break;
                    }
                }
                spawnList.removeAt(i);
                total--;
                i--;
            }
        }
    }

    public static void addSpawn(TimedRecord2 rec) {
        // An empty list is replaced by a new ObjectList sized to the pet entity count before the
        // add.
        if (spawnList.getSize() == 0) {
            spawnList = new ObjectList(ServiceConfig.dataSet.petEntities.length);
        }
        // The creature is built with the current spawnReady flag.
        Creature spawn = new Creature(rec, spawnReady);
        spawnList.add(spawn);
        ObjectRegistry.objects.add(new CarWidget(rec));
    }
}
