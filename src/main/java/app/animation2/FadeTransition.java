/*
 * Runs a full-screen fade: setOpening builds two Interpolators, stepFade advances both once per
 * call, and draw renders from their current values. setOpening must run before either other
 * method, because both interpolators start null. Opening takes alpha from 0 to 255 while a centred
 * frame shrinks from scale 524288 to 0, and closing runs the reverse.
 */
package app.animation2;

import app.font.Effects;
import app.font.Screen;
import app.mathutil.EvtaNex;

public final class FadeTransition {
  private static Interpolator primaryFade;
  private static Interpolator secondaryFade;
  private static boolean isOpening = true;
  private static boolean ready = true;

  public static void draw() {
    final int alpha = primaryFade.current;
    if (isOpening) {
      // The 270 by 206 frame is scaled by the secondary value in 16.16, so 524288 gives 2160 by
      // 1648, and the frame, centred on 640, 376, overflows the 1280 by 752 area.
      int w = secondaryFade.current * 270 >> 16;
      int h = secondaryFade.current * 206 >> 16;
      int x = 640 - (w >> 1);
      int y = 376 - (h >> 1);
      int x2 = x + w;
      int y2 = y + h;
      Effects.drawEffect(429, x, y, false, 0, alpha, secondaryFade.current);
      // Effects 425 to 428 cover the bands outside the frame, each sized from its gap passed
      // through fixedDiv with 655360.
      int scaleRightUp = 65536 + EvtaNex.fixedDiv(x << 16, 655360);
      int scaleRightDown = 65536 + EvtaNex.fixedDiv((1280 - x2) << 16, 655360);
      int scaleLeftUp = 65536 + EvtaNex.fixedDiv(y << 16, 655360);
      int scaleRightY = EvtaNex.fixedDiv(w << 16, 655360);
      int scaleLeftDown = 65536 + EvtaNex.fixedDiv((752 - y2) << 16, 655360);
      int scaleLeftY = EvtaNex.fixedDiv(w << 16, 655360);
      Effects.drawEffect(425, x, 0, false, 0, alpha, scaleRightUp, 6291456);
      Effects.drawEffect(427, x2, 0, false, 0, alpha, scaleRightDown, 6291456);
      Effects.drawEffect(426, x, y, false, 0, alpha, scaleRightY, scaleLeftUp);
      Effects.drawEffect(428, x, y2, false, 0, alpha, scaleLeftY, scaleLeftDown);
    } else {
      // While closing, partial alpha stretches effect 428 over the screen; at full alpha a solid
      // black fill is drawn instead.
      if (alpha < 255) {
        Effects.drawEffect(428, 0, 0, false, 0, alpha, 8388608, 6291456);
      } else {
        Screen.setColorRgb(0);
        Screen.fillRect(0, 0, 1280, 752);
      }
    }

  }

  public static void setOpening(boolean opening) {
    isOpening = opening;
    if (opening) {
      primaryFade = new Interpolator(0, 50);
      primaryFade.setTarget(255);
      secondaryFade = new Interpolator(524288, 50);
      secondaryFade.setTarget(0);
    } else {
      primaryFade = new Interpolator(255, 50);
      primaryFade.setTarget(0);
      secondaryFade = new Interpolator(0, 50);
      secondaryFade.setTarget(524288);
    }

  }

  /**
   * Returns true once the alpha interpolator reaches its target, which happens no later than the
   * 49th call after setOpening, when the curve's final 65536 yields the target exactly.
   */
  public static boolean stepFade() {
    primaryFade.step();
    secondaryFade.step();
    return primaryFade.current == primaryFade.target;
  }
}
