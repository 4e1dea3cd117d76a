package android.support.v4.view.accessibility;

/**
 * API 15 level; the record calls that AccessibilityRecordCompat makes are all in
 * AccessibilityRecordIcsImpl.
 */
class AccessibilityRecordIcsMr1Impl extends AccessibilityRecordIcsImpl {
}
