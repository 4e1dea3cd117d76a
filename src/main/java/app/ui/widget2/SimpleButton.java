package app.ui.widget2;

import app.screen.TouchInput;

/**
 * Invisible rectangular button.
 *
 * <p>Reports colors[0] while touched inside its rectangle and colors[1] on a
 * release inside it. It draws nothing of its own.
 */
public final class SimpleButton extends Widget {
    public SimpleButton(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    @Override
    public final int update() {
        int action = super.update();
        int absoluteX = getAbsoluteX();
        int absoluteY = getAbsoluteY();
        int width = getWidth();
        int height = getHeight();
        // Applies only when no child claimed the frame. Holding inside reports colors[0] on every
        // frame.
        if (action == 16777214) {
            if (TouchInput.isTouchInRect(absoluteX, absoluteY, absoluteX + width, absoluteY + height)) {
                action = this.colors[0];
            } else if (TouchInput.isSwipeInRect(absoluteX, absoluteY, width + absoluteX, height + absoluteY)) {
                // Clearing the touches keeps a configured release from being seen again by other
                // widgets.
                if (this.colors[1] != 16777215) {
                    TouchInput.clearTouches();
                }
                action = this.colors[1];
            }
        }
        return action;
    }
}
