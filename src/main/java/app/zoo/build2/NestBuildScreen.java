/*
 * Shows a confirmation screen for building one nest slot. The constructor places a centered
 * placeholder tile for the chosen index, a side image button and three cards, and handleInput
 * forwards each result code to onResult. Code 99 or a release of key 4 pops the screen, and code
 * 10 runs the purchase. A purchase compares coins, wood and stone in gameData with the nest's
 * ItemCosts entry. It then either shows a shortage popup, or sends the build request, appends a
 * slot to Game.GameData.slots, spends the resources and flags NestGridScreen to rebuild before
 * popping.
 */
package app.zoo.build2;

import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.ItemCosts;
import app.game.soap.StoveSlotData;
import app.game.stage.tile.LevelTile;
import app.geom2.Vector2i;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.zoo.lot.Game;

public final class NestBuildScreen extends Screen {

    public NestBuildScreen(int nestIndex) {
        this.nestIndex = nestIndex;
        // nestIndex indexes Game.costs.itemCosts directly, so it must lie within that array or
        // construction throws.
        this.nestInfo = Game.costs.itemCosts[nestIndex];
        initLayoutWithTitle(StringTable.getString(2883587));

        StoveSlotData slot = new StoveSlotData();
        slot.slotIndex = (short)nestIndex;
        slot.placeholder = true;
        slot.areaId = -1;
        slot.animalId = -1;

        // Centers the tile by offsetting its top-left corner by half of the design space left over
        // on each axis.
        Vector2i pos = new Vector2i(
                (designWidth - LevelTile.getBaseWidth()) / 2,
                (designHeight - LevelTile.getBaseHeight()) / 2);

        LevelTile nest = new LevelTile(pos.x, pos.y, 0, slot, null, true);
        addElement(nest);

        addElement(new ImageButton(
                4857,
                designWidth + (designWidth / 16),
                designHeight / 2,
                false));

        int cX = designWidth / 2;
        AnimatedCard Yes = new AnimatedCard(false, 4677, cX - 123, (designHeight * 7) / 8);
        AnimatedCard No = new AnimatedCard(false, 4678, cX + 123, (designHeight * 7) / 8);

        // The card given code 99 closes the screen through handleInput, and the card given code 10
        // starts the purchase in onResult.
        Yes.setAction(1, 99);//go back
        No.setAction(1, 10, 1320);

        addElement(No);
        addElement(Yes);

        AnimatedCard Back = new AnimatedCard(false, 4662, designWidth, 0);
        Back.setAction(1, 99);//go back

        addElement(Back);
    }

    protected ItemCosts nestInfo;
    protected int nestIndex;

    @Override
    public final int handleInput() {
        int result = super.handleInput();

        // The pop happens first, and onResult still runs afterwards with the same code.
        if( result == 99 || KeyState.wasJustReleased(4) ) {
            ScreenManager.pop();
        }

        onResult(result);
        return result;
    }

    @Override
    protected final void onResult(int result) {
        switch(result) {
            case 100:
            case 101:
                // When vibrationOn is false, the shop screen is pushed on top; otherwise this
                // screen is popped.
                if (!ServerConfig.vibrationOn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;

            case 10:
                Popup msg = null;
                int coins = nestInfo.coins;
                int wood = nestInfo.wood;
                int stone = nestInfo.stone;
                // The outer test catches any shortage, and the inner chain picks one message in
                // the order coins, wood, stone. With 50 coins against a cost of 100 and too little
                // wood as well, only the coin message is shown. The last branch is reached only
                // when stone alone is short.
                if( ServerConfig.gameData.coins < coins
                        || ServerConfig.gameData.wood < wood
                        || ServerConfig.gameData.stone < stone ) {
                    if( coins > ServerConfig.gameData.coins ) {
                        // The popup is built with 101, the same value onResult routes to the shop
                        // branch.
                        msg = new Popup(
                                null,
                                StringTable.getString(3604489),
                                4661,
                                101,
                                -1,
                                -1);
                    } else if( wood > ServerConfig.gameData.wood ) {
                        msg = new Popup(
                                null,
                                StringTable.getString(3604490),
                                4661,
                                101,
                                -1,
                                -1);
                    } else {
                        msg = new Popup(
                                null,
                                StringTable.getString(3604491),
                                4661,
                                101,
                                -1,
                                -1);
                    }
                    ScreenManager.peek().showPopup(msg);
                } else {
                    // The build request for this owner and index goes through CurrencyLedger
                    // before the local slot list is changed.
                    CurrencyLedger.submitImmediate(ServerConfig.zooService.buildNest(
                            ServerConfig.gameData.ownerId,
                            (short)nestIndex));
                    StoveSlotData slot = new StoveSlotData();
                    slot.slotIndex = (short)nestIndex;
                    slot.areaId = -1;
                    slot.animalId = -1;
                    slot.placeholder = false;

                    // Grows the slot array by one. With 3 existing slots the copy has length 4,
                    // and the new non-placeholder slot goes at index 3.
                    StoveSlotData[] slots = new StoveSlotData[Game.GameData.slots.length + 1];
                    for( int s = 0; s < Game.GameData.slots.length; s++ ) {
                        slots[s] = Game.GameData.slots[s];
                    }
                    slots[Game.GameData.slots.length] = slot;
                    Game.GameData.slots = slots;

                    Game.spendResources(coins, wood, stone, "New zoo nest");
                    // Sets the static flag that NestGridScreen checks on its next handleInput, so
                    // its tiles are laid out again with the new slot after this pop.
                    NestGridScreen.requestRebuild();
                    ScreenManager.pop();
                }
                break;

            default:
                break;
        }
    }

}
