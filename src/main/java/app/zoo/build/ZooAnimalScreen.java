/*
 * Shows a purchase screen for one zoo animal slot. With no animal it shows an empty-slot title and
 * an animated figure; otherwise it shows a large item card with two sprites beneath it.
 * handleInput passes each input result to onChoice. There, result 10 checks the crown, ruby and
 * sapphire balances in ServiceConfig.dataSet against the animal's costs, then places the animal
 * through Config, deducts the costs and clears the screen stack. A shortfall opens a dialog whose
 * result 101 pushes the shop for players not logged in and pops otherwise; results 99 and 100 and
 * a key 4 release close the screen.
 */
package app.zoo.build;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.ellatec.soap.AnimalData;
import app.ellatec.soap.ZooTimedFlagsCopy;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.inventory.slot.ItemCardLarge;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import app.zoo.building.Config;

public final class ZooAnimalScreen extends Screen
{


    /**
     * Zone handed unchanged to Config.placeDecoration on purchase.
     */
    protected int zoneIndex;


    /**
     * Animal on offer; null switches the constructor to the empty-slot layout. Otherwise its
     * attractionType indexes the size tables and its costs are read on purchase.
     */
    protected AnimalData animal;


    /**
     * Slot handed to Config.placeDecoration together with the zone.
     */
    protected int slotIndex;

    /**
     * Per-size tables of 20 entries. Only widths and heights are read here, indexed by
     * animal.attractionType, which must lie in 0..19.
     */
    private static int[] prices     = {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};

    /**
     * Card widths, rounded down to a multiple of 16 before use, so 175 becomes 160.
     */
    private static int[] widths     = {175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175};

    /**
     * Card heights, rounded the same way, so 115 becomes 112.
     */
    private static int[] heights    = {115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115};

    private static int[] sizes      = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 60, 60, 60, 40, 40, 60, 60, 40, 40, 40};

    private static int[] depths     = {90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};

    public ZooAnimalScreen(int zoneIndex, AnimalData a, int slotIndex)
    {
        this.zoneIndex = zoneIndex;
        animal = a;
        this.slotIndex = slotIndex;
        MusicPlayer.switchTrack(8, 0, true, true);
        MusicPlayer.stopAll();
        if (animal == null)
        {
            initWithTitle(StringTable.getString(2883584));
            addElement(new ObjectSprite(new AnimatedActor((short)15638), (int)(contentWidth * 0.5F), (int)(contentHeight * 0.55F), false));
        }
        else
        {
            initWithTitle(StringTable.getString(2555905));
            ZooTimedFlagsCopy[] timedFlags = Config.zoo.attractions;
            // Example: 175 / 16 = 10, times 16 = 160; with contentWidth 320 the card's left edge
            // is at (320 - 160) / 2 = 80.
            int _w = widths[animal.attractionType] / 16 * 16;
            int _h = heights[animal.attractionType] / 16 * 16;
            Point _p = new Point((contentWidth - _w) / 2, (contentHeight - _h) / 2);
            addElement(new ItemCardLarge(_p.x, _p.y, animal, 0, true));
            addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));
            int cx = contentWidth / 2;
            // The two sprites sit 60 pixels left and right of centre, at seven eighths of the
            // content height.
            TowerSprite _t_b = new TowerSprite(false, 4677, cx - 60, contentHeight * 7 / 8);
            TowerSprite _t_m = new TowerSprite(false, 4678, cx + 60, contentHeight * 7 / 8);
            _t_b.setColor(1, 99);
            _t_m.setStateColor(1, 10, 1320);
            addElement(_t_m);
            addElement(_t_b);
        }
        // Added in both layouts, at the top-right corner.
        TowerSprite _t_t = new TowerSprite(false, 4662, contentWidth, 0);
        _t_t.setColor(1, 99);
        addElement(_t_t);
    }

    @Override
    protected final void onChoice(int choice)
    {
        switch (choice)
        {
            case 10: 
                int animalCostMoney = animal.crownCost;
                int animalCostFood = animal.rubyCost;
                int animalCostWorkers = animal.sapphireCost;
                // All three balances must cover the costs. Otherwise the dialog names only the
                // first shortfall, checked in crown, ruby, sapphire order, and its button returns
                // 101.
                if (ServiceConfig.dataSet.currentCrowns >= animalCostMoney && ServiceConfig.dataSet.currentRubies >= animalCostFood && ServiceConfig.dataSet.currentSapphires >= animalCostWorkers)
                {
                    Config.placeDecoration(zoneIndex, animal, slotIndex);
                    // The description string goes with the deduction. Afterwards every screen on
                    // the stack is popped, not just this one.
                    Config.sellItems(animalCostMoney, animalCostFood, animalCostWorkers, "New zoo animal");
                    while (!ScreenManager.isEmpty()) ScreenManager.pop();

                }
                else
                if (animalCostMoney > ServiceConfig.dataSet.currentCrowns)
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661,
                        101, -1, -1));
                else
                if (animalCostFood > ServiceConfig.dataSet.currentRubies)
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661,
                        101, -1, -1));
                else
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661,
                        101, -1, -1));
                break;

            case 100: 
                ScreenManager.pop();
                break;

            case 101: 
                // From a shortfall dialog, a player who is not logged in goes to the shop; anyone
                // else just closes the screen.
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
        // Result 99 or a release of key 4 pops this screen, and onChoice still runs with the same
        // result afterwards.
        if (_r == 99 || KeyInput.isKeyReleased(4))
            ScreenManager.pop();
        onChoice(_r);
        return _r;
    }



}
