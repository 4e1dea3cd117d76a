/*
 * Animates four HUD slots, each made of an actor, an icon and a set of eased values. initialize
 * builds the per-slot state, and update steps every eased value once per tick and moves each actor
 * onto its slider. setMode retargets the sliders among three position tables and decides which
 * slots may fade in. setHighlight drives one slot's bar, flash and fade. draw paints the slots
 * back to front, and isSettled reports when every slider has arrived. initialize must run before
 * any other method, and again after release.
 */
package app.game.hud;

import app.anim.curve.EasedPoint;
import app.anim.curve.EasedValue;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.script.ScriptPlayer;
import app.sprite.AnimatedActor;

public final class SlotGroup {
   private static int selected;
   private static AnimatedActor[] sprites;
   private static EasedValue[] timers;
   private static EasedPoint[] sliders;
   private static boolean[] active;
   private static int mode;
   private static EasedValue[] bars;
   private static EasedValue[] flashes;
   private static EasedValue[] fades;
   private static int[][] anchors;
   /**
    * Each row is one slot's {x, y}. Row 3 is identical in all three tables, so slot 3 never moves
    * when the mode changes.
    */
   private static int[][] normalPositions = new int[][]{{1973, 558}, {1478, 724}, {1687, 614}, {1651, 370}};
   private static int[][] dimmedPositions = new int[][]{{2468, 558}, {2468, 734}, {2468, 624}, {1651, 370}};
   private static int[][] highlightPositions = new int[][]{{1260, 558}, {1253, 684}, {1228, 610}, {1651, 370}};
   private static short[][] spriteIds = new short[][]{{(short)13334, (short)13335}, {(short)13192, (short)13193}, {(short)13189, (short)13188}, {(short)13191, (short)13190}};
   private static int[] iconIds = new int[]{1831, 1376, 1370, 1364};
   private static boolean initialized = false;


   /**
    * Returns the first slot whose actor contains the shifted point, or -1 if none does. On overlap
    * the lowest index wins, which matches draw painting slot 0 last, on top.
    */
   public static int indexAt(Point point4, int offsetX, int offsetY) {
      for(int i = 0; i < sprites.length; ++i) {
         if(sprites[i].containsPoint(point4.x + offsetX, point4.y + offsetY)) {
            return i;
         }
      }

      return -1;
   }

   public static void initialize() {
      // The three static tables are halved in place, so the guard stops a second initialize from
      // halving them again, for example 1973 to 986 to 493.
      if(!initialized) {
         initialized = true;
         if(ServiceConfig.pendingSync) {
            // halve every layout coordinate once
            int[][] table = normalPositions;
            int row;
            int col;
            int[] entry;
            for(row = 0; row < table.length; ++row) {
               entry = table[row];

               for(col = 0; col < entry.length; ++col) {
                  entry[col] /= 2;
               }
            }

            table = dimmedPositions;
            for(row = 0; row < table.length; ++row) {
               entry = table[row];

               for(col = 0; col < entry.length; ++col) {
                  entry[col] /= 2;
               }
            }

            table = highlightPositions;
            for(row = 0; row < table.length; ++row) {
               entry = table[row];

               for(col = 0; col < entry.length; ++col) {
                  entry[col] /= 2;
               }
            }
         }
      }

      // The anchor rows start zeroed, so each actor begins at (0, 0) until update moves it to its
      // slider. The same rows position the icon in draw.
      anchors = new int[4][2];
      sprites = new AnimatedActor[4];
      timers = new EasedValue[4];
      bars = new EasedValue[4];
      flashes = new EasedValue[4];
      fades = new EasedValue[4];
      active = new boolean[4];
      sliders = new EasedPoint[4];

      for(int i = 0; i < sprites.length; ++i) {
         sprites[i] = new AnimatedActor(spriteIds[i]);
         sprites[i].setWorldPos(anchors[i][0], anchors[i][1]);
         sprites[i].setTarget(TextureManager.getWidth(iconIds[i]), TextureManager.getHeight(iconIds[i]));
         sprites[i].setOrigin(TextureManager.getOffsetX(iconIds[i]), TextureManager.getOffsetY(iconIds[i]));
         // Bars and fades start at 0 and flashes at 65536. Timers start at 0 with active set true,
         // so the first update retargets each timer to 255.
         bars[i] = new EasedValue(0, 12);
         flashes[i] = new EasedValue(65536, 12);
         fades[i] = new EasedValue(0, 12);
         timers[i] = new EasedValue(0, 30);
         active[i] = true;
         sliders[i] = new EasedPoint(normalPositions[i][0], normalPositions[i][1], 120);
      }

   }

   public static void update(int elapsed) {
      for(int i = 0; i < sprites.length; ++i) {
         // Opacity is read before the timer steps, so each actor shows the previous tick's value.
         sprites[i].opacity = timers[i].value;
         sprites[i].advance(elapsed);
         timers[i].step();
         sliders[i].step();
         bars[i].step();
         flashes[i].step();
         fades[i].step();
         sprites[i].setWorldPos(sliders[i].getCurrent());
         // A timer is re-armed only when it reads exactly 0 on an active slot, so setting active
         // to false stops the fade-in but does not retarget an opacity that is already rising.
         if(timers[i].value == 0 && active[i]) {
            timers[i].setTarget(255);
         }

         // Each tick, the actor's frame set follows the matching ScriptPlayer counter.
         sprites[i].switchFrameSet(ScriptPlayer.counters[i]);
      }

   }

   /**
    * Every call clears all bars, dropping any highlight. Modes 0 and 3 send every slot to its
    * normal position and make all slots active. Mode 1 keeps the selected slot at its normal
    * position, dims the rest and leaves none active. Mode 2 moves the selected slot to its
    * highlight position, dims the rest and leaves only the selected slot active. Modes 1 and 2
    * need index in 0 to 3. Any other mode only stores mode and selected and clears the bars.
    */
   public static void setMode(int newMode, int index) {
      mode = newMode;
      selected = index;

      int i;
      for(i = 0; i < fades.length; ++i) {
         bars[i].setTarget(0);
      }

      switch(mode) {
      case 0:
         for(i = 0; i < sprites.length; ++i) {
            sliders[i].setTargets(normalPositions[i][0], normalPositions[i][1]);
            active[i] = true;
         }
         break;
      case 1:
         for(i = 0; i < sprites.length; ++i) {
            if(i != index) {
               sliders[i].setTargets(dimmedPositions[i][0], dimmedPositions[i][1]);
            } else {
               sliders[i].setTargets(normalPositions[i][0], normalPositions[i][1]);
            }

            active[i] = false;
         }

         active[index] = false;
         break;
      case 2:
         for(i = 0; i < sprites.length; ++i) {
            if(i == index) {
               sliders[i].setTargets(highlightPositions[i][0], highlightPositions[i][1]);
            } else {
               sliders[i].setTargets(dimmedPositions[i][0], dimmedPositions[i][1]);
            }

            active[i] = false;
         }

         active[index] = true;
         break;
      case 3:
         for(i = 0; i < sprites.length; ++i) {
            sliders[i].setTargets(normalPositions[i][0], normalPositions[i][1]);
            active[i] = true;
         }
      }

   }

   /**
    * Switching on restarts the flash at 65536, easing to three times that, and snaps the fade to
    * 255, easing back to 0. Switching off only lowers the bar and leaves flash and fade running.
    */
   public static void setHighlight(int index, boolean state) {
      bars[index].setTarget(state?255:0);
      if(state) {
         flashes[index].reset(65536);
         flashes[index].setTarget(196608);
         fades[index].reset(255);
         fades[index].setTarget(0);
      }

   }

   /**
    * For each slot, draws sprite 1362 above the actor, tinted by the bar value. It is lifted by
    * the actor's full target y for slot 1 and by half of it for the others. Then the actor is
    * drawn, then the icon at its anchor with the fade and flash values.
    */
   public static void draw(Point view) {
      for(int i = sprites.length - 1; i >= 0; --i) {
         int dstX = sprites[i].getWorldPos().x - view.x;
         int dstY = sprites[i].getWorldPos().y - view.y;
         boolean transparent = false;
         int opacity = 0;
         if(i == 1) {
            SpriteCache.drawSpriteRotated(1362, dstX, dstY - sprites[i].getTargetPos().y, transparent, opacity, bars[i].value);
         } else {
            SpriteCache.drawSpriteRotated(1362, dstX, dstY - sprites[i].getTargetPos().y / 2, transparent, opacity, bars[i].value);
         }

         sprites[i].drawRotated(view, 0);
         int iconX = anchors[i][0] - view.x;
         int iconY = anchors[i][1] - view.y;
         SpriteCache.drawSpriteFlipped(iconIds[i], iconX, iconY, false, 0, fades[i].value, flashes[i].value);
      }

   }

   /**
    * Uses exact coordinate equality, so this is true only once all four sliders have reached their
    * targets.
    */
   public static boolean isSettled() {
      for(int i = 0; i < sprites.length; ++i) {
         Point current = sliders[i].getCurrent();
         Point target = sliders[i].getTarget();
         if(current.x != target.x || current.y != target.y) {
            return false;
         }
      }

      return true;
   }

   /**
    * The layout tables and the initialized flag are not touched, so a later initialize rebuilds
    * the slots without halving the coordinates again.
    */
   public static void release() {
      int k = 0;

      for(int i = 0; i < sprites.length; ++i) {
         sprites[i] = null;
      }

      for(int i = 0; i < timers.length; ++i) {
         timers[i] = null;
      }

      for(int i = 0; i < bars.length; ++i) {
         bars[i] = null;
      }

      for(int i = 0; i < flashes.length; ++i) {
         flashes[i] = null;
      }

      for(int i = 0; i < fades.length; ++i) {
         fades[i] = null;
      }

      for(int i = 0; i < anchors.length; ++i) {
         anchors[i] = null;
      }

      for(k = 0; k < sliders.length; ++k) {
         sliders[k] = null;
      }

      sprites = null;
      timers = null;
      bars = null;
      flashes = null;
      fades = null;
      active = null;
      anchors = null;
      sliders = null;
   }
}
