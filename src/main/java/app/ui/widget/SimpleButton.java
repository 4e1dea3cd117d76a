/*
 * An invisible rectangle that returns colors[0] when a press lands in it and colors[1] when a
 * swipe crosses it, but only if no child already returned a result.
 */
package app.ui.widget;

import app.ui.screen.TouchTracker;

// Invisible touch target — reports configured results on press/swipe
public final class SimpleButton extends Widget {
    public SimpleButton(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    @Override
    public final int update() {
        int result = super.update();
        int absX = getAbsoluteX();
        int absY = getAbsoluteY();
        int w = getWidth();
        int h = getHeight();
        // 0xfffffe from Widget.update means no child handled the input, and a press is checked
        // before a swipe.
        if (result == 0xfffffe) {
            if (TouchTracker.isPressedIn(absX, absY, absX + w, absY + h)) {
                result = colors[0];
            } else if (TouchTracker.isSwipeIn(absX, absY, w + absX, h + absY)) {
                // Touches are cleared only when state 1 holds a result other than the 0xffffff
                // default.
                if (colors[1] != 0xffffff) {
                    TouchTracker.clearAll();
                }
                result = colors[1];
            }
        }
        return result;
    }
}
