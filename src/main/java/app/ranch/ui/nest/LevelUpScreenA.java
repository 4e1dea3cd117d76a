/*
 * Shows a screen offering to finish a RanchLot's construction for its remaining cost, which the
 * constructor reads once into count. handleInput forwards each widget result to onResult. Action
 * 10 calls finishConstruction when currency covers count; otherwise it shows a popup whose action
 * 101 either closes the screen or opens the shop. The completed flag then closes the screen on the
 * next input pass.
 */
package app.ranch.ui.nest;

import app.core.game.RanchLot;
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

public final class LevelUpScreenA extends Screen {

    private RanchLot provider;
    private int count;
    private boolean initialized2 = false;
    private boolean completed = false;

    public LevelUpScreenA(RanchLot slotData) {
        provider = slotData;
        MusicSequencer.switchTrack(12, 0, true, true);
        MusicSequencer.stopMusic();
        count = provider.getRemainingCost();
        createLayout();
        setAnimating(false);
        String topText = StringTable.getString(3604482);
        String costText = "" + count;
        String bottomText = StringTable.getString(3604485);
        int topX = designWidth / 2 - TextLayout.measureText(topText, 1) / 2;
        // Text rows sit at fifths of the design height: with designHeight 800, rowStep is 160, so
        // the title, cost and prompt rows land at y 160, 320 and 480.
        int rowStep = designHeight / 5;
        int textWidth = (designWidth * 80) / 100;
        int minX = (designWidth * 10) / 100;
        addButton(topX, rowStep, textWidth, 46, 0, -1, topText);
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
        initialized2 = true;
        completed = false;
    }

    /**
     * Adds an optional icon at (x, y) and a label with no fill or border. When imageId is not -1,
     * the label is shifted by that image's offsets from Effects; with -1, the label sits at (x, y)
     * and no icon is added.
     */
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
        // The pop test runs before onResult, so a completed flag set by this call's result closes
        // the screen only on the following call. onResult still runs after a pop in the same call.
        if (result == 99 || completed || KeyState.wasJustReleased(4))
            ScreenManager.pop();
        onResult(result);
        return result;
    }

    @Override
    protected final void onResult(int action) {
        switch (action) {
            case 10:
                if (count <= ServerConfig.gameData.currency) {
                    provider.finishConstruction();
                    RanchSlotScreen.refresh();
                    completed = true;
                } else {
                    // not enough currency: the popup answers with action 101
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                }
                break;

            case 101:
                // When vibrationOn is set, the top screen is popped; otherwise ShopScreen is
                // pushed over this one.
                if (ServerConfig.vibrationOn)
                    ScreenManager.pop();
                else
                    ScreenManager.push(new ShopScreen());
                break;
        }
    }
}
