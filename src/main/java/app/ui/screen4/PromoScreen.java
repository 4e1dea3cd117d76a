/*
 * Fetches a collection of ProfileInfo through CurrencyLedger's request queue and shows a status
 * label until the data arrives. It then fills a ScrollBar with one CrossPromoItem row per entry. A
 * positive requestId means a request is outstanding: handleInput polls it with takePendingRequest
 * and reports the outcome to the ledger. Closing through the button or key 4 calls finish, which
 * reports any outstanding request as finished before popping. Actions 0x64 and 0x65 push
 * ShopScreen unless vibrationOn is set, and finish otherwise.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.ProfileInfo;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.task.ObjectArrayTask;
import app.task.Task;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ScrollBar;

public final class PromoScreen extends Screen {

    ScrollBar cardList;
    /**
     * -1 means no outstanding request; it is set after a successful load so the list is built only
     * once.
     */
    public int requestId = -1;
    private LabelButton statusLabel;

    public PromoScreen() {
        initLayoutWithTitle(StringTable.getString(4980736));
        ImageButton background = new ImageButton(4857,
                designWidth + designWidth / 16, designHeight / 2, false);
        addElement(background);
        statusLabel = new LabelButton(designWidth / 8, designHeight / 2, designWidth
                - designWidth / 4, 288, 0, StringTable.getString(3670031), 0);
        statusLabel.filled = true;
        statusLabel.bordered = false;
        addElement(statusLabel);
        AnimatedCard closeBtn = new AnimatedCard(false, 4662, designWidth, 0);
        closeBtn.setColor(0x1, 0x63);
        addElement(closeBtn);
        requestId = CurrencyLedger.submitRequest(ServerConfig.sbvService.fetchCollection(
                ServerConfig.gameData.userId, ServerConfig.initStage));
    }

    private void finish() {
        // An outstanding request is reported as finished before the screen goes away.
        if (requestId > 0)
            CurrencyLedger.onRequestFinished(true, requestId);
        ScreenManager.pop();
        MusicSequencer.returnToMain();
    }

    @Override
    public final int handleInput() {
        int action = 0;

        if (requestId > 0) {
            // A null task means the request is not ready, and the screen keeps waiting.
            Task task = CurrencyLedger.takePendingRequest(requestId);
            if (task != null) {
                boolean done = task.isSucceeded();
                CurrencyLedger.onRequestFinished(done, requestId);
                if (done) {
                    requestId = -1;
                    ProfileInfo[] items = (ProfileInfo[]) ((ObjectArrayTask) task).value;
                    statusLabel.setVisible(false);
                    if (cardList != null)
                        removeElement(cardList);
                    // The viewport uses LevelEntryView's item sizes, while the rows are stacked by
                    // CrossPromoItem.getItemHeight, which also applies that class's one-time
                    // scaling.
                    cardList = new ScrollBar(designWidth / 50,
                            designHeight * 3 / 20,
                            LevelEntryView.getItemWidth(),
                            designHeight
                                    - (int) (designHeight * 3.5f / 20f),
                            items.length
                                    * LevelEntryView.getItemHeight(), true);
                    addElement(cardList);

                    for (int i = 0; i < items.length; i++) {
                        CrossPromoItem crossRow = new CrossPromoItem(0,
                                CrossPromoItem.getItemHeight() * i, items[i], i);
                        cardList.addChild(crossRow);
                    }
                }
            }
        }
        // Widget input is handled every frame, whether or not the request has finished.
        action = super.handleInput();
        if (action == 0x63 || KeyState.wasJustReleased(4)) {
            finish();
        }
        // Called with every frame's action, including 0; only 0x64 and 0x65 do anything.
        onResult(action);
        return action;
    }

    @Override
    protected final void onResult(int action) {
        switch (action) {
            case 0x65:
            case 0x64:
                // The ServerConfig.vibrationOn flag decides whether these actions open the shop or
                // close the screen.
                if (!ServerConfig.vibrationOn)
                    ScreenManager.push(new ShopScreen());
                else
                    finish();
                break;
        }
    }

}
