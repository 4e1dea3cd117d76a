package android.support.v4.view.accessibility;

/**
 * API 16 level; the record calls that AccessibilityRecordCompat makes are all in
 * AccessibilityRecordIcsImpl.
 */
class AccessibilityRecordJellyBeanImpl extends AccessibilityRecordIcsMr1Impl {
}
