/*
 * Confirms building a nest of one type. The constructor looks up the type's price, shows a centred
 * preview slot built from a placeholder record and adds cancel, buy and back buttons. On a buy
 * (10), onStep checks the three costs, then submits the nest to the zoo service, appends a new
 * record to the local nest array, spends the costs, flags the nest menu for a rebuild and pops
 * this screen.
 */
package app.ui.battle;

import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.battle.card.ItemSlot;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.FlagRecord2;
import app.webservice.PriceInfo;
import app.zoo.attraction.GameWorld;

/**
 * Confirms building a nest of the given type.
 *
 * <p>Shows a preview {@link ItemSlot} and a buy button that checks the
 * player's resources, submits the new nest and spends its cost.
 */
public final class NestBuildScreen extends Screen2 {

    protected int nestType;

    protected PriceInfo nestInfo;

    public NestBuildScreen(
            int nestType) {
        super();

        this.nestType = nestType;
        // nestType must be a valid index into nestInfos.
        this.nestInfo = GameWorld.catalog.nestInfos[nestType];

        this.initTitledPanel(StringTable.getString(2883587));

        // The preview record carries the type in y and -1 in x and typeId, enabled, the same shape
        // as the placeholders NestMenuScreen makes for empty types.
        FlagRecord2 nestRecord = new FlagRecord2();
        nestRecord.y = (short) nestType;
        nestRecord.enabled = true;
        nestRecord.x = -1;
        nestRecord.typeId = -1;
        // Centres the slot; a 480-pixel-high screen with a 200-pixel slot gives y = 140.
        Point2D position =
                new Point2D(
                        (screenWidth - ItemSlot.getBaseWidth()) / 2,
                        (screenHeight - ItemSlot.getBaseHeight()) / 2);

        ItemSlot slot = new ItemSlot(position.x, position.y, 0, nestRecord, null, true);
        addElement(slot);

        SpriteButton button;
        button = new SpriteButton(4857, screenWidth + screenWidth / 16, screenHeight / 2, false);
        this.addElement(button);

        int dx = screenWidth / 2;

        StateButton cancelButton = new StateButton(false, 4677, dx - 123, screenHeight * 7 / 8);
        StateButton buyButton = new StateButton(false, 4678, dx + 123, screenHeight * 7 / 8);
        cancelButton.setPressedColor(1, 99);
        // Buy reports 10; cancel and back are both set up with 99, which closes this screen.
        buyButton.setStateColor(1, 10, 1320);
        this.addElement(buyButton);
        this.addElement(cancelButton);

        StateButton stateButton = new StateButton(false, 4662, screenWidth, 0);
        stateButton.setPressedColor(1, 99);
        this.addElement(stateButton);
    }

    @Override
    public final int pollResult() {
        final int result = super.pollResult();
        if (result == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }

        // onStep still runs after a pop; 99 reaches its default branch.
        this.onStep(result);
        return result;
    }

    @Override
    protected final void onStep(final int result) {
        switch (result) {
            case 100:
            case 101:
                if (!ServiceConfig.guest) {
                    SceneManager.push(new ShopScreen());
                } else {
                    SceneManager.pop();
                }
                break;

            case 10:
                int rubies = this.nestInfo.rubyCost;
                int sapphires = this.nestInfo.sapphireCost;
                int coins = this.nestInfo.crownCost;
                // Any shortage stops the buy with nothing submitted, appended or spent.
                if (ServiceConfig.serviceTable.rubies < rubies ||
                        ServiceConfig.serviceTable.sapphires < sapphires ||
                        ServiceConfig.serviceTable.crowns < coins) {
                    // Only the first short currency in the order rubies, sapphires, crowns gets a
                    // dialog; its 101 result opens the shop or, for a guest, closes the screen.
                    if (rubies > ServiceConfig.serviceTable.rubies) {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489),
                                4661, 101, -1, -1));
                    } else if (sapphires > ServiceConfig.serviceTable.sapphires) {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490),
                                4661, 101, -1, -1));
                    } else {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491),
                                4661, 101, -1, -1));
                    }

                    return;
                }

                // The request goes to the service before the local state changes.
                CurrencyTracker.submitUrgentRequest(ServiceConfig.zooService.findNest(ServiceConfig.serviceTable.zooData,
                        (short) this.nestType));

                FlagRecord2 nestRecord = new FlagRecord2();
                nestRecord.y = (short) this.nestType;
                nestRecord.x = -1;
                nestRecord.typeId = -1;
                // Unlike the preview, the appended record is not enabled.
                nestRecord.enabled = false;

                // Append the new nest to the local list.
                FlagRecord2[] nests = new FlagRecord2[GameWorld.zooState.nests.length + 1];
                int i = 0;
                while (i < GameWorld.zooState.nests.length) {
                    nests[i] = GameWorld.zooState.nests[i];
                    i++;
                }
                nests[GameWorld.zooState.nests.length] = nestRecord;

                GameWorld.zooState.nests = nests;

                GameWorld.spendResources(rubies, sapphires, coins, "New zoo nest");

                // The menu rebuilds its layout on its next poll, so the new record appears there.
                NestMenuScreen.requestRebuild();

                // Pops only this screen.
                SceneManager.pop();
                break;

            default:
                break;
        }

    }

}
