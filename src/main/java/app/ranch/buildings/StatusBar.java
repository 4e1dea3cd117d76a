/*
 * Shows a stage countdown with an icon and two bar sprites that share three frames: calm, warn and
 * danger. The bars stay hidden until BuildingRegistry reports a positive first x, and then layout
 * places all three. update moves the frames through a small state machine driven by the seconds
 * left before the level timer's deadline, and it calls GameContext.onTimerExpired when time runs
 * out. drawTooltip draws the bars and the formatted remaining time. isHovered hit-tests the icon
 * unless the bars are in the danger state.
 */
package app.ranch.buildings;

import app.core.game.GameContext;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.viewport.Viewport;
import game.fog.FogGrid;

public final class StatusBar {
   private static short[] primaryIds = new short[]{16508, 16510, 16514};
   private static short[] secondaryIds = new short[]{16509, 16511, 16515};
   private static Viewport barIcon;
   private static Sprite primaryBar;
   private static Sprite secondaryBar;
   /**
    * Frame indices into primaryIds and secondaryIds. Both bars are always switched together.
    */
   private static int calmState = 0;
   private static int warnState = 1;
   private static int dangerState = 2;
   /**
    * barOffset is the horizontal gap from the first building to the bars. It is halved once with
    * iconSize when tutorialDone is set, so 256 and 25 become 128 and 12.
    */
   private static int barOffset = 256;
   private static int iconSize = 25;
   private static boolean initialized = false;

   public static void initialize() {
      if (!initialized) {
         initialized = true;
         if (ServerConfig.tutorialDone) {
            iconSize /= 2;
            barOffset /= 2;
         }
      }

      barIcon = new Viewport(8751);
      barIcon.active = true;
      primaryBar = new Sprite(primaryIds);
      secondaryBar = new Sprite(secondaryIds);
      primaryBar.visible = false;
      secondaryBar.visible = false;
   }

   public static void update(int delta) {
      barIcon.advance();
      primaryBar.advance(delta);
      secondaryBar.advance(delta);
      // Layout runs on the first update with a positive first x. After that the bars stay visible,
      // so layout is not repeated here until initialize hides them again.
      if (!primaryBar.visible && BuildingRegistry.getFirstX() > 0) {
         layout();
         primaryBar.visible = true;
         secondaryBar.visible = true;
      }

      if (GameContext.running) {
         // Remaining seconds is the deadline minus elapsed seconds, cast to int, and can be zero
         // or negative.
         int remaining = (int)(GameContext.level.timer.deadline - CurrencyLedger.getElapsedSeconds());
         // Calm with time left moves to warn.
         if (primaryBar.currentIndex == calmState && remaining > 0) {
            primaryBar.setFrame(warnState);
            secondaryBar.setFrame(warnState);
         } else if (primaryBar.currentIndex == warnState && remaining <= 0) {
            GameContext.onTimerExpired();
            if (hasNextStage()) {
               primaryBar.setFrame(calmState);
               secondaryBar.setFrame(calmState);
            } else {
               primaryBar.setFrame(dangerState);
               secondaryBar.setFrame(dangerState);
            }
         } else if (!hasNextStage() && primaryBar.currentIndex == calmState) {
            primaryBar.setFrame(dangerState);
            secondaryBar.setFrame(dangerState);
         }
      }

   }

   public static void drawTooltip(Vector2i camera) {
      if (GameContext.running) {
         int remaining = (int)(GameContext.level.timer.deadline - CurrencyLedger.getElapsedSeconds());
         primaryBar.drawLayers(camera, 0);
         secondaryBar.drawLayers(camera, 0);
         if (remaining > 0) {
            String duration = CurrencyLedger.formatDuration(remaining);
            Vector2i textPosition = barIcon.getPosition();
            // Shifting x by half the 852-pixel text width centres the time text horizontally on
            // the icon.
            textPosition.x -= 426;
            textPosition.y -= 103;
            FogGrid.drawText(textPosition.x - camera.x, textPosition.y - camera.y, 852, 25, "" + duration, 2, 0, 99, true);
         }
      }

   }

   /**
    * True while the current stage is below the last stageSteps index. With 3 entries, stages 0 and
    * 1 have a next stage and stage 2 does not.
    */
   private static boolean hasNextStage() {
      return GameContext.level.timer.stage < GameContext.levelData.stageSteps.length - 1;
   }

   public static boolean isHovered(Vector2i point) {
      if (primaryBar.currentIndex != dangerState) {
         // Tests a square of side 2 × iconSize around the point. With iconSize 25 at (100, 100),
         // the square spans 75 to 125 on both axes.
         Rect2 area = new Rect2(point.x - iconSize, point.y - iconSize, point.x + iconSize, point.y + iconSize);
         if (barIcon.intersects(area)) {
            return true;
         }
      }

      return false;
   }

   public static void clear() {
   }

   public static void layout() {
      // The icon sits at 63% of PendingRequest.height, and the two bars sit at 25% and 75% of it.
      barIcon.setPosition(BuildingRegistry.getFirstX(), (int)(PendingRequest.height * 0.63F));
      primaryBar.setPosition(BuildingRegistry.getFirstX() + barOffset, (int)(PendingRequest.height * 0.25F));
      secondaryBar.setPosition(BuildingRegistry.getFirstX() + barOffset, (int)(PendingRequest.height * 0.75F));
   }
}
