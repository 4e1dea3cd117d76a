/*
 * One queued text-draw request for TextQueue; drawn records that drawAll has rendered it, so each
 * enqueue is drawn once.
 */
package app.widget;

public final class PendingText {
   public int x;
   public int y;
   public String text;
   public int scale;
   public int color;
   public int shadow;
   public boolean drawn;

   public PendingText(int x, int y, String text, int scale, int color, int shadow) {
      this.x = x;
      this.y = y;
      this.text = text;
      this.scale = scale;
      this.color = color;
      this.shadow = shadow;
      this.drawn = false;
   }
}
