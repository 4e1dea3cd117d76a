package android.support.v4.view.accessibility;

/**
 * Per-version operations on an accessibility record, used by AccessibilityRecordCompat. The record
 * is passed as Object, as in AccessibilityNodeInfoImpl.
 */
interface AccessibilityRecordImpl {
   Object a();

   void a(Object record, int value);

   void a(Object record, boolean flag);

   void b(Object record, int value);

   void c(Object record, int value);
}
