/*
 * Shows a purchase offer for one animal and adds it to a ranch slot when the player's coins,
 * rubies and sapphires all cover its price. The constructor builds one of two layouts. With no
 * animal it shows a placeholder sprite. With an animal it shows a centered CharacterPanel with
 * back and buy cards. A close card is added in both cases. Each frame handleInput takes the base
 * Screen's result code, pops on code 99 or a release of key 4, and then passes the same code to
 * onResult, which buys on code 10 and answers codes 100 and 101 from the shortfall popups it
 * raises.
 */
package app.ranch.ui.nest;

import app.core.game.GameContext;
import app.evtanex.StringTable;
import app.game.soap.Animal;
import app.game.soap.SlotRecordInfo;
import app.game.ui.panel.unit.CharacterPanel;
import app.geom2.Vector2i;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ModelWidget;

public final class AnimalShopScreen extends Screen {


    private static int[] animalPrices = new int[]{50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};

    /**
     * Indexed by animalType.typeIndex below; with 23 entries the index must lie in 0 to 22.
     */
    private static int[] animalWidths = new int[]{350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350};

    private static int[] animalHeights = new int[]{230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230};

    private static int[] animalOffsets = new int[]{40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 60, 60, 60, 40, 40, 60, 60, 40, 40, 40, 40, 40, 40};

    private static int[] animalSpacings = new int[]{90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};
    protected int slotIndex;
    protected Animal animalType;
    protected int ranchIndex;

    public AnimalShopScreen(int slotIndex, Animal animalType, int ranchIndex) {
        this.slotIndex = slotIndex;
        this.animalType = animalType;
        this.ranchIndex = ranchIndex;
        MusicSequencer.switchTrack(8, 0, true, true);
        MusicSequencer.stopMusic();
        // With no animal only the title, a sprite at half the width and 55% of the height, and the
        // shared close card are shown; no buy or back card is added in this branch.
        if (this.animalType == null) {
            this.initLayoutWithTitle(StringTable.getString(2883584));
            ModelWidget emptyImage = new ModelWidget(new Sprite((short) 16516), (int) ((float) this.designWidth * 0.5F), (int) ((float) this.designHeight * 0.55F), false);

            this.addElement(emptyImage);
        } else {
            this.initLayoutWithTitle(StringTable.getString(2555905));
            SlotRecordInfo[] slots = GameContext.ranch.slots;
            // Sizes are rounded down to a multiple of 32 before centering: 350 becomes 320 and 230
            // becomes 224, so the panel sits at ((designWidth - 320) / 2, (designHeight - 224) /
            // 2).
            int panelWidth = animalWidths[this.animalType.typeIndex] / 32 * 32;
            int panelHeight = animalHeights[this.animalType.typeIndex] / 32 * 32;
            Vector2i position = new Vector2i((this.designWidth - panelWidth) / 2, (this.designHeight - panelHeight) / 2);
            CharacterPanel animalPanel = new CharacterPanel(position.x, position.y, this.animalType, 0, true);
            this.addElement(animalPanel);

            // An x of 17/16 of the design width places this past the right edge.
            ImageButton decoration = new ImageButton(4857, this.designWidth + this.designWidth / 16, this.designHeight / 2, false);
            this.addElement(decoration);

            int centerX = this.designWidth / 2;
            // Back and buy cards sit 123 units either side of the center at 7/8 of the height.
            AnimatedCard backCard = new AnimatedCard(false, 4677, centerX - 123, this.designHeight * 7 / 8);
            AnimatedCard buyCard = new AnimatedCard(false, 4678, centerX + 123, this.designHeight * 7 / 8);
            // The back card carries 99, the code handleInput treats as close, and the buy card
            // carries 10, the code onResult treats as a purchase.
            backCard.setColor(1, 99);
            buyCard.setStyle(1, 10, 1320);
            this.addElement(buyCard);
            this.addElement(backCard);
        }

        AnimatedCard closeCard = new AnimatedCard(false, 4662, this.designWidth, 0);
        closeCard.setColor(1, 99);
        this.addElement(closeCard);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        // The pop does not end the method, so onResult still runs with the same code in this
        // frame.
        if (result == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }

        this.onResult(result);
        return result;
    }

    @Override
    protected final void onResult(int result) {
        switch (result) {
            case 10 -> {
                int coinCost = this.animalType.coinCost;
                int rubyCost = this.animalType.rubyCost;
                int sapphireCost = this.animalType.sapphireCost;
                // All three balances must cover their costs; a cost of zero always passes.
                if (ServerConfig.gameData.coins >= coinCost && ServerConfig.gameData.rubies >= rubyCost && ServerConfig.gameData.sapphires >= sapphireCost) {
                    // The animal is added before the purchase is recorded, and then every screen
                    // is popped until the manager is empty.
                    GameContext.addAnimal(this.slotIndex, this.animalType, this.ranchIndex);
                    GameContext.recordPurchase(coinCost, rubyCost, sapphireCost, "New ellaTec animal");

                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                } else if (coinCost > ServerConfig.gameData.coins) {
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604489), 4661, 100, -1, -1));
                } else if (rubyCost > ServerConfig.gameData.rubies) {
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                } else {
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                }
            }

            case 100 -> ScreenManager.pop();
            // Code 101 pushes ShopScreen unless ServerConfig.vibrationOn is set, in which case
            // this screen is popped instead.
            case 101 -> {
                if (!ServerConfig.vibrationOn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
            }
        }

    }
}
