package android.support.v4.view.accessibility;

/**
 * Fallback before API 14: there is no platform record, so obtain() gives null and the setters do
 * nothing.
 */
class AccessibilityRecordStubImpl implements AccessibilityRecordImpl {
   @Override
   public Object obtain() {
      return null;
   }

   @Override
   public void setItemCount(Object record, int itemCount) {
   }

   @Override
   public void setScrollable(Object record, boolean scrollable) {
   }

   @Override
   public void setFromIndex(Object record, int fromIndex) {
   }

   @Override
   public void setToIndex(Object record, int toIndex) {
   }
}
