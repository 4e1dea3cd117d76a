/*
 * Shows a confirmation screen for one guest. The constructor centres a compact GuestRow for the
 * guest, adds back, cancel and confirm buttons, and stores the calling list screen in a static
 * field. handleInput pops on 99, or on a key 4 release while this screen is on top, and then
 * passes every input value to onChoice. There, 10 compares the player's crowns, rubies and
 * sapphires with the guest's costs and either explains the shortfall in a dialog or starts a
 * level, deducts the costs and empties the screen stack; 100 pops one screen.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.Guest;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/** Confirmation screen for hiring a VIP guest. Shows the guest's
 * card and checks the player's three resources against the
 * guest's costs. */
public final class VipGuestScreen extends Screen
{
    protected Guest guest;
    protected int guestType;
    /**
     * Static, so each new VipGuestScreen overwrites it for all instances.
     */
    private static GuestListScreen owner;
    private static int[] unitCosts = { 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
            50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
            50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000 };
    /**
     * Used only for centring. The card is centred by its portrait size, not by its full width
     * (cellWidth plus portrait), so (contentWidth - 96) / 2 is used for a 96-wide portrait.
     */
    private static int[] portraitWidths = { 96, 96, 96, 96, 96, 96, 96, 96, 96, 96,
            96, 96, 96, 96, 96, 96, 96, 96, 96, 96,
            96, 96, 96, 96, 96, 96, 96, 96, 96, 96 };
    private static int[] portraitHeights = { 160, 160, 160, 160, 160, 160, 160, 160, 160, 160,
            160, 160, 160, 160, 160, 160, 160, 160, 160, 160,
            160, 160, 160, 160, 160, 160, 160, 160, 160, 160 };
    private static int[] ticketCosts = { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50, 50, 50, 50, 50 };
    private static int[] ticketHeights = { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
            70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
            70, 70, 70, 70, 70, 70, 70, 70, 70, 70 };

    public VipGuestScreen(Guest g, GuestListScreen owner2)
    {
        MusicPlayer.switchTrack(33, 0, true, true);
        MusicPlayer.stopAll();
        initWithTitle(StringTable.getString(0x320001));
        VipGuestScreen.owner = owner2;
        guest = g;
        guestType = guest.typeId;
        int cardW = VipGuestScreen.portraitWidths[guestType] / 16 * 16;
        int cardH = VipGuestScreen.portraitHeights[guestType] / 16 * 16;
        // compactMode true drops the button background, and hasPending false makes the card show
        // the guest's cost labels.
        GuestRow guestCard = new GuestRow((contentWidth - cardW) / 2, (contentHeight - cardH) / 2, g, true, false);
        addElement(guestCard);
        Icon resIcon2 = new Icon(0x12FA, contentWidth + contentWidth / 16, contentHeight / 2, false);
        addElement(resIcon2);
        int centerX = contentWidth / 2;
        TowerSprite backBtn2 = new TowerSprite(false, 0x1236, contentWidth, 0);
        // Cancel and confirm sit 60 px either side of the centre, at 7/8 of the content height.
        TowerSprite cancelBtn = new TowerSprite(false, 0x1245, centerX - 60, contentHeight * 7 / 8);
        TowerSprite confirmBtn = new TowerSprite(false, 0x1246, centerX + 60, contentHeight * 7 / 8);
        // Back and cancel both use 99, the value handleInput pops on.
        backBtn2.setColor(1, 99);
        cancelBtn.setColor(1, 99);
        confirmBtn.setStateColor(1, 10, 0x528);
        addElement(confirmBtn);
        addElement(cancelBtn);
        addElement(backBtn2);
    }

    @Override
    protected final void onChoice(int val)
    {
        switch (val)
        {
            case 10: {
                int ctA = guest.costCrown;
                int ctB = guest.costRuby;
                int ctC = guest.costSapphire;
                // A shortfall in any single resource blocks the purchase; a cost of 0 never blocks
                // unless the held amount is negative.
                if (ServiceConfig.dataSet.currentCrowns < ctA
                     || ServiceConfig.dataSet.currentRubies < ctB
                     || ServiceConfig.dataSet.currentSapphires < ctC)
                {
                    // not enough resources
                        int channel = -1;
                        // The channel encodes the shortfall: 4 when both crowns and rubies are
                        // short, 2 for crowns only, 3 for rubies only. A sapphire-only shortfall
                        // leaves -1 and skips the music change.
                        if (ServiceConfig.dataSet.currentCrowns < ctA && ServiceConfig.dataSet.currentRubies < ctB)
                        {
                            channel = 4;
                        }
                        else if (ServiceConfig.dataSet.currentCrowns < ctA)
                        {
                            channel = 2;
                        }
                        else if (ServiceConfig.dataSet.currentRubies < ctB)
                        {
                            channel = 3;
                        }
                        if (channel > 0)
                        {
                            MusicPlayer.switchTrack(32, 0, true, true);
                            MusicPlayer.setChannelParam(0, channel);
                            MusicPlayer.stopAll();
                        }
                        // The message follows the same priority, crowns first, then rubies, then
                        // the last string, so a sapphire-only shortfall gets the last one.
                        String note = ServiceConfig.dataSet.currentCrowns < ctA
                            ? StringTable.getString(0x320003)
                            : (ServiceConfig.dataSet.currentRubies < ctB
                                ? StringTable.getString(0x320004)
                                : StringTable.getString(0x37000B));
                    // The dialog is built with 100, which matches onChoice's case that pops one
                    // screen.
                    Dialog d10 = new Dialog(null, note, 4661, 100, -1, -1);
                    ScreenManager.peek().showDialog(d10);
                }
                else
                {
                    GuestListScreen parent = owner;
                    // The level is started and the costs deducted before any pops; the log text
                    // includes the guest's type.
                    EventLog.startLevel(guest.typeId);
                    EventLog.deductCosts(guest.costCrown, guest.costRuby, guest.costSapphire, "New VIP guest, type " + guest.typeId);
                    // pop the whole screen chain
                    while (!ScreenManager.isEmpty())
                    {
                        ScreenManager.pop();
                    }
                }
                break;
            }
            case 100:
                ScreenManager.pop();
                break;
        }
    }

    @Override
    public final int handleInput()
    {
        int val = super.handleInput();
        // A key 4 release pops only when this screen is the top of the stack; 99 pops in any case.
        if (val == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4)))
        {
            ScreenManager.pop();
        }
        // onChoice runs for every value after the pop check, including 99, which it ignores. A 10
        // from the confirm button reaches the purchase path from here.
        onChoice(val);
        return val;
    }
}
