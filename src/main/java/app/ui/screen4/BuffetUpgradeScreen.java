/*
 * Confirmation screen for upgrading one buffet item: it shows the item's FoodTile with cancel and
 * confirm cards, and on confirm checks crowns, rubies and sapphires against the item's costs. If
 * all three suffice it queues a RewardEntry with BuffetManager, deducts the currencies and empties
 * the whole screen stack; otherwise it plays a cue and shows a popup naming the shortfall.
 * handleInput passes every action straight to onResult, so a card press is handled in the same
 * frame.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.screen.Screen;
import app.game.soap.BuffetItem;
import app.game.soap.RewardEntry;
import app.input3.KeyState;
import app.screen.Popup;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.screen.ScreenManager;

public final class BuffetUpgradeScreen extends Screen {
    /**
     * Tables indexed by foodIndex with eight entries each, so foodIndex must stay below 8.
     */
    private static int[] xpCosts;
    private static int[] itemWidths;
    private static int[] itemHeights;
    private static int[] slotPadding;
    private static int[] labelOffsets;
    protected int foodIndex;
    protected int orderCount;
    protected short requiredLevel;
    protected BuffetItem food;

    public BuffetUpgradeScreen(int foodIndex, int orderCount, short levelRequired) {
        // Plays an opening cue by switching track, setting volume and stopping music, the same
        // sequence the failure branch uses with track 32.
        MusicSequencer.switchTrack(38, 0, true, true);
        MusicSequencer.setCurrentVolume(0, 1);
        MusicSequencer.stopMusic();
        this.initLayoutWithTitle(StringTable.getString(2752513));
        this.foodIndex = foodIndex;
        this.orderCount = orderCount;
        this.requiredLevel = levelRequired;
        this.food = ServerConfig.gameData.buffetItems[this.foodIndex];
        // Rounds down to a multiple of 32 before centring; 192 and 240 are already multiples, so
        // they pass unchanged.
        int itemWidth = itemWidths[this.foodIndex] / 32 * 32;
        int itemHeight = itemHeights[this.foodIndex] / 32 * 32;
        this.addElement(new FoodTile((designWidth - itemWidth) / 2, (designHeight - itemHeight) / 2, this.food, true, false));
        this.addElement(new ImageButton(5966, designWidth + designWidth / 16, designHeight / 2, false));
        int center = designWidth / 2;
        AnimatedCard closeCard = new AnimatedCard(false, 4662, designWidth, 0);
        // The two cards sit 123 pixels either side of centre at seven eighths of the height; the
        // left one cancels with 99 like the close card, the right one yields action 10.
        AnimatedCard leftCard = new AnimatedCard(false, 4677, center - 123, designHeight * 7 / 8);
        AnimatedCard rightCard = new AnimatedCard(false, 4678, center + 123, designHeight * 7 / 8);
        closeCard.setAction(1, 99);
        leftCard.setAction(1, 99);
        rightCard.setActionWithValue(1, 10, 1320);
        this.addElement(rightCard);
        this.addElement(leftCard);
        this.addElement(closeCard);
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        // Key 4 closes only while this screen is on top, so it does not pop while another screen
        // sits above it.
        if (action == 99 || (ScreenManager.peek() == this && KeyState.wasJustReleased(4))) {
            ScreenManager.pop();
        }
        // Every action, including 99 after the pop, is passed on to onResult here.
        this.onResult(action);
        return action;
    }

    @Override
    protected final void onResult(int action) {
        switch (action) {
            case 10 -> {
                int crownCost = this.food.costCrown;
                int rubyCost = this.food.costRuby;
                int sapphireCost = this.food.costSapphire;
                // All three balances must cover their costs; any shortfall falls to the else
                // branch.
                if (ServerConfig.gameData.crowns >= crownCost && ServerConfig.gameData.rubies >= rubyCost && ServerConfig.gameData.sapphires >= sapphireCost) {
                    RewardEntry reward = new RewardEntry();
                    reward.buffetId = this.foodIndex;
                    reward.floorNr = this.orderCount;
                    reward.buildingId = this.requiredLevel;
                    // The reward is queued before the currencies are deducted.
                    BuffetManager.queueReward(reward, true);
                    BuffetManager.spendCurrency(crownCost, rubyCost, sapphireCost, "Cafe buffet upgraded");
                    // Clears every screen, so the upgrade also closes whatever screens lie beneath
                    // this one.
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
                    // A sapphire shortfall takes priority; otherwise the first id is chosen when
                    // crowns are short and the second in any other case, so short crowns and
                    // sapphires show the sapphire message.
                    int errorMessage = crownCost > ServerConfig.gameData.crowns ? 2752514 : 2752515;
                    errorMessage = sapphireCost > ServerConfig.gameData.sapphires ? 2752516 : errorMessage;
                    // The popup reports action 100 on dismissal, which the case below turns into a
                    // pop.
                    Popup popup = new Popup(null, StringTable.getString(errorMessage), 4661, 100, -1, -1);
                    ScreenManager.peek().showPopup(popup);
                }
            }
            case 100 -> ScreenManager.pop();
        }
    }

    static {
        xpCosts = new int[]{50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
        itemWidths = new int[]{192, 192, 192, 192, 192, 192, 192, 192};
        itemHeights = new int[]{240, 240, 240, 240, 240, 240, 240, 240};
        slotPadding = new int[]{50, 50, 50, 50, 50, 50, 50, 50};
        labelOffsets = new int[]{70, 70, 70, 70, 70, 70, 70, 70};
    }
}
