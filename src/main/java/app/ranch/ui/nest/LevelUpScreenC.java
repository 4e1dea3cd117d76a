/*
 * Offers to finish a RanchAnimal early for a cost derived from its remaining time. The constructor
 * converts that time into count with CurrencyLedger.getRewardForSeconds and the skip cost rate. It
 * then builds the same title, cost and prompt rows and corner cards as the other level-up screens.
 * On action 10 with enough currency, it recomputes the cost, submits a finish request with the
 * player, spawn and type ids, and calls GameContext.finishAnimal. A shortfall shows the popup that
 * leads to action 101.
 */
package app.ranch.ui.nest;

import app.core.game.GameContext;
import app.core.game.RanchAnimal;
import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.graphics.Effects;
import app.graphics.TextLayout;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;

public final class LevelUpScreenC extends Screen {

    private RanchAnimal animalManager;
    private int count;
    private boolean initialized4 = false;
    private boolean completed = false;
    /**
     * Last constructed screen; every new LevelUpScreenC replaces it.
     */
    private static LevelUpScreenC instance = null;

    public LevelUpScreenC(RanchAnimal animalManager) {
        this.animalManager = animalManager;
        MusicSequencer.switchTrack(12, 0, true, true);
        MusicSequencer.stopMusic();
        // The remaining time is cast to int before conversion, and the rate comes from
        // GameContext.current.settings, so both must be available when the screen is built.
        count = CurrencyLedger.getRewardForSeconds((int) this.animalManager.getRemainingTime(), GameContext.current.settings.skipCostRate);
        createLayout();
        setAnimating(false);
        String topText = StringTable.getString(3604482);
        String costText = "" + count;
        String bottomText = StringTable.getString(3604483);
        int topX = designWidth / 2 - TextLayout.measureText(topText, 1) / 2;
        int rowStep = designHeight / 5;
        int textWidth = (designWidth * 80) / 100;
        int minX = (designWidth * 10) / 100;
        addButton(topX, rowStep, textWidth, 46, 0, -1, topText);
        // The cost row gets icon 4602, so addButton shifts its label by that image's Effects
        // offsets; its x is the centre minus 24.
        addButton(designWidth / 2 - 24, rowStep * 2, textWidth, 46, 0, 4602, costText);
        addButton(Math.max(minX, designWidth / 2 - TextLayout.measureText(bottomText, 1) / 2),
                rowStep * 3, textWidth, 65536, 0, -1, bottomText);
        addElement(new ImageButton(4857, designWidth + (designWidth / 16), designHeight / 2, false));
        AnimatedCard cardB = new AnimatedCard(false, 4662, designWidth, 0);
        AnimatedCard cardC = new AnimatedCard(false, 4677, 0, designHeight);
        AnimatedCard cardD = new AnimatedCard(false, 4678, designWidth, designHeight);
        cardB.setColor(1, 99);
        cardC.setColor(1, 99);
        cardD.setStyle(1, 10, 1320);
        addElement(cardD);
        addElement(cardC);
        addElement(cardB);
        initialized4 = true;
        completed = false;
        instance = this;
    }

    private void addButton(int x, int y, int width, int height, int reserved, int imageId, String text) {
        int offsetX = 0;
        int offsetY = 0;
        if (imageId != -1) {
            addElement(new ImageButton(imageId, x, y));
            offsetX = Effects.getOffsetX(imageId);
            offsetY = Effects.getOffsetY(imageId);
        }
        LabelButton labelbutton = new LabelButton(x + offsetX, y + offsetY, width, height, 0, text, 1);
        labelbutton.filled = false;
        labelbutton.bordered = false;
        addElement(labelbutton);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        // KeyState.wasJustReleased(4) closes the screen whatever the widget result is.
        if (result == 99 || completed || KeyState.wasJustReleased(4))
            ScreenManager.pop();
        onResult(result);
        return result;
    }

    @Override
    protected final void onResult(int action) {
        switch (action) {
            case 10:
                // The affordability test uses the count from construction or from the last
                // payment, not the value recomputed below.
                if (count <= ServerConfig.gameData.currency) {
                    // the cost is recomputed from the time left at the moment of paying
                    count = CurrencyLedger.getRewardForSeconds((int) animalManager.getRemainingTime(), GameContext.current.settings.skipCostRate);
                    // The spawn id and type id are narrowed to short, so values outside
                    // -32768..32767 wrap. The request goes to submitImmediate before the animal is
                    // finished locally.
                    CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.createFinishRequest
                            (ServerConfig.gameData.playerId, (short) animalManager.getSpawnId(), (short) animalManager.getInfo().typeId, count));
                    GameContext.finishAnimal(animalManager);
                    // handleInput sees this flag on its next call and pops the screen.
                    completed = true;
                } else {
                    // not enough currency: the popup answers with action 101
                    ScreenManager.peek().showPopup(new Popup(null,
                            StringTable.getString(3604490), 4661, 101, -1, -1));
                }
                break;

            case 101:
                if (ServerConfig.vibrationOn)
                    ScreenManager.pop();
                else
                    ScreenManager.push(new ShopScreen());
                break;
        }
    }
}
