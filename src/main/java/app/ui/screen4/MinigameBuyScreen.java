/*
 * Shows what a minigame offers and lets the player buy it with rubies, coins or sapphires. The
 * constructor reads the three prices for minigameId from ServerConfig.gameData. It builds a
 * vertical scroll panel holding a horizontal strip of preview sprites, a price label when any
 * price is positive, and the description text. Without a price only the close card is added and
 * the title changes. handleInput passes the base result to onResult, which unlocks the minigame
 * through MinigameManager on code 10 and answers codes 100 and 101 from its shortfall popups.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.minigame2.MinigameManager;
import app.graphics.TextLayout;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;
import app.ui.widget2.Widget;

public final class MinigameBuyScreen extends Screen {

    /**
     * These static panels and sizes are reassigned by each constructor, so the latest instance
     * owns them.
     */
    private static ScrollBar mainPanel;
    private static ScrollBar spritePanel;

    public static int rowHeight;
    public static int baseY;

    /**
     * Indexed by minigameId; row 0 is empty and yields no preview sprites, while every other row
     * has two.
     */
    public static short[][] spriteIds = new short[][]{
            new short[0],
            new short[]{16497, 16496},
            new short[]{16499, 16498},
            new short[]{16477, 16476},
            new short[]{16479, 16478},
            new short[]{16489, 16488},
            new short[]{16485, 16484},
            new short[]{16481, 16480},
            new short[]{16491, 16490},
            new short[]{16495, 16494},
            new short[]{16487, 16486},
            new short[]{16503, 16502},
            new short[]{16493, 16492},
            new short[]{16483, 16482},
            new short[]{16501, 16500}
    };
    /**
     * Description string per minigameId, with the same 15 entries as spriteIds.
     */
    private int[] textIds = new int[]{1376256, 1376266, 1376267, 1376258, 1376259, 1376262, 1376261, 1376260, 1376263, 1376265, 1376264, 1376256, 1376256, 1376269, 1376268};
    protected int minigameId;

    public MinigameBuyScreen(int minigameId) {
        this.initLayoutWithTitle(StringTable.getString(1376256));
        this.minigameId = minigameId;
        rowHeight = 375;
        baseY = 240;
        int rubyCost = ServerConfig.gameData.rubyCost[this.minigameId];
        int coinCost = ServerConfig.gameData.coinCost[this.minigameId];
        int sapphireCost = ServerConfig.gameData.sapphireCost[this.minigameId];
        boolean hasPrice;
        // A minigame counts as priced when any of the three costs is positive.
        if (rubyCost > 0 || coinCost > 0 || sapphireCost > 0) {
            hasPrice = true;
        } else {
            hasPrice = false;
        }

        int width = this.designWidth;
        int height = this.designHeight;
        int extent = this.designHeight - 48 - 8;
        int spriteCount = spriteIds[minigameId].length;
        // With rowHeight 375 the spacing is 37, so each sprite step is 412.
        int spacing = rowHeight / 10;
        String description = StringTable.getString(this.textIds[minigameId]);
        // Allows about one 36-unit line per 40 characters plus two spare lines: 100 characters
        // give (2 + 2) * 36 = 144.
        int textHeight = (description.length() / 40 + 2) * 36;
        // Content length is the visible extent plus the text height; extent is then reused for the
        // sprite strip length and later for the description y.
        mainPanel = new ScrollBar(8, 48, this.designWidth - 16, extent, extent + textHeight, true);
        extent = spriteCount * (rowHeight + spacing);
        // The strip is baseY + 8 = 248 tall, with content length spriteCount * 412 + 16.
        spritePanel = new ScrollBar(0, 8, this.designWidth - 16, baseY + 8, extent + 16, false);

        for (int i = 0; i < spriteCount; ++i) {
            // Sprite i is centered at 412 * (i + 0.5) + 8, giving 214 and 626 for two sprites, at
            // half of baseY vertically.
            int spriteX = (int) ((float) (rowHeight + spacing) * ((float) i + 0.5F)) + 8;
            Sprite sprite = new Sprite(spriteIds[this.minigameId][i]);
            sprite.setTransform(8621);
            spritePanel.addChild(new ModelWidget(sprite, spriteX, baseY / 2, false));
        }

        mainPanel.addChild(spritePanel);
        if (hasPrice) {
            String priceText = StringTable.getString(3670030);
            short currencyIcon = 4603;
            int amount = 0;
            // The checks run sapphire, ruby, coin in that order, so a positive coin cost overrides
            // the icon and amount set before it. priceText gathers every positive cost and is used
            // only for measuring the width.
            if (sapphireCost > 0) {
                priceText = priceText + " " + sapphireCost;
                currencyIcon = 4601;
                amount = sapphireCost;
            }

            if (rubyCost > 0) {
                priceText = priceText + " " + rubyCost;
                currencyIcon = 4602;
                amount = rubyCost;
            }

            if (coinCost > 0) {
                priceText = priceText + " " + coinCost;
                currencyIcon = 4603;
                amount = coinCost;
            }

            // The drawn amount is the sapphire cost when positive, otherwise amount. Rubies 5 and
            // coins 0 show 5 with the icon from the ruby branch, while rubies 5 and coins 200 show
            // 200 with the coin branch's icon.
            if (sapphireCost > 0) {
                currencyIcon = 4601;
            } else {
                sapphireCost = amount;
            }

            // Center the price label and its currency icon
            int labelX = width / 2 - (TextLayout.measureText(priceText, (byte) 1) + 49) / 2;
            // baseY * 1.1 gives 264, just below the 248-tall sprite strip at y 8.
            int labelY = (int) ((float) baseY * 1.1F);
            Widget container = mainPanel;
            int labelWidth = this.designWidth;
            String label = StringTable.getString(3670030) + " ";
            LabelButton priceLabel = new LabelButton(labelX + 0, labelY + 0, labelWidth, 46, (byte) 0, label, (byte) 1);
            priceLabel.filled = false;
            priceLabel.bordered = false;
            container.addChild(priceLabel);
            // The amount and icon are drawn 98 units right of labelX on the same row as the label.
            TextDrawer.drawLabel(mainPanel, labelX + 98, labelY, currencyIcon, "" + sapphireCost);
        }

        extent = baseY;
        if (hasPrice) {
            // With a price the description moves down to 312 to clear the label at 264; without
            // one it starts at 240.
            extent = (int) ((float) baseY * 1.3F);
        }

        mainPanel.addChild(new LabelButton(0, extent, this.designWidth - 16, textHeight, (byte) 8, description, (byte) 1));
        this.addElement(mainPanel);
        AnimatedCard closeCard = new AnimatedCard(false, 4662, this.designWidth, 0);
        AnimatedCard backCard = new AnimatedCard(false, 4677, 0, this.designHeight);
        AnimatedCard buyCard = new AnimatedCard(false, 4678, this.designWidth, this.designHeight);
        closeCard.setColor(1, 99);
        this.addElement(closeCard);
        if (hasPrice) {
            // The back card carries 99, which handleInput treats as close, and the buy card
            // carries 10, which onResult treats as a purchase.
            backCard.setColor(1, 99);
            buyCard.setStyle(1, 10, 1320);
            this.addElement(backCard);
            this.addElement(buyCard);
        } else {
            this.setTitle(StringTable.getString(1376272));
        }

    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        // Key 4 pops only while this screen is on top, so it does not close a screen pushed over
        // it.
        if (result == 99 || (ScreenManager.peek() == this && KeyState.wasJustReleased(4))) {
            ScreenManager.pop();
        }

        this.onResult(result);
        return result;
    }

    @Override
    protected final void onResult(int result) {
        switch (result) {
            case 10 -> {
                int rubyCost = ServerConfig.gameData.rubyCost[this.minigameId];
                int coinCost = ServerConfig.gameData.coinCost[this.minigameId];
                int sapphireCost = ServerConfig.gameData.sapphireCost[this.minigameId];
                // All three balances must cover their costs before MinigameManager is asked to
                // unlock.
                if (ServerConfig.gameData.coins >= coinCost && ServerConfig.gameData.rubies >= rubyCost && ServerConfig.gameData.sapphires >= sapphireCost) {
                    // The track change and recordPurchase happen only when unlockLevel returns
                    // true, but the screen is popped in either case.
                    if (MinigameManager.unlockLevel(this.minigameId, false)) {
                        MusicSequencer.switchTrack(5, 0, false, true);
                        MusicSequencer.stopMusic();
                        BuffetManager.recordPurchase(coinCost, rubyCost, sapphireCost, "Bought minigame " + this.minigameId);
                    }

                    ScreenManager.pop();
                } else {
                    // Each short currency raises its own popup, so several may be shown; the coin
                    // popup carries 100 and the ruby and sapphire ones 101.
                    MusicSequencer.switchTrack(4, 0, false, true);
                    MusicSequencer.stopMusic();
                    if (rubyCost > ServerConfig.gameData.rubies) {
                        ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(1376257), 4661, 101, -1, -1));
                    }

                    if (coinCost > ServerConfig.gameData.coins) {
                        ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(1376257), 4661, 100, -1, -1));
                    }

                    if (sapphireCost > ServerConfig.gameData.sapphires) {
                        ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(1376257), 4661, 101, -1, -1));
                    }
                }
            }

            case 100 -> ScreenManager.pop();
            // ShopScreen is pushed unless ServerConfig.vibrationOn is set, in which case this
            // screen is popped.
            case 101 -> {
                if (!ServerConfig.vibrationOn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
            }
        }

    }
}
