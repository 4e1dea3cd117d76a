/*
 * Shows the state of the zoo's lot expansion, worked out by comparing Config.zoo.lot.finishTime
 * with CurrencyTracker's elapsed seconds. While the lot is building, the screen shows the ruby
 * price to skip the remaining time. Once it is finished, the screen shows the crown, ruby and
 * sapphire costs and the build time of the next lot. Result 10 either buys the next lot or pays
 * rubies to finish the current one, and both paths clear the screen stack. The costs and the
 * finished flag are static: the constructor fills them and onChoice reads them.
 */
package app.zoo.build;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.input.KeyInput;
import app.render.TextLayout;
import app.render.TextureManager;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import app.zoo.building.Config;

public final class ZooLotScreen extends Screen
{


    /**
     * Static and set by each constructor; onChoice uses it to choose between buying and skipping.
     */
    private static boolean finished;

    /**
     * Costs of the next lot, set by the constructor only in the finished state and checked in
     * onChoice.
     */
    private static int costMoney;

    private static int costFood;

    private static int costWorkers;

    public ZooLotScreen()
    {
        // Seconds still to wait; zero or less means construction is done. Example: finishTime 1000
        // at elapsed 940 leaves 60.
        int waitTime = (int)(Config.zoo.lot.finishTime - CurrencyTracker.getElapsedSeconds());
        finished = waitTime <= 0;
        initWithTitle(StringTable.getString(2359296));
        MusicPlayer.switchTrack(9, 0, true, true);
        MusicPlayer.stopAll();
        int _w = contentWidth;
        // The finished message fills the bottom 37 percent of the content area.
        int _y = (int)(0.63F * contentHeight);
        int _h = contentHeight - _y;
        if (finished)
        {
            TextButton _b = new TextButton(0, _y, contentWidth, _h, 0, StringTable.getString(2359297), 1);
            _b.shadow = true;
            _b.multiline = false;
            addElement(_b);
        }
        else
        {
            // Ruby price of skipping, derived from the remaining time and the template's expansion
            // build time.
            int reward = CurrencyTracker.computeDailyReward(waitTime, Config.zooTemplate.settings.expansionBuildTime);
            String strings[] = {
                StringTable.getString(3604482), "" + reward, StringTable.getString(3604483)
            };

            int _h1 = 23;
            // Centres the first line using its measured width.
            int dx = contentWidth / 2 - TextLayout.measureWidth(strings[0], 1) / 2;
            // Lines sit at one, two and three fifths of the height: contentHeight 240 puts them at
            // 48, 96 and 144.
            int dy = contentHeight / 5;
            int edx = contentWidth * 80 / 100;
            int minX = contentWidth * 10 / 100;
            addIconLabel(dx, dy, edx, _h1, 0, -1, strings[0]);
            // The price line starts 12 pixels left of centre and carries an icon.
            addIconLabel(contentWidth / 2 - 12, dy * 2, edx, _h1, 0, 4602, strings[1]);
            // Centred like the first line, but never further left than 10 percent of the width.
            addIconLabel(Math.max(minX, contentWidth / 2 - TextLayout.measureWidth(strings[2], 1) / 2), dy * 3, edx, 65536, 0, -1, strings[2]);
        }
        int cx = contentWidth / 2;
        final int cy = contentHeight;
        TowerSprite _t_t;
        TowerSprite _t_b;
        TowerSprite _t_m;
        _t_t = new TowerSprite(false, 4662, contentWidth, 0);
        _t_b = new TowerSprite(false, 4677, cx - 60, contentHeight * 7 / 8);
        _t_m = new TowerSprite(false, 4678, cx + 60, contentHeight * 7 / 8);
        _t_t.setColor(1, 99);
        _t_b.setColor(1, 99);
        _t_m.setColor(1, 10);
        Point _p = new Point((int)(contentWidth * 0.45F), (int)(contentHeight * 0.4F));
        addElement(_t_m);
        addElement(_t_b);
        addElement(_t_t);
        if (finished)
        {
            addElement(new ObjectSprite(new AnimatedActor((short)15635), _p.x, _p.y, false));
            // The costs shown belong to the next lot, lotId + 1, which must exist in the
            // template's lot table.
            int _pid = Config.zoo.lot.lotId + 1;
            costMoney = Config.zooTemplate.lots[_pid].crownCost;
            costFood = Config.zooTemplate.lots[_pid].rubyCost;
            costWorkers = Config.zooTemplate.lots[_pid].sapphireCost;
            int duration = Config.zooTemplate.lots[_pid].buildTime;
            int x = (int)(contentWidth * 0.65F);
            int y = (int)(contentHeight * 0.2F);
            // Each cost line is drawn only when positive and moves the next line down by 15
            // percent of the height, so the build time always comes last.
            if (costMoney > 0)
            {
                TextDraw.addTextToLayout(layout, x, y, 4603, "" + costMoney);
                y += (int)(contentHeight * 0.15F);
            }
            if (costFood > 0)
            {
                TextDraw.addTextToLayout(layout, x, y, 4602, "" + costFood);
                y += (int)(contentHeight * 0.15F);
            }
            if (costWorkers > 0)
            {
                TextDraw.addTextToLayout(layout, x, y, 4601, "" + costWorkers);
                y += (int)(contentHeight * 0.15F);
            }
            TextDraw.addHighlightValue(layout, x, y, 4606, duration);
        }
    }

    /**
     * Adds an optional icon at x, y with a text button beside it; with iconId -1 the text sits at
     * x, y itself.
     */
    private void addIconLabel(int x, int y, int w, int h, int align, int iconId, String text)
    {
        int ox = 0;
        int oy = 0;
        if (iconId != -1)
        {
            addElement(new Icon(iconId, x, y));
            // The text is shifted by the icon's texture offsets.
            ox = TextureManager.getOffsetX(iconId);
            oy = TextureManager.getOffsetY(iconId);
        }
        TextButton _b = new TextButton(x + ox, y + oy, w, h, 0, text, 1);
        _b.shadow = false;
        _b.multiline = false;
        addElement(_b);
    }

    @Override
    public final int handleInput()
    {
        int _r = super.handleInput();
        // Key 4 pops here except when the result is 99, which onChoice pops, so one input never
        // pops twice.
        if (_r != 99 && KeyInput.isKeyReleased(4))
            ScreenManager.pop();
        onChoice(_r);
        return _r;
    }

    @Override
    protected final void onChoice(int choice)
    {
        switch (choice)
        {
            case 10: 
                // Only the first shortfall is reported, in crown, ruby, sapphire order. The crown
                // dialog returns 100 and the others 101, and both are handled alike below.
                if (finished)
                {
                    if (costMoney > ServiceConfig.dataSet.currentCrowns)
                        ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
                    else
                    if (costFood > ServiceConfig.dataSet.currentRubies)
                        ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                    else
                    if (costWorkers > ServiceConfig.dataSet.currentSapphires)
                        ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                    else
                    {
                        // Reached only when all three balances suffice; the whole stack is cleared
                        // afterwards.
                        Config.buyLot();
                        while (!ScreenManager.isEmpty()) ScreenManager.pop();
                    }
                    break;
                }
                // The skip price is recomputed at the moment of the choice, so it follows the
                // current remaining time rather than the value shown.
                int waitTime = (int)(Config.zoo.lot.finishTime - CurrencyTracker.getElapsedSeconds());
                int reward = CurrencyTracker.computeDailyReward(waitTime, Config.zooTemplate.settings.expansionBuildTime);
                if (reward > ServiceConfig.dataSet.currentRubies)
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                else
                {
                    // Queues the finish request with the session id and deducts the rubies. It
                    // then sets finishTime to 0 so the lot reads as finished locally before the
                    // view refreshes.
                    CurrencyTracker.enqueue(ServiceConfig.zooService.finishLot(ServiceConfig.dataSet.sessionId));
                    Config.sellItems(0, reward, 0, "Skip zoo lot construction time");
                    Config.zoo.lot.finishTime = 0L;
                    Config.refreshView();
                    while (!ScreenManager.isEmpty()) ScreenManager.pop();
                }
                break;

            case 99: 
                ScreenManager.pop();
                break;

            case 100: 
            case 101: 
                // Players not logged in are sent to the shop; others pop the top screen.
                if (!ServiceConfig.loggedIn) ScreenManager.push(new ShopScreen());
                else
                    ScreenManager.pop();
                break;

            default: break;
        }
    }

}
