package app.ranch.ui.nest;

import app.core.game.GameContext;
import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.graphics.TextLayout;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;

/**
 * Has two modes, picked once in the constructor. When the timer has run out it shows the build
 * costs for confirmation. Otherwise it offers to skip the remaining time for a food cost.
 */
public final class RanchLotConstructionScreen extends app.screen.Screen {

    /**
     * Static, so onResult reads the mode and costs set by the latest constructor.
     */
    private static boolean isConstructing;
    private static int coinCost;
    private static int foodCost;
    private static int waterCost;

    public RanchLotConstructionScreen() {
        // Seconds left until startTime. Zero or less means the wait is over.
        int remaining = (int) (GameContext.session.construction.startTime - CurrencyLedger.getElapsedSeconds());
        isConstructing = remaining <= 0;
        String title = StringTable.getString(3080192);
        initLayoutWithTitle(title);
        MusicSequencer.switchTrack(9, 0, true, true);
        MusicSequencer.stopMusic();

        int centerX = designWidth / 2;
        int msgY = (int) (designHeight * 0.63F);

        if (isConstructing) {
            LabelButton msg = new LabelButton(0, msgY, designWidth, designHeight - msgY, 0,
                    StringTable.getString(3080193), 1);
            msg.filled = true;
            msg.bordered = false;
            addElement(msg);
        } else {
            // This price is only for display. onResult recomputes it on confirm, so the amount
            // charged matches the time left at that moment.
            int skipCost = CurrencyLedger.getRewardForSeconds(remaining, GameContext.world.config.costRate);
            String line1 = StringTable.getString(3604482);
            String line2 = "" + skipCost;
            String line3 = StringTable.getString(3604483);
            int w1 = TextLayout.measureText(line1, 1);
            int x1 = centerX - w1 / 2;
            int btnW = designWidth * 80 / 100;
            int btnH = 46;
            int rowGap = designHeight / 5;
            addButton(x1, rowGap, btnW, btnH, 0, -1, line1);
            // Uses the same icon as the food cost label, because the skip is paid in food.
            addButton(centerX - 24, rowGap * 2, btnW, btnH, 0, 4602, line2);
            int w3 = TextLayout.measureText(line3, 1);
            // Clamped to at least 10% of the width so a long line cannot start off the left edge.
            int x3 = Math.max(designWidth * 10 / 100, centerX - w3 / 2);
            addButton(x3, rowGap * 3, btnW, 65536, 0, -1, line3);
        }

        int halfWidth = designWidth / 2;
        int designHeight_ = designHeight;

        AnimatedCard topBar = new AnimatedCard(false, 4662, designWidth, 0);
        AnimatedCard leftButton = new AnimatedCard(false, 4677, halfWidth - 123, designHeight_ * 7 / 8);
        AnimatedCard rightButton = new AnimatedCard(false, 4678, halfWidth + 123, designHeight_ * 7 / 8);
        topBar.setColor(1, 99);
        leftButton.setColor(1, 99);
        rightButton.setColor(1, 10);

        Vector2i previewPos = new Vector2i((int) (designWidth * 0.45F), (int) (designHeight_ * 0.4F));

        addElement(rightButton);
        addElement(leftButton);
        addElement(topBar);

        if (isConstructing) {
            ModelWidget preview = new ModelWidget(new Sprite((short) 16513), previewPos.x, previewPos.y, false);
            addElement(preview);
            // Costs for the next lot come from extras[index + 1], so extras must hold more than
            // index + 1 entries.
            int idx = GameContext.session.construction.index + 1;
            coinCost = GameContext.world.extras[idx].value2;
            foodCost = GameContext.world.extras[idx].value3;
            waterCost = GameContext.world.extras[idx].value4;
            int timeCost = GameContext.world.extras[idx].value5;
            int labelX = (int) (designWidth * 0.65F);
            int labelY = (int) (designHeight_ * 0.2F);
            // Only non-zero costs get a label, each 15% of the height below the last. With coin
            // and water set, labels sit at 0.2 and 0.35 and the time label at 0.5.
            if (coinCost > 0) {
                TextDrawer.drawLabel(root, labelX, labelY, 4603, "" + coinCost);
                labelY = labelY + (int) (designHeight_ * 0.15F);
            }
            if (foodCost > 0) {
                TextDrawer.drawLabel(root, labelX, labelY, 4602, "" + foodCost);
                labelY = labelY + (int) (designHeight_ * 0.15F);
            }
            if (waterCost > 0) {
                TextDrawer.drawLabel(root, labelX, labelY, 4601, "" + waterCost);
                labelY = labelY + (int) (designHeight_ * 0.15F);
            }
            TextDrawer.drawSideLabel(root, labelX, labelY, 4606, timeCost);
        }
    }

    /**
     * A sprId of -1 gives a text-only label. Otherwise an icon is added and the label is shifted
     * by that sprite's offsets.
     */
    private void addButton(int x, int y, int width, int height, int mask, int sprId, String label) {
        int ox = 0;
        int oy = 0;
        if (sprId != -1) {
            ImageButton icon = new ImageButton(sprId, x, y);
            addElement(icon);
            ox = Effects.getOffsetX(sprId);
            oy = Effects.getOffsetY(sprId);
        }
        LabelButton btn = new LabelButton(x + ox, y + oy, width, height, 0, label, 1);
        btn.filled = false;
        btn.bordered = false;
        addElement(btn);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        if (result == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }
        onResult(result);
        return result;
    }

    @Override
    protected final void onResult(int result) {
        Popup popup;
        switch (result) {
            case 99:
                ScreenManager.pop();
                break;
            case 10:
                int skipCost;
                // Costs are checked in the order coins, food, water, and only the first shortfall
                // is shown.
                if (isConstructing) {
                    if (coinCost > ServerConfig.gameData.coins) {
                        popup = new Popup(null, StringTable.getString(3604489), 4661, 100, -1, -1);
                        ScreenManager.peek().showPopup(popup);
                    } else if (foodCost > ServerConfig.gameData.food) {
                        popup = new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1);
                        ScreenManager.peek().showPopup(popup);
                    } else if (waterCost > ServerConfig.gameData.water) {
                        popup = new Popup(null, StringTable.getString(3604491), 4661, 101, -1, -1);
                        ScreenManager.peek().showPopup(popup);
                    } else {
                        // Confirms the build, then empties the whole screen stack.
                        GameContext.confirmBuild();
                        while (!ScreenManager.isEmpty()) {
                            ScreenManager.pop();
                        }
                    }
                } else {
                    // Recomputed so the charge reflects the seconds left at confirm time, not when
                    // the screen opened.
                    int elapsed = (int) (GameContext.session.construction.startTime - CurrencyLedger.getElapsedSeconds());
                    skipCost = CurrencyLedger.getRewardForSeconds(elapsed, GameContext.world.config.costRate);
                    // The skip is paid in food only.
                    if (skipCost > ServerConfig.gameData.food) {
                        popup = new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1);
                        ScreenManager.peek().showPopup(popup);
                    } else {
                        // The skip request is submitted and logged before local state changes.
                        // Setting startTime to 0 makes the remaining time negative, so the next
                        // constructor opens in the confirm mode.
                        CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.buildSkipRequest(ServerConfig.gameData.skipData));
                        GameContext.logEvent(0, skipCost, 0, "Skip ellaTec lot construction time");
                        GameContext.session.construction.startTime = 0L;
                        GameContext.completeConstruction();
                        while (!ScreenManager.isEmpty()) {
                            ScreenManager.pop();
                        }
                    }
                }
                break;
            case 100:
            case 101:
                // Opens the shop unless vibrationOn is set, in which case the screen is popped
                // instead.
                if (!ServerConfig.vibrationOn) {
                    ShopScreen shop = new ShopScreen();
                    ScreenManager.push(shop);
                } else {
                    ScreenManager.pop();
                }
                break;
        }
    }
}
