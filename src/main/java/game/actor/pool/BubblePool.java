/*
 * Keeps a 32-slot pool of BallActors topped up over time, like the ball pool but with its own two
 * types and height ranges. initBubbles fills every slot with decayed bubbles and must run first.
 * updateBubbles adds dt to a clock and spawns one bubble each time the clock passes nextSpawnTime,
 * then schedules the next spawn 250 ahead. It advances every bubble with the shared angle and
 * drops dead ones. spawnBubble re-sorts after each insert so that bubbles sit at the front in
 * descending depth.
 */
package game.actor.pool;

import app.core.state.MersenneRandom;

public final class BubblePool {
   private static int angle;
   /**
    * Neither initBubbles nor clearBubbles resets this clock or nextSpawnTime.
    */
   private static long totalTime;
   private static BallActor[] bubbles;
   private static long nextSpawnTime;
   private static int spawnInterval = 250;
   private static int[] bubbleTypes;

   static {
      bubbleTypes = new int[]{2141, 2138};
   }

   public static void initBubbles() {
      bubbles = new BallActor[32];

      for(int i = 0; i < bubbles.length; ++i) {
         spawnBubble(true);
      }

      // Bubbles stay at their depth until setAngle supplies a nonzero time scale.
      angle = 0;
   }

   public static void updateBubbles(int dt) {
      totalTime += (long)dt;
      if(totalTime > nextSpawnTime) {
         spawnBubble(false);
         nextSpawnTime = totalTime + (long)spawnInterval;
      }

      for(int i = 0; i < bubbles.length; ++i) {
         if(bubbles[i] != null) {
            bubbles[i].advance(dt, angle);
            if(bubbles[i].isDead()) {
               bubbles[i] = null;
            }
         }
      }

   }

   private static void swap(int i, int j) {
      BallActor tmp = bubbles[i];
      bubbles[i] = bubbles[j];
      bubbles[j] = tmp;
   }

   private static void spawnBubble(boolean decay) {
      for(int i = 0; i < bubbles.length; ++i) {
         if(bubbles[i] == null) {
            int t = MersenneRandom.nextRange(0, 4);
            // Only t = 0 selects index 0 (type 2141); every other value of t selects index 1 (type
            // 2138).
            int typeIndex = Math.min(1, t);
            int type = bubbleTypes[typeIndex];
            // Type 0 takes a height from 934..2560 and type 1 from 2560..10240. Both are positive,
            // so both project right of the screen center.
            int h = typeIndex == 0?MersenneRandom.nextRange(934, 2560):MersenneRandom.nextRange(2560, 10240);
            bubbles[i] = new BallActor(type, h);
            if(decay) {
               // Decay applies only to the initial fill, so later bubbles start at depth 8448.
               bubbles[i].applyDecay();
            }

            // keep the bubbles packed at the front, ordered by descending depth
            for(i = bubbles.length - 1; i > 0; --i) {
               if(bubbles[i - 1] == null && bubbles[i] != null) {
                  swap(i, i - 1);
                  i = bubbles.length;
               } else if(bubbles[i] != null && bubbles[i - 1] != null && bubbles[i].getEnergy() > bubbles[i - 1].getEnergy()) {
                  swap(i, i - 1);
                  i = bubbles.length;
               }
            }
            break;
         }
      }

   }

   public static void clearBubbles() {
      for(int i = 0; i < bubbles.length; ++i) {
         bubbles[i] = null;
      }

   }

   public static void setAngle(int time) {
      angle = time;
   }

   public static void updateAll() {
      for(int i = 0; i < bubbles.length; ++i) {
         if(bubbles[i] != null) {
            bubbles[i].update();
         }
      }

   }
}
