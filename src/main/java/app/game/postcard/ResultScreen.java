/*
 * Shows the payout amounts from newly received postcards between two fixed text lines, with a back
 * card. The back action or a release of key 4 pops it.
 */
package app.game.postcard;

import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;

/**
 * Screen showing the amounts received with new postcards.
 */
public final class ResultScreen extends Screen
{
    int stars;

    int coins;

    int points;


    public ResultScreen(int stars, int coins, int points)
    {
        super();

        this.initLayoutWithTitle(StringTable.getString(0x180008));

        // ReceivedCardsScreen passes the crown, ruby and sapphire payouts, in that order, as
        // stars, coins and points.
        this.stars = stars;
        this.coins = coins;
        this.points = points;

        // Upper and lower text lines.
        LabelButton j1 = new LabelButton(
            0,
            (int) (this.designHeight * 0.3F),
            this.designWidth,
            this.designHeight,
            0,
            StringTable.getString(3801097),
            1);
        LabelButton j2 = new LabelButton(
            0,
            (int) (this.designHeight * 0.7F),
            this.designWidth,
            this.designHeight,
            0,
            StringTable.getString(3801098),
            1);

        j1.filled = true;
        j1.bordered = false;
        j2.filled = true;
        j2.bordered = false;

        this.addElement(j1);
        this.addElement(j2);

        // A positive points amount is the only one drawn. Otherwise stars or coins alone are
        // drawn, or both at one third and two thirds of the width: 213 and 426 at width 640.
        // Nothing is drawn when all three are zero or less.
        int midY = this.designHeight / 2;

        // Show the received amounts.
        if (points > 0)
        {
            TextDrawer.drawLabel(this.root, (this.designWidth * 45) / 100, midY, 4601, points + "");
        }
        else if ((stars > 0) && (coins <= 0))
        {
            TextDrawer.drawLabel(this.root, (this.designWidth * 45) / 100, midY, 4603, stars + "");
        }
        else if ((coins > 0) && (stars <= 0))
        {
            TextDrawer.drawLabel(this.root, this.designWidth / 2, midY, 4602, coins + "");
        }
        else if ((stars > 0) && (coins > 0))
        {
            TextDrawer.drawLabel(this.root, (this.designWidth * 2) / 6, midY, 4603, stars + "");
            TextDrawer.drawLabel(this.root, (this.designWidth * 4) / 6, midY, 4602, coins + "");
        }

        // Back button.
        AnimatedCard backButton = new AnimatedCard(false, 4662, this.designWidth, 0);
        backButton.setColor(1, 99);
        this.addElement(backButton);
    }

    @Override
    public final int handleInput()
    {
        int action = super.handleInput();

        if ((action == 99) || KeyState.wasJustReleased(4))
        {
            ScreenManager.pop();
        }

        return action;
    }
}
