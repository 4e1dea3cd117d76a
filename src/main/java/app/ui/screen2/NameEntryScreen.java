/*
 * Asks the player to confirm submitting a score under a given name. On confirmation it sends both
 * through ServiceConfig.sbvService, finishes one PurchaseManager session if it is still open, and
 * shows a dialog whose action 100 closes this screen. score, playerName and submitted are static,
 * so each new instance overwrites them and their values stay readable after the screen pops.
 * handleInput pops on 99 or the released key 4 and then routes the action to onChoice.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.input.KeyInput;
import app.model.Product;
import app.model.PurchaseManager;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TowerSprite;
import app.ui.widget.TextButton;
import app.util.StringTable;

public final class NameEntryScreen extends Screen {

    public NameEntryScreen(int score, String findString) {
        this.initWithTitle(StringTable.getString(1245197));
        int centerX = this.contentWidth / 2;
        // submitted is reset for each new screen, so it reflects only this instance's
        // confirmation.
        submitted = false;
        this.score = score;
        playerName = findString;
        TowerSprite closeSprite = new TowerSprite(false, 4662, this.contentWidth, 0);
        TowerSprite cancelSprite = new TowerSprite(false, 4677, centerX - 40, (this.contentHeight * 6) / 8);
        TowerSprite confirmSprite = new TowerSprite(false, 4678, centerX + 42, (this.contentHeight * 6) / 8);
        closeSprite.setColor(1, 99);
        cancelSprite.setColor(1, 99);
        confirmSprite.setStateColor(1, 10, 1320);
        addElement(confirmSprite);
        addElement(cancelSprite);
        addElement(closeSprite);
        int scrollUnit = this.contentHeight / 8;
        int scrollSpeed = this.contentHeight / 8;
        TextButton textBlock = new TextButton(scrollUnit, scrollSpeed, this.contentWidth - (scrollUnit * 2), this.contentHeight / 2, 0, StringTable.getString(1245199), 1);
        textBlock.shadow = true;
        textBlock.multiline = true;
        addElement(textBlock);
    }

    @Override
    protected final void onChoice(int action) {
        switch (action) {
            case 10:
                // The dialog below is shown right after start() returns, without checking the
                // request's result.
                ServiceConfig.sbvService.requestFriend(playerName, score).start();
                Product[] products = PurchaseManager.getSessions();
                // The session is looked up by the title of the 18th entry from getSessions and is
                // finished only if it is not already complete, so repeated confirmations do not
                // finish it twice.
                if (!PurchaseManager.findSession(products[17].title).isComplete()) {
                    PurchaseManager.finishPurchase(products[17].title);
                }
                // The dialog carries action 100, which the case below answers by popping.
                // submitted is set after the dialog is queued.
                ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(1245203), 4661, 100, -1, -1));
                submitted = true;
                break;
            case 100:
                ScreenManager.pop();
                break;
        }
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        // The back key counts only while this screen is the top of the stack, whereas action 99
        // pops regardless.
        if (action == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4))) {
            ScreenManager.pop();
        }
        onChoice(action);
        return action;
    }

    public static int score;
    public static String playerName;
    public static boolean submitted;
}
