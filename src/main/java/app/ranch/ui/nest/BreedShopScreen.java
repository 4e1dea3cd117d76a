/*
 * Builds a horizontally scrolling list of shop items for one breed type and keeps that type in
 * statics, so that selectBreed, called from a purchase screen, can assign the bought item to it.
 * The constructor finds the event whose shopNr matches the type and collects the catalog items of
 * that event's shopType, leaving out the one already assigned. It then sorts them, sizes one slot
 * to fit the widest card and lays the cards out in a ScrollBar with snap points one slot apart.
 * handleInput pops the screen on result 99 or when key 4 is just released.
 */
package app.ranch.ui.nest;

import app.core.game.GameContext;
import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.game.soap.EventData;
import app.game.soap.EllaTecShopItem;
import app.game.ui.panel.unit.ItemCard;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;
import ItemList.ObjectList;

public final class BreedShopScreen extends Screen {
    private static EventData selectedBreedType;
    private static int breedType;
    private static int currentBreed;
    private static ObjectList sortedBreeds = null;
    private static int lastHash = 0;
    private static int slotWidth = 0;
    ScrollBar scrollBar;

    public BreedShopScreen(int type) {
        MusicSequencer.switchTrack(17, 0, true, true);
        MusicSequencer.stopMusic();
        this.initLayoutWithTitle(StringTable.getString(3014656));

        // The last event whose shopNr equals the type wins. When none matches, the static keeps
        // whatever an earlier construction left in it.
        for(int index = 0; index < GameContext.ranch.events.length; ++index) {
            if (GameContext.ranch.events[index].shopNr == type) {
                selectedBreedType = GameContext.ranch.events[index];
            }
        }

        breedType = type;

        // The last matching assignment wins. With no match, nothing is excluded (0 is never listed).
        currentBreed = 0;
        for(int index = 0; index < GameContext.ranch.assignments.length; ++index) {
            if (GameContext.ranch.assignments[index].type == type) {
                currentBreed = GameContext.ranch.assignments[index].itemId;
            }
        }

        int level = CurrencyLedger.getLevelForDistance(GameContext.ranch.progress.distance);
        EllaTecShopItem[] items = GameContext.catalog.shopItems;
        ObjectList list = new ObjectList(items.length);

        // Starts at 1, so catalog entry 0 is never listed.
        for(int index = 1; index < items.length; ++index) {
            EllaTecShopItem item;
            if ((item = items[index]).kind == selectedBreedType.shopType && item.itemId != currentBreed) {
                list.add(item);
            }
        }

        int end = list.getSize();

        // Bubble sort: items still locked at the player's level go last, ordered by
        // required level; the others by cost.
        while(end > 0) {
            // Position of the last swap in this pass. Everything from there to the end is already
            // in final order, so the next pass stops there, and a pass with no swap ends the sort.
            int lastSwap = 0;

            for(int pos = 1; pos < end; ++pos) {
                EllaTecShopItem left = (EllaTecShopItem)list.get(pos - 1);
                EllaTecShopItem right = (EllaTecShopItem)list.get(pos);
                boolean swap;
                // Example at level 5: left needs 8 and right needs 3, so they swap and the locked
                // item moves right. Locked items with equal required levels fall through to the
                // cost rules.
                if (left.requiredLevel > level && right.requiredLevel <= level) {
                    swap = true;
                } else if (left.requiredLevel <= level && right.requiredLevel > level) {
                    swap = false;
                } else if (left.requiredLevel > level && right.requiredLevel > level && left.requiredLevel != right.requiredLevel) {
                    swap = left.requiredLevel > right.requiredLevel;
                } else if (left.secondCost <= 0 && right.secondCost <= 0) {
                    if (left.firstCost != right.firstCost) {
                        swap = left.firstCost > right.firstCost;
                    } else if (left.sortKey > right.sortKey) {
                        swap = true;
                    } else {
                        swap = false;
                    }
                } else {
                    swap = left.secondCost > right.secondCost;
                }

                if (swap) {
                    list.set(pos - 1, right);
                    list.set(pos, left);
                    lastSwap = pos;
                }
            }

            end = lastSwap;
        }

        sortedBreeds = list;
        // The slot is the widest card plus the top offset, starting from the offset alone for an
        // empty list. With an offset of 60 and cell widths of 100 and 140 it becomes 200.
        slotWidth = ItemCard.getTopOffset();

        for(int index = 0; index < sortedBreeds.getSize(); ++index) {
            int cellWidth = ItemCard.getCellWidth(((EllaTecShopItem)sortedBreeds.get(index)).kind);
            slotWidth = Math.max(slotWidth, cellWidth + ItemCard.getTopOffset());
        }

        lastHash = level;
        int count = sortedBreeds.getSize();
        ItemCard.getTopOffset();
        int rowHeight = ItemCard.getRowHeight();
        int viewHeight = designHeight - 48;
        // Cards sit a third of the way into the space left after two rows. With designHeight 480
        // and rowHeight 120, viewHeight is 432 and cardY is (432 - 240) / 3 = 64.
        int cardY = (viewHeight - 2 * rowHeight) / 3;
        int gap = ItemCard.getTopOffset() / 6;

        // The content length reserves one slot more than there are cards.
        this.scrollBar = new ScrollBar(8, 48, designWidth - 16, viewHeight, (count + 1) * (slotWidth + gap), false);

        for(int index = count - 1; index >= 0; --index) {
            EllaTecShopItem item = (EllaTecShopItem)sortedBreeds.get(index);
            // Card i starts at (slotWidth + gap) * i + gap, so with slotWidth 200 and gap 10, card
            // 0 is at 10 and card 1 at 220. Cards are added from last to first.
            ItemCard card = new ItemCard((slotWidth + gap) * index + gap, cardY, item, false);
            this.scrollBar.addChild(card);
        }

        // One snap point fewer than there are cards, but never none. Four cards with a 210 stride
        // give 0, 210 and 420; zero or one card gives a single point at 0.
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

    /**
     * Uses the breedType set by the most recent constructor, so a BreedShopScreen must have been
     * built before a purchase calls this.
     */
    public static void selectBreed(int itemId) {
        GameContext.assignShopItem(itemId, breedType);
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
