/*
 * Builds the choice of replacement items for one ranch lot. The constructor reads the lot's slot,
 * owner slot id, item type and current variant from the RanchTimedItem, filters the template
 * items, sorts them and lays them out as RecruitCardPanels in a scrolling grid. The lot identity
 * stays in static fields so that LotPurchaseScreen can later call submitRanking to move the chosen
 * item into that lot.
 */
package app.ui.ellatec;

import app.collections.ObjectList;
import app.game.ranch.GameData;
import app.game.ranch.RanchTimedItem;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.util.StringTable;
import app.ellatec.soap.SlotInfo;
import app.ellatec.soap.ItemInfo;
import game.ui.cards.RecruitCardPanel;
import app.ui.screen.ScreenManager;
import app.input.KeyInput;
import app.ui.widget.TowerSprite;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;

/**
 * Lists the items whose type equals lotY, leaving out those whose featureId equals selectedSlot,
 * in a two-column scrolling grid.
 */
public final class RankingScreen extends app.ui.screen.Screen {

    /**
     * Static, so each new screen overwrites these values and submitRanking always uses the most
     * recently opened ranch.
     */
    private static int ownerId;
    private static int lotX;
    /**
     * Holds the owner's itemType, which is also the type the item filter keeps.
     */
    private static int lotY;
    private static int selectedSlot;

    protected ObjectList itemList;
    ScrollPanel itemGrid;

    public RankingScreen(RanchTimedItem ranch) {
        MusicPlayer.switchTrack(10, 0, true, true);
        MusicPlayer.stopAll();
        SlotInfo extra = ranch.getOwner();
        ownerId = ranch.getSlot();
        lotX = extra.slotId;
        lotY = extra.itemType;
        selectedSlot = ranch.getVariant();

        String title = StringTable.getString(2490368);
        initWithTitle(title);

        // The filter keeps template order; the sort below reorders it.
        ObjectList filtered = new ObjectList();
        ItemInfo[] items = GameData.template.items;
        for (int i = 0; i < items.length; i++) {
            if (items[i].type != lotY) continue;
            if (items[i].featureId == selectedSlot) continue;
            filtered.add(items[i]);
        }

        // Bubble sort: available items first, then by level requirement and costs
        int level = CurrencyTracker.getTimeLevel(GameData.ranch.lot.score);
        // Each pass stops at the position of the previous pass's last swap, so the loop ends once
        // a pass makes no swap; if the last swap was at i = 3, the next pass compares only up to
        // index 2.
        for (int n = filtered.getSize(), end = n, sorted; end > 0; end = sorted) {
            sorted = 0;
            for (int i = 1; i < end; i++) {
                ItemInfo a = (ItemInfo) filtered.get(i - 1);
                ItemInfo b = (ItemInfo) filtered.get(i);
                boolean swap = false;
                // New items move ahead of ones that are not new; a new item before an older one
                // never swaps.
                if (b.isNew && !a.isNew) {
                    swap = true;
                } else if (!a.isNew || b.isNew) {
                    // Items with unlockLevel at or below the player's level come first. Items
                    // both above it are ordered by ascending unlockLevel.
                    if (a.unlockLevel > level && b.unlockLevel <= level) {
                        swap = true;
                    } else if (a.unlockLevel <= level && b.unlockLevel > level) {
                        swap = false;
                    } else if (a.unlockLevel > level && b.unlockLevel > level &&
                            a.unlockLevel != b.unlockLevel) {
                        swap = a.unlockLevel > b.unlockLevel;
                    } else if (a.rubyCost > 0 || b.rubyCost > 0) {
                        swap = a.rubyCost > b.rubyCost;
                    } else if (a.crownCost != b.crownCost) {
                        swap = a.crownCost > b.crownCost;
                    } else if (a.buildTime > b.buildTime) {
                        swap = true;
                    }
                }
                if (swap) {
                    filtered.set(i - 1, b);
                    filtered.set(i, a);
                    sorted = i;
                }
            }
        }

        itemList = filtered;
        int count = filtered.getSize();
        // Two cards per row rounded up, so 5 items give 2 + 1 = 3 rows.
        int rows = (count / 2) + (count & 1);
        int gridH = (contentHeight - 24) - 4;
        int colWidth = RecruitCardPanel.getBaseWidth();
        // Rows advance along the first coordinate and columns along the second, so the column gap
        // comes from gridH; with gridH 212 and card width 60 it is (212 - 120) / 3 = 30.
        int colGap = (gridH - colWidth * 2) / 3;
        int rowGap = RecruitCardPanel.getBaseHeight() / 6;
        int rowStep = RecruitCardPanel.getBaseHeight() + rowGap;

        // The scroll length leaves one spare rowStep beyond the rows.
        itemGrid = new ScrollPanel(4, 24, contentWidth - 8, gridH, (rows + 1) * rowStep, false);

        // Cards are added from the last item to the first.
        for (int i = count - 1; i >= 0; --i) {
            ItemInfo info = (ItemInfo) filtered.get(i);
            int row = i / 2;
            int col = i & 1;
            // Item 3 lands at row 1, column 1: first coordinate rowStep + rowGap, second colWidth
            // + 2 * colGap.
            RecruitCardPanel panel = new RecruitCardPanel(row * rowStep + rowGap,
                    col * (colWidth + colGap) + colGap, info, false);
            itemGrid.addChild(panel);
        }

        // One snap point per rowStep, rows - 1 of them; 5 rows give 0, rowStep, 2 * rowStep and 3
        // * rowStep, while 0 or 1 rows still get a single stop at 0.
        float[] stops = new float[Math.max(1, rows - 1)];
        for (int i = 0; i < stops.length; i++) {
            stops[i] = rowStep * i;
        }
        itemGrid.setSnapPoints(stops);
        addElement(itemGrid);

        Icon closeBtn = new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false);
        addElement(closeBtn);

        TowerSprite headerCard = new TowerSprite(false, 4662, contentWidth, 0);
        headerCard.setColor(1, 99);
        addElement(headerCard);
    }

    /**
     * Uses the static ranch identity captured by the last RankingScreen constructor.
     */
    public static void submitRanking(int slot, int x, int y) {
        GameData.moveItem(ownerId, lotX, lotY, slot, x, y);
    }

    @Override
    public final int handleInput() {
        // Unlike the purchase screen, onChoice is not called here.
        int result = super.handleInput();
        if (result == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        return result;
    }

    @Override
    protected final void onChoice(int result) {
    }
}
