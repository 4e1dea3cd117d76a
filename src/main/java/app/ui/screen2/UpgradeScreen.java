/*
 * Builds a confirmation screen that offers to finish a pending ItemSprite for a price worked out
 * from its remaining time. It uses the same layout and flow as ClaimScreen, with a different
 * subtitle and an extra server request. On confirm with enough rubies it queues a finish request
 * through CurrencyTracker.enqueue, records the skip in EventLog and sets done, and handleInput
 * then pops on the following call. Otherwise a dialog with action 101 leads to a ShopScreen for a
 * player who is not logged in, or to a pop.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.game.battle.ItemSprite;
import app.input.KeyInput;
import app.render.TextLayout;
import app.render.TextureManager;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class UpgradeScreen extends Screen {

    public UpgradeScreen(ItemSprite unit) {
        this.ready = false;
        this.done = false;
        this.pendingUnit = unit;
        // The cast to int narrows whatever getRemainingTime returns before the price lookup. The
        // result is stored once and used for the rest of the screen's life.
        this.level = CurrencyTracker.getDailyPayout((int)unit.getRemainingTime());
        initLayout();
        super.endTransition(false);
        String title = StringTable.getString(3604482);
        String levelText = "" + this.level;
        String subtitle = StringTable.getString(3604483);
        int titleX = this.contentWidth / 2 - (TextLayout.measureWidth(title, 1) / 2);
        int titleY = this.contentHeight / 5;
        // The rows sit at one, two and three fifths of the height; with contentHeight 200 that
        // gives y 40, 80 and 120.
        int subtitleY = titleY * 3;
        int itemWidth = this.contentWidth * 80 / 100;
        // The subtitle is centred but never starts left of 10% of the width, so an overly wide
        // subtitle is pinned at that margin.
        int subtitleX = Math.max(this.contentWidth * 10 / 100, this.contentWidth / 2 - (TextLayout.measureWidth(subtitle, 1) / 2));
        int crownX = this.contentWidth / 2 - 12;
        int crownY = titleY * 2;
        addItem(titleX, titleY, itemWidth, 23, 0, -1, title);
        addItem(crownX, crownY, itemWidth, 23, 0, 4602, levelText);
        addItem(subtitleX, subtitleY, itemWidth, 65536, 0, -1, subtitle);
        addElement(new Icon(4857, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false));
        TowerSprite closeSprite = new TowerSprite(false, 4662, this.contentWidth, 0);
        TowerSprite cancelSprite = new TowerSprite(false, 4677, 0, this.contentHeight);
        TowerSprite confirmSprite = new TowerSprite(false, 4678, this.contentWidth, this.contentHeight);
        closeSprite.setColor(1, 99);
        cancelSprite.setColor(1, 99);
        // Action 10 on this sprite is the purchase case in onChoice, and 99 on the other two is
        // what handleInput pops on.
        confirmSprite.setStateColor(1, 10, 1320);
        addElement(confirmSprite);
        addElement(cancelSprite);
        addElement(closeSprite);
        this.ready = true;
        this.done = false;
        current = this;
    }

    /**
     * Adds an optional icon and a single-line, unshadowed label. An iconId other than -1 shifts
     * the label by that icon's texture offsets. borderColor is accepted, but 0 is always passed in
     * that slot.
     */
    private void addItem(int x, int y, int width, int fillColor, int borderColor, int iconId, String name) {
        int itemX;
        int itemY;
        if (iconId != -1) {
            addElement(new Icon(iconId, x, y));
            itemX = x + TextureManager.getOffsetX(iconId);
            itemY = y + TextureManager.getOffsetY(iconId);
        } else {
            itemY = y;
            itemX = x;
        }
        TextButton label = new TextButton(itemX, itemY, width, fillColor, 0, name, 1);
        label.shadow = false;
        label.multiline = false;
        addElement(label);
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        // done is set by onChoice after this check, so a successful purchase pops the screen on
        // the next call.
        if (action == 99 || this.done || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        onChoice(action);
        return action;
    }

    @Override
    protected final void onChoice(int action) {
        switch (action) {
            case 10:
                // The purchase is allowed when the price is at most the current rubies, so a price
                // of 5 with 5 rubies goes ahead.
                if (this.level <= ServiceConfig.dataSet.currentRubies) {
                    // The request carries the session id, the unit's index and flags, and its
                    // host's slot id. It is queued before the local EventLog update, so both
                    // follow from the same confirmation.
                    CurrencyTracker.enqueue(ServiceConfig.hotelService.finishItem2Request(ServiceConfig.dataSet.sessionId, this.pendingUnit.getIndex(), this.pendingUnit.getFlags(), this.pendingUnit.getHost().slotId));
                    EventLog.skipHotelItemBuild(this.pendingUnit);
                    this.done = true;
                    break;
                } else {
                    // The dialog uses action 101, which the case below handles. It is shown on the
                    // screen currently on top.
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                    break;
                }
            case 101:
                // A player who is not logged in gets a ShopScreen pushed on top; a logged-in
                // player has the top screen popped instead.
                if (!ServiceConfig.loggedIn) {
                    ScreenManager.push(new ShopScreen());
                    break;
                } else {
                    ScreenManager.pop();
                    break;
                }
        }
    }

    private boolean ready;
    private ItemSprite pendingUnit;
    private int level;
    private boolean done;
    private static UpgradeScreen current = null;
}
