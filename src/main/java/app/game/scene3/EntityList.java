/*
 * Keeps a static list of roaming actors, fills it on the first update after the config has loaded,
 * advances every actor each frame, refreshes their bounds on render and answers touch queries with
 * the first actor hit. initialize must run first because it creates the list. dispose drops the
 * list, so any later call fails until initialize runs again.
 */
package app.game.scene3;

import app.zoo.building.Config;
import app.currency.tracking.ServiceConfig;
import app.collections.ObjectList;
import app.stage.flow.RoamingActor;

public final class EntityList
{
    /**
     * Halved at most once per process, because the initialized guard in initialize lets the
     * halving run only on the first call.
     */
    private static int spawnChance = 25;
    private static boolean initialized = false;
    private static ObjectList entities;
    
    public static RoamingActor findHit(int touchX, int touchY)
    {
        // Walks in insertion order, so where actors overlap, the earliest added one wins the hit.
        for (int i = 0; i < entities.getSize(); ++i)
        {
            RoamingActor entity = (RoamingActor)entities.get(i);
            if (entity != null && entity.hitTest(touchX, touchY))
                return entity;
        }
        return null;
    }
    
    public static void initialize()
    {
        if (!initialized)
        {
            initialized = true;
            if (ServiceConfig.pendingSync)
                spawnChance /= 2;
        }
        // Runs on every call, not only the first, so each initialize starts from an empty list and
        // drops any earlier actors.
        entities = new ObjectList();
    }
    
    public static void updateAll(int deltaTime)
    {
        // Spawning happens only while the list is empty, and the count is eight per stat level,
        // capped at 64. Level 3 gives min(64, 24) = 24 actors and level 9 gives min(64, 72) = 64.
        // A level of 0 spawns nothing, so the check repeats on every frame.
        if (Config.isLoaded && entities.getSize() == 0)
        {
            int maxCount = Math.min(64, app.currency.tracking.CurrencyTracker.getLevelForStat(Config.zoo.lot.score) * 8);
            for (int i = 0; i < maxCount; ++i)
                spawnEntity(true, 0);
        }
        
        for (int i = 0; i < entities.getSize(); ++i)
        {
            RoamingActor actor = (RoamingActor)entities.get(i);
            if (actor != null)
                actor.update(deltaTime);
        }
    }
    
    public static void spawnEntity(boolean initialSpawn, int param2)
    {
        RoamingActor entity = new RoamingActor();
        entities.add(entity);
    }
    
    public static void dispose()
    {
        entities = null;
    }
    
    public static void renderAll()
    {
        int count = entities.getSize();
        for (int i = 0; i < count; ++i)
        {
            RoamingActor entity = (RoamingActor)entities.get(i);
            if (entity != null)
                entity.updateBounds();
        }
    }
}
