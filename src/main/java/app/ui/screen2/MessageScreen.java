/*
 * Shows a titled body of text inside a scroll panel, with one sprite whose action 99 pops the
 * screen, as the released key 4 does. The text height is the larger of the visible area and 17
 * pixels per wrapped line, so a short body still fills the panel and a long one becomes
 * scrollable.
 */
package app.ui.screen2;

import app.input.KeyInput;
import app.render.TextLayout;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;

public final class MessageScreen extends Screen {
    public MessageScreen(String title, String body) {
        this.initWithTitle(title);
        int scrollUnit = this.contentWidth / 15;
        int scrollSpeed = this.contentWidth - scrollUnit * 2;
        // Lines are broken at the same width the label and the panel use, so the line count
        // matches what is drawn.
        int lineCount = TextLayout.computeLineBreaks(scrollSpeed, body, 1).length;
        int lineHeight = this.contentHeight - scrollUnit;
        int lineHeight2 = lineCount * 17;
        // With contentWidth 300 and contentHeight 200, scrollUnit is 20 and the minimum is 180.
        // Twelve lines need 204, so textHeight becomes 204, taller than the panel's 174 and
        // therefore scrollable.
        int textHeight = Math.max(lineHeight, lineHeight2);
        TextButton label = new TextButton(0, 0, scrollSpeed, textHeight, 0, body, 1);
        label.shadow = true;
        label.multiline = false;
        // The panel starts 1.1 units down and is 1.3 units shorter than the content, truncated to
        // whole pixels; with a unit of 20 that is y 22 and a height of contentHeight - 26.
        int panelHeight = this.contentHeight - (int) (scrollUnit * 1.3F);
        this.textPanel = new ScrollPanel(scrollUnit, (int) (scrollUnit * 1.1F), scrollSpeed, panelHeight, textHeight, true);
        this.textPanel.addChild(label);
        addElement(this.textPanel);
        TowerSprite closeSprite = new TowerSprite(false, 4662, this.contentWidth, 0);
        closeSprite.setColor(1, 99);
        addElement(closeSprite);
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        if (action == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        return action;
    }

    ScrollPanel textPanel;
}
