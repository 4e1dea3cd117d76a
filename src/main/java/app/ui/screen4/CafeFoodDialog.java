/*
 * Shows a purchase dialog for one cafe food: an unlocked, frameless preview button centred on the
 * screen, a back button, and cancel and buy cards. handleInput pops on result 99 or a key 4
 * release, then passes every result to onResult. Result 10 checks the player's coins, rubies and
 * sapphires against the food's costs. If any is short, it plays a track and shows a shortfall
 * popup. Otherwise it sends the order through the parent CafeMenuScreen, records the spend and
 * pops every screen. The parent is kept in a static field, so each new dialog replaces it.
 */
package app.ui.screen4;

import app.core.state.GameState;
import app.core.state.MusicSequencer;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.screen.Screen;
import app.game.soap.CafeFoodTableRow;
import app.input3.KeyState;
import app.screen.Popup;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.screen.ScreenManager;

public final class CafeFoodDialog extends Screen {
    private static int[] costs;
    /**
     * Static, so each new dialog overwrites it, and onResult uses whichever parent was stored
     * last.
     */
    private static CafeMenuScreen menu;
    /**
     * Indexed by foodId, 27 entries each, holding the same values as CafeFoodButton's tables.
     */
    private static int[] itemWidths;
    private static int[] itemHeights;
    private static int[] fillWidths;
    private static int[] fillHeights;
    protected CafeFoodTableRow food;
    protected int foodId;

    public CafeFoodDialog(CafeFoodTableRow food, CafeMenuScreen parent) {
        this.initLayoutWithTitle(StringTable.getString(2621441));
        CafeFoodDialog.menu = parent;
        this.food = food;
        this.foodId = this.food.foodId;
        int w = itemWidths[this.foodId] / 32 * 32; // rounded down to a multiple of 32
        int h = itemHeights[this.foodId] / 32 * 32; // rounded down to a multiple of 32
        
        // Centred by its sprite tile only: with w = 192, x is (designWidth - 192) / 2.
        CafeFoodButton previewButton = new CafeFoodButton(
                (this.designWidth - w) / 2,
                (this.designHeight - h) / 2,
                0x10000, // level high enough that the preview never shows as locked
                this.food, true);
        
        this.addElement(previewButton);
        
        ImageButton backBtn = new ImageButton(
                5966,
                this.designWidth + this.designWidth / 16,
                this.designHeight / 2, false);
        this.addElement(backBtn);
        
        int centerX = this.designWidth / 2;
        
        // The 99 given to the panel and the cancel card matches the pop in handleInput, and the 10
        // given to the buy card matches case 10 in onResult.
        AnimatedCard bottomPanel = new AnimatedCard(false, 4662, this.designWidth, 0);
        AnimatedCard cancelBtn = new AnimatedCard(false, 4677, centerX - 123, this.designHeight * 7 / 8);
        AnimatedCard buyBtn = new AnimatedCard(false, 4678, centerX + 123, this.designHeight * 7 / 8);
        
        bottomPanel.setColor(1, 99);
        cancelBtn.setColor(1, 99);
        buyBtn.setStyle(1, 10, 0x528);
        this.addElement(buyBtn);
        this.addElement(cancelBtn);
        this.addElement(bottomPanel);
    }

    // --- Input handling ---------------------------------------------------
    @Override
    public final int handleInput() {
        int button = super.handleInput();
        // Key 4 only pops while this dialog is the top screen.
        if (button == 99 || (ScreenManager.peek() == this && KeyState.wasJustReleased(4))) {
            ScreenManager.pop();
        }

        // Runs for every result, even one that has just popped this dialog; only 10 and 100 do
        // anything.
        this.onResult(button);
        return button;
    }

    @Override
    protected final void onResult(int popupResult) {
        switch (popupResult) {
            case 10:
                int coins = this.food.coinCost;
                int rubies = this.food.rubyCost;
                int sapphires = this.food.sapphireCost;
                // Each currency is checked on its own, and any single shortfall blocks the
                // purchase.
                if (GameState.gameData.coins < coins
                        || GameState.gameData.rubies < rubies
                        || GameState.gameData.sapphires < sapphires) {
                    // Volume is 2 when coins are short, 3 otherwise, and 4 when coins and rubies
                    // are both short; for example, coins 10 < 20 and rubies 0 < 5 gives 4.
                    int volume = GameState.gameData.coins < coins ? 2 : 3;
                    if (GameState.gameData.coins < coins
                            && GameState.gameData.rubies < rubies) {
                        volume = 4;
                    }
                    MusicSequencer.switchTrack(0x20, 0, true, true);
                    MusicSequencer.setCurrentVolume(0, volume);
                    MusicSequencer.stopMusic();
                    // Only a coin shortfall gets its own message; ruby and sapphire shortfalls
                    // share the other one.
                    int messageId = GameState.gameData.coins < coins
                            ? 2621442
                            : 2621443;
                    // The 100 passed here matches case 100 below, which pops one screen.
                    Popup popup = new Popup(null, StringTable.getString(messageId),
                            0x1235, 100, -1, -1);
                    ScreenManager.peek().showPopup(popup);
                } else {
                    // The order is sent through the stored parent menu before the spend is
                    // recorded and before the stack is emptied.
                    menu.sendOrder(this.food);
                    BuffetManager.recordSpend(coins, rubies, sapphires,
                            "Cafe food bought");
                    // Pops every screen until the stack is empty.
                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                }
                break;
            case 100:
                ScreenManager.pop();
                break;
        }
    }

    // --- Static initialization --------------------------------------------
    static {
        costs = new int[]{50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
                50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
                50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
                50000};
        itemWidths = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192,
                192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192,
                192, 192, 192, 192, 192};
        itemHeights = new int[]{320, 320, 320, 320, 320, 320, 320, 320, 320, 320,
                320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320,
                320, 320, 320, 320};
        fillWidths = new int[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
                50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
                50, 50, 50, 50, 50, 50, 50};
        fillHeights = new int[]{45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
                45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
                45, 45, 45, 45, 45, 45, 45};
    }
}
