/*
 * Holds the node operations that AccessibilityNodeInfoStubImpl answers with fixed values and that
 * the Jellybean levels partly replace with calls on the platform node. A call gives real node data
 * only at a level that overrides it.
 */
package android.support.v4.view.accessibility;

import android.graphics.Rect;
import android.view.View;

/**
 * Per-version operations on an accessibility node. The node is passed as Object so shared code
 * never names the platform node class; each implementation casts it itself.
 */
interface AccessibilityNodeInfoImpl {
   int a_3(Object node);

   CharSequence a_4(Object node);

   Object a_5(Object node);

   /**
    * Real only from AccessibilityNodeInfoJellybeanMr2Impl on; every lower level inherits the
    * stub's null.
    */
   String getViewIdResourceName(Object node);

   void a_7(Object node);

   void a(Object node, int value);

   void a(Object node, Rect bounds);

   void a(Object node, View view);

   void a(Object node, CharSequence text);

   void a(Object node, boolean flag);

   boolean a_8(Object node);

   /**
    * The stub answers 0. From AccessibilityNodeInfoJellybeanImpl on, this and
    * setMovementGranularities reach the platform node.
    */
   int getMovementGranularities(Object node);

   CharSequence b_3(Object node);

   void setMovementGranularities(Object node, int granularities);

   void b(Object node, Rect bounds);

   void b(Object node, View view);

   void b(Object node, CharSequence text);

   void b(Object node, boolean flag);

   boolean b_4(Object node);

   CharSequence c_3(Object node);

   void c(Object node, Rect bounds);

   void c(Object node, View view);

   void c(Object node, CharSequence text);

   void c(Object node, boolean flag);

   boolean c(Object node);

   CharSequence d_3(Object node);

   void d(Object node, Rect bounds);

   void d(Object node, boolean flag);

   boolean d(Object node);

   void e(Object node, boolean flag);

   boolean e(Object node);

   void f(Object node, boolean flag);

   boolean f(Object node);

   void g(Object node, boolean flag);

   boolean g(Object node);

   /**
    * Below AccessibilityNodeInfoJellybeanImpl the value is dropped, and isVisibleToUser still
    * answers false after it.
    */
   void setVisibleToUser(Object node, boolean visibleToUser);

   boolean h(Object node);

   /**
    * Same split as setVisibleToUser: dropped below the Jellybean level, forwarded from it on.
    */
   void setAccessibilityFocused(Object node, boolean focused);

   boolean i(Object node);

   boolean j(Object node);

   boolean isVisibleToUser(Object node);

   boolean isAccessibilityFocused(Object node);
}
