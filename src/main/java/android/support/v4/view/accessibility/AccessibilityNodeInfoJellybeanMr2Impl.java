/*
 * Extends the previous implementation with the view ID resource name, read by casting the untyped
 * node to AccessibilityNodeInfo.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityNodeInfoJellybeanMr2Impl extends AccessibilityNodeInfoJellybeanImpl {
   @Override
   public final String getViewIdResourceName(Object node) {
      return ((AccessibilityNodeInfo)node).getViewIdResourceName();
   }
}
