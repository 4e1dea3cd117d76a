/*
 * Builds a scrolling list of every building entry except entry 0, ordered for the player's level,
 * and turns a choice into placing or removing an attraction. The level comes from
 * CurrencyLedger.getLevelForDistance on the ranch's distance. The sort runs again only when that
 * level differs from the one the previous instance saw. The slot passed to the constructor goes
 * into a static that chooseAttraction reads, so the most recently built instance decides which
 * slot a choice applies to. AttractionShopScreen calls chooseAttraction on its parent after a
 * successful purchase.
 */
package app.ranch.ui.nest;

import ItemList.ObjectList;
import app.core.game.GameContext;
import app.core.state.CurrencyLedger;
import app.evtanex.StringTable;
import app.game.soap.BuildingStats;
import app.game.ui.panel.unit.ShipPanel;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.input3.KeyState;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;

/**
 * Lists building entries sorted by unlock state and prices. The sorted list and row height
 * are cached in statics across instances.
 */
public final class AttractionListScreen extends Screen {

    /**
     * Static, so it is shared by all instances and overwritten by each constructor.
     */
    private static int selectedIndex;
    private static ObjectList sortedAttractions = null;
    private static int cachedHash = 0;
    /**
     * Largest row extent over the sorted entries, used for both row placement and the scroll
     * length.
     */
    private static int maxRowHeight = 0;
    private boolean isBuying;
    ScrollBar attractionPanel;

    public AttractionListScreen(int slot, boolean buying) {
        this.initLayoutWithTitle(StringTable.getString(2818048));
        selectedIndex = slot;
        this.isBuying = buying;
        int level = CurrencyLedger.getLevelForDistance(GameContext.ranch.stats.distance);
        int index;
        if (sortedAttractions == null || level != cachedHash) {
            BuildingStats[] entries = GameContext.buildingTable.entries;
            ObjectList list = new ObjectList(entries.length);

            // Starting at 1 leaves entry 0 of the building table out of the list.
            for (index = 1; index < entries.length; ++index) {
                list.add(entries[index]);
            }

            // Bubble sort: locked entries go after unlocked ones, then by level, rubyCost, crownCost and
            // duration
            int lastSwap;
            // After each pass everything from the last swap onward is in final order, so the next
            // pass stops there; a pass with no swap leaves lastSwap at 0 and ends the loop.
            for (int limit = list.getSize(); limit > 0; limit = lastSwap) {
                lastSwap = 0;

                for (int i = 1; i < limit; ++i) {
                    BuildingStats first = (BuildingStats) list.get(i - 1);
                    BuildingStats second = (BuildingStats) list.get(i);
                    boolean swap = false;
                    // Example at level 3: levels 5 then 2 swap so the unlocked entry comes first,
                    // and locked levels 7 then 4 swap so the lower one comes first.
                    if (first.level > level && second.level <= level) {
                        swap = true;
                    } else if (first.level <= level && second.level > level) {
                        swap = false;
                    } else if (first.level > level && second.level > level && first.level != second.level) {
                        swap = first.level > second.level;
                    } else if (first.rubyCost <= 0 && second.rubyCost <= 0) {
                        if (first.crownCost != second.crownCost) {
                            swap = first.crownCost > second.crownCost;
                        } else {
                            swap = first.duration > second.duration;
                        }
                    } else {
                        swap = first.rubyCost > second.rubyCost;
                    }

                    if (swap) {
                        list.set(i - 1, second);
                        list.set(i, first);
                        lastSwap = i;
                    }
                }
            }

            sortedAttractions = list;
            // Starts at ShipPanel.getOffsetY() and grows to the largest scaled width plus that
            // offset, so an empty list keeps just the offset.
            maxRowHeight = ShipPanel.getOffsetY();

            for (index = 0; index < sortedAttractions.getSize(); ++index) {
                int scaledWidth = ShipPanel.getScaledWidth(((BuildingStats) sortedAttractions.get(index)).typeId);
                maxRowHeight = Math.max(maxRowHeight, scaledWidth + ShipPanel.getOffsetY());
            }
        }

        cachedHash = level;
        int count = sortedAttractions.getSize();
        // Leaves room for the 56 units above the panel, matching the y of 56 the panel gets below.
        int panelHeight = this.designHeight - 48 - 8;
        int rowY = (panelHeight - ShipPanel.getPanelWidth() * 2) / 3;
        int gap = ShipPanel.getOffsetY() / 6;
        // Content length allows one row more than the count, each row taking maxRowHeight plus the
        // gap.
        this.attractionPanel = new ScrollBar(8, 56, this.designWidth - 16, panelHeight, (count + 1) * (maxRowHeight + gap), false);

        for (int i = count - 1; i >= 0; --i) {
            BuildingStats attraction = (BuildingStats) sortedAttractions.get(i);
            // Row i sits at gap + (maxRowHeight + gap) * i on the first axis, so rows keep the
            // sorted order even though they are added last to first.
            ShipPanel attractionRow = new ShipPanel(gap + (maxRowHeight + gap) * i, rowY, attraction, i, false);
            this.attractionPanel.addChild(attractionRow);
        }

        // One stop per row step except the last, but never fewer than one; with zero or one entry
        // the single stop is 0.
        float[] stops = new float[Math.max(1, count - 1)];

        for (int i = 0; i < stops.length; ++i) {
            stops[i] = (float) ((maxRowHeight + gap) * i);
        }

        this.attractionPanel.setStops(stops);
        this.addElement(this.attractionPanel);
        ImageButton decoration = new ImageButton(4857, this.designWidth + this.designWidth / 16, this.designHeight / 2, false);

        this.addElement(decoration);
        AnimatedCard closeCard = new AnimatedCard(false, 4662, this.designWidth, 0);
        closeCard.setColor(1, 99);
        this.addElement(closeCard);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        if (result == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }

        return result;
    }

    @Override
    protected final void onResult(int result) {
    }

    public final void chooseAttraction(int attractionIndex) {
        // isBuying is set per instance and chooses between placing and removing at the static
        // selectedIndex.
        if (isBuying) {
            GameContext.placeAttraction(attractionIndex, selectedIndex, true);
        } else {
            GameContext.removeAttraction(attractionIndex, selectedIndex);
        }
    }
}
