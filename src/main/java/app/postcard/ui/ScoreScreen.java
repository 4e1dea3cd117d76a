/*
 * Summarises the currencies received: two fixed text lines plus one or two icon-and-number
 * entries, chosen by which counts are positive. ResultScreen passes the crown, ruby and sapphire
 * payouts as winCount, loseCount and drawCount. The back button or key 4 pops the screen.
 */
package app.postcard.ui;

import app.input.KeyInput;
import app.ui.draw.TextDraw;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ScoreScreen extends Screen {
    int winCount;
    int loseCount;
    int drawCount;

    public ScoreScreen(int winCount, int loseCount, int drawCount) {
        super.initWithTitle(StringTable.getString(1572872));
        this.winCount = winCount;
        this.loseCount = loseCount;
        this.drawCount = drawCount;
        TextButton button1 = new TextButton(0, ((int)(super.contentHeight * 0.3f)), super.contentWidth, super.contentHeight, 0, StringTable.getString(3801097), 1);
        TextButton button2 = new TextButton(0, ((int)(super.contentHeight * 0.7f)), super.contentWidth, super.contentHeight, 0, StringTable.getString(3801098), 1);
        button1.shadow = true;
        button1.multiline = false;
        button2.shadow = true;
        button2.multiline = false;
        this.addElement(button1);
        this.addElement(button2);
        // Despite its name, x is the vertical position: half the content height.
        int x = super.contentHeight / 2;
        // A positive drawCount wins and is the only number shown. Otherwise win alone, lose alone,
        // or both side by side are shown. If all three are zero or less, no number appears.
        if (drawCount > 0) {
            TextDraw.addTextToLayout(this.layout, super.contentWidth * 45 / 100, x, 4601, "" + drawCount);
        } else if ((winCount > 0) && (loseCount <= 0)) {
            TextDraw.addTextToLayout(this.layout, super.contentWidth * 45 / 100, x, 4603, "" + winCount);
        } else if ((loseCount > 0) && (winCount <= 0)) {
            // A lone loseCount is centred at half the width, while a lone winCount sits at 45%.
            TextDraw.addTextToLayout(this.layout, super.contentWidth / 2, x, 4602, "" + loseCount);
        } else if ((winCount > 0) && (loseCount > 0)) {
            // Both counts are shown at one third and two thirds of the width: (3, 2, 0) puts 3 at
            // width*2/6 and 2 at width*4/6.
            TextDraw.addTextToLayout(this.layout, super.contentWidth * 2 / 6, x, 4603, "" + winCount);
            TextDraw.addTextToLayout(this.layout, super.contentWidth * 4 / 6, x, 4602, "" + loseCount);
        }

        TowerSprite backButton = new TowerSprite(false, 4662, super.contentWidth, 0);
        backButton.setColor(1, 99);
        this.addElement(backButton);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        if ((result == 99) || (KeyInput.isKeyReleased(4))) {
            ScreenManager.pop();
        }

        return result;
    }
}
