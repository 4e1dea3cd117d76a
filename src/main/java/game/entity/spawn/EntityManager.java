/*
 * Keeps a fixed pool of 32 entities that spawn re-sorts far to near. spawn builds an entity of the
 * requested type in the first free slot, tags it with its type and a running id, then compacts and
 * sorts the pool. updateAll advances each entity with the shared speed level and frees expired
 * ones after stopping their effect ids. tryShoot marks one unhit entity of a type under a hitbox,
 * and advanceAll and triggerType draw. initialize must run before any other call.
 */
package game.entity.spawn;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.collision.Rect2;
import app.font.Effects;
import app.geometry2.Point2D;

/**
 * EntityManager — slot pool for all active entities.
 *
 * Public API (contract):
 * EntityManager.initialize()
 * EntityManager.spawn(int position, int type)
 * EntityManager.tryShoot(Rect2, int) — marks the first matching entity hit by the rectangle
 * EntityManager.definitions
 */
public final class EntityManager {

    // Animation sequences for the sprite-based entity types
    public static AnimationSequence[] definitions;

    // Active entity pool
    private static Entity[] entities;
    /**
     * Parallel to entities: true once tryShoot has hit the slot's entity, so it cannot be hit
     * again; spawn, expiry and swap keep each flag with its entity.
     */
    private static boolean[] busy;
    
    // Ids for type 4 entities, also stopped when one of them expires
    private static int[] typeIds = {2143,2142,2144};

    // Horizontal spread of spawn positions
    private static int width;
    private static int maxHeight;

    // Global speed and entity ID counters
    private static int speedLevel;
    private static int nextId;

    public static int countOfType(int targetType) {
        int count = 0;

        for (int i = 0; i < entities.length; i++) {
            if (entities[i] != null && entities[i].getType() == targetType) {
                count++;
            }
        }

        return count;
    }

    public static void initialize() {
        width      = 1040;
        maxHeight  = 1280;

        entities = new Entity[32];
        busy     = new boolean[32];

        // Indices used by spawn: 1 for type 1, 2 for type 2, 3 to 5 for type 3 by position band, 7
        // for type 9, and 6 for any other type.
        definitions      = new AnimationSequence[8];
        definitions[0]   = new AnimationSequence(2691, 6, 12, true);
        definitions[1]   = new AnimationSequence(2685, 6, 12, true);
        definitions[2]   = new AnimationSequence(2697, 136, 12, true);
        definitions[3]   = new AnimationSequence(2682, 3, 12, true);
        definitions[4]   = new AnimationSequence(2676, 3, 12, true);
        definitions[5]   = new AnimationSequence(2679, 3, 12, true);
        definitions[6]   = new AnimationSequence(2843, 8, 12, true);
        definitions[7]   = new AnimationSequence(2886, 8, 12, true);

        speedLevel = 0;
        nextId     = 0;
    }

    public static void updateAll(int delta) {
        for (int slot = 0; slot < entities.length; slot++) {
            if (entities[slot] == null) continue;

            // advance may mark the entity dead; it is removed in this same pass, leaving a null
            // gap that the next spawn compacts.
            entities[slot].advance(delta, speedLevel);
            if (entities[slot].isDead()) {
                // Stop the effects tied to the expired entity's ids
                int entityType = entities[slot].getType();
                // Type 4 stops the same ids as typeIds, and type 2 stops the 136 ids from 2697,
                // matching the arguments of definitions[2].
                if (entityType == 4) {
                    Effects.stop(2143);
                    Effects.stop(2142);
                    Effects.stop(2144);
                } else if (entityType == 2) {
                    for (int k = 0; k < 136; k++) {
                        Effects.stop(k + 2697);
                    }
                }
                entities[slot] = null;
                busy[slot] = false;
            }
        }
    }

    public static void spawn(int params, int targetType) {
        // Maps params 0 to 65535 onto -520 to 519 around the center; params 32768 gives -520 + 520
        // = 0.
        int lane      = -(width / 2) + width * params / 65536;

        // Band used for type 3 sprites and type 4 ids: below 16384 is 0, 16384 through 49152 is 1,
        // above 49152 is 2.
        int idx = 0;
        if (params >= 16384) idx = 1;
        if (params > 49152) idx = 2;

        // Only the first free slot is used; with all 32 full nothing is spawned.
        for (int slot = 0; slot < entities.length; slot++) {
            if (entities[slot] != null) continue;

            switch (targetType) {
                case 1 -> {
                    entities[slot] = new SpriteEntity(
                            new AnimationPlayer(definitions[1], false), lane);
                }
                case 2 -> {
                    entities[slot] = new SpriteEntity(
                            new AnimationPlayer(definitions[2], true), lane);
                }
                case 3 -> {
                    entities[slot] = new SpriteEntity(
                            new AnimationPlayer(definitions[3 + idx], false), lane);
                }
                case 4 -> {
                    entities[slot] = new BulletEntity(typeIds[idx], lane);
                }
                case 6 -> {
                    entities[slot] = new BulletEntity(2139, lane);
                }
                case 7 -> {
                    entities[slot] = new BulletEntity(2140, lane);
                }
                case 8 -> {
                    entities[slot] = new ShipEntity((short) 13570, lane);
                }
                case 9 -> {
                    entities[slot] = new SpriteEntity(
                            new AnimationPlayer(definitions[7], false), lane);
                    entities[slot].onEvent(1280, 16);
                }
                default -> {
                    entities[slot] = new SpriteEntity(
                            new AnimationPlayer(definitions[6], false), lane);
                }
            }

            // Clears any hit mark left in this slot.
            busy[slot] = false;
            entities[slot].setSlot(nextId);
            entities[slot].setType(targetType);
            nextId++;

            // Move non-null entities to the front, ordered by descending depth
            for (int j = entities.length - 1; j > 0; j--) {
                if (entities[j - 1] == null && entities[j] != null) {
                    swap(j, j - 1);
                    // Resetting j restarts the scan from the end after any swap, so the loop ends
                    // only when no adjacent pair is out of order.
                    j = entities.length;
                } else if (entities[j] != null && entities[j - 1] != null
                        && entities[j].getEnergy() > entities[j - 1].getEnergy()) {
                    swap(j, j - 1);
                    j = entities.length;
                }
            }
            break;
        }
    }

    public static boolean tryShoot(Rect2 hitbox, int targetType) {
        boolean shotFired = false;

        for (int slot = 0; slot < entities.length; slot++) {
            if (busy[slot]) continue;
            if (entities[slot] == null) continue;
            if (targetType != entities[slot].getType()) continue;
            if (!hitbox.intersects(entities[slot].newVisual())) continue;

            int entityType = entities[slot].getType();
            // Types 0 and 5 are never hit, even when requested.
            if (entityType == 0 || entityType == 5) continue;

            // A hit type 4 entity stays visible.
            if (entities[slot].getType() != 4) {
                entities[slot].setActive(false);
            }

            Point2D drawPos = entities[slot].newPosition();
            if (entities[slot].getType() == 1) {
                OverlayController.showAt(2, drawPos);
            }
            if (entities[slot].getType() == 8) {
                // Ship overlays sit 165 above the reported position, so y 400 becomes 235.
                drawPos.y -= 165;
                OverlayController.showAt(2, drawPos);
            }

            // Returning on the first hit means at most one entity is marked per call.
            busy[slot] = true;
            return true;
        }
        return shotFired;
    }

    /**
     * definitions is emptied too, so initialize must run again before spawning sprite types.
     */
    public static void clear() {
        for (int slot = 0; slot < entities.length; slot++) {
            entities[slot] = null;
        }
        for (int animIdx = 0; animIdx < definitions.length; animIdx++) {
            definitions[animIdx] = null;
        }
    }

    public static void triggerType(int targetType) {
        for (int slot = 0; slot < entities.length; slot++) {
            if (entities[slot] == null) continue;
            if (entities[slot].getType() == targetType) {
                entities[slot].update();
            }
        }
    }

    /**
     * busy flags move with their entities so hit marks stay attached.
     */
    private static void swap(int i, int j) {
        Entity tempEntity = entities[i];
        entities[i]       = entities[j];
        entities[j]       = tempEntity;

        boolean tempBusy = busy[i];
        busy[i]          = busy[j];
        busy[j]          = tempBusy;
    }

    /**
     * Slot order is far to near after spawn's sort, so nearer entities paint over farther ones;
     * type 5 is drawn only through triggerType.
     */
    public static void advanceAll() {
        for (int slot = 0; slot < entities.length; slot++) {
            if (entities[slot] == null) continue;
            // Type 5 entities are not drawn here
            if (entities[slot].getType() == 5) continue;
            entities[slot].update();
        }
    }

    /**
     * The level multiplies the depth step: delta 33 at level 3 removes 33 / 33 * 3 * 2 = 6 depth
     * units, and level 0 removes none.
     */
    public static void setSpeedLevel(int level) {
        EntityManager.speedLevel = level;
    }
}
