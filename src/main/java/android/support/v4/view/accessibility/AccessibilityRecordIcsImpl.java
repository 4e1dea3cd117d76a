/*
 * Forwards each AccessibilityRecordCompat operation to a platform AccessibilityRecord.
 * AccessibilityRecordIcsMr1Impl and AccessibilityRecordJellyBeanImpl inherit it unchanged, so from
 * API 14 on every setter reaches a real record.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityRecord;

/**
 * Record operations from API 14. Each cast throws ClassCastException if the record is not an
 * AccessibilityRecord.
 */
class AccessibilityRecordIcsImpl extends AccessibilityRecordStubImpl {
   @Override
   public final Object obtain() {
      // The wrapper built in AccessibilityRecordCompat.obtain keeps this record for all its later
      // setters.
      return AccessibilityRecord.obtain();
   }

   @Override
   public final void setItemCount(Object record, int itemCount) {
      ((AccessibilityRecord)record).setItemCount(itemCount);
   }

   @Override
   public final void setScrollable(Object record, boolean scrollable) {
      ((AccessibilityRecord)record).setScrollable(scrollable);
   }

   @Override
   public final void setFromIndex(Object record, int fromIndex) {
      ((AccessibilityRecord)record).setFromIndex(fromIndex);
   }

   @Override
   public final void setToIndex(Object record, int toIndex) {
      ((AccessibilityRecord)record).setToIndex(toIndex);
   }
}
