/*
 * Prices the wait until the band's next refill in rubies and offers to pay it. getCost turns the
 * seconds between band.cooldownTime and CurrencyTracker's elapsed seconds into a ruby price
 * through CurrencyTracker.computeDailyReward. It runs once when the screen opens, for the label,
 * and again on confirm, so the charge follows the time left at that moment. A short balance opens
 * a dialog whose choice 101 leads to the shop or closes the screen.
 */
package app.bridalix.screen;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.view.effect.BridalixGame;
import app.input.KeyInput;
import app.render.TextLayout;
import app.render.TextureManager;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/**
 * Shown by BridalixGame.requestStage when no concert is left until the next refill. Paying the
 * ruby price for the time left ends the wait and starts the requested stage.
 */
public final class ConcertCooldownScreen extends Screen {

    /**
     * Kept only to pass to BridalixGame.requestStage once the wait is paid.
     */
    private int stage;

    public ConcertCooldownScreen(int stage) {
        this.stage = stage;

        MusicPlayer.switchTrack(12, 0, true, true);
        MusicPlayer.stopAll();
        int cost = getCost();

        initLayout();
        endTransition(false);

        String label0 = StringTable.getString(3604482);
        String label1 = "" + cost;
        String label2 = StringTable.getString(3604483);
        int headY = contentHeight / 5;
        int btnW = contentWidth * 80 / 100;
        int padX = contentWidth * 10 / 100;
        // The first and third labels are centred by their measured width at text size 1.
        addButton(contentWidth / 2 - TextLayout.measureWidth(label0, 1) / 2, headY, btnW, 23, -1, label0);
        addButton(contentWidth / 2 - 12, headY * 2, btnW, 23, 4602, label1);
        // Held at least 10% of the width from the left edge: contentWidth 400 and a 500-wide text
        // give max(40, 200 - 250) = 40.
        addButton(Math.max(padX, contentWidth / 2 - TextLayout.measureWidth(label2, 1) / 2), headY * 3, btnW, 1 << 16, -1, label2);

        addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));

        TowerSprite closeBtn = new TowerSprite(false, 4662, contentWidth, 0);
        TowerSprite cancelBtn = new TowerSprite(false, 4677, 0, contentHeight);
        TowerSprite confirmBtn = new TowerSprite(false, 4678, contentWidth, contentHeight);
        closeBtn.setColor(1, 99);
        cancelBtn.setColor(1, 99);
        confirmBtn.setStateColor(1, 10, 1320);
        addElement(confirmBtn);
        addElement(cancelBtn);
        addElement(closeBtn);
    }

    /** Ruby price of the seconds left until the next refill. */
    private static int getCost() {
        // Clamped at 0 so a refill time already passed prices zero seconds: cooldownTime 500 and
        // elapsed 620 give 0, not -120.
        int remaining = (int) Math.max(0L, BridalixGame.level.band.cooldownTime - CurrencyTracker.getElapsedSeconds());
        return CurrencyTracker.computeDailyReward(remaining, BridalixGame.board.settings.buildTimeCostsItems);
    }

    /**
     * With iconId -1 no icon is added and the text sits at (x, y); otherwise the icon goes at (x,
     * y) and the text moves by that icon's offsets from TextureManager.
     */
    private void addButton(int x, int y, int w, int h, int iconId, String text) {
        int dx = 0;
        int dy = 0;
        if (iconId != -1) {
            addElement(new Icon(iconId, x, y));
            dx = TextureManager.getOffsetX(iconId);
            dy = TextureManager.getOffsetY(iconId);
        }
        TextButton label = new TextButton(x + dx, y + dy, w, h, 0, text, 1);
        label.shadow = false;
        label.multiline = false;
        addElement(label);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        // The pop comes before onChoice, which still runs with the same result; 99 matches no case
        // there, so it only closes the screen.
        if (result == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        onChoice(result);
        return result;
    }

    @Override
    protected final void onChoice(int result) {
        switch (result) {
            case 10:
                // Recomputed rather than reused from the label, so a wait that shrank while the
                // screen was open is charged at its current price.
                int cost = getCost();
                if (cost <= ServiceConfig.dataSet.currentRubies) {
                    // The same cost goes into the queued request and into spendResources below, so
                    // both sides charge one amount.
                    CurrencyTracker.enqueue(ServiceConfig.popstarsService.createFinishConcertCooldownRequest(ServiceConfig.dataSet.sessionId, cost));
                    BridalixGame.spendResources(0, cost, 0, "Finish concert cooldown");
                    // With the wait over, requestStage refills the stock, empties the screen stack
                    // and starts the stage.
                    BridalixGame.level.band.cooldownTime = CurrencyTracker.getElapsedSeconds();
                    BridalixGame.requestStage(stage);
                } else {
                    // The dialog carries choice 101, which the case below handles.
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                }
                break;
            // Opens the shop only when not logged in; when logged in, it just pops the screen.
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
