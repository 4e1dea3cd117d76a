/*
 * Builds a confirmation screen that offers to finish a pending Furnace for a price worked out from
 * its remaining time, and handles the confirm, shortfall and close paths. The constructor lays out
 * a title, the price beside an icon and a subtitle, then adds three sprites whose action values,
 * 99 and 10, match what handleInput and onChoice react to. On each call handleInput reads the
 * action from the base Screen and pops on 99, on the released key 4 or once done is set, and then
 * passes the action to onChoice. A successful purchase only sets done, so the screen is popped on
 * the following call.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.game.battle.Furnace;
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

public final class ClaimScreen extends Screen {

    public ClaimScreen(Furnace unit) {
        this.ready = false;
        this.done = false;
        this.pendingItem = unit;
        // The price is whatever CurrencyTracker.getDailyPayout returns for the unit's remaining
        // time. It is stored once here and not refreshed while the screen is open, so onChoice
        // compares the rubies against this stored value.
        this.level = CurrencyTracker.getDailyPayout(unit.getRemainingTime());
        initLayout();
        super.endTransition(false);
        String title = StringTable.getString(3604482);
        String levelText = "" + this.level;
        String subtitle = StringTable.getString(3604484);
        // Centres the title: with contentWidth 240 and a title 100 wide, titleX is 120 - 50 = 70.
        int titleX = this.contentWidth / 2 - (TextLayout.measureWidth(title, 1) / 2);
        int titleY = this.contentHeight / 5;
        // The rows sit at one, two and three fifths of the height. With contentHeight 200 the
        // title is at y 40, the price at 80 and the subtitle at 120.
        int subtitleY = titleY * 3;
        int itemWidth = this.contentWidth * 80 / 100;
        // The subtitle is centred like the title but never starts left of 10% of the width, so a
        // subtitle too wide to centre is pinned at that margin.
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
        // The confirm sprite carries action 10, the value onChoice treats as the purchase, while
        // the 99 given to the other two is the value handleInput pops on.
        confirmSprite.setStateColor(1, 10, 1320);
        addElement(confirmSprite);
        addElement(cancelSprite);
        addElement(closeSprite);
        this.ready = true;
        this.done = false;
        current = this;
    }

    /**
     * Adds an optional icon and a single-line, unshadowed label. When iconId is not -1, the label
     * is shifted by the icon's texture offsets; otherwise it sits at x,y. borderColor is accepted,
     * but the label is always built with 0 in that slot.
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
        // done is set by onChoice, which runs after this check, so a successful purchase closes
        // the screen on the next call rather than on this one.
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
                // The purchase is allowed when the stored price is at most the current rubies, and
                // equality counts: a price of 5 with 5 rubies goes ahead.
                if (this.level <= ServiceConfig.dataSet.currentRubies) {
                    EventLog.skipCafefoodBuild(this.pendingItem);
                    this.done = true;
                    break;
                } else {
                    // The shortfall dialog is built with action 101, the case handled below, and
                    // is shown on whatever screen is on top of the stack.
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                    break;
                }
            case 101:
                // On 101, a player who is not logged in gets a ShopScreen pushed on top; a
                // logged-in player has the top screen popped instead.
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
    private Furnace pendingItem;
    private int level;
    private boolean done;
    private static ClaimScreen current = null;
}
