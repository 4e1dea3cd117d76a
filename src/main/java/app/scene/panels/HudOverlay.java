/*
 * Keeps a static heads-up layer: initialize builds two side sprites, seven button viewports and a
 * title sprite, and lays them out from FogGrid's origin. update advances them each tick, and draw
 * paints four buttons, the two score strings and the side sprites. The side sprites slide
 * vertically with the meter interpolator, whose target setHighlighted switches between menuLeft
 * and meterMax. Score strings are rebuilt only when ServerConfig.gameData's scores differ from the
 * last values seen. initialize must run before update, draw or setHighlighted, since they use the
 * objects it creates.
 */
package app.scene.panels;

import app.core.state.HudLabels;
import app.core.state.ServerConfig;
import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.script2.ScriptPlayer;
import app.viewport.Viewport;
import game.fog.FogGrid;

public final class HudOverlay {
   private static Sprite leftSprite;
   private static Sprite rightSprite;
   private static int menuLeft;
   private static int meterMax;
   private static Interpolator meter;
   private static boolean highlighted;
   private static Viewport soundButton;
   private static Viewport musicButton;
   private static Viewport backButton;
   private static Viewport helpButton;
   private static Viewport exitButton;
   private static Viewport pauseButton;
   private static Viewport infoButton;
   private static Sprite titleSprite;
   /**
    * Halved in place once by initialize when the tutorial is done; integer division turns 64, 24,
    * 148, 22 into 32, 12, 74, 11.
    */
   private static int[] buttonWidths = new int[]{64, 24, 148 + 0, 22};
   private static int labelX;
   private static int labelY;
   private static int valueX;
   private static int valueY;
   private static int[] thresholds = new int[]{300, 500};
   private static Interpolator timerMeter;
   private static int lastIndex;
   private static int selection;
   private static int mode = 0;
   /**
    * Guards the one-time setup in initialize, so repeated calls never halve the widths twice or
    * recompute the meter ends.
    */
   private static boolean initialized = false;
   private static short[] frameIdsA = new short[]{14602, 14602, 14602, 14602,
      14602, 14602, 14602, 14602, 14602, 14603};
   private static short[] frameIdsB = new short[]{14600, 14600, 14600, 14600,
      14600, 14600, 14600, 14600, 14600, 14601};
   private static String labelA = "";
   private static String labelB = "";
   private static String textCache = "";
   private static String textCacheB = "";
   /**
    * Starting at -1 makes the first update or draw rebuild the labels, unless a score is itself
    * -1.
    */
   private static int lastScoreA = -1;
   private static int lastScoreB = -1;
   private static int lastUnused = -1;
   private static int lastSelection = -1;
   private static int[] levels = new int[]{0, 1, 5, 10, 15, 20, 25, 30, 40, 50};

   public static void initialize() {
      // mode is reset on every initialize call, outside the one-time guard, so isButtonHit stays
      // false until setMode(1).
      mode = 0;
      if(!initialized) {
         initialized = true;
         // The two meter ends are offset by FogGrid.originY once, inside the guard, so a later
         // originY change is not reflected in them.
         menuLeft = 1011 - FogGrid.originY;
         meterMax = 768 - FogGrid.originY;
         if(ServerConfig.tutorialDone) {
            for(int i = 0; i < buttonWidths.length; ++i) {
               buttonWidths[i] /= 2;
            }
         }
      }

      // Marks the same 4599/45 range that release later passes to Effects.stopEffect.
      FogGrid.markRange(4599, 45);
      leftSprite = new Sprite(frameIdsA);
      rightSprite = new Sprite(frameIdsB);
      // The meter starts at menuLeft, the end that setHighlighted(false) targets.
      meter = new Interpolator(menuLeft, 10);
      // highlighted is static and may still be true from an earlier session; in that case this
      // retargets the meter to menuLeft, otherwise only the flag is kept.
      setHighlighted(false);
      soundButton = new Viewport(4628);
      exitButton = new Viewport(4603);
      helpButton = new Viewport(4602);
      infoButton = new Viewport(4729);
      pauseButton = new Viewport(4629);
      musicButton = new Viewport(4635);
      backButton = new Viewport(4636);
      titleSprite = new Sprite((short)14539);
      titleSprite.setTransform(4683);
      titleSprite.setPosition(HudLabels.labelX - HudLabels.labelSize, HudLabels.labelY);
      int x = FogGrid.originX;
      int y = FogGrid.originY + 0;
      soundButton.setPosition(x, y);
      exitButton.setPosition(x + 43, y + 62);
      // The help button sits one 56-pixel step (54 + 2) below the exit button; the value label
      // below repeats that step.
      helpButton.setPosition(x + 43, y + 62 + 54 + 2);
      pauseButton.setPosition(x + 172, y + 144);
      pauseButton.active = !ServerConfig.vibrationOn;
      musicButton.setPosition(FogGrid.originX, FogGrid.originY);
      backButton.setPosition(FogGrid.originX, FogGrid.originY);
      int infoX = FogGrid.originX + 960;
      int infoY = FogGrid.originY + 110;
      // x moves to the exit/help column, so each score label sits 24 pixels right of its button
      // and 13 pixels above it: labelY = y + 49, valueY = y + 105.
      x += 43;
      labelX = x + 24;
      labelY = y + 62 - 13;
      valueX = labelX;
      valueY = labelY + 54 + 2;
      // Pulls the info button left by three quarters of its width and down by 80% of its height
      // from the anchor; a 40x20 button lands at originX + 930, originY + 126.
      infoButton.setPosition(infoX - (int)((float)infoButton.getSize().x * 0.75F),
         infoY + (int)((float)infoButton.getSize().y * 0.8F));
      timerMeter = new Interpolator(0, 15);
      lastIndex = -1;
      selection = 0;
   }

   /**
    * The meter is retargeted only on a real change, so calls with the current value leave its
    * target untouched.
    */
   public static void setHighlighted(boolean enabled) {
      if(highlighted != enabled) {
         if(enabled) {
            meter.setTarget(meterMax);
         } else {
            meter.setTarget(menuLeft);
         }
      }

      highlighted = enabled;
   }

   /**
    * Only the three sprites receive vibrateTime. The side sprites are placed after meter.advance
    * so they use this tick's meter value, with the right one mirrored to 1280 - originX.
    */
   public static void update(int vibrateTime) {
      soundButton.advance();
      helpButton.advance();
      exitButton.advance();
      pauseButton.advance();
      titleSprite.advance(vibrateTime);
      rightSprite.advance(vibrateTime);
      leftSprite.advance(vibrateTime);
      musicButton.advance();
      backButton.advance();
      meter.advance();
      timerMeter.advance();
      rightSprite.setPosition(1280 - FogGrid.originX, meter.value);
      leftSprite.setPosition(FogGrid.originX, meter.value);
      // The side sprites' frames follow script registers 0 and 1.
      leftSprite.setFrame(ScriptPlayer.registers[0]);
      rightSprite.setFrame(ScriptPlayer.registers[1]);
      if(lastScoreA != ServerConfig.gameData.scoreA) {
         labelA = "" + ServerConfig.gameData.scoreA;
      }

      if(lastScoreB != ServerConfig.gameData.scoreB) {
         labelB = "" + ServerConfig.gameData.scoreB;
      }

      lastScoreA = ServerConfig.gameData.scoreA;
      lastScoreB = ServerConfig.gameData.scoreB;
      lastSelection = selection;
   }

   /**
    * A press counts only in mode 1 and with vibration off, the same condition that sets
    * pauseButton.active.
    */
   public static boolean isButtonHit(int x, int y) {
      return pauseButton.containsPoint(x, y) && !ServerConfig.vibrationOn
         && mode == 1;
   }

   /**
    * Only the side sprites are dropped; update and draw use them, so initialize must run again
    * before either.
    */
   public static void release() {
      Effects.stopEffect(4599, 45);
      leftSprite = null;
      rightSprite = null;
   }

   public static void setMode(int value) {
      mode = value;
   }

   public static void draw() {
      FogGrid.idle();
      soundButton.drawCurrent();
      helpButton.drawCurrent();
      exitButton.drawCurrent();
      pauseButton.drawCurrent();
      // Repeats update's change check, so the labels are current even when draw runs without a
      // preceding update.
      if(lastScoreA != ServerConfig.gameData.scoreA) {
         labelA = "" + ServerConfig.gameData.scoreA;
      }

      if(lastScoreB != ServerConfig.gameData.scoreB) {
         labelB = "" + ServerConfig.gameData.scoreB;
      }

      FogGrid
         .drawText(
            labelX, labelY, 215, 36,
            labelA, 1, 0, 10, false
         );
      FogGrid
         .drawText(
            valueX, valueY, 215, 36,
            labelB, 1, 0, 10, false
         );
      lastScoreA = ServerConfig.gameData.scoreA;
      lastScoreB = ServerConfig.gameData.scoreB;
      FogGrid
         .drawText(
            valueX, valueY, 215, 36,
            labelB, 1, 0, 10, false
         );
      // The side sprites are rendered after the buttons and text.
      leftSprite.render();
      rightSprite.render();
   }
}
