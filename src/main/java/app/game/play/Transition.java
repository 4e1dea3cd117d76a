/*
 * Draws a full-screen 480 by 320 transition whose state lives in two Interpolators. zoomTween
 * supplies the alpha, from 0 to 255, and panTween supplies a 16.16 size factor that moves between
 * 524288 and 0. setEnabled must run first because it creates both tweens. update then steps them
 * once per call, and draw renders the current frame.
 */
package app.game.play;

import app.render.ScreenRenderer;
import app.render.TextureManager;
import app.util.EvtaNex;

public final class Transition {
   private static Interpolator zoomTween;
   private static Interpolator panTween;
   private static boolean enabled = true;
   private static boolean ready = true;

   public static void draw() {
      int alpha = zoomTween.value;
      if(enabled) {
         // The panel is centred at 240, 160 and sized by panTween. At 65536 it is 135 by 103,
         // giving left 173, top 109, right 308 and bottom 212.
         int panelW = panTween.value * 135 >> 16;
         int panelH = panTween.value * 103 >> 16;
         int left = 240 - (panelW >> 1);
         int top = 160 - (panelH >> 1);
         int right = left + panelW;
         int bottom = top + panelH;
         TextureManager.drawSpriteTransformed(429, left, top, false, 0, alpha, panTween.value);
         // Each surrounding sprite's stretch grows with the gap between the panel and its screen
         // edge. The top and bottom pieces use the panel width for their other axis.
         int leftShiftX = 65536 + EvtaNex.divFixed(left << 16, 327680);
         int rightShiftX = 65536 + EvtaNex.divFixed(480 - right << 16, 327680);
         int topShiftX = 65536 + EvtaNex.divFixed(top << 16, 327680);
         int topFlex = EvtaNex.divFixed(panelW << 16, 327680);
         int bottomShiftX = 65536 + EvtaNex.divFixed(320 - bottom << 16, 327680);
         int bottomFlex = EvtaNex.divFixed(panelW << 16, 327680);
         TextureManager.drawSpriteFull(425, left, 0, false, 0, alpha, leftShiftX, 6291456);
         TextureManager.drawSpriteFull(427, right, 0, false, 0, alpha, rightShiftX, 6291456);
         TextureManager.drawSpriteFull(426, left, top, false, 0, alpha, topFlex, topShiftX);
         TextureManager.drawSpriteFull(428, left, bottom, false, 0, alpha, bottomFlex, bottomShiftX);
      } else if(alpha < 255) {
         TextureManager.drawSpriteFull(428, 0, 0, false, 0, alpha, 8388608, 6291456);
      } else {
         ScreenRenderer.setColorRgb(0);
         ScreenRenderer.fillRect(0, 0, 480, 320);
      }

   }

   public static void setEnabled(boolean enable) {
      enabled = enable;
      if(enable) {
         zoomTween = new Interpolator(0, 50);
         zoomTween.setTarget(255);
         panTween = new Interpolator(524288, 50);
         panTween.setTarget(0);
      } else {
         zoomTween = new Interpolator(255, 50);
         zoomTween.setTarget(0);
         panTween = new Interpolator(0, 50);
         panTween.setTarget(524288);
      }

   }

   public static boolean update() {
      zoomTween.advance();
      panTween.advance();
      // Both tweens have 50 steps and start together, so when zoom finishes, pan has finished too.
      return zoomTween.value == zoomTween.target;
   }
}
