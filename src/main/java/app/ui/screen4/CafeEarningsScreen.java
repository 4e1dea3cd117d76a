/*
 * Shows a summary of coins, tips and bonus earned; as soon as it is constructed it switches the
 * music track and logs the three amounts through the currency ledger. The layout is fixed at
 * construction, and handleInput only closes the screen on result 99 or on a release of key 4.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;

/** Simple show collected coins screen. */
public final class CafeEarningsScreen extends Screen
{
    /**
     * Amounts are kept as given; nothing clamps them, and a non-positive value only changes which
     * labels are drawn.
     */
    int coinsEarned;
    int tipsEarned;
    int bonusEarned;

    public CafeEarningsScreen(int coinsEarned, int tipsEarned,
        int bonusEarned)
    {
        MusicSequencer.switchTrack(41, 0, true, true);
        MusicSequencer.stopMusic();
        super.initLayoutWithTitle
            (StringTable.getString(1572872));
        this.coinsEarned = coinsEarned;
        this.tipsEarned = tipsEarned;
        this.bonusEarned = bonusEarned;

        // Logging happens in the constructor, so building this screen twice logs the same earnings
        // twice.
        CurrencyLedger.logCurrencyChange(this.coinsEarned, this.tipsEarned, this.bonusEarned,
            "Cafe earnings");

        LabelButton label = new LabelButton(0, (int)(0.3f
                * this.designHeight), this.designWidth, this.designHeight,
            0, StringTable.getString(
                196616),
            1);

        LabelButton label2 = new LabelButton(0, (int)(0.7f
                * this.designHeight), this.designWidth, this.designHeight,
            0, StringTable.getString(
                196617),
            1);

        label.filled = true;
        label.bordered = false;
        label2.filled = true;
        label2.bordered = false;
        
        this.addElement(label);
        this.addElement(label2);

        // Every amount label shares this vertical midpoint of the design height.
        int height = this.designHeight / 2;
        
        // Amounts of zero or less draw nothing. A lone coin or tip amount is centred.
        if (this.bonusEarned > 0)
        {
            // The bonus amount is drawn at 45% of the width, whichever other amounts appear.
            TextDrawer.drawLabel(this.root, this.designWidth * 45
                    / 100, height, 4601, ""
                    + this.bonusEarned);
        }
        if (this.coinsEarned > 0 && this.tipsEarned <= 0)
        {
            TextDrawer.drawLabel(this.root, this.designWidth / 2,
                height, 4603, ""
                    + this.coinsEarned);
        }
        else if (this.tipsEarned > 0 && this.coinsEarned <= 0)
        {
            TextDrawer.drawLabel(this.root, this.designWidth / 2,
                height, 4602, ""
                    + this.tipsEarned);
        }
        else if (this.coinsEarned > 0 && this.tipsEarned > 0)
        {
            // When both coin and tip amounts are positive, they split at one third and two thirds
            // of the width; for example, a 720-wide design places them at 240 and 480.
            TextDrawer.drawLabel(this.root, this.designWidth * 2 / 6,
                height, 4603,
                "" + this.coinsEarned);
            TextDrawer.drawLabel(this.root, this.designWidth * 4 / 6,
                height, 4602,
                "" + this.tipsEarned);
        }

        // The card reports result 99, which handleInput treats as a close.
        AnimatedCard card = new AnimatedCard(false,
            4662, this.designWidth, 0);
        card.setColor(1, 99);
        this.addElement(card);
    }

    @Override
    public final int handleInput()
    {
        int res = super.handleInput();
        if (res == 99 || KeyState.wasJustReleased(4))
        {
            ScreenManager.pop();
        }
        return res;
    }
}
