/*
 * Shows one pet on its own screen as a centred, borderless PetCell with three state buttons, and
 * runs the purchase flow for that pet. pollResult pops the screen on result 'c', or on a released
 * key 4 while this screen is on top, and then always passes the result on to onStep. In onStep,
 * 100 swaps this screen for one showing the pet NetworkUtils.findPlacement returns, 10 checks the
 * player's balances and buys, and 101 or 102 open the shop unless the player is a guest.
 */
package app.ui.hotel;

import app.cooking.NetworkUtils;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.LevelInfo;

public final class PetDetailScreen2 extends Screen2 {

    /**
     * These are static, so constructing any detail screen overwrites the room screen, parent grid
     * and tier used by every instance, including screens further down the stack.
     */
    private static HotelRoomScreen itemPool;
    private static PetGridScreen parentScreen;
    private static int tier;

    private static int[] scaleFactors = {
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536
    };

    private static int[] widths = {
            128, 128, 128, 128, 128,
            128, 128, 128, 128, 128,
            128, 128, 128, 128, 128,
            128, 128, 128, 128
    };

    private static int[] heights = {
            192, 192, 192, 192, 192,
            192, 192, 192, 192, 192,
            192, 192, 192, 192, 192,
            192, 192, 192, 192
    };

    private static int[] iconWidthPct = {
            60, 60, 60, 60, 60,
            60, 60, 60, 60, 60,
            60, 60, 60, 60, 60,
            60, 60, 60, 60
    };

    private static int[] iconHeightPct = {
            75, 75, 75, 75, 75,
            75, 75, 75, 75, 75,
            75, 75, 75, 75, 75,
            75, 75, 75, 75
    };

    protected LevelInfo pet;
    protected int petType;
    protected int petVariant;
    private boolean isOwned;

    public PetDetailScreen2(LevelInfo pet, int tier, PetGridScreen parentScreen, HotelRoomScreen itemPool, boolean isOwned) {
        initTitledPanel(StringTable.getString(2555905));
        this.parentScreen = parentScreen;
        this.itemPool = itemPool;
        this.tier = tier;
        this.pet = pet;
        petType = pet.petType;
        petVariant = pet.petVariant;
        this.isOwned = isOwned;

        // The cell is centred on its rounded sprite size alone, e.g. x = (screenWidth - 128) / 2;
        // the base width PetCell adds for its labels is not counted.
        int cellWidth = widths[petType] / 32 * 32;
        int cellHeight = heights[petType] / 32 * 32;
        // noBorder is true, so the cell has no hover zone and pressing the pet here does not open
        // another detail screen.
        PetCell cell = new PetCell((screenWidth - cellWidth) / 2, (screenHeight - cellHeight) / 2, pet, itemPool, tier, 0, true, isOwned);
        addElement(cell);
        SpriteButton arrow = new SpriteButton(4857, screenWidth + screenWidth / 16, screenHeight / 2, false);
        addElement(arrow);
        int centerX = screenWidth / 2;
        StateButton back = new StateButton(false, 4662, screenWidth, 0);
        StateButton prev = new StateButton(false, 4677, centerX - 123, screenHeight * 7 / 8);
        StateButton next = new StateButton(false, 4678, centerX + 123, screenHeight * 7 / 8);
        // Two buttons return 'c' (99), the close code pollResult checks, and the third is set up
        // with '\n', which is 10, the buy case in onStep.
        back.setPressedColor(1, 'c');
        prev.setPressedColor(1, 'c');
        next.setStateColor(1, '\n', 1320);
        addElement(next);
        addElement(prev);
        addElement(back);
    }

    @Override
    public final int pollResult() {
        int result = super.pollResult();
        // The key check counts only while this screen is on top of the stack, so a release meant
        // for a screen pushed over it does not close this one.
        if (result == 'c' || (SceneManager.peek() == this && KeyInput.isReleased(4)))
            SceneManager.pop();
        // onStep still runs after a pop; 'c' reaches the default case and does nothing.
        onStep(result);
        return result;
    }

    @Override
    protected final void onStep(int action) {
        switch (action) {
            case 100: {
                // This screen is popped before the lookup; when findPlacement returns a pet, a new
                // screen with the same tier, parent, pool and owned flag takes its place, and
                // otherwise a second pop also closes the screen beneath.
                SceneManager.pop();
                LevelInfo nextPet = NetworkUtils.findPlacement(pet);
                if (nextPet != null) {
                    PetDetailScreen2 nextScreen = new PetDetailScreen2(nextPet, tier, parentScreen, itemPool, isOwned);
                    SceneManager.push(nextScreen);
                    break;
                }
                SceneManager.pop();
                break;
            }
            case 10: {
                int roomType = itemPool.roomType;
                short floorId = itemPool.floorId;
                int rubies = pet.rubies;
                int sapphires = pet.sapphires;
                int crowns = pet.crowns;
                // With isOwned the required totals stay at the pet's own prices; otherwise the
                // floor's prices are added from priceTable, indexed by the room's floorId, e.g. 5
                // pet rubies + 20 floor rubies = 25 needed.
                if (isOwned) {
                    for (int i = 0; i < ServiceConfig.serviceTable.itemRecords.length; i++) {
                        if (ServiceConfig.serviceTable.itemRecords[i].floorId == floorId) {
                            int count = ServiceConfig.serviceTable.itemRecords[i].count;
                        }
                    }
                } else {
                    rubies += ServiceConfig.serviceTable.priceTable[floorId].rubyPrice;
                    sapphires += ServiceConfig.serviceTable.priceTable[floorId].sapphirePrice;
                    crowns += ServiceConfig.serviceTable.priceTable[floorId].crownPrice;
                }
                // Every balance must cover its total. On success the parent grid records the pet,
                // the purchase is reported with the totals, and every scene is popped until the
                // stack is empty.
                if (ServiceConfig.serviceTable.rubies >= rubies
                        && ServiceConfig.serviceTable.sapphires >= sapphires
                        && ServiceConfig.serviceTable.crowns >= crowns) {
                    parentScreen.submitPet(pet);
                    NetworkUtils.notifyPurchase(rubies, sapphires, crowns, "Pet bought");
                    while (!SceneManager.isEmpty())
                        SceneManager.pop();
                } else if (ServiceConfig.serviceTable.crowns < crowns) {
                    Dialog message = new Dialog(null, StringTable.getString(3604491), 4661, 'f', -1, -1);
                    SceneManager.peek().showDialog(message);
                } else if (ServiceConfig.serviceTable.sapphires < sapphires) {
                    Dialog message = new Dialog(null, StringTable.getString(3604490), 4661, 'e', -1, -1);
                    SceneManager.peek().showDialog(message);
                } else if (ServiceConfig.serviceTable.rubies < rubies) {
                    // The ruby message depends on whether findPlacement yields another pet for
                    // this one.
                    if (NetworkUtils.findPlacement(pet) != null) {
                        Dialog message = new Dialog(null, StringTable.getString(3604488), 4661, 'd', -1, -1);
                        SceneManager.peek().showDialog(message);
                    } else {
                        Dialog message = new Dialog(null, StringTable.getString(1376257), 4661, 'd', -1, -1);
                        SceneManager.peek().showDialog(message);
                    }
                }
                break;
            }
            default:
                break;
            case 101:
            case 102:
                // Guests do not get the shop; this screen is popped instead.
                if (!ServiceConfig.guest) {
                    SceneManager.push(new ShopScreen());
                    break;
                }
                SceneManager.pop();
                break;
        }
    }
}
