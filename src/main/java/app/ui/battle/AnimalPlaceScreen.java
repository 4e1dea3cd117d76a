/*
 * Confirms buying one animal for the nest chosen in the picker. The constructor starts track 15,
 * centres the animal's card and adds back, cancel and buy buttons. pollResult pops on 99 or key 4
 * and then always passes the result to onStep. On a buy (10), the costs are checked against the
 * service table and a dialog names the first missing currency; otherwise the animal is placed,
 * paid for and every scene is popped. The shop index and parent screen are static, so they hold
 * the values from the latest constructor call.
 */
package app.ui.battle;

import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.battle.card.BasicHeroCard;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.LotInfo;
import app.zoo.attraction.GameWorld;

/**
 * Confirms buying the chosen animal for the current nest.
 *
 * <p>Shows the animal's card plus buy, cancel and back buttons. Results 100
 * and 101 open the shop unless the player is a guest, who gets the screen
 * closed instead.
 */
public final class AnimalPlaceScreen extends Screen2 {

    private static AnimalPickScreen parentScreen;
    private static int shopIndex;

    private static int[] coinCosts = new int[]{
            42000, 42000, 42000, 42000, 42000, 42000, 42000
    };

    /**
     * Card widths and heights are indexed by the animal's typeId, so it must lie in 0..6.
     */
    private static int[] widths = new int[]{
            192, 192, 192, 192, 192, 192, 192
    };
    private static int[] heights = new int[]{
            320, 320, 320, 320, 320, 320, 320
    };
    private static int[] margins = new int[]{
            50, 50, 50, 50, 50, 50, 50
    };
    private static int[] spacings = new int[]{
            88, 88, 88, 88, 88, 88, 88
    };
    protected LotInfo animal;

    protected int animalType;

    public AnimalPlaceScreen(
            final LotInfo animal,
            final int shopIndex,
            final AnimalPickScreen parentScreen) {
        super();

        MusicPlayer.switchTrack(15, 0, true, true);
        MusicPlayer.rewind();

        this.initTitledPanel(StringTable.getString(2949121));

        AnimalPlaceScreen.parentScreen = parentScreen;
        AnimalPlaceScreen.shopIndex = shopIndex;

        this.animal = animal;
        this.animalType = animal.typeId;

        // Card size rounded down to whole 32-pixel cells.
        int cardWidth = widths[this.animalType] / 32 * 32;
        int cardHeight = heights[this.animalType] / 32 * 32;
        BasicHeroCard card;
        // Centres the card: an 800-pixel-wide screen with a 192-pixel card gives (800 - 192) / 2 =
        // 304.
        final int n =
                (screenWidth - cardWidth) / 2;
        card = new BasicHeroCard(n, (screenHeight - cardHeight) / 2, animal, 0, true);
        this.addElement(card);
        card = null;

        SpriteButton button;
        button = new SpriteButton(4857, this.screenWidth + this.screenWidth / 16, this.screenHeight / 2, false);
        this.addElement(button);

        int dx = this.screenWidth / 2;

        StateButton backButton = new StateButton(false, 4662, this.screenWidth, 0);
        // Cancel and buy sit 123 pixels either side of the centre at seven eighths of the height,
        // for example at y 420 on a 480-pixel screen.
        StateButton cancelButton = new StateButton(false, 4677, dx - 123, this.screenHeight * 7 / 8);
        StateButton buyButton = new StateButton(false, 4678, dx + 123, this.screenHeight * 7 / 8);

        // Back and cancel are both set up with 99, which pollResult treats as close.
        backButton.setPressedColor(1, 99);
        cancelButton.setPressedColor(1, 99);
        // The buy button reports 10, the purchase case in onStep.
        buyButton.setStateColor(1, 10, 1320);

        this.addElement(buyButton);
        this.addElement(cancelButton);
        this.addElement(backButton);
    }

    @Override
    public final int pollResult() {
        final int result = super.pollResult();
        if (result == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }

        // onStep still runs after a pop, so a 99 falls through to its default branch.
        this.onStep(result);
        return result;
    }

    @Override
    protected final void onStep(final int result) {
        switch (result) {
            case 100:
            // 101 also covers the result passed to the shortage dialogs below.
            case 101:
                if (!ServiceConfig.guest) {
                    SceneManager.push(new ShopScreen());
                } else {
                    SceneManager.pop();
                }
                break;

            case 10:

                // Costs come from the catalog entry at the static shopIndex.
                int rubies = GameWorld.catalog.animalsByLevel[AnimalPlaceScreen.shopIndex].rubyCost;
                int sapphires = GameWorld.catalog.animalsByLevel[AnimalPlaceScreen.shopIndex].sapphireCost;
                int coins = GameWorld.catalog.animalsByLevel[AnimalPlaceScreen.shopIndex].cost;
                // Any shortage aborts before anything is placed or spent.
                if (ServiceConfig.serviceTable.rubies < rubies ||
                    ServiceConfig.serviceTable.sapphires < sapphires ||
                    ServiceConfig.serviceTable.crowns < coins) {
                    // Only the first short currency in the order rubies, sapphires, crowns gets a
                    // dialog: needing 5 rubies with 3 shows the ruby message even when sapphires
                    // are short as well.
                    if (rubies > ServiceConfig.serviceTable.rubies) {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(
                                3604489),
                                                                  4661,
                                                                  101, -1, -1));
                    } else if (sapphires > ServiceConfig.serviceTable.sapphires) {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(
                                3604490),
                                                                  4661, 101, -1, -1));
                    } else {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(
                                3604491),
                                                                  4661, 101, -1, -1));
                    }

                    // Returning here skips both placing and spending.
                    return;
                }

                (parentScreen).placeAnimal(this.animal.typeId);
                GameWorld.spendResources(rubies, sapphires, coins, "New zoo shop");
                // Pops until the stack is empty, closing this screen, the picker and every scene
                // beneath them.
                while (!SceneManager.isEmpty()) {
                    SceneManager.pop();
                }

                break;

            default:
                break;
        }
    }

}
