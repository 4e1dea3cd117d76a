/*
 * Mutable pair of float coordinates that starts at the origin, with setters that copy from another
 * vector or store -1 in both fields.
 */
package app.ui.graphics;

public final class Vector2 {
   public float x = 0.0F;
   public float y = 0.0F;

   public Vector2() {
   }

   public Vector2(float x, float y) {
      this.x = x;
      this.y = y;
   }

   public final void setInvalid(float x, float y) {
      this.x = -1.0F;
      this.y = -1.0F;
   }

   public final void copyFrom(Vector2 other) {
      this.x = other.x;
      this.y = other.y;
   }
}
