/*
 * Shows one pet for purchase. It has a centred PetCard, a forward button, back controls that give
 * result 99, and a buy bubble that gives result 10. handleInput pops on 99, or on key 4 while this
 * screen is on top, then passes every result to onResult. A buy adds up the costs and checks them
 * against the player's rubies, sapphires and crowns. Any shortfall opens a popup whose result, 100
 * to 102, comes back to onResult. Otherwise the pet goes to the list screen's sendItem, the
 * currency is spent and every screen is popped. listScreen, petData and mode are static, so the
 * most recently built screen sets them for all instances.
 */
package app.ui.screen4;

import app.core.state.GameState;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.soap.Pet;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.screen.ScreenManager;

/**
 * Screen showing a single pet card with buy and back buttons.
 */
public final class PetPurchaseScreen extends Screen {
    /**
     * Type of the shown pet.
     */
    protected int petType;

    /**
     * Level of the shown pet.
     */
    protected int petLevel;

    protected Pet pet;

    private boolean readOnly;

    /**
     * Static, yet set through this in the constructor, so a second screen pushed from case 100
     * keeps the same list and catalog.
     */
    private static PetListScreen2 listScreen;
    private static ShopCatalogScreen petData;

    private static int mode = 0;

    /// Opacity of the pet sprite by pet type
    private static int[] iconScales = new int[]{
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536};

    /// Card width by pet type
    private static int[] cardWidths = {
            32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4,
            32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4
    };

    /// Card height by pet type
    private static int[] cardHeights = {
            32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6,
            32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6
    };

    /// Sprite x position in percent of the card width
    private static int[] labelXPercents = {
            60, 60, 60, 60, 60, 60, 60, 60, 60, 60,
            60, 60, 60, 60, 60, 60, 60, 60, 60
    };

    /// Sprite y position in percent of the card height
    private static int[] labelYPercents = {
            75, 75, 75, 75, 75, 75, 75, 75, 75, 75,
            75, 75, 75, 75, 75, 75, 75, 75, 75
    };

    /**
     * Page for displaying information of an item for sale
     */
    public PetPurchaseScreen(final Pet item, int itemMode, PetListScreen2 skillCard, ShopCatalogScreen r, boolean owned) {
        initLayoutWithTitle(StringTable.getString(2555905));
        this.listScreen = skillCard;
        this.petData = r;
        this.mode = itemMode;
        this.pet = item;
        this.petType = item.petType;
        this.petLevel = item.petLevel;
        this.readOnly = owned;

        // Draw the pet
        final int w = cardWidths[petType] / 32 * 32;
        final int h = cardHeights[petType] / 32 * 32;
        // Centred from the per-type size, e.g. (designWidth - 128) / 2. Passing true gives the
        // card no tap background, and the owned flag becomes its showCost argument.
        final PetCard card = new PetCard((designWidth - w) / 2, (designHeight - h) / 2, item, petData, mode, 0, true, owned);

        addElement(card);

        final ImageButton rightbutton = new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false);
        addElement(rightbutton);

        // draw the back and buy buttons
        final int middle = designWidth / 2;
        final AnimatedCard button = new AnimatedCard(false, 4662, designWidth, 0);
        final AnimatedCard buble = new AnimatedCard(false, 4677, middle - 123, designHeight * 7 / 8);
        final AnimatedCard bubble2 = new AnimatedCard(false, 4678, middle + 123, designHeight * 7 / 8);

        button.setColor(1, 99);

        buble.setColor(1, 99);
        // The 10 given here is the result onResult handles as a buy.
        bubble2.setStyle(1, 10, 1320);
        addElement(bubble2);
        addElement(buble);
        addElement(button);
    }

    @Override
    public final int handleInput() {
        int uiResult = super.handleInput();

        // The ScreenManager.peek() check means key 4 only pops while this screen is topmost.
        if (uiResult == 99 || (ScreenManager.peek() == this && KeyState.wasJustReleased(4))) {
            ScreenManager.pop();
        }

        // Runs for every result, including 0 and the 99 that just popped; the default case ignores
        // those.
        onResult(uiResult);

        return uiResult;
    }

    @Override
    protected final void onResult(final int id) {
        switch (id) {
            case 10:
                final int id2 = petData.categoryId;
                final short itemSlot = petData.itemId;
                int rubyCost = pet.rubyCost;
                int sapphireCost = pet.sapphireCost;
                int crownCost = pet.crownCost;

                // readOnly holds the owned argument. When it is false, the catalog entry at
                // petData.itemId is added to the pet's own costs, e.g. ruby 5 + 3 = 8. When it is
                // true, only the pet's costs are checked.
                if (readOnly) {
                    for (int a = 0; a < GameState.gameData.inventory.length; a++) {
                        if (GameState.gameData.inventory[a].itemId == itemSlot) {
                            final int count = GameState.gameData.inventory[a].count;
                        }
                    }
                } else {
                    rubyCost += GameState.gameData.petCatalog[itemSlot].rubyCost;
                    sapphireCost += GameState.gameData.petCatalog[itemSlot].sapphireCost;
                    crownCost += GameState.gameData.petCatalog[itemSlot].crownCost;
                }


                // On any shortfall one popup is shown, picked by the first currency that falls
                // short in the order crowns, sapphires, rubies. Its result code 102, 101 or 100 is
                // handled below.
                if (GameState.gameData.rubies < rubyCost || GameState.gameData.sapphires < sapphireCost || GameState.gameData.crowns < crownCost) {
                    if (GameState.gameData.crowns < crownCost) {
                        ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), 4661, 102, -1, -1));
                    } else if (GameState.gameData.sapphires < sapphireCost) {
                        ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                    } else {
                        // A ruby shortfall picks its message by whether an alternative pet exists,
                        // but both popups return 100.
                        final Pet other = BuffetManager.findAlternativePet(pet);

                        if (other != null) {
                            ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604488), 4661, 100, -1, -1));
                        } else {
                            ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(1376257), 4661, 100, -1, -1));
                        }
                    }
                } else {
                    // The item is sent before the currency is spent, then the whole screen stack
                    // is emptied, leaving no screen to return to.
                    listScreen.sendItem(pet);
                    BuffetManager.spendCurrency(rubyCost, sapphireCost, crownCost, "Pet bought");
                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                }

                break;

            // Pops this screen and looks up the alternative again. If one exists, it opens a new
            // purchase screen with the same static list, catalog, mode and readOnly; if not, it
            // pops once more, which also leaves the list screen.
            case 100: {
                ScreenManager.pop();
                final Pet other = BuffetManager.findAlternativePet(pet);

                if (other != null) {
                    ScreenManager.push(new PetPurchaseScreen(other, mode, listScreen, petData, readOnly));
                } else {
                    ScreenManager.pop();
                }

                break;
            }

            case 101:
            case 102:
                // A sapphire or crown shortfall pushes ShopScreen when GameState.vibrationOn is
                // false, and otherwise just pops this screen.
                if (!GameState.vibrationOn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;

            default:
                break;
        }
    }
}
