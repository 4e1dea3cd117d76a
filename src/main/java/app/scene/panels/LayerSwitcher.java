/*
 * Renders one of two layers by index: layer 0 draws the top sprite and both buttons, layer 1 only
 * the bottom sprite, and any other value draws nothing. All fields are public and must be set by
 * callers before use.
 */
package app.scene.panels;

import app.media.Sprite;
import app.viewport.Viewport;

public final class LayerSwitcher {
   public static Sprite topSprite;
   public static Viewport topButton;
   public static int overlayMode;
   public static Sprite bottomSprite;
   public static Viewport bottomButton;
   public static int bottomMode;

   public static void renderLayer(int layer) {
      switch(layer) {
      case 0:
         topSprite.render();
         topButton.drawCurrent();
         bottomButton.drawCurrent();
         break;
      case 1:
         bottomSprite.render();
      }

   }
}
