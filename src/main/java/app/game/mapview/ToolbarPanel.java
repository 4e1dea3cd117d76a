/*
 * Drives a four-slot toolbar: initSlots lays out a frame, a footer and one button per slot, and
 * must run before the other methods because it allocates the per-slot arrays they index.
 * refreshSlot launches a slot icon from its icon position toward its button while fading and
 * scaling it in. updateSlots advances those animations by elapsed milliseconds, and disposeSlots
 * draws everything and flushes TileCache. slotReady links the pieces: refreshSlot clears it,
 * tryUseSlot and markSlotReady set it, and findSlotAt skips ready slots.
 */
package app.game.mapview;

import app.animation.SpritePlayer;
import app.ease.Interpolator;
import app.ease.PointTween;
import app.economy.FloatingTextLayer;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.hud.Minimap;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

public final class ToolbarPanel {
    
    /**
     * Button x positions, one per slot; initSlots halves them in place once when
     * ServiceConfig.paused is set, so 298 becomes 149.
     */
    private static int[] slotXs = new int[] {298, 528, 758, 988};
    
    private static Camera frameSprite;

    private static SpritePlayer[] slotButtons;
    
   private static PointTween[] slotTimers;
    
   private static Interpolator[] slotCounters;
    
   private static Camera[] slotIcons;
    
   private static boolean[] slotReady;
    
   private static Interpolator[] slotValues;
    
    private static int footerOffset = 41;
    /**
     * Holds the last value given to setMode; initSlots puts it back to 0.
     */
    private static int selectedSlot;

    private static Interpolator progressCounter;
    /**
     * Indexed by the mode passed to resetSlots, so that mode must be 0..8; the entry goes to both
     * each slot's position tween and its scale interpolator.
     */
    private static int[] firePowerTable = new int[] {60, 55, 50, 45, 50, 55, 60, 55, 50};
    /**
     * These two flags guard the in-place edits of the static position tables, so repeated
     * initSlots calls neither halve nor shift them a second time.
     */
    private static boolean initialized = false;
    private static boolean positionsAdjusted = false;

   /**
    * Returns the index of the first button containing (x, y) whose slot is not ready, or -1 if
    * none does; ServiceConfig.dirty lets ready slots match as well.
    */
   public static int findSlotAt(int x, int y) {
        int found = -1;
        for(int i = 0; i < slotButtons.length; ++i) {
            if (slotButtons[i].contains(x, y) && (!slotReady[i] || ServiceConfig.dirty)) {
                found = i;
                break;
         }
      }
      return found;
   }

  public static Minimap getSlotCell(int buttonIndex) {
        // Shifts the slot's icon position by the renderer's view offset minus its origin before
        // querying ActorRegistry; with viewOffsetX 100 and originX 40, x 454 is looked up as 514.
        Point2D pos = new Point2D(iconPositions[buttonIndex][0], iconPositions[buttonIndex][1]);
        pos.x += WorldRenderer.viewOffsetX - WorldRenderer.originX;
        pos.y += WorldRenderer.viewOffsetY - WorldRenderer.originY;
      Minimap cell = ActorRegistry.findSlotAt(pos);
      return cell == null ? null : cell;
    }

   /**
    * Rebuilds every sprite and animation on each call, while the position tables are edited at
    * most once through the two flags.
    */
   public static void initSlots() {
        selectedSlot = 0;
        if(!initialized) {
            initialized = true;
            // Layout constants are halved once when this flag is set
            if(ServiceConfig.paused) {
                // Integer halving, so 41 becomes 20.
                footerOffset /= 2;
                for(int i = 0; i < iconPositions.length; ++i) {
                    iconPositions[i][0] /= 2;
                    iconPositions[i][1] /= 2;
            }
            for(int i = 0; i < buttonPositions.length; ++i) {
                    buttonPositions[i][0] /= 2;
                    buttonPositions[i][1] /= 2;
               }
               for(int i = 0; i < slotXs.length; ++i) {
                  slotXs[i] /= 2;
               }
            }
        }
        slotIcons = new Camera[4];
        slotTimers = new PointTween[4];
        slotCounters = new Interpolator[4];
        slotValues = new Interpolator[4];
        slotReady = new boolean[4];
        // Runs only after the arrays above exist, because resetSlots fills them in place.
        resetSlots(0);
        progressCounter = new Interpolator(0, 30);
        frameSprite = new Camera(8174);
        // Half the tile vertical offset lifts the whole toolbar; with offsetY 40, baseY is 748 and
        // icons at y 416 move to 396.
        int halfOffset = TileCache.offsetY / 2;
        int baseY = 768 - halfOffset;
        if(!positionsAdjusted) {
            positionsAdjusted = true;
            // iconPositions and buttonPositions both hold four rows, so one index covers both
            // tables.
            for(int i = 0; i < iconPositions.length; ++i) {
                iconPositions[i][1] -= halfOffset;
                buttonPositions[i][1] -= halfOffset;
            }
        }
        frameSprite.setFocusPosition(640, baseY);
        frameSprite.alpha = progressCounter.value;
        footerSprite = new Camera(8180);
        footerSprite.setFocusPosition(640, baseY - footerOffset);
        slotButtons = new SpritePlayer[iconIds.length];
        // Buttons share the footer's y, read back after the footer is placed at baseY minus
        // footerOffset.
        int footerY = footerSprite.getFocus().y;
        for(int i = 0; i < slotButtons.length; ++i) {
            slotButtons[i] = new SpritePlayer(iconFrameIds[i]);
            slotButtons[i].setPosition(slotXs[i], footerY);
            slotButtons[i].setFromPacked(8179);
        }
    }

    /**
     * Recreates each slot's icon hidden at alpha 0, its position tween at the icon position, a
     * fade counter starting at 0 and a scale interpolator.
     */
    public static void resetSlots(int mode) {
        for(int i = 0; i < 4; ++i) {
            slotIcons[i] = new Camera(iconIds[i]);
            slotIcons[i].alpha = 0;
            slotTimers[i] = new PointTween(iconPositions[i][0], iconPositions[i][1], firePowerTable[mode], 4);
            slotCounters[i] = new Interpolator(0, 15);
            slotValues[i] = new Interpolator(0, firePowerTable[mode], 4);
        }
    }

   public static boolean tryUseSlot(int slot) {
        // drawAt against the icon bounds decides whether the slot is used; on success the button
        // is hidden and the slot marked ready, so findSlotAt stops returning it.
        boolean used = slotButtons[slot].drawAt(slotIcons[slot].bounds);
        if (used) {
            slotButtons[slot].setOpacity(0);
            slotReady[slot] = true;
        }
      return used;
    }

   public static void idle() {
    }

   public static void updateSlots(int elapsedMs) {
        // The frame copies progressCounter before it updates and the footer after, so the frame's
        // alpha reflects the previous tick's value.
        frameSprite.alpha = progressCounter.value;
        frameSprite.finishTransition();
        progressCounter.update(elapsedMs);
        footerSprite.finishTransition();
        footerSprite.alpha = progressCounter.value;
      for(int i = 0; i < slotIcons.length; ++i) {
            slotButtons[i].advance(elapsedMs);
            slotCounters[i].update(elapsedMs);
            slotTimers[i].update(elapsedMs);
            slotValues[i].update(elapsedMs);
            // Each icon takes its frame from the position tween, its alpha from the fade counter
            // and its scale from the scale interpolator.
            slotIcons[i].selectFrame(slotTimers[i].getValue());
            slotIcons[i].alpha = slotCounters[i].value;
            slotIcons[i].scale = slotValues[i].value;
        }
    }

    public static void disposeSlots() {
        // Draws back to front: frame, slot icons, footer, then buttons, with a single TileCache
        // flush at the end.
        frameSprite.drawAtOrigin();
        for(int i = 0; i < slotIcons.length; ++i) {
            slotIcons[i].drawAtOrigin();
        }
        footerSprite.drawAtOrigin();
        for(int i = 0; i < slotButtons.length; ++i) {
            slotButtons[i].drawAtStart();
        }
        TileCache.flush();
    }

    public static void setMode(int mode) {
        // Mode 0 fades the frame and footer out, 1 also fades every slot icon, and 2 and 3 fade
        // the frame and footer in; any other mode changes only selectedSlot.
        switch(mode) {
           case 0:
                progressCounter.setTarget(0);
              break;
           case 1:
                progressCounter.setTarget(0);
                for(int i = 0; i < slotCounters.length; ++i) {
                    slotCounters[i].setTarget(0);
                }
              break;
           case 2:
           case 3:
                progressCounter.setTarget(255);
        }
        selectedSlot = mode;
        return;
    }

   public static void refreshSlot(int slot) {
        // A slot already in motion is left alone, so repeated calls do not restart its flight.
        if (!slotTimers[slot].isMoving()) {
            // Jump back to the icon position, then animate towards the slot button
            PointTween timer = slotTimers[slot];
            int startX = iconPositions[slot][0];
            int startY = iconPositions[slot][1];
            timer.xAxis.reset(startX);
            timer.yAxis.reset(startY);
            slotTimers[slot].setTargets(buttonPositions[slot][0], buttonPositions[slot][1]);
            slotCounters[slot].reset(0);
            slotCounters[slot].setTarget(255);
            // Scale grows from valueRange[0] to valueRange[1], 35000 to 90000, while alpha goes
            // from 0 to 255.
            slotValues[slot].reset(valueRange[0]);
            slotValues[slot].setTarget(valueRange[1]);
            // Clearing slotReady makes the slot selectable through findSlotAt again.
            slotReady[slot] = false;
      }
    }

  public static void markSlotReady(int slot) {
        slotReady[slot] = true;
    }
    private static short[] iconIds = new short[] {8172, 8175, 8178, 8170};
   public static void drawSlotInfo(int slot) {
        // Shows the slot number as floating text at the footer's focus point.
        FloatingTextLayer.addText(slot, footerSprite.getFocus().x, footerSprite.getFocus().y);
    }

    private static int[] valueRange = new int[] {35000, 90000};
    private static int[][] buttonPositions = new int[][] {{187, 851}, {468, 851}, {795, 851}, {1088, 851}};
    private static Camera footerSprite;

    private static short[] iconFrameIds = new short[] {16241, 16242, 16243, 16240};
    private static int[][] iconPositions = new int[][] {{454, 416}, {575, 416}, {715, 416}, {844, 416}};
}
