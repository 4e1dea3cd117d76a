package dk.torlatro.android;

import android.view.MotionEvent;

/**
 * Static wrappers around the multi-touch MotionEvent calls of API level 5, so that callers on
 * older levels load without them. Part of the platform layer that the first commit lacks; written
 * from its callers.
 */
public final class PMVersionWrap {
    /** The pointer index packed into an ACTION_POINTER_DOWN/UP action (bits 8-15). */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    public static int getPointerId(MotionEvent event, int index) {
        return event.getPointerId(index);
    }

    public static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    public static float getPointerX(MotionEvent event, int index) {
        return event.getX(index);
    }

    public static float getPointerY(MotionEvent event, int index) {
        return event.getY(index);
    }
}
