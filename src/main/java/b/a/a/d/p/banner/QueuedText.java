/*
 * Holds one pending text draw for the banner text queue: position, string, scale (65536 means
 * 1.0), color, style, and a done flag that is set once drawn.
 */
package b.a.a.d.p.banner;

public final class QueuedText {
   public int x;
   public int y;
   public String text;
   public int scale;
   public int color;
   public int style;
   public boolean done;

   public QueuedText(int x, int y, String text, int scale, int color, int style) {
      this.x = x;
      this.y = y;
      this.text = text;
      this.scale = scale;
      this.color = color;
      this.style = style;
      this.done = false;
   }
}
