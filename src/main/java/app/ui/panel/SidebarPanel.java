/*
 * Sets up and animates a side panel of camera widgets, two panel sprites, a frame sprite and two
 * numeric labels. init builds the widgets and positions them from the TileCache offsets. draw
 * advances transitions and animations and refreshes the label text. refresh paints widgets, labels
 * and panel sprites, and release unlocks the tile range that init locked. wideFade supplies the y
 * of both panel sprites, and setLowDetail retargets it between the two heights computed on the
 * first init.
 */
package app.ui.panel;

import app.animation.SpritePlayer;
import app.animation3.AnimationPlayer;
import app.economy.FloatingTextLayer;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.font.Effects;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

public final class SidebarPanel {

   private static boolean initialized = false;
   private static SpritePlayer bottomPanelSprite;
   private static Interpolator wideFade;
   private static Interpolator flashFade;
   private static int lastIndex;
   private static int currentIndex;
   private static Camera skillsWidget;
   private static Camera attackWidget;
   private static SpritePlayer rightPanelSprite;
   private static Camera defenceWidget;
   private static Camera compassWidget;
   private static Camera minimapWidget;
   private static int labelX;
   private static int labelY;
   private static int label2X;
   private static int label2Y;
   private static boolean lowDetail;
   private static int fullWidth;
   private static int fullHeight;
   private static SpritePlayer frameSprite;
   private static Camera mapWidget;
   private static Camera chatWidget;
   private static int[] levels = new int[]{0, 1, 5, 10, 15, 20, 25, 30, 40, 50};
   private static int[] thresholds = new int[]{300, 500};
   private static int mode = 0;
   private static short[] spriteIdsA;
   private static short[] spriteIdsB;
   private static String labelA;
   private static String labelB;
   private static String textCache;
   private static String textCache2;
   private static int cachedB;
   private static int cachedC;
   private static int spareIndex;
   private static int cachedIndex;
   private static int[] ticks;


   public static void init() {
      mode = 0;
      // The guard computes fullWidth and fullHeight once and halves ticks once even across
      // repeated init calls; when paused, for example, 64 becomes 32.
      if (!initialized) {
         initialized = true;
         fullWidth = 1011 - TileCache.offsetY;
         fullHeight = 768 - TileCache.offsetY;
         if (ServiceConfig.paused) {
            for(int i = 0; i < ticks.length; ++i) {
               ticks[i] /= 2;
            }
         }
      }

      int s = 4599;
      // Locks 45 entries from 4599; release unlocks the same start and count, so the two calls
      // must stay in step.
      TileCache.lockRange(s, 45);
      bottomPanelSprite = new SpritePlayer(spriteIdsA);
      rightPanelSprite = new SpritePlayer(spriteIdsB);
      // wideFade starts at fullWidth; the following setLowDetail(false) retargets it only if
      // lowDetail is still true from an earlier call.
      wideFade = new Interpolator(fullWidth, 10);
      setLowDetail(false);
      skillsWidget = new Camera(4628);
      attackWidget = new Camera(4603);
      defenceWidget = new Camera(4602);
      compassWidget = new Camera(4729);
      minimapWidget = new Camera(4629);
      mapWidget = new Camera(4635);
      chatWidget = new Camera(4636);
      frameSprite = new SpritePlayer((short)14539);
      frameSprite.setFromPacked(4683);
      frameSprite.setPosition(FloatingTextLayer.hudX - FloatingTextLayer.hudSpacing, FloatingTextLayer.hudY);
      int x = TileCache.offsetX;
      int y = TileCache.offsetY + 0;
      skillsWidget.setFocusPosition(x, y);
      attackWidget.setFocusPosition(x + 43, y + 62);
      // defenceWidget sits 56 below attackWidget, the same 54 plus 2 that separates label2Y from
      // labelY, so each label keeps its place beside its widget.
      defenceWidget.setFocusPosition(x + 43, y + 62 + 54 + 2);
      minimapWidget.setFocusPosition(x + 172, y + 144);
      if (ServiceConfig.guest) {
         minimapWidget.enabled = false;
      } else {
         minimapWidget.enabled = true;
      }

      mapWidget.setFocusPosition(TileCache.offsetX, TileCache.offsetY);
      chatWidget.setFocusPosition(TileCache.offsetX, TileCache.offsetY);
      int posX = TileCache.offsetX + 1280;
      int posY = TileCache.offsetY + 110;
      // Each label sits 24 right of and 13 above its widget's focus point: with both offsets at 0,
      // labelA is at 67, 49 and labelB at 67, 105.
      labelX = x + 43 + 24;
      labelY = y + 62 - 13;
      label2X = labelX;
      label2Y = labelY + 54 + 2;
      // The compass is placed by its own frame size: a 100 by 100 frame puts it 75 left of posX
      // and 80 below posY.
      compassWidget.setFocusPosition(posX - (int)((float)compassWidget.getFrameSize().x * 0.75F), posY + (int)((float)compassWidget.getFrameSize().y * 0.8F));
      flashFade = new Interpolator(0, 15);
      lastIndex = -1;
      currentIndex = 0;
   }

   public static void draw(int dt) {
      // Transitions and sprite animations advance here, while the painting happens in refresh.
      skillsWidget.finishTransition();
      defenceWidget.finishTransition();
      attackWidget.finishTransition();
      minimapWidget.finishTransition();
      frameSprite.advance(dt);
      rightPanelSprite.advance(dt);
      bottomPanelSprite.advance(dt);
      mapWidget.finishTransition();
      chatWidget.finishTransition();
      wideFade.advance();
      flashFade.advance();
      // Both panel sprites take wideFade's current value as their y, so a retarget from
      // setLowDetail slides them together.
      rightPanelSprite.setPosition('\u0500' - TileCache.offsetX, wideFade.value);
      bottomPanelSprite.setPosition(TileCache.offsetX, wideFade.value);
      bottomPanelSprite.setFrame(AnimationPlayer.flags[0]);
      rightPanelSprite.setFrame(AnimationPlayer.flags[1]);
      // Label text is rebuilt only when the service-table value differs from the cached one; the
      // caches start at -1, so the first call builds text unless the value is itself -1.
      if (cachedB != ServiceConfig.serviceTable.B) {
         labelA = "" + ServiceConfig.serviceTable.B;
      }

      if (cachedC != ServiceConfig.serviceTable.C) {
         labelB = "" + ServiceConfig.serviceTable.C;
      }

      cachedB = ServiceConfig.serviceTable.B;
      cachedC = ServiceConfig.serviceTable.C;
      cachedIndex = currentIndex;
   }

   public static void setLowDetail(boolean active) {
      // Retargets only when the flag changes, so repeated calls with the same flag leave the fade
      // alone.
      if (lowDetail != active) {
         if (active) {
            wideFade.setTarget(fullHeight);
         } else {
            wideFade.setTarget(fullWidth);
         }
      }

      lowDetail = active;
   }

   public static boolean isHovered(int screenX, int screenY) {
      // True only when the point is inside the minimap, guest mode is off and mode is 1.
      return minimapWidget.contains(screenX, screenY) && !ServiceConfig.guest && mode == 1;
   }

   public static void release() {
      int s = 4599;
      Effects.unlockRange(s, 45);
      bottomPanelSprite = null;
      rightPanelSprite = null;
   }

   public static void setMode(int m) {
      mode = m;
   }

   public static void refresh() {
      // The tile cache is flushed before the widgets, labels and panel sprites are painted over
      // it.
      TileCache.flush();
      skillsWidget.drawAtOrigin();
      defenceWidget.drawAtOrigin();
      attackWidget.drawAtOrigin();
      minimapWidget.drawAtOrigin();
      if (cachedB != ServiceConfig.serviceTable.B) {
         labelA = "" + ServiceConfig.serviceTable.B;
      }

      if (cachedC != ServiceConfig.serviceTable.C) {
         labelB = "" + ServiceConfig.serviceTable.C;
      }

      // Both labels draw in a 215 by 36 box; the caches are updated afterwards, so the next draw
      // does not convert the same values again.
      TileCache.drawSprite(labelX, labelY, 215, 36, labelA, 1, 0, 10, false);
      TileCache.drawSprite(label2X, label2Y, 215, 36, labelB, 1, 0, 10, false);
      cachedB = ServiceConfig.serviceTable.B;
      cachedC = ServiceConfig.serviceTable.C;
      TileCache.drawSprite(label2X, label2Y, 215, 36, labelB, 1, 0, 10, false);
      bottomPanelSprite.drawAtStart();
      rightPanelSprite.drawAtStart();
   }

   static {
      spriteIdsA = new short[]{14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14603};
      spriteIdsB = new short[]{14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14601};
      labelA = "";
      labelB = "";
      textCache = "";
      textCache2 = "";
      cachedB = -1;
      cachedC = -1;
      spareIndex = -1;
      cachedIndex = -1;
      ticks = new int[]{64, 24, 148, 22};
   }
}
