/*
 * Builds a screen for the ranch's next lot in one of two modes, chosen in the constructor by
 * comparing ranch.lot.timestamp with CurrencyTracker.getElapsedSeconds(). When the wait is over,
 * it shows the next lot's coin, food, water and time costs and buys the lot on confirm. Before
 * that, it shows a ruby price for skipping the remaining time. The constructor stores the mode and
 * costs in static fields that onChoice reads, and handleInput passes every base-screen result on
 * to onChoice, where 100 and 101, the codes given to the shortage dialogs, lead to the shop.
 */
package app.ui.ellatec;

import app.game.ranch.GameData;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.util.StringTable;
import app.ui.draw.TextDraw;
import app.geometry.Point;
import app.render.TextureManager;
import app.render.TextLayout;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.TowerSprite;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.ObjectSprite;

public final class ConstructionScreen extends app.ui.screen.Screen {

    /**
     * Static, so onChoice reads the mode and costs set by the latest constructor.
     */
    private static boolean isConstructing;
    private static int coinCost;
    private static int foodCost;
    private static int waterCost;

    public ConstructionScreen() {
        // Seconds left until ranch.lot.timestamp. Zero or less means the wait is over.
        int remaining = (int) (GameData.ranch.lot.timestamp - CurrencyTracker.getElapsedSeconds());
        // True means the wait has ended, so the screen offers to buy the next lot rather than to
        // skip the wait.
        isConstructing = remaining <= 0;
        String title = StringTable.getString(3080192);
        initWithTitle(title);
        MusicPlayer.switchTrack(9, 0, true, true);
        MusicPlayer.stopAll();

        int centerX = contentWidth / 2;
        int msgY = (int) (contentHeight * 0.63F);

        if (isConstructing) {
            TextButton msg = new TextButton(0, msgY, contentWidth, contentHeight - msgY, 0,
                    StringTable.getString(3080193), 1);
            msg.shadow = true;
            msg.multiline = false;
            addElement(msg);
        } else {
            // This price is only for display. onChoice recomputes it on confirm, so the amount
            // charged matches the time left at that moment.
            int skipCost = CurrencyTracker.computeDailyReward(remaining, GameData.template.settings.buildTimeCostExpansion);
            String line1 = StringTable.getString(3604482);
            String line2 = "" + skipCost;
            String line3 = StringTable.getString(3604483);
            int w1 = TextLayout.measureWidth(line1, 1);
            int x1 = centerX - w1 / 2;
            int btnW = contentWidth * 80 / 100;
            int btnH = 23;
            int rowGap = contentHeight / 5;
            addButton(x1, rowGap, btnW, btnH, 0, -1, line1);
            // The price row uses icon 4602, and addButton shifts its label by that icon's texture
            // offsets.
            addButton(centerX - 12, rowGap * 2, btnW, btnH, 0, 4602, line2);
            int w3 = TextLayout.measureWidth(line3, 1);
            // The third line is centred but never starts left of 10% of the width. For example,
            // with a width of 240 and a text width of 260, centring gives -10, so x3 becomes 24.
            int x3 = Math.max(contentWidth * 10 / 100, centerX - w3 / 2);
            addButton(x3, rowGap * 3, btnW, 65536, 0, -1, line3);
        }

        int halfWidth = contentWidth / 2;
        int designHeight_ = contentHeight;

        TowerSprite topBar = new TowerSprite(false, 4662, contentWidth, 0);
        // The two buttons sit 60 units either side of the centre at seven eighths of the height.
        // The second setColor arguments, 99 and 10, match the result codes that onChoice handles.
        TowerSprite leftButton = new TowerSprite(false, 4677, halfWidth - 60, designHeight_ * 7 / 8);
        TowerSprite rightButton = new TowerSprite(false, 4678, halfWidth + 60, designHeight_ * 7 / 8);
        topBar.setColor(1, 99);
        leftButton.setColor(1, 99);
        rightButton.setColor(1, 10);

        Point previewPos = new Point((int) (contentWidth * 0.45F), (int) (designHeight_ * 0.4F));

        addElement(rightButton);
        addElement(leftButton);
        addElement(topBar);

        if (isConstructing) {
            ObjectSprite preview = new ObjectSprite(new AnimatedActor((short) 16513), previewPos.x, previewPos.y, false);
            addElement(preview);
            // Costs for the next lot come from template.lots[lotId + 1], so lots must hold more than
            // lotId + 1 entries.
            int idx = GameData.ranch.lot.lotId + 1;
            coinCost = GameData.template.lots[idx].crownCost;
            foodCost = GameData.template.lots[idx].rubyCost;
            waterCost = GameData.template.lots[idx].sapphireCost;
            int timeCost = GameData.template.lots[idx].buildTime;
            int labelX = (int) (contentWidth * 0.65F);
            int labelY = (int) (designHeight_ * 0.2F);
            // A cost row is added only when that cost is above zero, and labelY advances only
            // after a row, so the time row sits directly under the last cost shown. For example,
            // at a height of 320 with two costs, the rows are at 64 and 112 and the time is at
            // 160.
            if (coinCost > 0) {
                TextDraw.addTextToElement(layout, labelX, labelY, 4603, "" + coinCost);
                labelY = labelY + (int) (designHeight_ * 0.15F);
            }
            if (foodCost > 0) {
                TextDraw.addTextToElement(layout, labelX, labelY, 4602, "" + foodCost);
                labelY = labelY + (int) (designHeight_ * 0.15F);
            }
            if (waterCost > 0) {
                TextDraw.addTextToElement(layout, labelX, labelY, 4601, "" + waterCost);
                labelY = labelY + (int) (designHeight_ * 0.15F);
            }
            TextDraw.addIconValue(layout, labelX, labelY, 4606, timeCost);
        }
    }

    /**
     * A sprId of -1 draws text only. Any other value draws that icon at (x, y) and moves the label
     * by the texture's offsets.
     */
    private void addButton(int x, int y, int width, int height, int mask, int sprId, String label) {
        int ox = 0;
        int oy = 0;
        if (sprId != -1) {
            Icon icon = new Icon(sprId, x, y);
            addElement(icon);
            ox = TextureManager.getOffsetX(sprId);
            oy = TextureManager.getOffsetY(sprId);
        }
        TextButton btn = new TextButton(x + ox, y + oy, width, height, 0, label, 1);
        btn.shadow = false;
        btn.multiline = false;
        addElement(btn);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        // The key-4 release pops the screen only when the result is not 99, because onChoice
        // already pops for 99 and a second pop would remove the screen beneath.
        if (result != 99 && KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        // onChoice runs for every result, and values other than 99, 10, 100 and 101 fall through
        // the switch unchanged.
        onChoice(result);
        return result;
    }

    @Override
    protected final void onChoice(int result) {
        Dialog popup;
        switch (result) {
            case 99:
                ScreenManager.pop();
                break;
            case 10:
                int skipCost;
                if (isConstructing) {
                    // Balances are checked in the order crowns, rubies, sapphires, and only the
                    // first shortfall gets a dialog. A crown shortfall uses code 100 and the other
                    // two use 101.
                    if (coinCost > ServiceConfig.dataSet.currentCrowns) {
                        popup = new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1);
                        ScreenManager.peek().showDialog(popup);
                    } else if (foodCost > ServiceConfig.dataSet.currentRubies) {
                        popup = new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1);
                        ScreenManager.peek().showDialog(popup);
                    } else if (waterCost > ServiceConfig.dataSet.currentSapphires) {
                        popup = new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1);
                        ScreenManager.peek().showDialog(popup);
                    } else {
                        // After the purchase, every screen is popped until the stack is empty.
                        GameData.buyNewLot();
                        while (!ScreenManager.isEmpty()) {
                            ScreenManager.pop();
                        }
                    }
                } else {
                    // The remaining seconds are recomputed here, so the charge reflects the time
                    // left at confirm rather than when the screen opened.
                    int elapsed = (int) (GameData.ranch.lot.timestamp - CurrencyTracker.getElapsedSeconds());
                    skipCost = CurrencyTracker.computeDailyReward(elapsed, GameData.template.settings.buildTimeCostExpansion);
                    // The skip price is checked against rubies only and charged as the second
                    // amount passed to spend.
                    if (skipCost > ServiceConfig.dataSet.currentRubies) {
                        popup = new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1);
                        ScreenManager.peek().showDialog(popup);
                    } else {
                        // The skip request is submitted and logged before local state changes.
                        // Setting the timestamp to 0 makes the remaining time negative, so the next
                        // constructor opens in the confirm mode.
                        CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createFinishLotRequest(ServiceConfig.dataSet.sessionId));
                        GameData.spend(0, skipCost, 0, "Skip ellaTec lot construction time");
                        GameData.ranch.lot.timestamp = 0L;
                        GameData.refresh();
                        while (!ScreenManager.isEmpty()) {
                            ScreenManager.pop();
                        }
                    }
                }
                break;
            case 100:
            case 101:
                // Opens the shop unless loggedIn is set, in which case the screen is popped
                // instead.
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
