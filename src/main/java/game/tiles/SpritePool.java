/*
 * Builds and animates background sprites: sixteen wandering actors kept sorted by speed, eight
 * bubbles, twelve sparks and 32 points. Their positions and start frames come from
 * MersenneTwister.nextRange. init must run before update or render, and release drops every
 * reference, so init must run again after a release. update moves the actors relative to a view
 * offset, resets any that leave the screen, and ticks the bubbles and sparks. render draws bubbles
 * first, then sparks, then actors.
 */
package game.tiles;

import app.currency.tracking.MersenneTwister;
import app.effects.WanderingSprite;
import app.geometry.Point;
import app.sprite.AnimatedActor;
import app.render.ScreenRenderer;

public final class SpritePool {
   private static Point viewOrigin;
   public static AnimatedActor[] bubbles;
   private static WanderingSprite[] actors;
   public static Point[] points;
   private static Point tempMin;
   public static AnimatedActor[] sparks;
   private static Point tempOffset;
   /**
    * Pool sizes are read only when init allocates the arrays. Later loops use the array lengths,
    * except the actor loops in update and render, which use actorCount.
    */
   private static int actorCount = 16;
   public static int bubbleCount = 8;
   public static int sparkCount = 12;
   public static int pointCount = 32;
   public static int spawnRangeX = 100;
   public static int spawnRangeY = 95;
   /**
    * Nothing reassigns this field, so the actor anchor offset stays at (0, 0).
    */
   private static int scrollOffset = 0;

   public static void init() {
      actors = new WanderingSprite[actorCount];

      for (int index = 0; index < actorCount; index++) {
         actors[index] = new WanderingSprite();
      }

      points = new Point[pointCount];
      // Actors are sorted by speed before the first update, and each reset in update keeps that
      // order.
      sortActors();
      viewOrigin = new Point();
      tempMin = new Point();
      tempOffset = new Point();
      bubbles = new AnimatedActor[bubbleCount];
      sparks = new AnimatedActor[sparkCount];

      for (int index = 0; index < bubbles.length; index++) {
         bubbles[index] = new AnimatedActor((short)12905);
         bubbles[index].setWorldPos(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
         bubbles[index].setFrameIndex(MersenneTwister.nextRange(0, 7000));
      }

      for (int index = 0; index < sparks.length; index++) {
         sparks[index] = new AnimatedActor((short)12906);
         sparks[index].setWorldPos(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
         sparks[index].setFrameIndex(MersenneTwister.nextRange(0, 7000));
      }

      for (int index = 0; index < points.length; index++) {
         // These are app.geometry.Point objects, each built from two coordinates.
         points[index] = new Point(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
      }
   }

   public static void update(int x, int y) {
      viewOrigin.x = 0;
      viewOrigin.y = 0;
      tempMin.x = 0;
      tempMin.y = 0;
      // viewOrigin and tempMin are zeroed on every call, so tempOffset is (0, -scrollOffset).
      tempOffset.x = viewOrigin.x;
      tempOffset.y = viewOrigin.y - scrollOffset;

      boolean resort = false;
      for (int index = 0; index < actorCount; index++) {
         actors[index].trackAnchor(tempOffset);
         // An actor that has left the screen is reset, and the array is resorted by speed once
         // the loop is done, so every actor is visited exactly once.
         if (!actors[index].isOnScreen()) {
            actors[index].reset();
            resort = true;
         }
      }
      if (resort) {
         sortActors();
      }

      for (int index = 0; index < bubbles.length; index++) {
         bubbles[index].tick();
      }

      for (int index = 0; index < sparks.length; index++) {
         sparks[index].tick();
      }
   }

   public static void release() {
      // After release, update and render throw until init runs again.
      for (int index = 0; index < actors.length; index++) {
         actors[index] = null;
      }

      actors = null;
      viewOrigin = null;
      tempMin = null;
      tempOffset = null;

      for (int index = 0; index < bubbles.length; index++) {
         bubbles[index] = null;
      }

      bubbles = null;

      for (int index = 0; index < sparks.length; index++) {
         sparks[index] = null;
      }

      sparks = null;

      for (int index = 0; index < points.length; index++) {
         points[index] = null;
      }

      points = null;
   }

   public static void render() {
      int originX = viewOrigin.x;
      int originY = viewOrigin.y;
      // The render target is reset before any drawing. Bubbles and sparks are drawn relative to
      // tempMin, which update zeroes.
      ScreenRenderer.resetTarget(-1);
      int currentX = viewOrigin.x;
      int currentY = viewOrigin.y;

      for (int index = 0; index < bubbles.length; index++) {
         bubbles[index].drawRotated(tempMin, 0);
      }

      for (int index = 0; index < sparks.length; index++) {
         sparks[index].drawRotated(tempMin, 0);
      }

      // Actors are drawn last and in ascending speed order, so faster actors cover slower ones.
      for (int index = 0; index < actorCount; index++) {
         actors[index].draw();
      }
   }

   // bubble sort by speed, ascending
   private static void sortActors() {
      // Starting as true forces at least one pass. With 16 actors the loop makes at most 16 passes
      // of 15 comparisons each.
      boolean swapped = true;

      while (swapped) {
         swapped = false;

         // Actors swap only when the later speed is strictly smaller, so equal speeds keep
         // their order. The loop ends after a pass with no swaps.
         for (int index = 1; index < actors.length; index++) {
            if (actors[index].getSpeed() < actors[index - 1].getSpeed()) {
               WanderingSprite previous = actors[index - 1];
               actors[index - 1] = actors[index];
               actors[index] = previous;
               swapped = true;
            }
         }
      }
   }
}
