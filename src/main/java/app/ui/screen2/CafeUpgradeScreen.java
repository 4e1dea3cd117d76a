package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.BuffetInfo;
import app.ellatec.soap.ItemRecord;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.widget.Icon;
import app.ui.screen.ScreenManager;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/**
 * Shows the upgrade confirmation screen for a cafe buffet.
 *
 * <p>Presents the {@link ItemCard} widget for the buffet along with an
 * icon and a button bar. On the confirm action (10), purchase validation
 * runs: if funds are insufficient a failure dialog is shown; otherwise the
 * buffet is upgraded and the entire screen stack is cleared.</p>
 */
public final class CafeUpgradeScreen extends Screen {

    /** Index of the buffet being upgraded. */
    protected int buffetIndex;

    /** The buffet level stored in the upgrade record. */
    protected int buffetLevel;

    /** The upgrade tier stored in the upgrade record. */
    protected short upgradeTier;

    /** Descriptor of the buffet being upgraded. */
    protected BuffetInfo buffetInfo;

    // -------------------------------------------------------------------------
    // Item card dimension tables — indexed by buffet index
    // -------------------------------------------------------------------------

    /** Per-buffet value table (not read by this screen). */
    private static int[] maxCounts = {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};

    /** Card display width in pixels per buffet index. */
    private static int[] widths = {96, 96, 96, 96, 96, 96, 96, 96};

    /** Card display height in pixels per buffet index. */
    private static int[] heights = {120, 120, 120, 120, 120, 120, 120, 120};

    /** Per-buffet value table (not read by this screen). */
    private static int[] margins = {50, 50, 50, 50, 50, 50, 50, 50};

    /** Per-buffet value table (not read by this screen). */
    private static int[] gaps = {70, 70, 70, 70, 70, 70, 70, 70};

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Creates the upgrade confirmation screen for a cafe buffet.
     *
     * <p>Centers the {@link ItemCard} for the given buffet, places an icon
     * to its right, and creates the button bar.</p>
     *
     * @param buffetIndex the index into {@code ServiceConfig.dataSet.buffets[]}
     *                    for the buffet being upgraded
     * @param buffetLevel the level stored in the upgrade record
     * @param upgradeTier the tier stored in the upgrade record
     */
    public CafeUpgradeScreen(int buffetIndex, int buffetLevel, short upgradeTier) {
        // Start the screen's music track
        MusicPlayer.switchTrack(38, 0, true, true);
        MusicPlayer.setChannelParam(0, 1);
        MusicPlayer.stopAll();

        // The title is set before any layout below reads contentWidth or contentHeight.
        initWithTitle(StringTable.getString(2752513));

        this.buffetIndex = buffetIndex;

        this.buffetLevel = buffetLevel;

        this.upgradeTier = upgradeTier;

        // buffetIndex also indexes the eight-entry widths and heights tables below, so it must lie
        // in 0..7.
        this.buffetInfo = ServiceConfig.dataSet.cafeBuffetTable[this.buffetIndex];

        // Integer division floors to a multiple of 16: width 96 stays 96, height 120 becomes 112.
        int w = widths[this.buffetIndex] / 16 * 16;
        int h = heights[this.buffetIndex] / 16 * 16;

        // Centers the card's image cell; with a 320 by 240 content area and a 96 by 112 cell it
        // sits at (112, 64).
        addElement(new ItemCard((contentWidth - w) / 2,
                (contentHeight - h) / 2, this.buffetInfo, true, false));

        // The icon sits past the right edge of the content area, e.g. 320 + 20 = 340.
        addElement(new Icon(5966, contentWidth + contentWidth / 16, contentHeight / 2, false));

        int mid = contentWidth / 2;
        TowerSprite closeButton = new TowerSprite(false, 4662, contentWidth, 0);
        TowerSprite leftArrow = new TowerSprite(false, 4677, mid - 60, contentHeight * 7 / 8);
        TowerSprite rightArrow = new TowerSprite(false, 4678, mid + 60, contentHeight * 7 / 8);

        // Close and left arrow both report 99, which handleInput treats as close; the right arrow
        // reports 10, the confirm case in onChoice.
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

    @Override
    public final int handleInput() {
        // Back (key 4) or 99 pops this screen, yet the same choice still goes to onChoice
        // afterwards, where 99 falls to the default case.
        int choice = super.handleInput();
        if (choice == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4))) {
            ScreenManager.pop();
        }
        onChoice(choice);
        return choice;
    }

    /**
     * Handles button choices for the cafe upgrade confirmation screen.
     *
     * <ul>
     *   <li><b>10</b> — Check funds: verify crowns, rubies, sapphires.
     *       On success: record the upgrade via {@link EventLog#recordItem},
     *       record the spend, and pop screens via {@link ScreenManager#pop()}
     *       until the stack is empty. On failure: start a music track and
     *       show an error dialog.</li>
     *   <li><b>100</b> — Dialog dismiss: pops the current screen.</li>
     * </ul>
     *
     * @param choice button identifier to process
     */
    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            case 10: {
                int costCrown = buffetInfo.costCrown;
                int costRuby = buffetInfo.costRuby;
                int costSapphire = buffetInfo.costSapphire;
                if (ServiceConfig.dataSet.currentCrowns < costCrown
                        || ServiceConfig.dataSet.currentRubies < costRuby
                        || ServiceConfig.dataSet.currentSapphires < costSapphire) {
                    // Later checks override earlier ones: 3 when only rubies and/or sapphires are
                    // short, 2 when crowns are short, 4 when crowns and rubies are both short.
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

                    // A sapphire shortage picks its message first; otherwise a crown shortage
                    // picks 2752514, and a ruby-only shortage falls through to 2752515.
                    int msgCrowns = costCrown > ServiceConfig.dataSet.currentCrowns ? 2752514 : 2752515;
                    int msgSapphires = costSapphire > ServiceConfig.dataSet.currentSapphires ? 2752516 : msgCrowns;
                    // Dismissing the dialog reports 100, which the case below turns into a pop.
                    Dialog dialog = new Dialog(null, StringTable.getString(msgSapphires), 4661, 100, -1, -1);
                    ScreenManager.peek().showDialog(dialog);
                    // Skips the record and spend below.
                    break;
                }
                // The record carries the index, level and tier given to the constructor.
                ItemRecord itemRecord = new ItemRecord();
                itemRecord.buffetId = this.buffetIndex;
                itemRecord.floorNr = this.buffetLevel;
                itemRecord.buildingId = this.upgradeTier;
                EventLog.updateSlot(itemRecord, true);
                EventLog.deductCosts(costCrown, costRuby, costSapphire,
                        "Cafe buffet upgraded");
                // Empties the whole stack, this screen included, after recording.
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
