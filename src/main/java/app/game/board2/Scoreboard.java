/*
 * Draws and animates the side decorations: two sprite players at fixed positions and a particle
 * animation that follows a drifting meter point. start must run before drawAll or tick, because it
 * builds the players and the point.
 */
package app.game.board2;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.animation.SpritePlayer;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;

public final class Scoreboard {
   private static SpritePlayer backLayer;
   private static AnimationPlayer particles;
   private static Point2D meter;
   private static int levelIndex;
   private static SpritePlayer sideLayer;
   private static int[] layerXs = new int[]{308, 448};
   private static int[] layerYs = new int[]{636, 662};
   private static int[] meterOffsets = new int[]{528, 1100};
   private static boolean halved = false;

   public static void prepare() {
   }

   public static void start(int level) {
      // The layout arrays are halved in place, so the flag limits the halving to the first start.
      if (!halved) {
         halved = true;
         if (ServiceConfig.paused) {
            for(int i = 0; i < layerXs.length; ++i) {
               layerXs[i] /= 2;
            }

            for(int i = 0; i < layerYs.length; ++i) {
               layerYs[i] /= 2;
            }

            for(int i = 0; i < meterOffsets.length; ++i) {
               meterOffsets[i] /= 2;
            }
         }
      }

      levelIndex = level;
      backLayer = new SpritePlayer((short) 12923);
      sideLayer = new SpritePlayer((short) 12924);
      particles = new AnimationPlayer(new AnimationSequence(2879, 7, 12, true), false);
      // Each array supplies both coordinates of one layer.
      backLayer.setPosition(layerXs[0], layerXs[1]);
      sideLayer.setPosition(layerYs[0], layerYs[1]);
      meter = new Point2D(meterOffsets[0], meterOffsets[1]);
   }

   public static void drawAll() {
      TileCache.drawAt(539, 640, 384);
      TileCache.drawAt(540, 640, 384);
      backLayer.drawAtStart();
      sideLayer.drawAtStart();
      particles.drawAtOrigin();
   }

   public static void tick(int dt) {
      // The point drifts right and up by 0 to 5 per tick. Once it is above the top edge, a rare
      // draw resets it to the start height with x pulled in by up to a fifth, for example 528 -
      // 528 * 10 / 100 = 476.
      meter.x += MersenneTwister.nextIntInRange(0, 5);
      meter.y -= MersenneTwister.nextIntInRange(0, 5);
      if (meter.y < 0 && MersenneTwister.nextIntInRange(0, 100) == 0) {
         int x = meterOffsets[0] - meterOffsets[0] * MersenneTwister.nextIntInRange(0, 20) / 100;
         meter.set(x, meterOffsets[1]);
      }

      particles.setPosition(meter);
      backLayer.advance(dt);
      sideLayer.advance(dt);
      particles.advance(dt);
   }
}
