package android.support.v4.view.accessibility;

/**
 * Fallback before API 14: there is no platform record, so a() gives null and the setters do
 * nothing.
 */
class AccessibilityRecordStubImpl implements AccessibilityRecordImpl {
   @Override
   public Object a() {
      return null;
   }

   @Override
   public void a(Object record, int value) {
   }

   @Override
   public void a(Object record, boolean flag) {
   }

   @Override
   public void b(Object record, int value) {
   }

   @Override
   public void c(Object record, int value) {
   }
}
