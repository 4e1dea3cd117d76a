package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.input.KeyInput;
import app.model.Product;
import app.model.PurchaseManager;
import app.ui.screen.Screen;
import app.ui.widget.Icon;
import app.ui.screen.ScreenManager;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/**
 * Presents the cafe menu list.
 *
 * <p>Populates a scrollable {@link ScrollPanel} with an
 * {@link ItemInfoScreen} row for every entry returned by
 * {@link PurchaseManager#getSessions()}, with a rating derived from
 * each {@link Product}'s state.</p>
 */
public final class CafeMenuScreen extends Screen {
    /**
     * String keys for the second text of each row, indexed by row.
     */
    public static final int[] itemNameKeys = new int[]{1179650, 1179652, 1179654, 1179656, 1179658, 1179660, 1179662, 1179664, 1179666, 1179668, 1179670, 1179672, 1179674, 1179676, 1179678, 1179680, 1179682, 1179684, 1179686, 1179688, 1179690, 1179692, 1179694, 1179696, 1179698, 1179700, 1179702, 1179704, 1179706, 1179708, 1179710};

    /**
     * Codes passed to {@link MusicPlayer#restoreAndStart} when the screen opens.
     */
    private static short[] lookupCodes = new short[]{13137, 14595, 13136};

    // -------------------------------------------------------------------------
    // Instance state
    // -------------------------------------------------------------------------

    /**
     * The scrollable list panel that hosts the individual {@link ItemInfoScreen}
     * rows.
     */
    ScrollPanel itemList;

    /**
     * Records used to populate each row's texts and rating.
     */
    Product[] statusEntries;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Creates the cafe menu screen.
     *
     * <p>Builds the scrollable list with an {@link ItemInfoScreen}
     * row per {@link Product} entry. Each row's rating is set from
     * the entry's completion state and points. An icon is placed at the
     * right edge and a close button is added in the top-right corner.</p>
     */
    public CafeMenuScreen() {
        initWithTitle(StringTable.getString(1179648));
        // Passes the length along with the array, 3 here.
        MusicPlayer.restoreAndStart(lookupCodes.length, lookupCodes, 2, 0, 3);
        MusicPlayer.switchTrack(1, 0, true, true);
        MusicPlayer.stopAll();

        // The row count for the scroll extent comes from the 31 name keys, not from the number of
        // entries.
        int count = itemNameKeys.length;

        // With contentHeight 240 the header takes 24 px and the list 240 - 24 - 8 = 208.
        int headerH = contentHeight / 10;
        int listHeight = contentHeight - headerH - 8;
        int rowGap = ItemInfoScreen.getDialogHeight() / 7;
        int infoX = ItemInfoScreen.getDialogWidth() / 12;

        // Scroll range is the total row span less the visible height; with rows 70 high and a gap
        // of 10, 31 * 80 - 208 = 2272.
        this.itemList = new ScrollPanel(8, headerH,
                contentWidth - 16, listHeight,
                count * (ItemInfoScreen.getDialogHeight() + rowGap) - listHeight, true);

        this.statusEntries = PurchaseManager.getSessions();

        // itemNameKeys is read at i, so there must be no more than 31 entries.
        for (int i = 0; i < this.statusEntries.length; i++) {
            String title = StringTable.getString(this.statusEntries[i].code);
            String itemName = StringTable.getString(CafeMenuScreen.itemNameKeys[i]);
            // -1 for incomplete entries; complete ones get 0 below 30 points, 1 for 30 to 40, 2
            // above 40, so 40 gives 1 and 41 gives 2.
            int rarity = -1;
            if (this.statusEntries[i].isComplete()) {
                if (this.statusEntries[i].points < 30) {
                    rarity = 0;
                }
                if (this.statusEntries[i].points >= 30 && this.statusEntries[i].points <= 40) {
                    rarity = 1;
                }
                if (this.statusEntries[i].points > 40) {
                    rarity = 2;
                }
            }
            // Rows step by the dialog height plus rowGap, starting rowGap from the top.
            ItemInfoScreen info = new ItemInfoScreen(infoX,
                    rowGap + (ItemInfoScreen.getDialogHeight() + rowGap) * i, title, itemName, rarity);
            this.itemList.addChild(info);
        }

        addElement(this.itemList);

        addElement(new Icon(4865, contentWidth + contentWidth / 16, contentHeight / 2, false));

        TowerSprite closeButton = new TowerSprite(false, 4662, contentWidth, 0);
        closeButton.setColor(1, 99);
        addElement(closeButton);
    }

    // -------------------------------------------------------------------------
    // Input handling
    // -------------------------------------------------------------------------

    /**
     * Processes user input for the menu screen.
     *
     * <p>Calls {@link Screen#handleInput()}; on the close button (99) or the
     * BACK key, restores the previous music and pops the screen.</p>
     *
     * @return the choice value returned by {@link Screen#handleInput()}
     */
    @Override
    public final int handleInput() {
        int choice = super.handleInput();
        if (choice == 99 || KeyInput.isKeyReleased(4)) {
            // Music is restored before the screen is popped.
            MusicPlayer.playPrevious();
            MusicPlayer.restart();
            ScreenManager.pop();
        }
        return choice;
    }

    /**
     * Handles row taps.
     *
     * <p>Calls {@code getChoice()} on the dialog; no further action is taken.</p>
     *
     * @param choice button identifier to process
     */
    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            case 10: {
                // The result is discarded; a row tap has no further effect.
                this.dialog.getChoice();
                break;
            }
        }
    }
}
