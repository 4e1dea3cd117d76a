package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.CookInfo;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.widget.Icon;
import app.ui.screen.ScreenManager;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/**
 * Shows the cafe item detail screen.
 *
 * <p>Displays the selected cafe item as an {@link ItemCellWidget}
 * centered on the screen, with an icon and a button bar.</p>
 *
 * <p>On the buy action, the screen checks whether the player has
 * sufficient crowns and rubies. If affordable, the item is
 * queued via {@link CafeSortScreen#submitItem(CookInfo)} and all screens are
 * popped. If not enough resources, an error dialog is shown.</p>
 */
public final class ItemDetailScreen extends Screen {
    /**
     * Static reference to the parent {@link CafeSortScreen} so that
     * submit can call {@link CafeSortScreen#submitItem(CookInfo)} directly.
     */
    private static CafeSortScreen sortScreen;

    /**
     * The cafe item descriptor to display and potentially buy.
     */
    protected CookInfo selectedItem;

    /**
     * The kind of the selected item, used as the index into the
     * dimension tables.
     */
    protected int itemId;

    /** Per-kind value table (not read by this screen). */
    private static int[] maxLevels = {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};

    /** Card display width in pixels per cafe item kind. */
    private static int[] widths = {96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96};

    /** Card display height in pixels per cafe item kind. */
    private static int[] heights = {160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160};

    /** Per-kind value table (not read by this screen). */
    private static int[] margins = {50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};

    /** Per-kind value table (not read by this screen). */
    private static int[] gaps = {70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70};

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Creates the cafe item detail screen.
     *
     * <p>Stores the provided {@code CookInfo} and {@code CafeSortScreen}
     * references, centers an {@link ItemCellWidget} for the item, places
     * an icon to the right, and creates the button bar.</p>
     *
     * @param item the cafe item descriptor to display
     * @param cafeSortScreen the {@link CafeSortScreen} used to submit the item
     */
    public ItemDetailScreen(CookInfo item, CafeSortScreen cafeSortScreen) {
        initWithTitle(StringTable.getString(2686977));

        // Static, so each new detail screen replaces it; onChoice submits through whichever sort
        // screen was passed last.
        sortScreen = cafeSortScreen;

        this.selectedItem = item;

        // kind indexes these thirty-entry tables and, inside ItemCellWidget, ten-entry ones, so it
        // must lie in 0..9.
        this.itemId = this.selectedItem.cookId;

        // 96 and 160 are already multiples of 16, so the flooring leaves them as is.
        int w = widths[this.itemId] / 16 * 16;
        int h = heights[this.itemId] / 16 * 16;

        // showFrame true adds no tap button, and isCompact false keeps the cost column.
        addElement(new ItemCellWidget((contentWidth - w) / 2, (contentHeight - h) / 2, this.selectedItem, true, false));

        addElement(new Icon(5966, contentWidth + contentWidth / 16, contentHeight / 2, false));

        int mid = contentWidth / 2;
        TowerSprite closeButton = new TowerSprite(false, 4662, contentWidth, 0);
        TowerSprite leftArrow = new TowerSprite(false, 4677, mid - 60, contentHeight * 7 / 8);
        TowerSprite rightArrow = new TowerSprite(false, 4678, mid + 60, contentHeight * 7 / 8);

        // 99 closes from either the close button or the left arrow; the right arrow reports 10,
        // the buy case.
        closeButton.setColor(1, 99);
        leftArrow.setColor(1, 99);
        rightArrow.setStateColor(1, 10, 1320);

        addElement(rightArrow);
        addElement(leftArrow);
        addElement(closeButton);
    }

    // -------------------------------------------------------------------------
    // Input handling
    // -------------------------------------------------------------------------

    /**
     * Processes user input for the detail screen.
     *
     * <p>Calls {@link Screen#handleInput()}; when the close button (99) or
     * the BACK key is triggered, pops the screen. The choice is then passed
     * to {@link #onChoice(int)}.</p>
     *
     * @return the choice value returned by {@link Screen#handleInput()}
     */
    @Override
    public final int handleInput() {
        // Back (key 4) or 99 pops the screen, and the choice still reaches onChoice, where 99 does
        // nothing.
        int choice = super.handleInput();
        if (choice == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4))) {
            ScreenManager.pop();
        }
        onChoice(choice);
        return choice;
    }

    /**
     * Handles button choices for the cafe item detail screen.
     *
     * <ul>
     *   <li><b>10</b> — Buy; verifies resources, and on success
     *       queues the item via {@link CafeSortScreen#submitItem(CookInfo)} then pops all
     *       screens. On failure: starts a music track and shows an error dialog.</li>
     *   <li><b>100</b> — Error dialog dismissed; pops the current screen.</li>
     * </ul>
     *
     * @param choice button identifier to process
     */
    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            case 10: {
                int costCrown = this.selectedItem.costCrown;
                int costRuby = this.selectedItem.costRuby;
                // Only crown and ruby balances are compared here; the sapphire cost is not read.
                if (ServiceConfig.dataSet.currentCrowns < costCrown
                        || ServiceConfig.dataSet.currentRubies < costRuby) {
                    // Same track rule as the buffet upgrade: 3 for a ruby-only shortage, 2 when
                    // crowns are short, 4 when both are.
                    int track = 3;
                    if (ServiceConfig.dataSet.currentCrowns < costCrown) {
                        track = 2;
                    }
                    if (ServiceConfig.dataSet.currentCrowns < costCrown
                            && ServiceConfig.dataSet.currentRubies < costRuby) {
                        track = 4;
                    }
                    MusicPlayer.switchTrack(32, 0, true, true);
                    MusicPlayer.setChannelParam(0, track);
                    MusicPlayer.stopAll();

                    // A crown shortage takes precedence; 2686979 covers a ruby-only shortage.
                    int messageId = ServiceConfig.dataSet.currentCrowns < costCrown ? 2686978 : 2686979;
                    // The dialog reports 100 on dismissal, which the case below turns into a pop.
                    Dialog dialog = new Dialog(null, StringTable.getString(messageId), 4661, 100, -1, -1);
                    ScreenManager.peek().showDialog(dialog);
                    break;
                }
                // Queues a timed record through the stored sort screen, then empties the whole
                // stack, this screen included.
                sortScreen.submitItem(this.selectedItem);
                while (!ScreenManager.isEmpty()) {
                    ScreenManager.pop();
                }
                break;
            }
            case 100:
                ScreenManager.pop();
                break;
            default:
                break;
        }
    }
}
