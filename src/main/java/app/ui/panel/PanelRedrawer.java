/*
 * Redraws one panel section by index: section 0 draws sprite A and both cameras, section 1 draws
 * only sprite B, and any other value draws nothing; the public fields must be assigned before
 * redraw is called.
 */
package app.ui.panel;

import app.animation.SpritePlayer;
import app.viewport2.Camera;

public final class PanelRedrawer {
   public static Camera panelWidgetA;
   public static SpritePlayer panelSpriteA;
   public static int sectionIndexA;
   public static Camera panelWidgetB;
   public static SpritePlayer panelSpriteB;
   public static int sectionIndexB;

   public static void redraw(int section) {
      switch(section) {
      case 0:
         panelSpriteA.drawAtStart();
         panelWidgetA.drawAtOrigin();
         panelWidgetB.drawAtOrigin();
         break;
      case 1:
         panelSpriteB.drawAtStart();
         break;
      default:
         break;
      }

   }
}
