/*
 * Shows a titled text block with a confirm sprite and records whether the player confirmed; cancel
 * sprites are added too unless the caller marks the case as a loss. handleInput pops on action 99
 * or the released key 4, then hands the action to onChoice, which sets confirmed and pops on
 * action 10. The caller reads isConfirmed after the screen is gone, and it stays false on every
 * exit except action 10.
 */
package app.ui.screen2;

import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ConfirmScreen extends Screen {
    public ConfirmScreen(boolean isLoss) {
        this.initWithTitle(StringTable.getString(131081));
        // With contentWidth 320, scrollUnit is 20 and buttonMargin is 40, so the text block starts
        // at 20,20 and is 260 wide, and the lower sprites sit 40 in from the bottom corners.
        int scrollUnit = this.contentWidth / 16;
        int buttonMargin = this.contentWidth / 8;
        this.confirmed = false;
        addElement(new Icon(4872, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false));
        TowerSprite closeSprite = new TowerSprite(false, 4662, this.contentWidth, 0);
        TowerSprite cancelSprite = new TowerSprite(false, 4677, buttonMargin, this.contentHeight - buttonMargin);
        TowerSprite confirmSprite = new TowerSprite(false, 4678, this.contentWidth - buttonMargin, this.contentHeight - buttonMargin);
        closeSprite.setColor(1, 99);
        cancelSprite.setColor(1, 99);
        confirmSprite.setStateColor(1, 10, 1320);
        int scrollBarWidth = this.contentWidth - scrollUnit * 3;
        int scrollHeight = this.contentHeight - scrollUnit * 2;
        TextButton textBlock = new TextButton(scrollUnit, scrollUnit, scrollBarWidth, scrollHeight, 0, StringTable.getString(131080), 1);
        addElement(textBlock);
        addElement(confirmSprite);
        // With isLoss true only the confirm sprite is added, so no sprite can send action 99,
        // although the released key 4 still pops without confirming.
        if (!isLoss) {
            addElement(cancelSprite);
            addElement(closeSprite);
        }
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        if (action == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        onChoice(action);
        return action;
    }

    @Override
    protected final void onChoice(int action) {
        switch (action) {
            case 10:
                // confirmed is set before the pop, so the flag is already true when the caller
                // regains control.
                this.confirmed = true;
                ScreenManager.pop();
                break;
        }
    }

    public final boolean isConfirmed() {
        return this.confirmed;
    }

    /**
     * Package-private, so classes in this package can read it directly as well as through
     * isConfirmed.
     */
    boolean confirmed;
    private static int[] speedFactors = new int[]{65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000, 50000, 50000, 50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000, 48000, 48000};
    private static int[] widthFactors = new int[]{64, 100, 70, 100, 100, 64, 100, 125, 64, 75, 64, 100, 100, 100, 64, 64, 64, 64, 100, 100, 100, 64, 64, 64, 75, 75};
    private static int[] widths = new int[]{96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96};
    private static int[] heights = new int[]{50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] weights = new int[]{90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 50, 95, 95, 95, 95, 95};
}
