/*
 * Drives one shared Sprite built from three ids, and initSounds must run before the other methods.
 * initSounds creates it at frame 0; playAt moves it to a point and shows frame 2 with animation
 * speed 0. setVolume advances the sprite by the given value, and stopAll renders it.
 */
package game.actor.pool;

import app.geom2.Vector2i;
import app.media.Sprite;

public final class SoundPlayer {
   private static Sprite soundBank;
   private static short[] soundIds;

   static {
      soundIds = new short[]{(short)12904, (short)12902, (short)13569};
   }

   public static void initSounds() {
      soundBank = new Sprite(soundIds);
      soundBank.setFrame(0);
   }

   public static void setVolume(int vol) {
      soundBank.advance(vol);
   }

   public static void playAt(int id, Vector2i pos) {
      soundBank.setPosition(pos);
      soundBank.setFrame(2);
      soundBank.setAnimationSpeed(0);
   }

   public static void reset() {
   }

   public static void stopAll() {
      soundBank.render();
   }
}
