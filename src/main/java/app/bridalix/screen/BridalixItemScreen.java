/*
 * Shows the picked item in a centred LevelScene with a header, a reject button and a confirm
 * button, then turns button results into actions. handleInput pops this screen on result 99 or a
 * release of key 4, and passes every result to onChoice. Result 10 checks the three balances in
 * ServiceConfig.dataSet: if all of them cover the costs, the choice is recorded, the resources are
 * spent and the whole screen stack is emptied. Otherwise a dialog reports the first currency that
 * is short. Dialog results 100 and 101 open the shop when not logged in, or pop one screen.
 */
package app.bridalix.screen;

import app.battle.stage.LevelScene;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ConcertData;
import app.game.view.effect.BridalixGame;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/**
 * Shows one stage item picked in a BandResultScreen, with reject and confirm buttons. Confirming
 * spends its crown (y1), ruby (x2) and sapphire (y2) costs and records it on the scene.
 */
public final class BridalixItemScreen extends Screen {

    /**
     * Static and replaced by every new item screen, like the ids kept by BandResultScreen.
     */
    private static BandResultScreen parentScreen;

    /**
     * The picked item. onChoice reads its three cost fields and its featureId when confirm is
     * pressed.
     */
    protected ConcertData item;

    public BridalixItemScreen(ConcertData item, BandResultScreen parent) {
        initWithTitle(StringTable.getString(3604487));
        parentScreen = parent;
        this.item = item;

        // Centres the preview in the content area. For example, a content width of 400 and a scene
        // width of 200 give x = 100.
        LevelScene preview = new LevelScene((contentWidth - LevelScene.getSceneWidth()) / 2,
                (contentHeight - LevelScene.getSceneHeight()) / 2, item, true);
        addElement(preview);

        addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));

        int centerX = contentWidth / 2;
        TowerSprite header = new TowerSprite(false, 4662, contentWidth, 0);
        // The two buttons sit 60 units either side of the centre, at seven eighths of the content
        // height.
        TowerSprite rejectBtn = new TowerSprite(false, 4677, centerX - 60, contentHeight * 7 / 8);
        TowerSprite confirmBtn = new TowerSprite(false, 4678, centerX + 60, contentHeight * 7 / 8);
        header.setColor(1, 99);
        rejectBtn.setColor(1, 99);
        // 10 is the confirm path in onChoice.
        confirmBtn.setStateColor(1, 10, 1320);

        addElement(confirmBtn);
        addElement(rejectBtn);
        addElement(header);
    }

    @Override
    public final int handleInput() {
        // super.handleInput runs first, so result is the value of the pressed element. 99 is the
        // value the header and reject buttons are given below.
        int result = super.handleInput();
        if (result == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        // onChoice runs for every result, including on a frame that also popped. 99 falls through
        // to its default case.
        onChoice(result);
        return result;
    }

    @Override
    protected final void onChoice(int result) {
        switch (result) {
            case 10:
                int crowns = item.crownCost;
                int rubies = item.rubyCost;
                int sapphires = item.sapphireCost;
                // All three balances must cover the costs before anything is spent. recordChoice
                // gets the ruby and sapphire costs but not the crown cost.
                if (ServiceConfig.dataSet.currentCrowns >= crowns
                        && ServiceConfig.dataSet.currentRubies >= rubies
                        && ServiceConfig.dataSet.currentSapphires >= sapphires) {
                    BandResultScreen.recordChoice(item.featureId, item.rubyCost, item.sapphireCost);
                    BridalixGame.spendResources(crowns, rubies, sapphires, "New bridalix item");
                    // Returns past the result screen as well.
                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                } else if (crowns > ServiceConfig.dataSet.currentCrowns) {
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
                } else if (rubies > ServiceConfig.dataSet.currentRubies) {
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                } else {
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                }
                break;
            case 100:
            case 101:
                if (!ServiceConfig.loggedIn) {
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
