/*
 * Looks up shared game objects. The public objects list collects Projectile records appended by
 * addRecord, and findNear returns the first one that collides with a small box around a point.
 * collectByType filters the consumables in ServerConfig by kind into a new list. objects is never
 * created here, so it must be set before addRecord or findNear run.
 */
package app.game.hud.panel2;

import app.cooking.view.Projectile;
import app.core.state.ItemList.ObjectList;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.soap.Consumable;
import app.geom2.Vector2i;

public final class ObjectLookup {
    public static ObjectList objects;

    public static void addRecord(int ownerId, short kind, int value, long timestamp) {
        objects.add(new Projectile(ownerId, kind, value, timestamp));
    }

    public static Projectile findNear(Vector2i location){
        int listSize = objects.getSize();
        // The box spans 25 units either side of the location on both axes; for (100, 40) it runs
        // from (75, 15) to (125, 65).
        Rect2 drawArray = new Rect2(
            location.x - 25,
            location.y - 25,
            location.x + 25,
            location.y + 25
        );

        for (int i = 0; i < listSize; ++i) {
            Projectile rec = (Projectile) objects.get(i);
            if (rec != null && rec.collidesWith(drawArray)) {
                return rec;
            }
        }

        return null;
    }

    public static ObjectList collectByType(int kind) {
        Consumable[] consumables = ServerConfig.gameData.consumables;
        int arrayLen = consumables.length;
        // The starting capacity is a third of the consumable count, for example 10 for 30
        // consumables.
        ObjectList items = new ObjectList(arrayLen / 3);

        for (int i = 0; i < arrayLen; ++i) {
            if (consumables[i].kind == kind) {
                items.add(consumables[i]);
            }
        }

        return items;
    }
}
