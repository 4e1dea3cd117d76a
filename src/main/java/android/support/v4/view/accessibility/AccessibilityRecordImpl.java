package android.support.v4.view.accessibility;

/**
 * Per-version operations on an accessibility record, used by AccessibilityRecordCompat. The record
 * is passed as Object, as in AccessibilityNodeInfoImpl.
 */
interface AccessibilityRecordImpl {
   Object obtain();

   void setItemCount(Object record, int itemCount);

   void setScrollable(Object record, boolean scrollable);

   void setFromIndex(Object record, int fromIndex);

   void setToIndex(Object record, int toIndex);
}
