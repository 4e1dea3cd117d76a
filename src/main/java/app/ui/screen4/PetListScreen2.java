/*
 * Lists pets as PetCard widgets in a horizontally scrolling grid with two cards per column. The
 * constructor records the clock start with CurrencyLedger, sorts the list in place, and places the
 * cards. It then sets scroll stops at column starts and adds a forward button and a back card.
 * handleInput leaves on result 99 or when key 4 is released. sendItem turns a pet into an
 * ItemInfo2 for BuffetManager; it runs for popup result 10 and is also called by
 * PetPurchaseScreen.
 */
package app.ui.screen4;

import ItemList.ObjectList;
import app.core.state.CurrencyLedger;
import app.core.state.GameState;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.soap.ItemInfo2;
import app.game.soap.Pet;
import app.input3.KeyState;
import app.screen.Screen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.screen.ScreenManager;
import app.ui.widget2.ScrollBar;

/**
 * A screen reporting all pets acquirable by the player and their costs and availability.
 */
public final class PetListScreen2 extends Screen {
    private int category;
    private int[] iconOffsets = new int[]{1638400, 1703936, 1769472, 1835008, 1966080, 2031616, 2097152, 2162688, 2293760, 2228224, 1900544};
    private int[] iconSizes = new int[]{31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31};
    private ShopCatalogScreen petData;
    private short subType;
    protected ObjectList items;
    private int slotIndex;
    private boolean isBuying;

    ScrollBar itemGrid;

    public PetListScreen2(final ObjectList items, final int slot, final int itemType, final short slotId, boolean buying) {
        MusicSequencer.switchTrack(16, 0, true, true);
        MusicSequencer.stopMusic();

        initLayoutWithTitle(StringTable.getString(2490368));
        final int currentUptime = GameState.gameData.clock.startTime;
        CurrencyLedger.setStartTime(currentUptime);

        // Sort items: owned pets first, then by sapphire cost, then by ruby cost
        int ci = items.getSize();

        // Bubble sort in which ci becomes the index of the last swap, so the settled tail is
        // skipped, and a pass with no swap ends the loop. Equal pets never swap, so their order is
        // kept. If either pet has a sapphire cost, rubies are not compared: sapphire 5 before 0
        // swaps, and 5 before 5 stays.
        while (ci > 1) {
            int x = 0;

            for (int i = 1; i < ci; i++) {
                final Pet predecessor = (Pet) items.get(i - 1);
                final Pet successor = (Pet) items.get(i);


                boolean swap = false;

                if (successor.owned && !predecessor.owned) { // If the successor is owned, and predecessor is not owned
                    swap = true;
                } else if (predecessor.owned && !successor.owned) { // If the predecessor is owned, and successor is not owned
                    swap = false;
                } else if (predecessor.sapphireCost > 0 || successor.sapphireCost > 0) {
                    // If the predecessor has the highest sapphire cost
                    swap = predecessor.sapphireCost > successor.sapphireCost;
                } else if (predecessor.rubyCost != successor.rubyCost) {
                    // If the predecessor has the highest ruby cost
                    swap = predecessor.rubyCost > successor.rubyCost;
                }
                if (swap) {
                    items.set(i - 1, successor);
                    items.set(i, predecessor);
                    x = i;
                }
            }
            ci = x;
        }


        this.slotIndex = slot;
        this.category = itemType;
        this.subType = slotId;
        // Read from the top screen before this one is pushed, so a ShopCatalogScreen must be on
        // top at construction.
        this.petData = (ShopCatalogScreen) ScreenManager.peek();
        this.items = items;
        isBuying = buying;

        int listSize = items.getSize();
        // Counts card pairs, rounding up. For example, 5 pets give 5 / 2 + 1 = 3, and pet ci goes
        // into pair ci / 2.
        final int numRows = listSize / 2 + (listSize & 0x1);

        // calculate scrollbar dimensions
        final int scrollWidth = designWidth - 16;
        final int scrollHeight = designHeight - 48 - 8;

        // Calculate card spacing
        int cvSpacing = PetCard.getRowHeight() / 5;

        // Splits the height left after two cards into three equal gaps: above, between and below
        // the cards.
        int spacePerPaw = (scrollHeight - PetCard.getCardSpacing() * 2) / (3);
        int widthPerPaw = PetCard.getRowHeight();

        for (ci = 0; ci < listSize; ++ci) {
            final Pet pet = (Pet) items.get(ci);
            final int petWidth = PetCard.getPetWidth(pet.petType);
            // Every column takes the widest card in the list, matching the card width PetCard sets
            // from the sprite width plus the row height.
            widthPerPaw = Math.max(widthPerPaw, petWidth + PetCard.getRowHeight());
        }

        itemGrid = new ScrollBar(8, 48, scrollWidth, scrollHeight, (numRows + 1) * (widthPerPaw + cvSpacing), false);

        // two cards per column
        for (ci = 0; ci < listSize; ++ci) {
            final Pet pet = (Pet) items.get(ci);

            // For example, with 238 + 22 per column, pet 3 lands at x = 22 + 260 * 1 = 282 in the
            // second row. The slot argument is passed as the card's mode, and isBuying decides
            // whether prices are shown.
            final PetCard pcard = new PetCard(cvSpacing + (widthPerPaw + cvSpacing) * (ci / 2), spacePerPaw + (PetCard.getCardSpacing() + spacePerPaw) * (ci & 0x1), pet, petData, slot, ci, false, isBuying);
            itemGrid.addChild(pcard);
        }

        // Calculate stop points in the motion
        final float[] stops = new float[Math.max(1, numRows - 1)];

        for (int i = 0; i < stops.length; ++i) {
            stops[i] = i * (widthPerPaw + cvSpacing);
        }

        itemGrid.setStops(stops);
        addElement(itemGrid);


        final ImageButton rightbutton = new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false);
        addElement(rightbutton);

        final AnimatedCard button = new AnimatedCard(false, 4662, designWidth, 0);

        button.setColor(1, 99);

        addElement(button);
    }

    @Override
    public final int handleInput() {
        int uiResult = super.handleInput();

        if (uiResult == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }

        return uiResult;
    }

    @Override
    protected final void onResult(final int id) {
        switch (id) {
            case 10:
                // The popup choice indexes the sorted list, not the order the caller passed in.
                final int pote = popup.getChoice();
                final Pet pet = (Pet) items.get(pote);
                sendItem(pet);
                ScreenManager.pop();
                break;

            default:
                break;
        }
    }

    public final void sendItem(final Pet pet) {
        final ItemInfo2 data = new ItemInfo2();
        data.finishTime = CurrencyLedger.getElapsedSeconds() + pet.finishTime;
        data.itemType = category;
        data.slotId = subType;
        // Adds a random offset from MersenneRandom.nextRange(0, iconSizes - 1) to the pet type's
        // base string id.
        data.itemName = StringTable.getString(iconOffsets[pet.petType] + MersenneRandom.nextRange(0, iconSizes[pet.petType] - 1));
        data.itemId = pet.itemId;
        data.itemCount = 0;

        // The same slot index goes to both calls; only isBuying picks which BuffetManager method
        // receives the item.
        if (isBuying) {
            BuffetManager.addItem(data, slotIndex);
        } else {
            BuffetManager.addPurchasedItem(data, slotIndex);
        }
    }
}
