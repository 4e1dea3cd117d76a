/*
 * Draws one text label and turns touches on its rectangle into action codes. update() lets the
 * children answer first through super.update(), and reacts only when they returned 16777214. A
 * touch inside is checked before a release or a set pressed flag, and only the latter fires the
 * optional ScreenManager action.
 */
package app.ui.widget2;

import app.core.state.ServerConfig;
import app.game.render.util.NinePatchUtil;
import app.screen.ScreenManager;
import app.screen.TouchInput;

/**
 * Full-rect text label button with optional tap action.
 *
 * <p>Renders a single line of text within the widget's bounding rectangle. On a
 * release inside the rectangle, or when {@link #pressed} is set, it reports colors[1]
 * and calls {@link ScreenManager#showTitle} if {@link #setAction} enabled an action.
 * {@link #getLabel()} strips a trailing underscore when
 * {@link ServerConfig#vibrationOn} is true.
 */
public final class LabelButton extends Widget {
    public String label;
    private int fontSize;
    private int colorIndex;
    public boolean filled;
    public boolean bordered;
    private boolean hasAction;
    private String actionName;
    private String actionParam;
    public boolean pressed;
    private boolean wrapText;

    public LabelButton(int x, int y, int width, int height, int fontSize, String label, int colorIndex) {
        super(x, y, width, height);
        this.fontSize = 0;
        this.colorIndex = 0;
        this.filled = true;
        this.bordered = true;
        this.hasAction = false;
        this.pressed = false;
        this.wrapText = false;
        this.label = label;
        this.fontSize = fontSize;
        this.colorIndex = colorIndex;
    }

    @Override
    public final int update() {
        int action = super.update();
        int absoluteX = getAbsoluteX();
        int absoluteY = getAbsoluteY();
        int width = getWidth();
        int height = getHeight();
        // Reacting only when no child handled the input gives children placed over the button
        // priority.
        if (action == 16777214) {
            if (TouchInput.isTouchInRect(absoluteX, absoluteY, absoluteX + width, absoluteY + height)) {
                action = this.colors[0];
            } else if (this.pressed || TouchInput.isSwipeInRect(absoluteX, absoluteY, width + absoluteX, height + absoluteY)) {
                // pressed is a one-shot flag; clearing it here makes a press set from code fire
                // only once.
                this.pressed = false;
                // With colors[1] at the default 16777215, the touches are left for other widgets.
                // Any other release code consumes them.
                if (this.colors[1] != 16777215) {
                    TouchInput.clearTouches();
                }
                if (this.hasAction) {
                    ScreenManager.showTitle(this, this.actionName, this.actionParam, this.wrapText);
                }
                action = this.colors[1];
            }
        }
        return action;
    }

    public final String getLabel() {
        String str = this.label;
        // The length check guards charAt on an empty label. For example, "Play_" becomes "Play"
        // only while vibrationOn is true.
        if (ServerConfig.vibrationOn && this.label.length() > 0) {
            if (this.label.charAt(this.label.length() - 1) == '_') {
                str = this.label.substring(0, this.label.length() - 1);
            }
        }
        return str;
    }

    @Override
    protected final void draw() {
        // The text is drawn before super.draw(), so child widgets appear over it.
        NinePatchUtil.drawText(this.label, this.colorIndex, getDrawX(), getDrawY(), getWidth(), getHeight(), this.fontSize, this.filled, this.bordered);
        super.draw();
    }

    /**
     * actionName and actionParam are passed unchanged to showTitle on every release while
     * hasAction is true.
     */
    public final void setAction(boolean hasAction, String actionName, String actionParam) {
        this.hasAction = hasAction;
        this.actionName = actionName;
        this.actionParam = actionParam;
    }
}
