/*
 * Shows the reward for an event item: it looks up the EventReward whose id equals the item's
 * value, then draws its name, icon and amounts and plays track 39. If no record matches, only the
 * title, gift sprite and close button appear. Closing with 99 or a key 4 release logs the three
 * amounts through CurrencyTracker.logCurrencyChange under the reward's name before popping;
 * without a record nothing is logged.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.graphics.HudText;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.webservice.EventReward;
import app.webservice.RewardItem2;
import c.a.a.a.d.KeyInput;

public final class RewardScreen3 extends Screen2
{
    RewardItem2 level;
    EventReward rewardEntry;
    private static short[] iconIds = new short[] {15607,15608,15609};

    public RewardScreen3(String description, RewardItem2 rewardIndex)
    {
        super();
        this.level = rewardIndex;

        // Locate the reward record that matches this item's value.
        for (int j = 0; j < ServiceConfig.serviceTable.eventRewards.length; ++j)
        {
            // The first matching id wins; later duplicates are ignored.
            if (ServiceConfig.serviceTable.eventRewards[j].id == rewardIndex.value)
            {
                this.rewardEntry = ServiceConfig.serviceTable.eventRewards[j];
                break;
            }
        }

        this.initTitledPanel(description);

        SpriteButton gift = new SpriteButton(4870, screenWidth + (screenWidth / 16), (screenHeight / 2), false);
        this.addElement(gift);

        StateButton returnBtn = new StateButton(false, 4662, screenWidth, 0);
        returnBtn.setPressedColor(1, 99);
        this.addElement(returnBtn);
        if (rewardEntry == null)
        {
            return;
        }

        TextButton berryCountText = new TextButton(0, (int)((float)screenHeight * 0.65f), screenWidth, 70, 0, rewardEntry.name, 1);
        this.addElement(berryCountText);

        // Show the icon associated with the reward, falling back to the first one.
        if (rewardEntry.spriteIndex < 0 || rewardEntry.spriteIndex >= iconIds.length)
        {
            // An index outside 0 to 2 is reset to 0 in the shared record itself, so the stored
            // value stays changed for later readers.
            rewardEntry.spriteIndex = 0;
        }
        this.addElement(new TargetMarker(new SpritePlayer(iconIds[rewardEntry.spriteIndex]), screenWidth / 2, screenHeight / 3));

        int labelY = screenHeight * 13 / 16;
        int amountSome = rewardEntry.amountA;
        int amountMany = rewardEntry.amountB;
        int amountLots = rewardEntry.amountC;
        // amountC gets its own centred label. amountA and amountB get one centred label when only
        // one is positive, or two labels at a third and two thirds of the width when both are
        // positive and level.type is above 0; A 5 and B 3 with type 1 shows both, while both
        // positive with type 0 shows neither.
        if (amountLots > 0)
        {
            HudText.drawText(this.panel, screenWidth / 2, labelY, 4601, "" + (amountLots));
        }
        if (amountSome > 0 && amountMany <= 0)
        {
            HudText.drawText(this.panel, screenWidth / 2, labelY, 4603, "" + (amountSome));
        }
        else if (amountMany > 0 && amountSome <= 0)
        {
            HudText.drawText(this.panel, screenWidth / 2, labelY, 4602, "" + (amountMany));
        }
        else if (amountSome > 0 && this.level.type > 0)
        {
            HudText.drawText(this.panel, screenWidth * 2 / 6, labelY, 4603, "" + (amountSome));
            HudText.drawText(this.panel, screenWidth * 4 / 6, labelY, 4602, "" + (amountMany));
        }

        MusicPlayer.switchTrack(39, 0, true, true);
        MusicPlayer.setChannelParam(0, rewardEntry.channelParam);
        MusicPlayer.rewind();
    }

    @Override
    public int pollResult()
    {
        int result = super.pollResult();
        // The amounts are logged on close, not when the screen opens.
        if (result == 99 || KeyInput.isReleased(4))
        {
            if (rewardEntry != null)
            {
                CurrencyTracker.logCurrencyChange(rewardEntry.amountA, rewardEntry.amountB, rewardEntry.amountC, "Event reward: " + rewardEntry.name);
            }
            SceneManager.pop();
        }
        return result;
    }

    @Override
    public void dispose()
    {
    }

}
