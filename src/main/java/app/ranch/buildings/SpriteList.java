/*
 * Keeps a list of Butterfly objects. Whenever the list is empty while the game is running, update
 * fills it with min(64, stage × 8) new butterflies, then updates each one every tick.
 * dispatchPointer draws each butterfly on the given layer. initialize must run first, and release
 * drops the list.
 */
package app.ranch.buildings;

import app.core.game.Butterfly;
import app.core.game.GameContext;
import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import ItemList.ObjectList;

public final class SpriteList {
   private static ObjectList sprites;
   private static int scale = 25;
   private static boolean initialized = false;

   /**
    * Every call replaces the list with an empty one, so existing butterflies are dropped and
    * refilled on the next running update.
    */
   public static void initialize() {
      if (!initialized) {
         initialized = true;
         if (ServerConfig.tutorialDone) {
            scale /= 2;
         }
      }

      sprites = new ObjectList();
   }

   public static void update(int delta) {
      if (GameContext.running && sprites.getSize() == 0) {
         // For example, stage 3 gives 24 butterflies, and stage 8 or higher is capped at 64.
         int count = Math.min(64, GameContext.level.timer.stage * 8);

         for(int index = 0; index < count; ++index) {
            Butterfly butterfly = new Butterfly(0);
            sprites.add(butterfly);
         }
      }

      for(int index = 0; index < sprites.getSize(); ++index) {
         Butterfly butterfly = (Butterfly)sprites.get(index);
         if (butterfly != null) {
            butterfly.update(delta);
         }
      }

   }

   public static void dispatchPointer(int layer, Vector2i camera) {
      int count = sprites.getSize();

      for(int index = 0; index < count; ++index) {
         Butterfly butterfly = (Butterfly)sprites.get(index);
         if (butterfly != null) {
            butterfly.draw(layer, camera);
         }
      }

   }

   public static void release() {
      sprites = null;
   }
}
