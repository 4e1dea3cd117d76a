/*
 * Confirms the purchase of one food item: shows its card centred, with a close button and two
 * lower buttons. The buttons yield result 99 (close) and 10 (buy). handleInput pops on 99 or on
 * key 4 while this screen is on top, then always passes the result to onChoice. On success,
 * onChoice calls buyItem on the static menu screen, deducts the costs through EventLog.deductCosts
 * and pops every screen. On a shortage it plays a sound and shows a dialog whose result 100 pops
 * this screen.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.FoodInfo;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;
import app.util.StringTable;

/**
 * Confirmation screen for one food item. The buy button (result 10) succeeds only if crowns, rubies
 * and sapphires each cover the item's cost.
 */
public final class CafePurchaseScreen extends Screen
{
    protected FoodInfo selectedItem;
    protected int itemType;

    /**
     * Per-food tables indexed by foodId, so foodId must be below their length.
     */
    private static int[] itemPrices = {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
    private static int[] itemWidths = {96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96};
    private static int[] itemHeights = {160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160};
    private static int[] itemPadding = {50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] itemOffsets = {45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45};

    /**
     * Static, so each new purchase screen overwrites it, and onChoice calls buyItem on whichever
     * menu screen was passed last.
     */
    private static CafeMenuScreen2 menuScreen;

    public CafePurchaseScreen(FoodInfo selectedItem, CafeMenuScreen2 menuScreen)
    {
        initWithTitle(StringTable.getString(2621441));

        CafePurchaseScreen.menuScreen = menuScreen;
        this.selectedItem = selectedItem;
        itemType = this.selectedItem.foodId;

        // item card
        int cardW = (itemWidths[itemType] / 16) * 16;
        int cardH = (itemHeights[itemType] / 16) * 16;
        int cardX = (contentWidth - cardW) / 2;
        int cardY = (contentHeight - cardH) / 2;
        // The level passed is 65536, so the card shows as unaffordable only if chefHat exceeds
        // that. The last argument locks the card, which gives it no tap button.
        Widget card = new FoodItemCard(cardX, cardY, 65536, this.selectedItem, true);
        addElement(card);

        // side icon
        int ladyX = contentWidth + contentWidth / 16;
        addElement(new Icon(5966, ladyX, contentHeight / 2, false));

        // buttons
        int cx = contentWidth / 2;
        TowerSprite okButton = new TowerSprite(false, 4662, contentWidth, 0);
        TowerSprite okButton2 = new TowerSprite(false, 4677, cx - 60, (contentHeight * 7) / 8);
        TowerSprite okButton3 = new TowerSprite(false, 4678, cx + 60, (contentHeight * 7) / 8);

        okButton.setColor(1, 99);
        okButton2.setColor(1, 99);
        // Only this button is set up for result 10, the buy case in onChoice; the other two give
        // 99.
        okButton3.setStateColor(1, 10, 1320);

        addElement(okButton3);
        addElement(okButton2);
        addElement(okButton);
    }

    @Override
    public final int handleInput()
    {
        int result = super.handleInput();
        // The key check applies only while this screen is the top of the stack, so a key release
        // with another screen or dialog on top does not pop it.
        if (result == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4)))
        {
            ScreenManager.pop();
        }
        // onChoice runs on every result, including one that has just popped the screen.
        onChoice(result);
        return result;
    }

    @Override
    protected final void onChoice(int choice)
    {
        switch (choice)
        {
            case 10:
                int crownCost = selectedItem.crownCost;
                int rubyCost = selectedItem.rubyCost;
                int sapphireCost = selectedItem.sapphireCost;

                // All three totals must cover their cost; an equal amount is enough.
                if (ServiceConfig.dataSet.currentCrowns >= crownCost &&
                    ServiceConfig.dataSet.currentRubies >= rubyCost &&
                    ServiceConfig.dataSet.currentSapphires >= sapphireCost)
                {
                    // buyItem logs the food and changes music before the currencies are deducted.
                    menuScreen.buyItem(selectedItem);
                    EventLog.deductCosts(crownCost, rubyCost, sapphireCost, "Cafe food bought");

                    // pop all screens
                    while (!ScreenManager.isEmpty())
                    {
                        ScreenManager.pop();
                    }

                    return;
                }

                // The sound is 2 when crowns are short, 3 when only rubies or sapphires are short, and
                // 4 when both crowns and rubies are short.
                int SFXTrack = (ServiceConfig.dataSet.currentCrowns < crownCost) ? 2 : 3;
                SFXTrack = ((ServiceConfig.dataSet.currentCrowns < crownCost) && (ServiceConfig.dataSet.currentRubies < rubyCost)) ? 4 : SFXTrack;

                MusicPlayer.switchTrack(32, 0, true, true);
                MusicPlayer.setChannelParam(0, SFXTrack);
                MusicPlayer.stopAll();

                // The message tells apart only a crown shortage from any other shortage.
                int messageId = (ServiceConfig.dataSet.currentCrowns < crownCost) ? 2621442 : 2621443;
                // The 100 passed here matches case 100 below, which pops this screen.
                Dialog dialog = new Dialog(null, StringTable.getString(messageId), 4661, 100, -1, -1);
                ScreenManager.peek().showDialog(dialog);
                return;

            case 100:
                ScreenManager.pop();
                return;

            default:
                return;
        }
    }
}
