/*
 * Keeps a static list of roaming actors. init creates the list, and every other method reads it,
 * so init must run first. update fills the list when spawning is enabled and the list is empty,
 * then advances each actor. render draws the actors, findAt hit-tests them, and reset drops the
 * list.
 */
package app.ui.panel;

import app.collections2.ObjectList;
import app.economy.ServiceConfig;
import app.stage.mission.RoamingActor;
import app.zoo.attraction.GameWorld;

public final class EffectManager {

   private static ObjectList objects;
   private static int maxEffects;
   private static boolean initialized;

   static {
      maxEffects = 25;
      initialized = false;
   }

   /**
    * Walks the list in insertion order and returns the first non-null actor whose hit test passes,
    * so when actors overlap the earliest added wins; returns null when none match.
    */
   public static RoamingActor findAt(int screenX, int screenY) {
      for(int i = 0; i < objects.getSize(); ++i) {
         RoamingActor actor = (RoamingActor)objects.get(i);
         if (actor != null && actor.hitTest(screenX, screenY)) {
            return actor;
         }
      }

      return null;
   }

   public static void init() {
      if (!initialized) {
         initialized = true;
         // The initialized guard makes this halving happen once per run, so 25 becomes 12 however
         // often init is called.
         if (ServiceConfig.paused) {
            maxEffects /= 2;
         }
      }

      objects = new ObjectList();
   }

   public static void update(int dt) {
      if (GameWorld.spawnEnabled && objects.getSize() == 0) {
         // Eight actors per unit of population, capped at 64: a population of 5 gives 40, and a
         // population of 9 gives 72, which is capped to 64.
         int spawnCount = Math.min(64, GameWorld.gameState.stats.population * 8);
         for(int i = 0; i < spawnCount; ++i) {
            spawn(true, 0);
         }
      }

      for(int i = 0; i < objects.getSize(); ++i) {
         RoamingActor actor = (RoamingActor)objects.get(i);
         if (actor != null) {
            actor.update(dt);
         }
      }

   }

   public static void spawn(boolean visitor, int fromGrid) {
      RoamingActor actor = new RoamingActor();
      objects.add(actor);
   }

   public static void reset() {
      objects = null;
   }

   public static void render() {
      int count = objects.getSize();

      for(int i = 0; i < count; ++i) {
         RoamingActor actor = (RoamingActor)objects.get(i);
         if (actor != null) {
            actor.draw();
         }
      }

   }
}
