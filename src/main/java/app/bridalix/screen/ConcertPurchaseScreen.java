/*
 * Offers to finish one EffectSprite whose timer still runs. Its remaining time is priced in rubies
 * through CurrencyTracker.computeDailyReward, once at construction for the label and again on
 * confirm. A paid confirm queues a finish-item request for the sprite's placement slot, calls
 * BridalixGame.finishBridalixItem and sets confirmed, and the next handleInput pops the screen.
 * Too few rubies opens a dialog whose choice 101 leads to the shop or closes the screen.
 */
package app.bridalix.screen;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.view.effect.BridalixGame;
import app.game.view.effect.EffectSprite;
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
 * Offers to finish a band item whose timer still runs, for a ruby price derived from the time
 * left, as the ranch PurchaseScreen does for ranch items.
 */
public final class ConcertPurchaseScreen extends Screen {

    /**
     * Set by a paid confirm. handleInput tests it before onChoice runs, so the screen closes on
     * the input pass after the purchase, not the same one.
     */
    private boolean confirmed = false;
    /**
     * The sprite both prices and receives the finish; its placement slot is also sent in the
     * request.
     */
    private EffectSprite source;
    private int cost;

    public ConcertPurchaseScreen(EffectSprite actor) {
        source = actor;

        MusicPlayer.switchTrack(12, 0, true, true);
        MusicPlayer.stopAll();
        // The remaining time is cut to an int before pricing; this value is only shown until
        // confirm replaces it.
        cost = CurrencyTracker.computeDailyReward((int) actor.getRemainingTime(), BridalixGame.board.settings.buildTimeCostsItems);

        initLayout();
        endTransition(false);

        String label0 = StringTable.getString(3604482);
        String label1 = "" + cost;
        String label2 = StringTable.getString(3604483);
        int headY = contentHeight / 5;
        int btnW = contentWidth * 80 / 100;
        int padX = contentWidth * 10 / 100;
        addButton(contentWidth / 2 - TextLayout.measureWidth(label0, 1) / 2, headY, btnW, 23, -1, label0);
        // The price label sits 12 left of centre beside icon 4602 and is moved by that icon's
        // offsets in addButton.
        addButton(contentWidth / 2 - 12, headY * 2, btnW, 23, 4602, label1);
        // Centred like the first label, but never closer than 10% of the width to the left edge.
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

    /**
     * Without an icon (-1) the text sits at (x, y). With one, the icon takes (x, y) and the text
     * shifts by the icon's TextureManager offsets.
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
        // Besides a close (99) or key 4, a confirmed purchase also pops here, one pass after
        // onChoice set it.
        if (result == 99 || confirmed || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        onChoice(result);
        return result;
    }

    @Override
    protected final void onChoice(int result) {
        switch (result) {
            case 10:
                // The price is taken again from the time left now; finishBridalixItem charges it.
                cost = CurrencyTracker.computeDailyReward((int) source.getRemainingTime(), BridalixGame.board.settings.buildTimeCostsItems);
                if (cost <= ServiceConfig.dataSet.currentRubies) {
                    // The slot id is narrowed to short for the request, and the cost sent is the
                    // one just recomputed.
                    CurrencyTracker.enqueue(ServiceConfig.popstarsService.createFinishItemRequest(ServiceConfig.dataSet.sessionId,
                            (short) source.getPlacement().slotId, cost));
                    BridalixGame.finishBridalixItem(source);
                    // Checked by handleInput on its next pass, not acted on here.
                    confirmed = true;
                } else {
                    // Rubies are the only currency this screen charges, so a shortfall has a
                    // single dialog with choice 101.
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                }
                break;
            // Opens the shop when not logged in; otherwise the screen is simply popped.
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
