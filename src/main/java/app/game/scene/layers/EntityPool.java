/*
 * Manages a static pool of entities. They spawn over time up to a limit that depends on the
 * current lot, and they are removed once a non-idle animation finishes. update spawns and animates
 * them, setPosition places and draws those facing a given slot, and findAt hit-tests idle ones.
 * init must come before any other call, because release clears the pool.
 */
package app.game.scene.layers;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.zoo.building.Config;
import app.zoo.building.Entity;

public final class EntityPool {
    private static ObjectList pool;
    private static int maxCount = 25;
    private static boolean initialized = false;
    private static int spawnDelay = 2;
    private static long nextSpawnTime;

    /**
     * Returns the first entity in pool order whose sprite contains the point and shows frame set
     * 0. Entities in any other frame set cannot be picked. Returns null when none match.
     */
    public static Entity findAt(Point point) {
        int size = pool.getSize();

        Entity entity;
        for(int index = 0; index < size; ++index) {
            entity = (Entity)pool.get(index);
            if(entity != null && entity.sprite.containsPoint(point) && entity.sprite.frameSetIndex == 0) {
                return entity;
            }
        }

        entity = null;
        return entity;
    }

    public static void init() {
        if(!initialized) {
            initialized = true;
            if(ServiceConfig.pendingSync) {
                maxCount /= 2;
            }
        }

        pool = new ObjectList();
    }

    public static void update(int delta) {
        long now = CurrencyTracker.getElapsedSeconds();
        // nextSpawnTime starts at 0, so the first update after elapsed time passes 0 can spawn.
        // After that, at most one entity is added every spawnDelay seconds.
        if(now > nextSpawnTime) {
            nextSpawnTime = now + spawnDelay;
            // The cap grows with the lot. For example, lotId 0 allows 2 entities, lotId 3 allows 4
            // and lotId 7 allows 6.
            int limit = (Config.zoo.lot.lotId + 1) / 2 + 2;
            if(Config.isLoaded && pool.getSize() < limit) {
                pool.add(new Entity());
            }
        }

        for(int index = 0; index < pool.getSize(); ++index) {
            Entity entity = (Entity)pool.get(index);
            if(entity != null) {
                entity.sprite.setWorldPos(entity.idleTime, entity.offsets[entity.direction]);
                entity.sprite.advance(delta);
            }


            // An entity stays while it is in frame set 0 or its current animation is still
            // running. Once a non-zero frame set finishes, the entity is dropped.
            boolean ok = entity.sprite.frameSetIndex == 0 || !entity.sprite.frameSet.isFinished();

            if(!ok) {
                pool.removeAt(index);
                // Stepping index back keeps the next entity, which has shifted into this slot,
                // from being skipped.
                --index;
            }
        }
    }

    public static void setPosition(int slot, Point point) {
        int size = pool.getSize();

        for(int index = 0; index < size; ++index) {
            Entity entity = (Entity)pool.get(index);
            if(entity != null) {
                // Only entities whose direction equals the slot get new bounds and are drawn.
                // Every entity still records the point as its position.
                if(entity.direction == slot) {
                    entity.bounds.left = point.x - Entity.baseSize;
                    entity.bounds.top = point.y - Entity.baseSize;
                    // Bounds cover a 640x384 area, grown by Entity.baseSize on every side around the
                    // point.
                    entity.bounds.right = entity.bounds.left + 640 + Entity.baseSize * 2;
                    entity.bounds.bottom = entity.bounds.top + 384 + Entity.baseSize * 2;
                    // The sprite is drawn only if it overlaps the enlarged bounds around the
                    // point.
                    if(entity.sprite.intersects(entity.bounds)) {
                        entity.sprite.drawRotated(point, 0);
                    }
                }

                entity.position = point;
            }
        }

    }

    public static void release() {
        pool = null;
    }
}
