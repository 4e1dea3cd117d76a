/*
 * Shows the payouts earned from postcards: two fixed text lines, then currency icons with amounts
 * at mid-height. The exit button (99) or releasing the back key pops the screen.
 */
package app.scene.mail;

import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

/**
 * Credits earned on behalf of other players' visits.
 */
public final class ScoreScreen extends Screen2
{
    int coins;
    int hearts;
    int points;

    public ScoreScreen(int coins, int hearts, int points)
    {
        initTitledPanel(StringTable.getString(1572872));

        this.coins = coins;
        this.hearts = hearts;
        this.points = points;

        TextButton message0 = new TextButton(0, (int) (screenHeight * 0.3F), screenWidth, screenHeight, 0, StringTable.getString(3801097), 1);
        TextButton message1 = new TextButton(0, (int) (screenHeight * 0.7F), screenWidth, screenHeight, 0, StringTable.getString(3801098), 1);
        message0.shadow = true;
        message0.centered = false;
        message1.shadow = true;
        message1.centered = false;
        addElement(message0);
        addElement(message1);

        final int y = (screenHeight / 2);

        // Only one branch is drawn. A positive points value wins. Otherwise coins or hearts alone
        // are drawn, or both at one third and two thirds of the width. Nothing is drawn when all
        // three are zero or less, e.g. coins 5 with hearts 0 shows only the coin amount at 45%.
        if (points > 0)
        {
            HudText.drawText(panel, (screenWidth) * 45 / 100, y, 4601, "" + points);
        }
        else if (coins > 0 && hearts <= 0) // Only coins?
        {
            HudText.drawText(panel, (screenWidth) * 45 / 100, y, 4603, "" + coins);
        }
        else if (hearts > 0 && coins <= 0) // Only hearts?
        {
            HudText.drawText(panel, (screenWidth) * 1 / 2, y, 4602, "" + hearts);
        }
        else if (coins > 0 && hearts > 0) // Both coins and hearts?
        {
            HudText.drawText(panel, (screenWidth) * 2 / 6, y, 4603, "" + coins);

            HudText.drawText(panel, (screenWidth) * 4 / 6, y, 4602, "" + hearts);
        }

        StateButton ready = new StateButton(false, 4662, screenWidth, 0);
        int exitId = 99;
        ready.setPressedColor(1, exitId);
        addElement(ready);
    }

    @Override
    public int pollResult()
    {
        int result = super.pollResult();
        // Returns the result after popping, so the caller still sees 99.
        if (result == 99 || KeyInput.isReleased(4))
        {
            SceneManager.pop();
        }
        return result;
    }
}
