package android.support.v4.view.accessibility;

/**
 * Node operations from API 14. The game calls none of them, so this level keeps the answers of
 * the fallback AccessibilityNodeInfoStubImpl; AccessibilityNodeInfoJellybeanImpl and
 * AccessibilityNodeInfoJellybeanMr2Impl add the later platform calls on top of it.
 */
class AccessibilityNodeInfoIcsImpl extends AccessibilityNodeInfoStubImpl {
}
