package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.collections.ObjectList;
import app.game.battle.EventLog;
import app.ellatec.soap.CookInfo;
import app.ellatec.soap.TimedItemRecord;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.widget.Icon;
import app.ui.screen.ScreenManager;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/**
 * Displays the cafe item library and allows the user to select and queue
 * an item.
 *
 * <p>Presents a scrollable row of the eligible cafe items sorted with
 * featured items first, then by cost ascending. Tapping an
 * {@link ItemCellWidget} either queues an owned item via
 * {@link #submitItem(CookInfo)} or opens an {@link ItemDetailScreen}.</p>
 */
public final class CafeSortScreen extends Screen {

    /** Value stored in {@code TimedItemRecord.count} for each queued item. */
    private int menuIndex;

    /** Value stored in {@code TimedItemRecord.code} for each queued item. */
    private short tier;

    /**
     * Sorted, eligible list of cafe items.
     * Only items that are either not locked or already owned appear in this list.
     * Sorted by: featured status, then ruby cost, then crown cost.
     */
    protected ObjectList itemList;

    /** The scrollable widget displaying item cells. */
    ScrollPanel listWidget;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Creates the cafe item selection screen.
     *
     * <p>Filters the full cafe item catalog to produce {@link #itemList},
     * sorts it, and builds the scrollable widget populated with
     * {@link ItemCellWidget} cells for touch selection.</p>
     *
     * @param menuIndex value stored in the count field of each queued record
     * @param tier      value stored in the code field of each queued record
     */
    public CafeSortScreen(int menuIndex, short tier) {
        this.menuIndex = menuIndex;

        this.tier = tier;

        this.itemList = new ObjectList();

        // Locked items appear only once owned, i.e. when countItems reports more than zero.
        for (int index = 0; index < ServiceConfig.dataSet.cafeCookTable.length; index++) {
            CookInfo item = ServiceConfig.dataSet.cafeCookTable[index];
            int count = EventLog.countUnplaced(item);
            boolean owned = count > 0;
            if (!item.isHidden || owned) {
                this.itemList.add(item);
            }
        }

        initWithTitle(StringTable.getString(2686976));

        // Bubble sort by: featured > ruby cost > crown cost
        ObjectList list = this.itemList;
        // Bubble sort; each pass ends at the last swap, and a pass without swaps sets count to 0
        // and stops. Only strict comparisons swap, so equal items keep catalogue order.
        for (int count = list.getSize(); count > 0; ) {
            int newCount = 0;
            for (int j = 1; j < count; j++) {
                CookInfo prev = (CookInfo) list.get(j - 1);
                CookInfo cur = (CookInfo) list.get(j);
                boolean shouldSwap = false;
                if (cur.isNew && !prev.isNew) {
                    shouldSwap = true;
                } else if (prev.isNew && !cur.isNew) {
                    shouldSwap = false;
                } else if (prev.costRuby > 0 || cur.costRuby > 0) {
                    shouldSwap = prev.costRuby > cur.costRuby;
                } else if (prev.costCrown != cur.costCrown) {
                    shouldSwap = prev.costCrown > cur.costCrown;
                }
                if (shouldSwap) {
                    list.set(j - 1, cur);
                    list.set(j, prev);
                    newCount = j;
                }
            }
            count = newCount;
        }

        int itemCount = this.itemList.getSize();
        int listHeight = contentHeight - 28 - 4;

        // Result discarded; the call only makes sure applyScale has run.
        ItemCellWidget.getRowWidth();
        // 110 / 4 = 27, or 55 / 4 = 13 after halving.
        int gap = ItemCellWidget.getRowHeight() / 4;
        int rowHeight = ItemCellWidget.getRowHeight();

        for (int k = 0; k < itemCount; k++) {
            CookInfo item = (CookInfo) this.itemList.get(k);
            int cellWidth = ItemCellWidget.cellWidthFor(item.cookId);
            // Cell width plus base always reaches at least the base alone, e.g. 96 + 110 = 206;
            // with no items rowHeight stays at the base.
            rowHeight = Math.max(rowHeight, cellWidth + ItemCellWidget.getRowHeight());
        }

        // Room for one stride more than there are items: 3 items with stride 233 give 932.
        this.listWidget = new ScrollPanel(4, 28,
                contentWidth - 8, listHeight,
                (itemCount + 1) * (rowHeight + gap), false);

        for (int k = 0; k < itemCount; k++) {
            CookInfo item = (CookInfo) this.itemList.get(k);
            boolean owned = EventLog.countUnplaced(item) > 0;
            // Cells run horizontally at stride rowHeight + gap; owned items get isCompact true and
            // so hide their costs, and showFrame false adds the tap button.
            ItemCellWidget cell = new ItemCellWidget(
                    (rowHeight + gap) * k + gap,
                    0, item, false, owned);
            this.listWidget.addChild(cell);
        }

        // At least one snap point even for zero or one item; otherwise itemCount - 1 points at the same
        // stride.
        int snapCount = Math.max(1, itemCount - 1);
        float[] snapPoints = new float[snapCount];
        for (int k = 0; k < snapCount; k++) {
            snapPoints[k] = (rowHeight + gap) * k;
        }
        this.listWidget.setSnapPoints(snapPoints);

        addElement(this.listWidget);

        addElement(new Icon(5966, contentWidth + contentWidth / 16, contentHeight / 2, false));

        TowerSprite closeButton = new TowerSprite(false, 4662, contentWidth, 0);
        closeButton.setColor(1, 99);
        addElement(closeButton);
    }

    // -------------------------------------------------------------------------
    // Input handling
    // -------------------------------------------------------------------------

    @Override
    public final int handleInput() {
        int choice = super.handleInput();
        // Unlike the other screens here, choices are not forwarded to onChoice.
        if (choice == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        return choice;
    }

    /**
     * Handles item selection for the cafe item screen.
     *
     * <ul>
     *   <li><b>10</b> — retrieves the selected cafe item, records it via
     *       {@link #submitItem(CookInfo)}, then pops the screen via
     *       {@link ScreenManager#pop()}.</li>
     * </ul>
     *
     * @param choice button identifier to process
     */
    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            case 10: {
                // The dialog choice is an index into itemList and must be below its size.
                int index = this.dialog.getChoice();
                submitItem((CookInfo) this.itemList.get(index));
                ScreenManager.pop();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Records the given cafe item as a timed entry via
     * {@link EventLog#recordTimed}.
     *
     * @param item the cafe item to queue
     */
    public final void submitItem(CookInfo item) {
        TimedItemRecord record = new TimedItemRecord();
        record.cookId = item.cookId;
        // Due time is now plus the item delay, e.g. 1000 + 30 = 1030 seconds.
        record.timestamp = CurrencyTracker.getElapsedSeconds() + item.cookTime;
        record.floorNr = this.menuIndex;
        record.buildingId = this.tier;
        EventLog.placeCook(record, item, true);
    }
}
