/*
 * Wraps an untyped platform record and forwards index, item-count and scrollable settings to an
 * implementation chosen once, when the class loads, from the running SDK level. Instances come
 * only from obtain(), which asks that implementation for a new record. Each setter passes the
 * stored record back to the shared delegate. Equality and hashing look only at the wrapped record.
 */
package android.support.v4.view.accessibility;

import android.os.Build;

/**
 * Wrapper around a platform record object; every operation goes through one static delegate.
 */
public final class AccessibilityRecordCompat {
   private static AccessibilityRecordImpl IMPL;
   private final Object record;

   static {
      // Pick the implementation matching the running platform version.
      if(Build.VERSION.SDK_INT >= 16) {
         IMPL = new AccessibilityRecordJellyBeanImpl();
      } else if(Build.VERSION.SDK_INT >= 15) {
         IMPL = new AccessibilityRecordIcsMr1Impl();
      } else if(Build.VERSION.SDK_INT >= 14) {
         IMPL = new AccessibilityRecordIcsImpl();
      } else {
         IMPL = new AccessibilityRecordStubImpl();
      }
   }

   private AccessibilityRecordCompat(Object record) {
      this.record = record;
   }

   public static AccessibilityRecordCompat obtain() {
      return new AccessibilityRecordCompat(IMPL.obtain());
   }

   public final void setFromIndex(int fromIndex) {
      IMPL.setFromIndex(this.record, fromIndex);
   }

   public final void setScrollable(boolean scrollable) {
      IMPL.setScrollable(this.record, scrollable);
   }

   public final void setItemCount(int itemCount) {
      IMPL.setItemCount(this.record, itemCount);
   }

   public final void setToIndex(int toIndex) {
      IMPL.setToIndex(this.record, toIndex);
   }

   @Override
   public final boolean equals(Object obj) {
      boolean equal = false;
      // Identity gives true at once; otherwise a null or a different class is unequal, and two
      // wrappers match when both records are null or the records' own equals agrees.
      if(this != obj) {
         if(obj == null) {
            equal = false;
         } else if(this.getClass() != obj.getClass()) {
            equal = false;
         } else {
            AccessibilityRecordCompat other = (AccessibilityRecordCompat)obj;
            if(this.record == null) {
               if(other.record != null) {
                  equal = false;
               } else {
                  equal = true;
               }
            } else {
               equal = this.record.equals(other.record);
            }
         }
      } else {
         equal = true;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      int hash;
      // A null record hashes to 0, consistent with equals treating two null-record wrappers as
      // equal.
      if(this.record == null) {
         hash = 0;
      } else {
         hash = this.record.hashCode();
      }

      return hash;
   }
}
