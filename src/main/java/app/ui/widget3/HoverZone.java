/*
 * Reports touches on its own rectangle once its children are done: a press inside returns slot 0
 * of colors, and a release inside returns slot 1.
 */
package app.ui.widget3;

import app.ui.TouchInput;

public final class HoverZone extends Widget {
    @Override
    public final int update() {
        int e = super.update();

        int x1 = getScreenX();
        int y1 = getScreenY();

        int x2 = x1 + getWidth();
        int y2 = y1 + getHeight();

        // Acts only when no child reported an event.
        if (e == 0xFFFFFE) {
            if (TouchInput.isPressedIn(x1, y1, x2, y2)) {
                e = colors[0];
            }
            else if (TouchInput.isReleasedIn(x1, y1, x1 + width, y1 + height)) {
                if (colors[1] != 0xFFFFFF) {
                    // 0xFFFFFF is the slot default, so only a configured code ends the touch
                    // frame.
                    TouchInput.endFrame();
                }

                e = colors[1];
            }
        }

        return e;
    }

    public HoverZone(int x, int y, int charsWide, int charsHigh) {
        super(x, y, charsWide, charsHigh);
    }
}
