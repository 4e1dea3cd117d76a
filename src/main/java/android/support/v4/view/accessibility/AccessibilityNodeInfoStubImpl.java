/*
 * Serves as the base of every node implementation. AccessibilityNodeInfoIcsImpl inherits all of it
 * unchanged, and the Jellybean levels replace only the granularity, visibility, focus and view id
 * methods, so each lettered method keeps these answers at every level. Nothing is stored between
 * calls, so no setter here changes what a later getter returns.
 */
package android.support.v4.view.accessibility;

import android.graphics.Rect;
import android.view.View;

/**
 * No-op fallback for every operation. Setters discard their arguments and getters return 0, null
 * or false, so callers must treat those values as unknown, not as real node state. The node is
 * never read, so null is accepted here.
 */
class AccessibilityNodeInfoStubImpl implements AccessibilityNodeInfoImpl {
   /**
    * AccessibilityNodeInfoIcsImpl, AccessibilityNodeInfoJellybeanImpl and
    * AccessibilityNodeInfoJellybeanMr2Impl all keep this method and the other lettered ones, so at
    * each of those levels the caller gets this 0.
    */
   @Override
   public int a_3(Object node) {
      return 0;
   }

   @Override
   public CharSequence a_4(Object node) {
      return null;
   }

   @Override
   public Object a_5(Object node) {
      return null;
   }

   /**
    * Null, not an empty string, so callers must null-check the id.
    */
   @Override
   public String getViewIdResourceName(Object node) {
      return null;
   }

   @Override
   public void a_7(Object node) {
   }

   @Override
   public void a(Object node, int value) {
   }

   @Override
   public void a(Object node, Rect bounds) {
   }

   @Override
   public void a(Object node, View view) {
   }

   @Override
   public void a(Object node, CharSequence text) {
   }

   @Override
   public void a(Object node, boolean flag) {
   }

   @Override
   public boolean a_8(Object node) {
      return false;
   }

   /**
    * 0 here means nothing was read, not that the node allows no movement; the platform value comes
    * only from AccessibilityNodeInfoJellybeanImpl on.
    */
   @Override
   public int getMovementGranularities(Object node) {
      return 0;
   }

   @Override
   public CharSequence b_3(Object node) {
      return null;
   }

   /**
    * The argument is dropped, so getMovementGranularities at this level still answers 0
    * afterwards.
    */
   @Override
   public void setMovementGranularities(Object node, int granularities) {
   }

   @Override
   public void b(Object node, Rect bounds) {
   }

   @Override
   public void b(Object node, View view) {
   }

   @Override
   public void b(Object node, CharSequence text) {
   }

   @Override
   public void b(Object node, boolean flag) {
   }

   @Override
   public boolean b_4(Object node) {
      return false;
   }

   @Override
   public CharSequence c_3(Object node) {
      return null;
   }

   @Override
   public void c(Object node, Rect bounds) {
   }

   @Override
   public void c(Object node, View view) {
   }

   @Override
   public void c(Object node, CharSequence text) {
   }

   @Override
   public void c(Object node, boolean flag) {
   }

   @Override
   public boolean c(Object node) {
      return false;
   }

   @Override
   public CharSequence d_3(Object node) {
      return null;
   }

   @Override
   public void d(Object node, Rect bounds) {
   }

   @Override
   public void d(Object node, boolean flag) {
   }

   @Override
   public boolean d(Object node) {
      return false;
   }

   @Override
   public void e(Object node, boolean flag) {
   }

   @Override
   public boolean e(Object node) {
      return false;
   }

   @Override
   public void f(Object node, boolean flag) {
   }

   @Override
   public boolean f(Object node) {
      return false;
   }

   @Override
   public void g(Object node, boolean flag) {
   }

   @Override
   public boolean g(Object node) {
      return false;
   }

   /**
    * Dropped like the other setters; the Jellybean level is the first to pass it on.
    */
   @Override
   public void setVisibleToUser(Object node, boolean visibleToUser) {
   }

   @Override
   public boolean h(Object node) {
      return false;
   }

   /**
    * Dropped, so isAccessibilityFocused keeps answering false.
    */
   @Override
   public void setAccessibilityFocused(Object node, boolean focused) {
   }

   @Override
   public boolean i(Object node) {
      return false;
   }

   @Override
   public boolean j(Object node) {
      return false;
   }

   /**
    * False even for a node on screen, so at this level the answer says nothing about real
    * visibility.
    */
   @Override
   public boolean isVisibleToUser(Object node) {
      return false;
   }

   @Override
   public boolean isAccessibilityFocused(Object node) {
      return false;
   }
}
