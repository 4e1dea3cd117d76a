/*
 * Draws a label with PanelDrawer.drawLabel and, when no child handled input, returns colors[0] on
 * a press or colors[1] on a swipe. colors[1] is also returned when the public hovered flag has
 * been set. hovered is consumed on use. If setCallback enabled it, the swipe or hover path also
 * hands text, hint and playSound to ScreenManager.setLabelText. getDisplayText gives a variant of
 * the label for display.
 */
package app.ui.widget;

import app.currency.tracking.ServiceConfig;
import app.ui.draw.PanelDrawer;
import app.ui.screen.ScreenManager;
import app.ui.screen.TouchTracker;

// Text label that reports configured results when pressed or
// swiped over, optionally passing its texts to the screen manager.
public final class TextButton extends Widget {
    private String text;
    private String hint;
    private int align = 0;
    private int fontId = 0;

    public boolean shadow;

    public boolean multiline;
    private boolean hasCallback;
    public boolean hovered;
    private boolean playSound;
    public String label;

    public TextButton(int x, int y, int width, int height, int align, String label, int fontId) {
        super(x, y, width, height);
        shadow = true;
        multiline = true;
        hasCallback = false;
        hovered = false;
        playSound = false;
        this.label = label;
        this.align = align;
        this.fontId = fontId;
    }

    @Override
    public final int update() {
        int color = super.update();
        int absX = getAbsoluteX();
        int absY = getAbsoluteY();
        int w = getWidth();
        int h = getHeight();
        // 0xfffffe means no child handled the input, so the button's own hit tests run.
        if (color == 0xfffffe) {
            if (TouchTracker.isPressedIn(absX, absY, absX + w, absY + h)) {
                color = colors[0];
            } else if (hovered
                    || TouchTracker.isSwipeIn(absX, absY, w + absX, h + absY)) {
                // hovered acts once, and clearing it stops the same path from firing again next
                // frame.
                hovered = false;
                // Touches are cleared only when state 1 holds a result other than the 0xffffff
                // default.
                if (colors[1] != 0xffffff) {
                    TouchTracker.clearAll();
                }
                if (hasCallback)
                    ScreenManager.setLabelText(
                            this, text, hint, playSound);
                color = colors[1];
            }
        }
        return color;
    }

    // Strips a trailing underscore when ServiceConfig.loggedIn is set
    public final String getDisplayText() {
        String txt;
        if (ServiceConfig.loggedIn) {
            txt = label;
            // The length check keeps charAt off an empty label, and "Name_" becomes "Name".
            if (txt.length() > 0
                    && txt.charAt(txt.length() - 1) == '_') {
                txt = txt.substring(0, txt.length() - 1);
            }
        } else {
            txt = label;
        }
        return txt;
    }

    @Override
    protected final void draw() {
        PanelDrawer.drawLabel(
                label, fontId,
                getLeft(), getTop(),
                getWidth(), getHeight(),
                align, shadow, multiline);
        super.draw();
    }

    public final void setCallback(
            boolean playSound, String text, String hint) {
        // The first argument turns the ScreenManager call in update on or off.
        this.hasCallback = playSound;
        this.text = text;
        this.hint = hint;
    }
}
