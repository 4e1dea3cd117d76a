/*
 * Confirmation screen for cooking a dish the player does not yet own: it shows the dish's DishTile
 * with cancel and confirm cards and, on confirm, checks crowns and rubies against the dish's
 * costs. If affordable it calls submitOrder on the BuffetMenuScreen it was opened from and empties
 * the screen stack; otherwise it plays a cue and shows a popup. The parent menu is kept in a
 * static field, so onResult always uses the parent of the most recently built screen.
 */
package app.ui.screen4;

import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.screen.Screen;
import app.game.soap.CafeCookTableRow;
import app.input3.KeyState;
import app.screen.Popup;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.screen.ScreenManager;

public final class DishCookScreen extends Screen {
    /**
     * Overwritten by every constructor call and read in onResult to place the order.
     */
    private static BuffetMenuScreen menuScreen;
    /**
     * Tables indexed by dishId with thirty entries, so dishId must stay below 30.
     */
    private static int[] xpCosts;
    private static int[] itemWidths;
    private static int[] itemHeights;
    private static int[] slotPadding;
    private static int[] labelOffsets;
    protected CafeCookTableRow dish;
    protected int dishIndex;

    public DishCookScreen(CafeCookTableRow dish, BuffetMenuScreen parent) {
        this.initLayoutWithTitle(StringTable.getString(2686977));
        menuScreen = parent;
        this.dish = dish;
        this.dishIndex = this.dish.dishId;
        int itemWidth = itemWidths[this.dishIndex] / 32 * 32;
        int itemHeight = itemHeights[this.dishIndex] / 32 * 32;
        // Centred on screen; showResources true leaves out the colour overlay, and isQueued false
        // keeps the cost labels.
        this.addElement(new DishTile((designWidth - itemWidth) / 2, (designHeight - itemHeight) / 2, this.dish, true, false));
        this.addElement(new ImageButton(5966, designWidth + designWidth / 16, designHeight / 2, false));
        int center = designWidth / 2;
        AnimatedCard closeCard = new AnimatedCard(false, 4662, designWidth, 0);
        AnimatedCard leftCard = new AnimatedCard(false, 4677, center - 123, designHeight * 7 / 8);
        AnimatedCard rightCard = new AnimatedCard(false, 4678, center + 123, designHeight * 7 / 8);
        closeCard.setAction(1, 99);
        leftCard.setAction(1, 99);
        // The right card yields action 10, the confirm case in onResult.
        rightCard.setActionWithValue(1, 10, 1320);
        this.addElement(rightCard);
        this.addElement(leftCard);
        this.addElement(closeCard);
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        // Key 4 closes only while this screen is on top of the stack.
        if (action == 99 || (ScreenManager.peek() == this && KeyState.wasJustReleased(4))) {
            ScreenManager.pop();
        }

        // Every action is passed to onResult here, after any pop.
        this.onResult(action);
        return action;
    }

    @Override
    protected final void onResult(int action) {
        switch (action) {
            case 10:
                int crownCost = this.dish.costCrown;
                int rubyCost = this.dish.costRuby;
                // Affordability checks crowns and rubies only.
                if (ServerConfig.gameData.crowns >= crownCost && ServerConfig.gameData.rubies >= rubyCost) {
                    // submitOrder builds the timed entry from the parent menu's table id and serve
                    // cost.
                    menuScreen.submitOrder(this.dish);

                    // Clears every screen, closing the menu beneath as well.
                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                } else {
                    // Cue volume is 2 when crowns are short, 3 otherwise, and 4 when both crowns
                    // and rubies are short.
                    int volume = ServerConfig.gameData.crowns < crownCost ? 2 : 3;
                    volume = ServerConfig.gameData.crowns < crownCost && ServerConfig.gameData.rubies < rubyCost ? 4 : volume;
                    MusicSequencer.switchTrack(32, 0, true, true);
                    MusicSequencer.setCurrentVolume(0, volume);
                    MusicSequencer.stopMusic();
                    // The first message id is used when crowns are short, the second in every
                    // other case.
                    int errorMessage = ServerConfig.gameData.crowns < crownCost ? 2686978 : 2686979;
                    // Dismissing the popup reports action 100, which pops the top screen.
                    Popup popup = new Popup(null, StringTable.getString(errorMessage), 4661, 100, -1, -1);
                    ScreenManager.peek().showPopup(popup);
                }
                break;
            case 100:
                ScreenManager.pop();
                break;
            default:
        }
    }

    static {
        xpCosts = new int[]{50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
        itemWidths = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
        itemHeights = new int[]{320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320};
        slotPadding = new int[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
        labelOffsets = new int[]{70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70};
    }
}
