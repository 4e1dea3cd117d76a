package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityRecord;

/**
 * Record operations from API 14. Each cast throws ClassCastException if the record is not an
 * AccessibilityRecord.
 */
class AccessibilityRecordIcsImpl extends AccessibilityRecordStubImpl {
   @Override
   public final Object a() {
      return AccessibilityRecord.obtain();
   }

   @Override
   public final void a(Object record, int value) {
      ((AccessibilityRecord)record).setItemCount(value);
   }

   @Override
   public final void a(Object record, boolean flag) {
      ((AccessibilityRecord)record).setScrollable(flag);
   }

   @Override
   public final void b(Object record, int value) {
      ((AccessibilityRecord)record).setFromIndex(value);
   }

   @Override
   public final void c(Object record, int value) {
      ((AccessibilityRecord)record).setToIndex(value);
   }
}
