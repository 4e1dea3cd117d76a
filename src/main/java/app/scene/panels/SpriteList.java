/*
 * Holds a static list of RoundEntity objects. update fills the list when it is empty and
 * Game.spawnEnabled is set, then updates each entity. render draws them, and findEntity returns
 * the first entity containing a screen point. initialize must run first to create the list; after
 * clear, the other methods need initialize again.
 */
package app.scene.panels;

import ItemList.ObjectList;
import app.core.state.ServerConfig;
import app.game.round2.RoundEntity;
import app.zoo.lot.Game;

public final class SpriteList {
   private static ObjectList entities;
   private static int spawnInterval = 25;
   private static boolean scaled = false;

   public static RoundEntity findEntity(int screenX, int screenY) {
      RoundEntity entity = null;

      int i;
      // Scans in insertion order, so where entities overlap, the earliest added wins; null slots
      // are skipped.
      for(i = 0; i < entities.getSize(); ++i) {
         entity = (RoundEntity)entities.get(i);
         if(entity != null && entity.containsPoint(screenX, screenY)) {
            return entity;
         }
      }

      return null;
   }

   public static void initialize() {
      if(!scaled) {
         scaled = true;
         if(ServerConfig.tutorialDone) {
            // Halved once under the guard: 25 becomes 12.
            spawnInterval /= 2;
         }
      }

      entities = new ObjectList();
   }

   public static void update(int frameCounter) {
      int i;
      if(Game.spawnEnabled) {
         // Refills only a completely empty list; a partly emptied list is not topped up.
         if(entities.getSize() == 0) {
            // Eight entities per population member, capped at 64: a population of 3 gives 24, and
            // a population of 10 gives 64.
            i = Math.min(64, Game.gameData.population.count * 8);

            for(int j = 0; j < i; ++j) {
               spawn(true, 0);
            }
         }
      }

      for(i = 0; i < entities.getSize(); ++i) {
         RoundEntity entity = (RoundEntity)entities.get(i);
         if(entity != null) {
            entity.update(frameCounter);
         }
      }

   }

   public static void spawn(boolean randomize, int colorIndex) {
      RoundEntity entity = new RoundEntity();
      entities.add(entity);
   }

   public static void clear() {
      entities = null;
   }

   public static void render() {
      // The size is read once, so entities added during the draw loop are not drawn this call.
      int entityCount = entities.getSize();

      for(int i = 0; i < entityCount; ++i) {
         RoundEntity entity = (RoundEntity)entities.get(i);
         if(entity != null) {
            entity.draw();
         }
      }

   }
}
