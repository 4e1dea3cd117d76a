/*
 * Confirms placing one zoo item: it shows the item in a centred MonsterSlot and, on confirm,
 * checks coins, water and rubies against the item's three requirements. On success it tells the
 * pending ZooLayoutScreen to place the item, records the spend through GameWorld.addItem and pops
 * every scene. On failure it shows one message for the first currency that falls short, and codes
 * 100 and 101 lead to the shop or out. pollResult closes on 99 or key 4 and forwards codes to
 * onStep.
 */
package app.ui.battle;

import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.battle.card.MonsterSlot;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.ZooCounters;
import app.zoo.attraction.GameWorld;

public final class ZooItemPlaceScreen extends Screen2
{
    /**
     * Set by the constructor and read when confirming, so the most recently opened item screen
     * decides which layout receives the item.
     */
    private static ZooLayoutScreen pendingZoo;
    /**
     * Per-type tables indexed by item.count; the width and height tables have 22 entries, so
     * itemType must be between 0 and 21.
     */
    private static int[] costs = new int[]{50000, 50000, 40000, 34000, 35000, 42000, 45000, 42000, 44000, 50000, 40000, 50000, 50000, 50000, 50000, 50000};
    private static int[] spriteWidths = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
    private static int[] spriteHeights = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
    private static int[] gaps = new int[]{50, 50, 45, 45, 45, 55, 45, 55, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] offsets = new int[]{90, 90, 75, 80, 75, 80, 75, 65, 85, 85, 85, 60, 80, 80, 90, 90, 90, 90, 80, 50, 50, 50};
    protected ZooCounters itemData;
    protected int itemType;

    public ZooItemPlaceScreen(ZooCounters item, ZooLayoutScreen screen)
    {
        this.initTitledPanel(StringTable.getString(3604487));
        ZooItemPlaceScreen.pendingZoo = screen;
        this.itemData = item;
        this.itemType = item.count;
        // Rounds down to a multiple of 32: 192 stays 192, while 200 would become 192.
        int w = ZooItemPlaceScreen.spriteWidths[this.itemType] / 32 * 32;
        int h = ZooItemPlaceScreen.spriteHeights[this.itemType] / 32 * 32;
        // Centres the item card: on a 480 by 320 screen a 192 by 192 card starts at (144, 64).
        this.addElement(new MonsterSlot((this.screenWidth - w) / 2, (this.screenHeight - h) / 2, item, true));
        this.addElement(new SpriteButton(4857, this.screenWidth + (this.screenWidth / 16), this.screenHeight / 2, false));
        int cx = this.screenWidth / 2;
        StateButton cancel = new StateButton(false, 4662, this.screenWidth, 0);
        // Left and right buttons sit 123 pixels either side of centre at seven eighths of the
        // height.
        StateButton left = new StateButton(false, 4677, cx - 123, this.screenHeight * 7 / 8);
        StateButton right = new StateButton(false, 4678, cx + 123, this.screenHeight * 7 / 8);
        // 99 on cancel and left closes via pollResult; 10 on right runs the purchase case.
        cancel.setPressedColor(1, 99);
        left.setPressedColor(1, 99);
        right.setStateColor(1, 10, 1320);
        this.addElement(right);
        this.addElement(left);
        this.addElement(cancel);
    }

    @Override
    public final int pollResult()
    {
        int result = super.pollResult();

        if ((result == 99) || (KeyInput.isReleased(4)))
        {
            SceneManager.pop();
        }

        this.onStep(result);

        return result;
    }

    @Override
    protected final void onStep(int cmd)
    {
        int req;

        switch (cmd)
        {
            // Both 100 and 101 lead to the shop; 101 is the code the shortfall dialogs carry.
            case 100:
            case 101:

                if (!ServiceConfig.guest)
                {
                    SceneManager.push(new ShopScreen());
                }
                else
                {
                    SceneManager.pop();
                }

                break;

            case 10:
                // value2, value3 and value4 are the item's coin, water and ruby requirements, as
                // the checks below compare them.
                req = this.itemData.value2;
                int reqWater = this.itemData.value3;
                int reqRubies = this.itemData.value4;

                // All three stocks must cover their requirement; equal values pass.
                if ((ServiceConfig.serviceTable.coins >= req) && (ServiceConfig.serviceTable.water >= reqWater) && (ServiceConfig.serviceTable.rubies >= reqRubies))
                {
                    // confirmed
                    pendingZoo.placeItem(this.itemData.value1, reqWater);
                    GameWorld.addItem(req, reqWater, reqRubies, "New zoo item");

                    // close all open scenes
                    while (!SceneManager.isEmpty())
                    {
                        SceneManager.pop();
                    }
                }
                else
                {
                    // not enough credits
                    if (req > ServiceConfig.serviceTable.coins)
                    {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 101, -1, -1));
                    }
                    else if (reqWater > ServiceConfig.serviceTable.water)
                    {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                    }
                    else
                    {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                    }
                }

                break;
        }
    }
}
