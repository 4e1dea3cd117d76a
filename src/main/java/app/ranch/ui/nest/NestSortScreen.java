/*
 * Shows every nest cost entry from the catalog except entry 0 as TreasureCards in a horizontally
 * scrolling ScrollBar, ordered for the player's current level. It also records which nest slot the
 * screen was opened for. The sorted list and the slot width are cached in statics and rebuilt only
 * when there is no list yet or the level derived from ranch progress has changed since the last
 * construction. selectNest, called from a purchase screen, assigns a nest type to the recorded
 * slot, and handleInput pops the screen on result 99 or a key 4 release.
 */
package app.ranch.ui.nest;

import app.core.game.GameContext;
import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.game.soap.CostData;
import app.game.ui.panel.unit.TreasureCard;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;
import ItemList.ObjectList;

public final class NestSortScreen extends Screen {
    ScrollBar scrollBar;
    /**
     * Set by each constructor and read by selectNest, so the screen built last decides which slot
     * a purchase fills.
     */
    private static int selectedNest;
    private static ObjectList sortedItems = null;
    /**
     * The level the cached order was built for. A different level makes the next construction
     * rebuild the list.
     */
    private static int lastHash = 0;
    private static int slotWidth = 0;

    public NestSortScreen(int nestIndex) {
        MusicSequencer.switchTrack(14, 0, true, true);
        MusicSequencer.stopMusic();
        this.initLayoutWithTitle(StringTable.getString(3014656));
        selectedNest = nestIndex;
        int level = CurrencyLedger.getLevelForDistance(GameContext.ranch.progress.distance);
        // Rebuilds when no list exists yet or the player's level differs from lastHash. Otherwise
        // the cached order and slot width are reused as they are.
        if (sortedItems == null || level != lastHash) {
            CostData[] entries = GameContext.catalog.nestCosts;
            ObjectList list = new ObjectList(entries.length);

            for(int index = 1; index < entries.length; ++index) {
                list.add(entries[index]);
            }

            // Bubble sort: entries still locked at the player's level go last, ordered by
            // required level; the others by cost.
            int lastSwap;
            for(int end = list.getSize(); end > 0; end = lastSwap) {
                // Each pass shrinks the range to the last swap position. A pass with no swap sets
                // end to 0 and finishes the sort.
                lastSwap = 0;

                for(int pos = 1; pos < end; ++pos) {
                    CostData left = (CostData)list.get(pos - 1);
                    CostData right = (CostData)list.get(pos);
                    boolean swap;
                    // Example at level 4: left unlocks at 6 and right at 2, so they swap and the
                    // locked entry moves right. Two locked entries with the same unlockLevel are
                    // ordered by the cost rules below.
                    if (left.unlockLevel > level && right.unlockLevel <= level) {
                        swap = true;
                    } else if (left.unlockLevel <= level && right.unlockLevel > level) {
                        swap = false;
                    } else if (left.unlockLevel > level && right.unlockLevel > level && left.unlockLevel != right.unlockLevel) {
                        swap = left.unlockLevel > right.unlockLevel;
                    } else if (left.rubyCost <= 0 && right.rubyCost <= 0) {
                        if (left.crownCost != right.crownCost) {
                            swap = left.crownCost > right.crownCost;
                        } else if (left.buildTime > right.buildTime) {
                            swap = true;
                        } else {
                            swap = false;
                        }
                    } else {
                        swap = left.rubyCost > right.rubyCost;
                    }

                    if (swap) {
                        list.set(pos - 1, right);
                        list.set(pos, left);
                        lastSwap = pos;
                    }
                }
            }

            sortedItems = list;
            // The widest card plus the top offset, or the offset alone when the list is empty.
            slotWidth = TreasureCard.getTopOffset();

            for(int index = 0; index < sortedItems.getSize(); ++index) {
                int cellWidth = TreasureCard.getCellWidth(((CostData)sortedItems.get(index)).type);
                slotWidth = Math.max(slotWidth, cellWidth + TreasureCard.getTopOffset());
            }
        }

        lastHash = level;
        int count = sortedItems.getSize();
        // Eight pixels shorter than the area below the title, so that it matches the ScrollBar's
        // top at 56. With designHeight 480, viewHeight is 424.
        int viewHeight = designHeight - 48 - 8;
        int cardY = (viewHeight - 2 * TreasureCard.getRowHeight()) / 3;
        int gap = TreasureCard.getTopOffset() / 6;

        this.scrollBar = new ScrollBar(8, 56, designWidth - 16, viewHeight, (count + 1) * (slotWidth + gap), false);

        for(int index = count - 1; index >= 0; --index) {
            CostData entry = (CostData)sortedItems.get(index);
            // Each card gets its sorted position as its index, placed at x = gap + (slotWidth +
            // gap) * index.
            TreasureCard card = new TreasureCard(gap + (slotWidth + gap) * index, cardY, entry, index, false);
            this.scrollBar.addChild(card);
        }

        // count - 1 snap points, one slot apart. There is at least one, at 0, when there are zero
        // or one entries.
        float[] snapPoints = new float[Math.max(1, count - 1)];
        for(int index = 0; index < snapPoints.length; ++index) {
            snapPoints[index] = (float)((slotWidth + gap) * index);
        }

        this.scrollBar.setSnapPoints(snapPoints);
        this.addElement(this.scrollBar);

        this.addElement(new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false));
        AnimatedCard closeCard;
        (closeCard = new AnimatedCard(false, 4662, designWidth, 0)).bindAction(1, 99);
        this.addElement(closeCard);
    }

    public static void selectNest(int nestType) {
        GameContext.assignNest(nestType, selectedNest);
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
}
