/*
 * Confirms the purchase of a stove: shows a StoveItemCard plus the same close, cancel and buy
 * buttons as the food purchase screen. On result 10, onChoice adds the stove's base costs from
 * cafeStoveTable to the slot price for its level from cafeStoveSlotPriceTable. If the current
 * totals cover all three costs, it deducts them, pops every screen and logs a RoomStatsRecord
 * through EventLog.addWorker. Otherwise it plays a sound and shows a dialog naming the short
 * resource. The constructor writes static level, cost and type fields that onChoice reads later,
 * so the most recently built screen's values apply.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.FloorStatsRecord;
import app.ellatec.soap.RoomStatsRecord;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class CafeStoveScreen extends Screen
{
    /**
     * Row of cafeStoveTable selected by the constructor's stoveId, which must be a valid index.
     */
    protected FloorStatsRecord stove;
    /**
     * Never assigned, so it stays 0 and picks the only entry of each size table below.
     */
    protected int itemIndex;

    /**
     * Static and overwritten by every constructor.
     */
    private static short stoveType;
    private static int stoveLevel;
    private static int stoveCost;

    private static int[] stoveSizes = {65536};
    private static int[] stoveHeights = {64};
    private static int[] stoveWidths = {96};
    private static int[] stoveFuel = {50};
    private static int[] stoveSpeeds = {90};

    public CafeStoveScreen(int stoveId, int stoveLevel, int cost, short stoveType)
    {
        MusicPlayer.switchTrack(38, 0, true, true);
        MusicPlayer.setChannelParam(0, 1);
        MusicPlayer.setChannelParam(1, 1);
        MusicPlayer.stopAll();

        initWithTitle(StringTable.getString(3211265));

        stove = ServiceConfig.dataSet.cafeStoveTable[stoveId];
        CafeStoveScreen.stoveLevel = stoveLevel;
        CafeStoveScreen.stoveCost = cost;
        CafeStoveScreen.stoveType = stoveType;

        // item card
        int cardW = (stoveHeights[itemIndex] / 16) * 16;
        int cardH = (stoveWidths[itemIndex] / 16) * 16;
        int cardX = (contentWidth - cardW) / 2;
        int cardY = (contentHeight - cardH) / 2;
        // The card receives the same stove row, level, cost and type that onChoice later uses.
        Widget card = new StoveItemCard(cardX, cardY, stove, stoveLevel, cost, stoveType, true);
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
        okButton3.setStateColor(1, 10, 1320);

        addElement(okButton3);
        addElement(okButton2);
        addElement(okButton);
    }

    @Override
    public final int handleInput()
    {
        int result = super.handleInput();
        if (result == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4)))
        {
            ScreenManager.pop();
        }
        onChoice(result);
        return result;
    }

    @Override
    protected final void onChoice(int choice)
    {
        switch (choice)
        {
            case 10:
                int cost = stove.costCrown;
                int wood = stove.costRuby;
                int stone = stove.costSapphire;

                // upgrade cost for the stove level
                int level = stoveLevel;
                int costG = ServiceConfig.dataSet.cafeStoveSlotPriceTable[level - 1].costCrown;
                int costW = ServiceConfig.dataSet.cafeStoveSlotPriceTable[level - 1].costRuby;
                int costS = ServiceConfig.dataSet.cafeStoveSlotPriceTable[level - 1].costSapphire;

                // update values
                cost += costG;
                wood += costW;
                stone += costS;

                // Each total must be at least its cost; an equal amount passes.
                if (ServiceConfig.dataSet.currentCrowns >= cost &&
                    ServiceConfig.dataSet.currentRubies >= wood &&
                    ServiceConfig.dataSet.currentSapphires >= stone)
                {
                    EventLog.deductCosts(cost, wood, stone, "Cafe stove bought");

                    // pop all screens
                    while (!ScreenManager.isEmpty())
                    {
                        ScreenManager.pop();
                    }

                    // record the stove purchase
                    RoomStatsRecord reward = new RoomStatsRecord();
                    reward.floorNr = stoveCost;
                    reward.buildingId = stoveType;
                    reward.stoveNr = stoveLevel;
                    reward.stoveId = stove.stoveId;
                    EventLog.addWorker(reward, true);

                    return;
                }

                // Sound 2 when crowns are short, 3 otherwise, and 4 when both crowns and rubies
                // are short. For example, only sapphires short gives 3.
                int SFXTrack = (ServiceConfig.dataSet.currentCrowns < cost) ? 2 : 3;
                SFXTrack = ((ServiceConfig.dataSet.currentCrowns < cost) && (ServiceConfig.dataSet.currentRubies < wood)) ? 4 : SFXTrack;

                MusicPlayer.switchTrack(32, 0, true, true);
                MusicPlayer.setChannelParam(0, SFXTrack);
                MusicPlayer.stopAll();

                // The message depends on which resource is short. Stone comes first, then wood,
                // then gold.
                if (ServiceConfig.dataSet.currentSapphires < stone)
                {
                    // Both the stone and wood dialogs return 101, while the gold dialog returns
                    // 100; the two cases behave the same below.
                    Dialog dialog = new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1);
                    ScreenManager.peek().showDialog(dialog);
                } else if (ServiceConfig.dataSet.currentRubies < wood)
                {
                    Dialog dialog = new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1);
                    ScreenManager.peek().showDialog(dialog);
                } else
                {
                    Dialog dialog = new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1);
                    ScreenManager.peek().showDialog(dialog);
                }
                return;

            case 100:
                // Without a login a ShopScreen is pushed on top and this screen stays beneath it;
                // with a login this screen is popped.
                if (!ServiceConfig.loggedIn)
                {
                    ScreenManager.push(new ShopScreen());
                } else
                {
                    ScreenManager.pop();
                }
                return;

            case 101:
                if (!ServiceConfig.loggedIn)
                {
                    ScreenManager.push(new ShopScreen());
                } else
                {
                    ScreenManager.pop();
                }
                return;

            default:
                return;
        }
    }
}
