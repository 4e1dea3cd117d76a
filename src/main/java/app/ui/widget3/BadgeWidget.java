/*
 * Widget that, after the base draw, puts badge sprite 4600 on its top-right corner whenever count
 * is nonzero, and centres the number on that corner only for positive counts.
 */
package app.ui.widget3;

import app.font.Effects;
import app.font.FontTable;
import app.font.Screen;

public class BadgeWidget extends Widget {
   private int count;

   public BadgeWidget(int x, int y, int width, int height) {
      super(x, y, width, height);
   }

   @Override
   public void draw() {
      super.draw();
      if(this.count != 0) {
         // Left edge plus width gives the right edge, so the badge follows subclasses that
         // redefine getLeftEdge.
         int x = this.getLeftEdge() + this.getWidth();
         int y = this.getTopEdge();
         Effects.drawSprite(4600, x, y);
         if(this.count > 0) {
            String text = "" + this.count;
            Screen.drawString(x - (FontTable.measureText(text, 0) >> 1), y - (FontTable.lineCapacity[0] >> 1), text, 0);
         }
      }

   }
}
