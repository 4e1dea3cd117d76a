/*
 * Adds movement granularity, visibility-to-user and accessibility-focus accessors to the inherited
 * implementation by forwarding to the platform node. Each method takes the node as a plain Object,
 * casts it to AccessibilityNodeInfo and calls the platform method of the same name, so a node of
 * any other type fails with ClassCastException.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityNodeInfoJellybeanImpl extends AccessibilityNodeInfoIcsImpl {
   @Override
   public final int getMovementGranularities(Object node) {
      return ((AccessibilityNodeInfo)node).getMovementGranularities();
   }

   @Override
   public final void setMovementGranularities(Object node, int granularities) {
      ((AccessibilityNodeInfo)node).setMovementGranularities(granularities);
   }

   @Override
   public final void setVisibleToUser(Object node, boolean visibleToUser) {
      ((AccessibilityNodeInfo)node).setVisibleToUser(visibleToUser);
   }

   @Override
   public final void setAccessibilityFocused(Object node, boolean focused) {
      ((AccessibilityNodeInfo)node).setAccessibilityFocused(focused);
   }

   @Override
   public final boolean isVisibleToUser(Object node) {
      return ((AccessibilityNodeInfo)node).isVisibleToUser();
   }

   @Override
   public final boolean isAccessibilityFocused(Object node) {
      return ((AccessibilityNodeInfo)node).isAccessibilityFocused();
   }
}
