/*
 * Builds a 512 by 320 Panel centred in a 1280 by 752 layout, adds up to two buttons from setup
 * plus a third through addButton, and shows an optional message as a centred label. poll() updates
 * the panel each frame. When the panel returns anything other than 16777215 or 16777214, poll
 * stores that value as the result and returns 3, and getResult() then hands it out. dispose()
 * tears down the panel and drops the button references.
 */
package app.ui;

import app.ui.widget3.Panel;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

// Modal dialog wrapping a Panel with up to three Buttons and an optional message.
// Reports the pressed Button id as its result.
public final class Dialog {
    /**
     * These are static, so every Dialog shares the size that setup writes.
     */
    private static int dialogHeight; // height of the dialog, in pixels
    private static int dialogWidth; // width of the dialog, in pixels

    protected StateButton firstButton;
    protected Panel panel;
    protected StateButton secondButton;
    protected StateButton thirdButton;

    protected int mode;

    // user button pressed
    protected int result;

    public Dialog() {
        setup(0, 4661, 1, 4662, 2, null);
    }

    /**
     * Negative ids make addButton skip both slots, so this dialog shows only the message.
     */
    public Dialog(String text, String msg) {
        setup(0, -1, -1, -1, -1, msg);
    }

    public Dialog(String text, String msg, int button1, int button2) {
        setup(0, button1, 1, button2, 3, msg);
    }

    public Dialog(String text, String msg, int button1, int color1, int button2, int color2) {
        setup(0, button1, color1, button2, color2, msg);
    }

    /**
     * A negative id adds nothing. A button already in the same slot is removed from the panel
     * before the new one takes its place. A slot outside 1 to 3 still adds the button to the panel
     * but keeps no reference to it.
     */
    public final void addButton(int slot, int id, int color) {
        if (id >= 0) {
            StateButton button = new StateButton(true, id, 0, 0);
            button.setPressedColor(1, color);
            if (slot == 1) {
                // For the 512 by 320 panel, this puts the button at (358, 240), three quarters of
                // the way down.
                button.setAbsolutePosition((panel.getWidth() * 7) / 10, (panel.getHeight() * 3) / 4);
                panel.removeChild(firstButton);
                firstButton = button;
            }
            if (slot == 2) {
                // At 30% of the width this gives (153, 240), mirroring slot 1.
                button.setAbsolutePosition((panel.getWidth() * 3) / 10, (panel.getHeight() * 3) / 4);
                panel.removeChild(secondButton);
                secondButton = button;
            }
            if (slot == 3) {
                button.setAbsolutePosition(panel.getWidth(), 0);
                panel.removeChild(thirdButton);
                thirdButton = button;
            }
            panel.addChild(button, true);
        }
    }

    public final void dispose() {
        if (panel != null) {
            panel.dispose(true);
        }
        panel = null;
        firstButton = null;
        secondButton = null;
        thirdButton = null;
    }

    public final void setMode(int newMode) {
        mode = newMode;
    }

    public final int getResult() {
        return result;
    }

    public final int getMode() {
        return mode;
    }

    private void setup(int mode, int button1, int button1Color, int button2, int button2Color, String text) {
        dialogWidth = 512;
        dialogHeight = 320;
        // This centres the panel: (1280 - 512) / 2 = 384 and (752 - 320) / 2 = 216.
        int x = (1280 - dialogWidth) / 2;
        int y = (752 - dialogHeight) / 2;
        panel = new Panel(0, x, y, dialogWidth, dialogHeight);
        addButton(1, button1, button1Color);
        addButton(2, button2, button2Color);
        if (text != null) {
            // The label starts at 38, is 435 wide and covers the top 213 pixels, leaving the lower
            // third for the buttons.
            TextButton label = new TextButton((int) (0.075f * dialogWidth), 0,(int) (0.85f * dialogWidth), dialogHeight * 2 / 3, 0, text, 1);
            label.centered = true;
            label.shadow = true;
            panel.addChild(label);
        }
        // -1 means no button has been pressed yet.
        result = -1;
    }

    public final void restartAnimation() {
        panel.draw();
    }

    // updates the panel; returns 3 once a button was pressed, else the panel's own state
    public final int poll() {
        int i = panel.update();
        // Any other panel value is taken as a button press.
        if (i != 16777215 && i != 16777214) {
            result = i;
            i = 3;
        }
        return i;
    }
}
