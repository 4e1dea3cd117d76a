package android.support.v4.view.accessibility;

import android.os.Build;

/**
 * Wrapper around a platform node object; every operation goes through one static delegate.
 */
public final class AccessibilityRecordCompat {
   /**
    * Chosen once when the class loads and shared by all instances, so the version check is not
    * repeated per call.
    */
   private static AccessibilityRecordImpl a;
   private final Object a_3;

   static {
      // Pick the implementation matching the running platform version.
      if(Build.VERSION.SDK_INT >= 16) {
         a = new AccessibilityRecordJellyBeanImpl();
      } else if(Build.VERSION.SDK_INT >= 15) {
         a = new AccessibilityRecordIcsMr1Impl();
      } else if(Build.VERSION.SDK_INT >= 14) {
         a = new AccessibilityRecordIcsImpl();
      } else {
         a = new AccessibilityRecordStubImpl();
      }
   }

   private AccessibilityRecordCompat(Object info) {
      this.a_3 = info;
   }

   public static AccessibilityRecordCompat a() {
      return new AccessibilityRecordCompat(a.a());
   }

   public final void a(int value) {
      a.b(this.a_3, value);
   }

   public final void a(boolean flag) {
      a.a(this.a_3, flag);
   }

   public final void b(int value) {
      a.a(this.a_3, value);
   }

   public final void c(int value) {
      a.c(this.a_3, value);
   }

   @Override
   public final boolean equals(Object obj) {
      // Equality is delegated to the wrapped objects; two wrappers of null are equal.
      boolean equal = false;
      if(this != obj) {
         if(obj == null) {
            equal = false;
         } else if(this.getClass() != obj.getClass()) {
            equal = false;
         } else {
            AccessibilityRecordCompat other = (AccessibilityRecordCompat)obj;
            if(this.a_3 == null) {
               if(other.a_3 != null) {
                  equal = false;
               } else {
                  equal = true;
               }
            } else {
               equal = this.a_3.equals(other.a_3);
            }
         }
      } else {
         equal = true;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // A null wrap hashes to 0, consistent with equals treating two null wraps as equal.
      int hash;
      if(this.a_3 == null) {
         hash = 0;
      } else {
         hash = this.a_3.hashCode();
      }

      return hash;
   }
}
