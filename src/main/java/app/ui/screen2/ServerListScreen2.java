/*
 * Lists cross-promotion records. The constructor enqueues the fetch through CurrencyTracker and
 * keeps its sequence number in requestId. handleInput polls CurrencyTracker.takeCachedRequest with
 * it each frame and reports the outcome with onRequestFinished; on success it replaces the loading
 * label with a scroll panel of PromoRow widgets and sets requestId to -1. A positive requestId
 * therefore means the fetch is still outstanding, which closeScreen reports before leaving.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ProfileRecord;
import app.input.KeyInput;
import app.tasks.QueuedObjectArrayTask;
import app.tasks.QueuedTask;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ServerListScreen2 extends Screen {
    ScrollPanel itemGroup;
    /**
     * -1 means no fetch is outstanding; a positive value is the sequence number handed back by
     * enqueueWithSequence.
     */
    public int requestId = -1;
    private TextButton titleLabel;

    public ServerListScreen2() {
        initWithTitle(StringTable.getString(4980736));
        addElement(new Icon(4857, this.contentWidth + (this.contentWidth / 16), this.contentHeight / 2, false));
        this.titleLabel = new TextButton(this.contentWidth / 8, this.contentHeight / 2, this.contentWidth - (this.contentWidth / 4), 144, 0, StringTable.getString(3670031), 0);
        this.titleLabel.shadow = true;
        this.titleLabel.multiline = false;
        addElement(this.titleLabel);
        TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
        closeButton.setColor(1, 99);
        addElement(closeButton);
        this.requestId = CurrencyTracker.enqueueWithSequence(ServiceConfig.sbvService.getCrossPromotionList(ServiceConfig.dataSet.sessionId, ServiceConfig.initialized));
    }

    private void closeScreen() {
        // A request still outstanding is reported through onRequestFinished(true, id) before the
        // screen leaves.
        if (this.requestId > 0) {
            CurrencyTracker.onRequestFinished(true, this.requestId);
        }
        ScreenManager.pop();
        MusicPlayer.playPrevious();
    }

    @Override
    public final int handleInput() {
        if (this.requestId > 0) {
            QueuedTask pendingRequest = CurrencyTracker.takeCachedRequest(this.requestId);
            if (pendingRequest != null) {
                boolean success = pendingRequest.isReady();
                CurrencyTracker.onRequestFinished(success, this.requestId);
                if (success) {
                    this.requestId = -1;
                    ProfileRecord[] profiles = (ProfileRecord[]) ((QueuedObjectArrayTask) pendingRequest).value;
                    this.titleLabel.setVisible(false);
                    if (this.itemGroup != null) {
                        removeElement(this.itemGroup);
                    }
                    // Example with content height 400: the panel starts at y 60 and is 400 - 70 =
                    // 330 high, with content of one ScoreRow height per record.
                    this.itemGroup = new ScrollPanel(this.contentWidth / 50, (this.contentHeight * 3) / 20, ScoreRow.getPanelWidth(), this.contentHeight - ((int) ((this.contentHeight * 3.5f) / 20.0f)), profiles.length * ScoreRow.getRowHeight(), true);
                    addElement(this.itemGroup);
                    for (int i = 0; i < profiles.length; i++) {
                        // Each row gets its index as slot, so each decodes its icon into its own
                        // sprite.
                        this.itemGroup.addChild(new PromoRow(0, PromoRow.getRowHeight() * i, profiles[i], i));
                    }
                }
            }
        }
        int rowId = super.handleInput();
        // Both the close button and a released key 4 leave through closeScreen.
        if (rowId == 99 || KeyInput.isKeyReleased(4)) {
            closeScreen();
        }
        // Every frame's result goes through onChoice, including 0 and the 255 that PromoRow passes
        // on, which onChoice ignores.
        onChoice(rowId);
        return rowId;
    }

    @Override
    protected final void onChoice(int rowId) {
        switch (rowId) {
            // Codes 100 and 101 close the screen when ServiceConfig.loggedIn is set, and otherwise
            // push a ShopScreen over it.
            case 100:
            case 101:
                if (ServiceConfig.loggedIn) {
                    closeScreen();
                    return;
                } else {
                    ScreenManager.push(new ShopScreen());
                    return;
                }
            default:
                return;
        }
    }
}
