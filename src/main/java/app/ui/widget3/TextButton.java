/*
 * A button that draws a text label in a box and reports touches. A press inside returns slot 0 of
 * colors. A release, or a pending hovered flag, returns slot 1 and, if setHint enabled one, binds
 * the hint title and body through SceneManager. getLabel gives the label with one trailing
 * underscore dropped in guest mode.
 */
package app.ui.widget3;

import app.economy.ServiceConfig;
import app.ui.SceneManager;
import app.ui.TouchInput;
import app.ui.graphics.FrameUtil;

public final class TextButton extends Widget {
    public String label;
    private int fontId = 0;
    private int textColor = 0;

    public boolean shadow = true;
    public boolean centered = true;

    private boolean hasHint = false;
    private String hintTitle;
    private String hintBody;

    public boolean hovered = false;
    private boolean hintBold = false;

    public final String getLabel() {
        String text;

        if (ServiceConfig.guest) {
            text = label;
            // "Shop_" becomes "Shop"; an empty label is returned unchanged.
            if (text.length() > 0 && text.charAt(text.length() - 1) == '_') {
                text = text.substring(0, text.length() - 1);
            }
        }
        else {
            text = label;
        }

        return text;
    }

    @Override
    public final int update() {
        int eventCode = super.update();

        int x1 = getScreenX();
        int y1 = getScreenY();

        int x2 = x1 + getWidth();
        int y2 = y1 + getHeight();

        if (eventCode == 0xFFFFFE) {
            if (TouchInput.isPressedIn(x1, y1, x2, y2)) {
                eventCode = colors[0];
            }
            else if (hovered || TouchInput.isReleasedIn(x1, y1, x2, y2)) {
                hovered = false;

                if (colors[1] != 0xFFFFFF) {
                    // 0xFFFFFF is the default from Widget.init, so only a configured code ends the
                    // touch frame.
                    TouchInput.endFrame();
                }

                if (hasHint) {
                    SceneManager.bindLabel(this, hintTitle, hintBody, hintBold);
                }

                eventCode = colors[1];
            }
        }

        return eventCode;
    }

    @Override
    protected final void draw() {
        // Draws the raw label, not getLabel's trimmed text, with the children on top.
        FrameUtil.drawTextBox(this.label, this.textColor, getLeftEdge(), getTopEdge(), getWidth(), getHeight(), this.fontId, this.shadow, this.centered);
        super.draw();
    }

    public final void setHint(boolean visible, String title, String text) {
        hasHint = visible;
        hintTitle = title;
        hintBody = text;
    }

    public TextButton(int x, int y, int charsWide, int charsHigh, int fontId, String label, int textColor) {
        super(x, y, charsWide, charsHigh);

        this.label = label;
        this.fontId = fontId;
        this.textColor = textColor;
    }
}
