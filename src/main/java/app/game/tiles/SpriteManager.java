/*
 * Keeps a scene of 16 depth-sorted drifting layers, 8 sprites, 12 buttons and 32 points. The
 * sprites, buttons and points are placed with MersenneRandom.nextRange(0, 1920). init builds
 * everything; update moves each layer and refreshes sprite timing; draw paints sprites, then
 * buttons, then layers; release drops all references. update and draw need init to have run since
 * the last release.
 */
package app.game.tiles;

import app.core.state.MersenneRandom;
import app.geom2.Vector2i;
import app.graphics.TextRenderer;
import app.media.Sprite;
import app.motion.Drifter;

public final class SpriteManager {
   private static Vector2i cursor;
   public static Sprite[] sprites;
   private static Drifter[] layers;
   public static Vector2i[] pointers;
   private static Vector2i tempPoint;
   public static Sprite[] buttons;
   private static Vector2i origin;
   private static int layerCount = 16;
   public static int spriteCount = 8;
   public static int buttonCount = 12;
   public static int pointCount = 32;
   public static int maxDepth = 100;
   public static int minDepth = 95;
   private static int scrollY = 0;

   public static void init() {
      layers = new Drifter[layerCount];

      int i;
      for(i = 0; i < layerCount; ++i) {
         layers[i] = new Drifter();
      }

      pointers = new Vector2i[pointCount];
      // Runs after all 16 layers exist, because it reads the depth of every entry.
      sortLayers();
      cursor = new Vector2i();
      tempPoint = new Vector2i();
      origin = new Vector2i();
      sprites = new Sprite[spriteCount];
      buttons = new Sprite[buttonCount];

      for(i = 0; i < sprites.length; ++i) {
         (sprites[i] = new Sprite((short)12905)).setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
         sprites[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
      }

      for(i = 0; i < buttons.length; ++i) {
         (buttons[i] = new Sprite((short)12906)).setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
         buttons[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
      }

      for(i = 0; i < pointers.length; ++i) {
         pointers[i] = new Vector2i(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
      }

   }

   public static void update(int x, int y) {
      cursor.x = 0;
      cursor.y = 0;
      tempPoint.x = 0;
      tempPoint.y = 0;
      origin.x = cursor.x;
      // origin is built from cursor after cursor is zeroed, so each layer is moved by (0,
      // -scrollY).
      origin.y = cursor.y - scrollY;

      int i;
      boolean resorted = false;
      for(int layer = 0; layer < layerCount; ++layer) {
         layers[layer].moveBy(origin);
         if (!layers[layer].isOnScreen()) {
            // An off-screen layer is reset and flagged, so that sortLayers puts the array back in
            // depth order after the pass.
            layers[layer].reset();
            resorted = true;
         }
      }
      // The order is restored once after the pass, so no entry is moved while the loop runs.
      if (resorted) sortLayers();

      for(i = 0; i < sprites.length; ++i) {
         sprites[i].updateTime();
      }

      for(i = 0; i < buttons.length; ++i) {
         buttons[i].updateTime();
      }

   }

   /**
    * After release, init must run again before update or draw, since both dereference these
    * arrays.
    */
   public static void release() {
      for(int layer = 0; layer < layers.length; ++layer) {
         layers[layer] = null;
      }

      layers = null;
      cursor = null;
      tempPoint = null;
      origin = null;

      int i;
      for(i = 0; i < sprites.length; ++i) {
         sprites[i] = null;
      }

      sprites = null;

      for(i = 0; i < buttons.length; ++i) {
         buttons[i] = null;
      }

      buttons = null;

      for(i = 0; i < pointers.length; ++i) {
         pointers[i] = null;
      }

      pointers = null;
   }

   public static void draw() {
      int startX = cursor.x;
      int startY = cursor.y;
      TextRenderer.resetViewport(-1);
      int endX = cursor.x;
      int endY = cursor.y;

      int i;
      for(i = 0; i < sprites.length; ++i) {
         sprites[i].drawLayers(tempPoint, 0);
      }

      for(i = 0; i < buttons.length; ++i) {
         buttons[i].drawLayers(tempPoint, 0);
      }

      // The layers are sorted by ascending depth, so the one with the highest depth is drawn last.
      for(i = 0; i < layerCount; ++i) {
         layers[i].draw();
      }

   }

   // bubble sort of the layers by ascending depth
   private static void sortLayers() {
      // Only a strict < swaps, so layers of equal depth keep their relative order. Passes repeat
      // until one makes no swap, at most 16 for 16 layers.
      boolean swapped = true;
      while (swapped) {
         swapped = false;
         for(int i = 1; i < layers.length; ++i) {
            if (layers[i].getDepth() < layers[i - 1].getDepth()) {
               Drifter previous = layers[i - 1];
               layers[i - 1] = layers[i];
               layers[i] = previous;
               swapped = true;
            }
         }
      }
   }
}
