/*
 * Previews one ItemInfo as a centred card and, on confirm, checks the player's crowns, rubies and
 * sapphires against the item's three costs. When all are covered it moves the item through
 * RankingScreen.submitRanking, which uses the ranch identity stored by the most recent
 * RankingScreen constructor, then spends the costs and clears the screen stack. Otherwise a dialog
 * on the top screen reports the first shortfall. The dialogs are built with 100 or 101, the same
 * values onChoice answers by opening the shop.
 */
package app.ui.ellatec;

import app.game.ranch.GameData;
import app.currency.tracking.ServiceConfig;
import app.util.StringTable;
import app.ellatec.soap.ItemInfo;
import game.ui.cards.RecruitCardPanel;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.TowerSprite;
import app.ui.widget.Icon;

/**
 * Shows one item centred with reject and confirm buttons. Confirming spends crowns, rubies and
 * sapphires and places the item.
 */
public final class LotPurchaseScreen extends Screen {

    private static RankingScreen parentScreen;

    private static int[] timeCosts = {
        50000, 50000, 40000, 34000, 35000,
        42000, 45000, 42000, 44000, 50000,
        40000, 50000, 50000, 50000, 50000
    };
    private static int[] widthTable  = {96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96};
    private static int[] heightTable = {96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96};
    private static int[] xOffsets    = {50, 50, 45, 45, 45, 55, 45, 55, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] yOffsets    = {90, 90, 75, 80, 75, 80, 75, 65, 85, 85, 85, 60, 80, 80, 90, 90, 90, 90, 80, 50, 50};

    protected ItemInfo item;
    protected int itemType;

    public LotPurchaseScreen(ItemInfo item, RankingScreen parent) {
        String title = StringTable.getString(3604487);
        initWithTitle(title);
        parentScreen = parent;
        this.item = item;
        this.itemType = item.type;

        // Indexed by type, so type must be 0..20. Sizes are rounded down to a multiple of 16,
        // e.g. 100 becomes 96, and 96 stays as it is.
        int alignedWidth = widthTable[itemType] / 16 * 16;
        int alignedHeight = heightTable[itemType] / 16 * 16;
        // Centres the card in the content area; with contentWidth 400 and width 96 the card starts
        // at (400 - 96) / 2 = 152.
        RecruitCardPanel preview = new RecruitCardPanel((contentWidth - alignedWidth) / 2,
                (contentHeight - alignedHeight) / 2, item, true);
        addElement(preview);

        // The close icon sits a sixteenth of the content width beyond its right edge, centred
        // vertically.
        Icon closeBtn = new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false);
        addElement(closeBtn);

        int centerX = contentWidth / 2;
        TowerSprite header = new TowerSprite(false, 4662, contentWidth, 0);
        // Reject and confirm sit 60 units either side of the centre at seven eighths of the
        // content height, so a height of 240 puts both at 210.
        TowerSprite rejectBtn = new TowerSprite(false, 4677, centerX - 60, contentHeight * 7 / 8);
        TowerSprite confirmBtn = new TowerSprite(false, 4678, centerX + 60, contentHeight * 7 / 8);
        // The header and reject button are given 99, the value handleInput treats as a request to
        // close.
        header.setColor(1, 99);
        rejectBtn.setColor(1, 99);
        // The 10 given here matches case 10 in onChoice, the confirm path.
        confirmBtn.setStateColor(1, 10, 1320);

        addElement(confirmBtn);
        addElement(rejectBtn);
        addElement(header);
    }

    @Override
    public final int handleInput() {
        // A result of 99 or a release of key 4 pops this screen, and onChoice still runs with the
        // same result afterwards.
        int result = super.handleInput();
        if (result == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        onChoice(result);
        return result;
    }

    @Override
    protected final void onChoice(int result) {
        switch (result) {
            case 10:
                int crownCost = item.crownCost;
                int rubyCost = item.rubyCost;
                int sapphireCost = item.sapphireCost;
                // Uses >=, so a balance exactly equal to a cost is enough.
                if (ServiceConfig.dataSet.currentCrowns >= crownCost &&
                    ServiceConfig.dataSet.currentRubies >= rubyCost &&
                    ServiceConfig.dataSet.currentSapphires >= sapphireCost) {
                    // The item is moved before the currencies are spent; the ruby and sapphire
                    // costs become the x and y arguments of moveItem.
                    RankingScreen.submitRanking(item.featureId, rubyCost, sapphireCost);
                    GameData.spend(crownCost, rubyCost, sapphireCost, "New ellaTec item");
                    // Pops until the stack is empty, closing this screen and every screen under
                    // it.
                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                } else if (crownCost > ServiceConfig.dataSet.currentCrowns) {
                    Dialog popup = new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1);
                    ScreenManager.peek().showDialog(popup);
                } else if (rubyCost > ServiceConfig.dataSet.currentRubies) {
                    Dialog popup = new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1);
                    ScreenManager.peek().showDialog(popup);
                } else {
                    // Reached only when crowns and rubies suffice, so sapphires must be short.
                    Dialog popup = new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1);
                    ScreenManager.peek().showDialog(popup);
                }
                break;
            // Opens the shop unless loggedIn is set, in which case the screen is popped
            // instead.
            case 100:
            case 101:
                if (!ServiceConfig.loggedIn) {
                    ShopScreen shop = new ShopScreen();
                    ScreenManager.push(shop);
                } else {
                    ScreenManager.pop();
                }
                break;
        }
    }
}
