/*
 * Draws one of two overlay frames, picked by the argument to step, using static fields that
 * callers must set first. Frame 0 draws only while mapView.value is below 255, with a region
 * offset by viewport.y, the rotated hud and two sprites. Frame 1 draws two sprites, then the
 * backdrop and sprites viewports. Any other value draws nothing.
 */
package app.game.overlay;

import app.anim.curve.EasedValue;
import app.geometry.Point;
import app.render.ScreenRenderer;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

/** Draws one of two overlay frames. */
public final class FrameStepper {
    public static Point viewport;
    public static EasedValue mapView;
    public static EasedValue camera;
    public static int offset;
    public static Viewport backdrop;
    public static Viewport sprites;
    public static AnimatedActor hud;
    public static int pending;
    static int phase;

    public static void step(int on) {
      switch (on) {
        case 0:
          if (mapView.value < 255) {
            ScreenRenderer.setColorRgb(0x0594D8);
            // The region's top moves up as viewport.y grows: viewport.y = 26 gives 100.
            SpriteCache.drawRegion(0, 126 - viewport.y, 640, 257);
            hud.drawRotated(viewport, 0);
            SpriteCache.drawSprite(8036, 320, 0);
            SpriteCache.drawSprite(8037, 320, 0);
          }
          break;

        case 1:
          SpriteCache.drawSprite(8038, 320, 0);
          SpriteCache.drawSprite(8039, 320, 0);
          // The backdrop renders before the sprites viewport, so the sprites are drawn later.
          backdrop.renderHome();
          sprites.renderHome();
          break;

        default:
          break;
      }
    }
  }
