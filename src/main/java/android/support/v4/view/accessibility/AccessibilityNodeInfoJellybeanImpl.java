package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Adds the node calls that the platform has from API 16 on; every other method is inherited. Each
 * cast throws ClassCastException if the node is not an AccessibilityNodeInfo.
 */
class AccessibilityNodeInfoJellybeanImpl extends AccessibilityNodeInfoIcsImpl {
   @Override
   public final int b(Object node) {
      return ((AccessibilityNodeInfo)node).getMovementGranularities();
   }

   @Override
   public final void b(Object node, int value) {
      ((AccessibilityNodeInfo)node).setMovementGranularities(value);
   }

   @Override
   public final void h(Object node, boolean flag) {
      ((AccessibilityNodeInfo)node).setVisibleToUser(flag);
   }

   @Override
   public final void i(Object node, boolean flag) {
      ((AccessibilityNodeInfo)node).setAccessibilityFocused(flag);
   }

   @Override
   public final boolean k(Object node) {
      return ((AccessibilityNodeInfo)node).isVisibleToUser();
   }

   @Override
   public final boolean l(Object node) {
      return ((AccessibilityNodeInfo)node).isAccessibilityFocused();
   }
}
