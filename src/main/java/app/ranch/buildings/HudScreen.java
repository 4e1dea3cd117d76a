/*
 * Draws and animates the HUD overlay with gold, keys and gems counters, a level progress bar, a
 * level badge, icon buttons and a backdrop and map strip that slide vertically. initialize builds
 * every sprite and viewport and places them relative to FogGrid origins. updateFrame advances them
 * each tick, follows step and level changes in GameContext to move the bar and start level-up
 * effects, and rebuilds the counter strings only when their values change. draw renders
 * everything, and the hit methods test pointer positions. initialize must run before updateFrame
 * or draw, and again after release, because release nulls mapView and backdrop.
 */
package app.ranch.buildings;

import app.core.game.GameContext;
import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.graphics.Effects;
import app.graphics.TextRenderer;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.script2.ScriptPlayer;
import app.viewport.Viewport;
import game.fog.FogGrid;

public final class HudScreen {
   private static Sprite mainPanel;
   private static Sprite backdrop;
   private static Sprite mapView;
   private static Viewport logoImage;
   private static Viewport scoreIcon;
   private static boolean expanded;
   private static int panelWidth;
   private static int labelX;
   private static int labelY;
   private static int secondLabelX;
   private static int thirdLabelY;
   private static int valueX;
   private static int valueY;
   private static Sprite tabSwitch;
   private static Sprite nextButton;
   private static Sprite prevButton;
   private static Viewport iconTwo;
   private static Viewport iconThree;
   private static Viewport helpIcon;
   private static Viewport menuIcon;
   private static Viewport closeIcon;
   private static Viewport cornerIcon;
   private static Viewport cornerIconTwo;
   private static Interpolator progressBar;
   /**
    * The last* values start at -1 so the first updateFrame rebuilds each text for any non-negative
    * value.
    */
   private static int lastGold = -1;
   private static int lastKeys = -1;
   private static int lastGems = -1;
   private static int lastIndex = -1;
   private static int lastMapId = -1;
   private static int levelIndex;
   private static int lastStep = -1;
   /**
    * Frame indices into tabIds for the tab switch's off and on look.
    */
   private static int tabOff = 0;
   private static int tabOn = 1;
   /**
    * Progress bar x, y, width and height, offset from the FogGrid origin. They are halved once
    * when tutorialDone is set, e.g. 64,24,148,22 becomes 32,12,74,11.
    */
   private static int[] barBounds = new int[]{64, 24, 148, 22};
   private static boolean initialized = false;
   private static String goldText = "";
   private static String keysText = "";
   private static String gemsText = "";
   private static String levelText = "";
   private static String stepText = "";
   private static short[] tabIds;
   private static int expandedPos;
   private static Interpolator scroller;
   private static short[] mapFrameIds = new short[]{14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14603};
   private static short[] tileIds = new short[]{14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14601};
   /**
    * Levels that select a music volume slot. A level equal to levelSteps[slot] picks that slot,
    * e.g. level 10 picks 3, and any level not in the list picks 0.
    */
   private static int[] levelSteps = new int[]{0, 1, 5, 10, 15, 20, 25, 30, 40, 50};

   /**
    * The initialized guard makes the sizes and bar halving happen only once, while the rest runs
    * on every call and rebuilds all sprites.
    */
   public static void initialize() {
      if (!initialized) {
         initialized = true;
         // Collapsed and expanded positions for the scroller. Both are taken from FogGrid.originY
         // at the first call only.
         panelWidth = 1011 - FogGrid.originY;
         expandedPos = 768 - FogGrid.originY;
         if (ServerConfig.tutorialDone) {
            for(int index = 0; index < barBounds.length; ++index) {
               barBounds[index] /= 2;
            }
         }
      }

      FogGrid.markRange(4599, 45);
      mapView = new Sprite(mapFrameIds);
      backdrop = new Sprite(tileIds);
      scroller = new Interpolator(panelWidth, 10);
      // With expanded still false this only records the state. If a previous session left it true,
      // it also retargets the new scroller to the collapsed position.
      setExpanded(false);
      mainPanel = new Sprite((short)12919);
      mainPanel.setPosition(640, 384);
      mainPanel.advance(65536);
      logoImage = new Viewport(4628);
      scoreIcon = new Viewport(4603);
      iconTwo = new Viewport(4602);
      iconThree = new Viewport(4601);
      helpIcon = new Viewport(4629);
      cornerIcon = new Viewport(4635);
      cornerIconTwo = new Viewport(4636);
      menuIcon = new Viewport(4691);
      closeIcon = new Viewport(4692);
      prevButton = new Sprite((short)14540);
      prevButton.setTransform(4683);
      // The prev and next buttons sit two and one labelSize widths left of the HudLabels anchor.
      prevButton.setPosition(HudLabels.labelX - HudLabels.labelSize * 2, HudLabels.labelY);
      nextButton = new Sprite((short)14539);
      nextButton.setTransform(4683);
      nextButton.setPosition(HudLabels.labelX - HudLabels.labelSize, HudLabels.labelY);
      int left = FogGrid.originX;
      int top = FogGrid.originY + 62;
      logoImage.setPosition(left, top);
      int iconTop = top + 51;
      scoreIcon.setPosition(left + 43, iconTop);
      iconTwo.setPosition(left + 43, iconTop + 56);
      iconThree.setPosition(left + 43, iconTop + 56 + 56);
      helpIcon.setPosition(left + 172, top + 144);
      // The help icon is active only while vibration is off, the same condition hitHelp checks.
      helpIcon.active = !ServerConfig.vibrationOn;
      cornerIcon.setPosition(FogGrid.originX, FogGrid.originY);
      cornerIconTwo.setPosition(FogGrid.originX, FogGrid.originY);
      int right = FogGrid.originX + 960;
      int buttonTop = FogGrid.originY + 110;
      menuIcon.setPosition(right - 45, buttonTop);
      closeIcon.setPosition(right, buttonTop);
      // The three counter labels line up with the icons stacked 56 pixels apart: gold at labelY,
      // keys at labelY + 56 and gems at labelY + 112.
      labelX = left + 43 + 24;
      labelY = top + 51 - 13;
      secondLabelX = labelX;
      thirdLabelY = labelY + 54 + 2;
      valueX = labelX;
      valueY = labelY + 112;
      tabSwitch = new Sprite(tabIds);
      tabSwitch.setFrame(tabOff);
      tabSwitch.setTransform(4732);
      tabSwitch.setPosition(left + 43, top + 238);
      progressBar = new Interpolator(0, 15);
      // The prev button is hidden when ads are disabled, and the tab switch is hidden when strict
      // mode is off.
      if (!ServerConfig.adsEnabled) {
         prevButton.visible = false;
         prevButton.setTarget(0, 0);
      }

      if (!ServerConfig.strictMode) {
         tabSwitch.visible = false;
         tabSwitch.setTarget(0, 0);
      }

   }

   public static void updateFrame(int delta) {
      logoImage.advance();
      iconThree.advance();
      iconTwo.advance();
      scoreIcon.advance();
      helpIcon.advance();
      menuIcon.advance();
      closeIcon.advance();
      prevButton.advance(delta);
      nextButton.advance(delta);
      backdrop.advance(delta);
      mapView.advance(delta);
      cornerIcon.advance();
      cornerIconTwo.advance();
      scroller.advance();
      progressBar.advance();
      mainPanel.advance(delta);
      tabSwitch.advance(delta);
      // The backdrop and the map follow scroller.value vertically, so setExpanded makes both slide
      // between the two positions.
      backdrop.setPosition(1280 - FogGrid.originX, scroller.value);
      mapView.setPosition(FogGrid.originX, scroller.value);
      mapView.setFrame(ScriptPlayer.registers[0]);
      if (GameContext.levelData != null && GameContext.level != null) {
         int step = GameContext.currentStep();
         // The level is clamped to the last stepTimes index. With 10 entries, a computed level of
         // 12 becomes 9.
         int level = Math.min(GameContext.levelData.stepTimes.length - 1, CurrencyLedger.getLevelForDistance(step));
         // While no step is recorded (lastIndex starts at -1), this seeds the level and bar
         // without the level-up effects.
         if (lastIndex < 0) {
            lastIndex = step;
            levelIndex = level;
            progressBar.setTarget(CurrencyLedger.getDistanceProgress(lastIndex));
         }

         // Level-up effects run only when the step changes and the clamped level rises above
         // levelIndex.
         if (lastIndex != step) {
            lastIndex = step;
            if (level > levelIndex) {
               MusicSequencer.switchTrack(5, 0, true, true);
               int stepSlot = 0;

               for(int slot = 0; slot < levelSteps.length; ++slot) {
                  if (level == levelSteps[slot]) {
                     stepSlot = slot;
                  }
               }

               MusicSequencer.setCurrentVolume(0, stepSlot);
               MusicSequencer.stopMusic();
               ActionQueue.registerDefault(1303);
               mainPanel.setAnimationSpeed(0);
            }

            levelIndex = level;
            progressBar.setTarget(CurrencyLedger.getDistanceProgress(lastIndex));
            // levelIndex ends as the unclamped level for the step. The next rise check and
            // stepText use this value.
            levelIndex = CurrencyLedger.getLevelForDistance(lastIndex);
         }
      }

      // Each string is rebuilt only when its source value differs from the one cached on the
      // previous frame. The caches are refreshed afterwards.
      if (lastGold != ServerConfig.gameData.gold) {
         goldText = "" + ServerConfig.gameData.gold;
      }

      if (lastKeys != ServerConfig.gameData.keys) {
         keysText = "" + ServerConfig.gameData.keys;
      }

      if (lastGems != ServerConfig.gameData.gems) {
         gemsText = "" + ServerConfig.gameData.gems;
      }

      if (GameContext.level != null && lastMapId != GameContext.level.timer.id) {
         levelText = "" + GameContext.level.timer.id;
      }

      if (levelIndex != lastStep) {
         stepText = "" + levelIndex;
      }

      lastGold = ServerConfig.gameData.gold;
      lastKeys = ServerConfig.gameData.keys;
      lastGems = ServerConfig.gameData.gems;
      // Without a running level, lastMapId holds the saved progress map id. With a level, the
      // timer id replaces it.
      lastMapId = ServerConfig.gameData.progress.mapId;
      if (GameContext.level != null) {
         lastMapId = GameContext.level.timer.id;
      }

      lastStep = levelIndex;
   }

   public static void setTab(boolean on) {
      if (on) {
         tabSwitch.setFrame(tabOn);
      } else {
         tabSwitch.setFrame(tabOff);
      }

   }

   public static boolean hitHelp(int x, int y) {
      return helpIcon.containsPoint(x, y) && !ServerConfig.vibrationOn;
   }

   public static void release() {
      Effects.clearRange(4599, 45);
      mapView = null;
      backdrop = null;
   }

   /**
    * The scroller is retargeted only when the state actually changes, so repeated calls with the
    * same value do not restart the slide.
    */
   public static void setExpanded(boolean value) {
      if (expanded != value) {
         if (value) {
            scroller.setTarget(expandedPos);
         } else {
            scroller.setTarget(panelWidth);
         }
      }

      expanded = value;
   }

   public static boolean hitMenu(int x, int y) {
      return menuIcon.containsPoint(x, y);
   }

   /**
    * Elements are drawn back to front, so later ones such as mainPanel cover earlier ones.
    */
   public static void draw() {
      FogGrid.begin();
      logoImage.draw();
      iconThree.draw();
      iconTwo.draw();
      scoreIcon.draw();
      helpIcon.draw();
      FogGrid.drawText(labelX, labelY, 215, 36, goldText, 1, 0, 10, false);
      FogGrid.drawText(secondLabelX, thirdLabelY, 215, 36, keysText, 1, 0, 10, false);
      FogGrid.drawText(valueX, valueY, 215, 36, gemsText, 1, 0, 10, false);
      // progress is fixed point, 65536 fills the whole bar
      int filledWidth = (int)((float)barBounds[2] * progressBar.value / 65536.0F);
      TextRenderer.setColor(49139);
      // The full-width background is filled first, and the progress part is filled over it in a
      // second colour.
      FogGrid.fillRect(barBounds[0] + FogGrid.originX, barBounds[1] + FogGrid.originY, barBounds[2], barBounds[3]);
      TextRenderer.setColor(5930278);
      FogGrid.fillRect(barBounds[0] + FogGrid.originX, barBounds[1] + FogGrid.originY, filledWidth, barBounds[3]);
      cornerIcon.draw();
      cornerIconTwo.draw();
      TextRenderer.drawText(71, 18, 142, 66, levelText, 1, 0, 99, true);
      // The level badge shows its number only above level 0. At level 0 the image is drawn faded
      // with 128 and no text.
      if (levelIndex > 0) {
         Effects.drawImage(4643, 0, 0);
         TextRenderer.drawText(0, 14, 64, 64, stepText, 1, 0, 99, true);
      } else {
         Effects.drawImageFaded(4643, 0, 0, false, 0, 128);
      }

      backdrop.render();
      mapView.render();
      menuIcon.draw();
      closeIcon.draw();
      prevButton.render();
      tabSwitch.render();
      nextButton.render();
      mainPanel.render();
   }

   public static boolean hitClose(int x, int y) {
      return closeIcon.containsPoint(x, y);
   }

   public static boolean hitPrev(int x, int y) {
      return prevButton.containsPoint(x, y);
   }

   public static boolean hitTab(int x, int y) {
      return tabSwitch.containsPoint(x, y);
   }

   public static boolean hitNext(int x, int y) {
      return nextButton.containsPoint(x, y);
   }

   static {
      // tabIds is filled when the class loads, so it is ready before initialize builds tabSwitch.
      tabIds = new short[]{14542, 14543};
   }
}
