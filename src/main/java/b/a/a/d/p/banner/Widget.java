/*
 * Base for banner widgets: it provides an active flag, empty update and advance hooks, and one
 * TextQueue shared by all widgets, created on the first init.
 */
package b.a.a.d.p.banner;

public class Widget {
   public static TextQueue queue;
   protected boolean active;

   public Widget() {
      this.init();
   }

   public void update() {
   }

   public void advance(int delta) {
   }

   public final boolean isActive() {
      return this.active;
   }

   public final void init() {
      this.active = true;
      if (queue == null) {
         queue = new TextQueue();
      }
   }
}
