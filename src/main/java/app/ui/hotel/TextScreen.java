/*
 * Shows a heading and a block of text inside a scroll pane with one close button; pollResult pops
 * on 0x63 or a key-4 release.
 */
package app.ui.hotel;

import app.font.FontTable;
import c.a.a.a.d.KeyInput;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

public final class TextScreen extends Screen2 {

    ScrollBar scrollPane;

    public TextScreen(String heading, String text) {
        initTitledPanel(heading);
        int margin = screenWidth / 15;

        int llimit = screenWidth - margin * 2;
        int[] lines = FontTable.wrapLines(llimit, text, 1);


        int h = screenHeight - margin;

        // Label height is the screen height less one margin, or 35 pixels per wrapped line if that
        // is larger. For example, 30 lines give 1050.
        h = Math.max(h, lines.length * 35);
        TextButton label = new TextButton(0, 0, llimit, h, 0, text, 1);
        label.shadow = true;
        label.centered = false;

        // The pane is inset one margin on each side and starts 1.1 margins down; h is passed as
        // its content height so long text can scroll.
        scrollPane = new ScrollBar(margin, (int) (margin * 1.1f),
                screenWidth - margin * 2, screenHeight - (int) (margin * 1.3f), h, true);
        scrollPane.addChild(label);

        StateButton sb;

        addElement(scrollPane);

        sb = new StateButton(false, 0x1236, screenWidth, 0x0000);
        sb.setAction(1, 0x0063);
        addElement(sb);
    }

    @Override
    public final int pollResult() {
        int action = super.pollResult();
        if (action == 0x0063 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }
        return action;
    }
}
