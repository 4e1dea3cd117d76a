/*
 * Builds and animates a background scene from particle emitters kept in ascending life-span order,
 * two layers of randomly placed sprites and a table of random offsets. init allocates all of these
 * and must run before scroll or draw. scroll advances emitters and sprites, and draw paints the
 * colored bands and tile row, then the sprites, then the emitters. release clears every reference,
 * so init has to run again before further use.
 */
package app.ui.panel;

import app.animation.SpritePlayer;
import app.economy.MersenneTwister;
import effects.ParticleEmitter;
import app.font.Screen;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;

public final class SceneRenderer {

   /**
    * Kept in ascending life-span order; sortObjects restores that order after init and after any
    * emitter restarts.
    */
   private static ParticleEmitter[] sceneObjects;
   private static int objectCount;
   private static Point2D viewOrigin;
   private static Point2D backgroundOrigin;
   public static Point2D[] offsets;
   public static int offsetCount;
   public static int gapX;
   public static int gapY;
   private static int scrollOffset;
   public static int topSpriteCount;
   public static SpritePlayer[] topSprites;
   public static int bottomSpriteCount;
   public static SpritePlayer[] bottomSprites;
   private static Point2D viewPosition;

   static {
      // These counts size the arrays built in init, so changing them only takes effect at the next
      // init.
      objectCount = 16;
      topSpriteCount = 8;
      bottomSpriteCount = 12;
      offsetCount = 32;
      gapX = 100;
      gapY = 95;
      scrollOffset = 0;
   }

   public static void init() {
      sceneObjects = new ParticleEmitter[objectCount];

      for(int i = 0; i < objectCount; ++i) {
         sceneObjects[i] = new ParticleEmitter();
      }

      offsets = new Point2D[offsetCount];
      // Sorting here orders the emitters before the first scroll or draw sees them.
      sortObjects();
      viewOrigin = new Point2D();
      backgroundOrigin = new Point2D();
      viewPosition = new Point2D();
      topSprites = new SpritePlayer[topSpriteCount];
      bottomSprites = new SpritePlayer[bottomSpriteCount];

      int i;
      for(i = 0; i < topSprites.length; ++i) {
         topSprites[i] = new SpritePlayer((short)12905);
         // Position on both axes and opacity come from the shared random generator, so each init
         // produces a different layout.
         topSprites[i].setPosition(MersenneTwister.nextIntInRange(0, '\u0780'), MersenneTwister.nextIntInRange(0, '\u0780'));
         topSprites[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
      }

      for(i = 0; i < bottomSprites.length; ++i) {
         bottomSprites[i] = new SpritePlayer((short)12906);
         bottomSprites[i].setPosition(MersenneTwister.nextIntInRange(0, '\u0780'), MersenneTwister.nextIntInRange(0, '\u0780'));
         bottomSprites[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
      }

      for(i = 0; i < offsets.length; ++i) {
         offsets[i] = new Point2D(MersenneTwister.nextIntInRange(0, '\u0780'), MersenneTwister.nextIntInRange(0, '\u0780'));
      }

   }

   public static void scroll(int dx, int dy) {
      viewOrigin.x = 0;
      viewOrigin.y = 0;
      backgroundOrigin.x = 0;
      backgroundOrigin.y = 0;
      viewPosition.x = viewOrigin.x;
      // viewPosition sits scrollOffset above the view origin, and each emitter receives it as its
      // offset.
      viewPosition.y = viewOrigin.y - scrollOffset;

      int i;
      boolean resorted = false;
      for(i = 0; i < objectCount; ++i) {
         sceneObjects[i].applyOffset(viewPosition);
         // A dead emitter is restarted in place, which can change its life span and break the sort
         // order.
         if (!sceneObjects[i].isAlive()) {
            sceneObjects[i].restart();
            resorted = true;
         }
      }
      // The order is restored once after the pass, so no entry is moved while the loop runs.
      if (resorted) sortObjects();

      for(i = 0; i < topSprites.length; ++i) {
         topSprites[i].update();
      }

      for(i = 0; i < bottomSprites.length; ++i) {
         bottomSprites[i].update();
      }

   }

   public static void release() {
      int i;
      for(i = 0; i < sceneObjects.length; ++i) {
         sceneObjects[i] = null;
      }

      sceneObjects = null;
      viewOrigin = null;
      backgroundOrigin = null;
      viewPosition = null;

      for(i = 0; i < topSprites.length; ++i) {
         topSprites[i] = null;
      }

      topSprites = null;

      for(i = 0; i < bottomSprites.length; ++i) {
         bottomSprites[i] = null;
      }

      bottomSprites = null;

      for(i = 0; i < offsets.length; ++i) {
         offsets[i] = null;
      }

      offsets = null;
   }

   public static void draw() {
      int viewX = viewOrigin.x;
      int viewY = viewOrigin.y;
      int clipY;
      // When the view is above scrollOffset, the band from the top down to scrollOffset - viewY is
      // filled in one color.
      if (viewY < scrollOffset) {
         Screen.setColorRgb(1059171);
         clipY = scrollOffset - viewY;
         TileCache.drawOverlay(0, 0, 1280, clipY);
      }

      clipY = scrollOffset - viewY;
      int idx;
      // The tile row at clipY is drawn only while clipY lies strictly between -768 and 1536, as 20
      // tiles stepped by 64 across the 1280-wide strip.
      if (clipY > -768 && clipY < 1536) {
         for(idx = 0; idx < 1280; idx += 64) {
            TileCache.drawAt(469, idx, clipY);
         }
      }

      // The second fill starts 768 below the tile row, clamped at 0, and ends at 768: with clipY
      // at 0 it starts at 768, so nothing is filled, and with clipY at -500 it covers 268 to 768.
      idx = Math.max(0, clipY + 768);
      if (idx < 768) {
         Screen.setColorRgb(1065612);
         TileCache.drawOverlay(0, idx, 1280, 768);
      }

      int i;
      // Both sprite layers draw before the emitters, so the emitters appear on top.
      for(i = 0; i < topSprites.length; ++i) {
         topSprites[i].draw(backgroundOrigin, 0);
      }

      for(i = 0; i < bottomSprites.length; ++i) {
         bottomSprites[i].draw(backgroundOrigin, 0);
      }

      for(i = 0; i < objectCount; ++i) {
         sceneObjects[i].draw();
      }

   }

   // Bubble sort of the scene objects by ascending life span.
   private static void sortObjects() {
      // Passes repeat until one makes no swap; equal life spans are never swapped, so their
      // relative order stays.
      boolean swapped = true;
      while (swapped) {
         swapped = false;
         for(int j = 1; j < sceneObjects.length; ++j) {
            if (sceneObjects[j].getLifeSpan() < sceneObjects[j - 1].getLifeSpan()) {
               ParticleEmitter emitter = sceneObjects[j - 1];
               sceneObjects[j - 1] = sceneObjects[j];
               sceneObjects[j] = emitter;
               swapped = true;
            }
         }
      }

   }
}
