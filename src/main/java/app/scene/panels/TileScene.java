/*
 * Runs a static scrolling backdrop. initialize builds a pool of Drifter entries sorted by speed,
 * two groups of randomly placed animated sprites and 32 random tile points. update moves each pool
 * entry by cameraView, resets entries that leave the screen and re-sorts the pool, then advances
 * the sprites' timers. draw paints colour fills around a row of band tiles, then the sprites, then
 * the pool. release nulls everything, so initialize must run again before update or draw.
 */
package app.scene.panels;

import app.core.state.MersenneRandom;
import app.geom2.Vector2i;
import app.graphics.TextRenderer;
import app.media.Sprite;
import app.motion.Drifter;
import game.fog.FogGrid;

public final class TileScene {
   private static Drifter[] entryPool;
   /**
    * Sets the length of entryPool; update and draw loop to poolSize while release and sortEntries
    * use entryPool.length, so the two must agree.
    */
   private static int poolSize = 16;
   public static Vector2i[] tiles;
   private static Vector2i camera;
   private static Vector2i viewport;
   private static Vector2i cameraView;
   private static int scrollOffset = 0;
   public static Sprite[] tileSprites;
   public static Sprite[] overlaySprites;
   public static int smallSpriteCount = 8;
   public static int mediumSpriteCount = 12;
   public static int tileCount = 32;
   public static int bound = 100;
   public static int softLimit = 95;

   public static void initialize() {
      // A fresh pool is built on every initialize call, discarding earlier Drifter state.
      entryPool = new Drifter[poolSize];

      for(int i = 0; i < poolSize; ++i) {
         entryPool[i] = new Drifter();
      }

      tiles = new Vector2i[tileCount];
      // Must follow the fill loop, because sortEntries calls getSpeed on every slot.
      sortEntries();
      camera = new Vector2i();
      viewport = new Vector2i();
      cameraView = new Vector2i();
      tileSprites = new Sprite[smallSpriteCount];
      overlaySprites = new Sprite[mediumSpriteCount];

      int i;
      for(i = 0; i < tileSprites.length; ++i) {
         tileSprites[i] = new Sprite((short)12905);
         // Positions and animation speeds are drawn anew from MersenneRandom on each initialize.
         tileSprites[i].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
         tileSprites[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
      }

      for(i = 0; i < overlaySprites.length; ++i) {
         overlaySprites[i] = new Sprite((short)12906);
         overlaySprites[i].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
         overlaySprites[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
      }

      for(i = 0; i < tiles.length; ++i) {
         tiles[i] = new Vector2i(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
      }

   }

   public static void update(int deltaX, int deltaY) {
      // Camera and viewport are reset to the origin every tick before cameraView is derived, so
      // cameraView is (0, -scrollOffset).
      camera.x = 0;
      camera.y = 0;
      viewport.x = 0;
      viewport.y = 0;
      cameraView.x = camera.x;
      cameraView.y = camera.y - scrollOffset;

      int s;
      boolean resorted = false;
      for(s = 0; s < poolSize; ++s) {
         entryPool[s].moveBy(cameraView);
         // entries that left the screen are recycled and the pool is re-sorted after the loop
         if(!entryPool[s].isOnScreen()) {
            entryPool[s].reset();
            resorted = true;
         }
      }
      // The order is restored once after the pass, so no entry is moved while the loop runs.
      if (resorted) sortEntries();

      for(s = 0; s < tileSprites.length; ++s) {
         tileSprites[s].updateTime();
      }

      for(s = 0; s < overlaySprites.length; ++s) {
         overlaySprites[s].updateTime();
      }

   }

   /**
    * Each slot is nulled before its array.
    */
   public static void release() {
      int i;
      for(i = 0; i < entryPool.length; ++i) {
         entryPool[i] = null;
      }

      entryPool = null;
      camera = null;
      viewport = null;
      cameraView = null;

      for(i = 0; i < tileSprites.length; ++i) {
         tileSprites[i] = null;
      }

      tileSprites = null;

      for(i = 0; i < overlaySprites.length; ++i) {
         overlaySprites[i] = null;
      }

      overlaySprites = null;

      for(i = 0; i < tiles.length; ++i) {
         tiles[i] = null;
      }

      tiles = null;
   }

   public static void draw() {
      int cameraX = camera.x;
      int cameraY = camera.y;

      int b;
      int cameraOffset;
      int x;
      int offset;
      // Fills the strip above the band: with cameraY 0 and scrollOffset 100, the strip is 100
      // pixels high from the top.
      if(cameraY < scrollOffset) {
         b = 0;
         cameraOffset = 0;
         x = 1280;
         offset = scrollOffset - cameraY;
         TextRenderer.setColor(1059171);
         FogGrid.drawOverlay(b, cameraOffset, x, offset);
      }

      // b is the band's screen y. The 64-pixel tiles are drawn across the 1280 width only while b
      // lies strictly between -768 and 1536; b = 0 gives 20 draws at x 0, 64, ..., 1216.
      b = scrollOffset - cameraY;
      if(b > -768 && b < 1536) {
         for(cameraOffset = 0; cameraOffset < 1280; cameraOffset += 64) {
            FogGrid.drawAt(469, cameraOffset, b);
         }
      }

      // The lower fill starts 768 below the band, clamped at 0. With b = 0 it starts at 768 and is
      // skipped; with b = -500 it starts at 268.
      cameraOffset = Math.max(0, b + 768);
      if(cameraOffset < 768) {
         x = 0;
         offset = cameraOffset;
         int height = 768;
         TextRenderer.setColor(1065612);
         FogGrid.drawOverlay(x, offset, 1280, height);
      }

      int i;
      for(i = 0; i < tileSprites.length; ++i) {
         tileSprites[i].drawLayers(viewport, 0);
      }

      for(i = 0; i < overlaySprites.length; ++i) {
         overlaySprites[i].drawLayers(viewport, 0);
      }

      // Entries draw in their speed-sorted order, so faster entries are drawn after slower ones.
      for(i = 0; i < poolSize; ++i) {
         entryPool[i].draw();
      }

   }

   // bubble sort of the pool by ascending speed
   private static void sortEntries() {
      // done records that the last pass swapped something. Looping until a pass makes no swap
      // leaves the pool sorted, and the strict < keeps entries of equal speed in their current
      // order.
      boolean done = true;

      while(done) {
         done = false;

         for(int i = 1; i < entryPool.length; ++i) {
            if(entryPool[i].getSpeed() < entryPool[i - 1].getSpeed()) {
               Drifter swap = entryPool[i - 1];
               entryPool[i - 1] = entryPool[i];
               entryPool[i] = swap;
               done = true;
            }
         }
      }

   }
}
