/*
 * Keeps a 32-slot pool of BallActors topped up over time. initBalls fills every slot with decayed
 * balls and must run before the other methods. updateBalls adds dt to a running clock and spawns
 * one ball each time the clock passes nextSpawnTime, scheduled 250 ahead. It then advances every
 * ball with the shared angle as the time scale and drops dead ones. spawnBall keeps the balls
 * packed at the front in descending depth, so updateAll draws them in that order.
 */
package game.actor.pool;

import app.core.state.MersenneRandom;

public final class BallPool {
   private static int angle;
   /**
    * totalTime and nextSpawnTime are not reset by initBalls or clearBalls.
    */
   private static long totalTime;
   private static BallActor[] balls;
   private static long nextSpawnTime;
   private static int spawnInterval = 250;
   private static int[] ballTypes;

   static {
      ballTypes = new int[]{2139, 2140};
   }

   public static void initBalls() {
      balls = new BallActor[32];

      for(int i = 0; i < balls.length; ++i) {
         spawnBall(true);
      }

      // With angle 0, advance leaves every depth unchanged until setAngle is called.
      angle = 0;
   }

   public static void updateBalls(int dt) {
      totalTime += (long)dt;
      if(totalTime > nextSpawnTime) {
         spawnBall(false);
         nextSpawnTime = totalTime + (long)spawnInterval;
      }

      for(int i = 0; i < balls.length; ++i) {
         if(balls[i] != null) {
            balls[i].advance(dt, angle);
            if(balls[i].isDead()) {
               balls[i] = null;
            }
         }
      }

   }

   private static void swap(int i, int j) {
      BallActor tmp = balls[i];
      balls[i] = balls[j];
      balls[j] = tmp;
   }

   private static void spawnBall(boolean decay) {
      for(int i = 0; i < balls.length; ++i) {
         if(balls[i] == null) {
            // The height is always negative, so x = h << 9 projects left of the screen center at
            // 640.
            int h = MersenneRandom.nextRange(-5120, -640);
            // nextRange(0, 1) picks the index into ballTypes.
            balls[i] = new BallActor(ballTypes[MersenneRandom.nextRange(0, 1)], h);
            if(decay) {
               // Only the initial fill decays; balls spawned later start at full depth 8448.
               balls[i].applyDecay();
            }

            // keep the balls packed at the front, ordered by descending depth
            for(i = balls.length - 1; i > 0; --i) {
               if(balls[i - 1] == null && balls[i] != null) {
                  swap(i, i - 1);
                  i = balls.length;
               } else if(balls[i] != null && balls[i - 1] != null && balls[i].getEnergy() > balls[i - 1].getEnergy()) {
                  swap(i, i - 1);
                  i = balls.length;
               }
            }
            break;
         }
      }

   }

   public static void clearBalls() {
      for(int i = 0; i < balls.length; ++i) {
         balls[i] = null;
      }

   }

   public static void setAngle(int time) {
      angle = time;
   }

   public static void updateAll() {
      for(int i = 0; i < balls.length; ++i) {
         if(balls[i] != null) {
            balls[i].update();
         }
      }

   }
}
