/*
 * Base for drawable, updatable widgets; activation marks a widget active and lazily creates the
 * one TextQueue shared through the static field.
 */
package app.widget;

public class Widget {
   public static TextQueue queue;
   protected boolean active;

   public Widget() {
      this.activate();
   }

   public void draw() {
   }

   public void update(int delta) {
   }

   public final boolean isActive() {
      return this.active;
   }

   public final void activate() {
      this.active = true;
      if (queue == null) {
         queue = new TextQueue();
      }

   }
}
