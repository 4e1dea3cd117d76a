/*
 * Shows a purchase screen for one zoo attraction: a medium item card centred above three sprites.
 * handleInput forwards each result to onChoice. Result 10 reads the costs from
 * Config.zooTemplate.attractions at the stored index. When all three balances suffice, it asks the
 * owning ZooExhibitListScreen to apply the attraction's decorType, deducts the costs and clears
 * the screen stack. A shortfall opens a dialog whose result 101 pushes the shop for players not
 * logged in and pops otherwise; results 99 and 100 and a key 4 release close the screen.
 */
package app.zoo.build;

import app.ellatec.soap.ZooDecorParams;
import app.input.KeyInput;
import app.currency.tracking.ServiceConfig;
import app.ui.inventory.slot.ItemCardMedium;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import app.zoo.building.Config;

public final class ZooAttractionScreen extends Screen
{


    /**
     * Attraction shown on the card. Its decorType indexes the size tables and is handed to the
     * list screen on purchase.
     */
    protected ZooDecorParams attraction;

    /**
     * Copy of attraction.decorType taken in the constructor; it must lie in 0..19 to index the
     * tables.
     */
    protected int attractionId;

    /**
     * Static, so each new instance overwrites it. The purchase reads costs at this index, not at
     * attractionId.
     */
    private static int attractionIndex = 0;

    private static int fundsNeeded[] = {
        32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 32768, 40000, 56000, 32768, 32768, 
        32768, 32768, 45000
    };

    /**
     * Rounded down to a multiple of 16 before use: 105 becomes 96.
     */
    private static int[] widths     = {105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105};

    /**
     * 160 is already a multiple of 16 and stays unchanged.
     */
    private static int[] heights    = {160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160};

    private static int[] sizes      = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 60, 60, 60, 40, 40, 60, 60, 40, 40, 40};

    private static int[] depths     = {55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55};

    /**
     * Static like attractionIndex, so the list given to the last constructed screen receives the
     * purchase. It must not be null when result 10 arrives.
     */
    private static ZooExhibitListScreen exhibitScreen;

    public ZooAttractionScreen(ZooDecorParams a, int attractionIndex, ZooExhibitListScreen screen)
    {
        initWithTitle(StringTable.getString(2555905));
        exhibitScreen = screen;
        ZooAttractionScreen.attractionIndex = attractionIndex;
        TowerSprite _t_b;
        TowerSprite _t_c;
        TowerSprite _t_m;
        attraction = a;
        attractionId = attraction.decorType;
        // Example: contentWidth 320 and width 96 put the card's left edge at (320 - 96) / 2 = 112.
        int _w = widths[attractionId] / 16 * 16;
        int _h = heights[attractionId] / 16 * 16;
        addElement(new ItemCardMedium((contentWidth - _w) / 2, (contentHeight - _h) / 2, a, 0, true));
        addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));
        final int cx = contentWidth / 2;
        _t_c = new TowerSprite(false, 4662, contentWidth, 0);
        _t_b = new TowerSprite(false, 4677, cx - 60, contentHeight * 7 / 8);
        _t_m = new TowerSprite(false, 4678, cx + 60, contentHeight * 7 / 8);
        _t_c.setColor(1, 99);
        _t_b.setColor(1, 99);
        _t_m.setStateColor(1, 10, 1320);
        addElement(_t_m);
        addElement(_t_b);
        addElement(_t_c);
    }

    @Override
    protected final void onChoice(int choice)
    {
        switch (choice)
        {
            case 10: 
                // Costs come from exhibitDefs at the stored index: crownCost as money, rubyCost as food,
                // sapphireCost as workers, the same order as the checks below.
                int richiesti[] = {
                    Config.zooTemplate.attractions[attractionIndex].crownCost, Config.zooTemplate.attractions[attractionIndex].rubyCost, Config.zooTemplate.attractions[attractionIndex].sapphireCost
                };

                // The purchase goes ahead only when every balance covers its cost; otherwise the
                // dialog reports the first shortfall in crown, ruby, sapphire order.
                if (ServiceConfig.dataSet.currentCrowns >= richiesti[0] && ServiceConfig.dataSet.currentRubies >= richiesti[1] && ServiceConfig.dataSet.currentSapphires >= richiesti[2])
                {
                    // select places or removes the decorType depending on how the list screen was
                    // opened. This happens before the costs are deducted and the whole screen
                    // stack is cleared.
                    exhibitScreen.select(attraction.decorType);
                    Config.sellItems(richiesti[0], richiesti[1], richiesti[2], "New zoo attraction");
                    while (!ScreenManager.isEmpty()) ScreenManager.pop();

                }
                else
                if (richiesti[0] > ServiceConfig.dataSet.currentCrowns)
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 101, -1, -1));
                else
                if (richiesti[1] > ServiceConfig.dataSet.currentRubies)
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                else
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                break;

            case 100: 
                ScreenManager.pop();
                break;

            case 101: 
                // Shortfall dialog button: players not logged in go to the shop, others just close
                // the screen.
                if (!ServiceConfig.loggedIn) ScreenManager.push(new ShopScreen());
                else
                    ScreenManager.pop();
                break;

            default: break;
        }
    }

    @Override
    public final int handleInput()
    {
        int _r = super.handleInput();
        // onChoice runs with the result even when this line has already popped the screen.
        if (_r == 99 || KeyInput.isKeyReleased(4)) ScreenManager.pop();
        onChoice(_r);
        return _r;
    }


}
