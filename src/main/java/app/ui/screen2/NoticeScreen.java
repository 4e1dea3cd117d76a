/*
 * Shows a notice with confirm and cancel buttons. On confirm it sends a like for the current
 * session, finishes one purchase session if that session is not yet complete, and shows a result
 * dialog. handleInput takes the action code from the base screen and pops this screen on the close
 * code 99, or on a released back key while this screen is on top. It then passes the same code to
 * onChoice, where 10 does the confirm work and 100 pops.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.input.KeyInput;
import app.model.Product;
import app.model.PurchaseManager;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class NoticeScreen
extends Screen
{
    public boolean confirmed;
    
    public NoticeScreen() {
        this.initWithTitle(StringTable.getString(917505));
        this.confirmed = false;
        final int centerX = this.contentWidth / 2;
        final int contentHeight = this.contentHeight;
        final TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
        final TowerSprite cancelButton = new TowerSprite(false, 4677, centerX - 40, contentHeight * 6 / 8);
        final TowerSprite confirmButton = new TowerSprite(false, 4678, centerX + 42, contentHeight * 6 / 8);
        closeButton.setColor(1, 99);
        cancelButton.setColor(1, 99);
        // The 10 given here is the code that onChoice treats as confirm; the other two buttons
        // carry the close code 99.
        confirmButton.setStateColor(1, 10, 1320);
        this.addElement(confirmButton);
        this.addElement(cancelButton);
        this.addElement(closeButton);
        final int margin = contentHeight / 8;
        final TextButton btn = new TextButton(margin, margin, this.contentWidth - margin * 2, contentHeight / 2, 0, StringTable.getString(917506), 1);
        btn.shadow = true;
        btn.multiline = true;
        this.addElement(btn);
    }
    
    @Override
    public final int handleInput() {
        final int action = super.handleInput();
        // The peek() == this test limits the back key to when this screen is topmost, so a release
        // meant for a screen pushed above it does not pop this one.
        if (action == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4))) {
            ScreenManager.pop();
        }
        this.onChoice(action);
        return action;
    }
    
    @Override
    protected final void onChoice(final int choice) {
        switch (choice) {
            case 10: {
                ServiceConfig.sbvService.likeUser(ServiceConfig.dataSet.sessionId, ServiceConfig.sequence).start();
                final Product[] sessions = PurchaseManager.getSessions();
                // Index 19 of the session list is fixed. finishPurchase runs only when that
                // session's record does not report itself complete.
                if (!PurchaseManager.findSession(sessions[19].title).isComplete()) {
                    PurchaseManager.finishPurchase(sessions[19].title);
                }
                ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(917507), 4661, 100, -1, -1));
                this.confirmed = true;
                break;
            }
            case 100: {
                ScreenManager.pop();
                break;
            }
        }
    }
}
