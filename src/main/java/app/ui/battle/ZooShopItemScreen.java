/*
 * Confirms buying one shop item: it shows a LargeHeroCard for the item and, on confirm, checks the
 * coin, water and ruby stocks against the item's costs. On success it asks the pending
 * ShopItemScreen to move the item by its type id, records the spend through GameWorld.addItem and
 * pops every scene. On failure it shows one message for the first cost not covered, and the
 * dialog's code 101, like 100, opens the shop or closes the screen for guests. pollResult closes
 * on 99 or key 4 and forwards every code to onStep.
 */
package app.ui.battle;

import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.battle.card.LargeHeroCard;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.ShopItem;
import app.zoo.attraction.GameWorld;

public final class ZooShopItemScreen extends Screen2
{
    /**
     * Set by each constructor call and used when confirming, so the last screen opened gets the
     * item.
     */
    private static ShopItemScreen pendingItem;
    /**
     * Per-size tables indexed by item.sizeType; each has 7 entries, so sizeType must be between 0
     * and 6.
     */
    private static int[] priceCaps = new int[]{65000, 65000, 65000, 65000, 65000, 65000, 65000};
    private static int[] spriteWidths = new int[]{192, 192, 192, 192, 192, 192, 192};
    private static int[] spriteHeights = new int[]{320, 320, 320, 320, 320, 320, 320};
    private static int[] gaps = new int[]{50, 50, 50, 50, 50, 50, 50};
    private static int[] offsets = new int[]{40, 40, 40, 40, 40, 40, 40};
    protected ShopItem itemData;

    public ZooShopItemScreen(ShopItem item, ShopItemScreen screen)
    {
        this.initTitledPanel(StringTable.getString(2949122));
        ZooShopItemScreen.pendingItem = screen;
        this.itemData = item;
        // Rounds down to whole 32-pixel blocks; 192 and 320 are already multiples, so they stay as
        // they are.
        int w = ZooShopItemScreen.spriteWidths[item.sizeType] / 32 * 32;
        int h = ZooShopItemScreen.spriteHeights[item.sizeType] / 32 * 32;
        // Centred card: on a 480 by 320 screen a 192 by 320 card starts at (144, 0).
        this.addElement(new LargeHeroCard((this.screenWidth - w) / 2, (this.screenHeight - h) / 2, item, true));
        this.addElement(new SpriteButton(4857, this.screenWidth + (this.screenWidth / 16), this.screenHeight / 2, false));
        int cx = this.screenWidth / 2;
        StateButton cancel = new StateButton(false, 4662, this.screenWidth, 0);
        // The two bottom buttons sit 123 pixels left and right of centre at seven eighths of the
        // height.
        StateButton left = new StateButton(false, 4677, cx - 123, this.screenHeight * 7 / 8);
        StateButton right = new StateButton(false, 4678, cx + 123, this.screenHeight * 7 / 8);
        // Code 99 on cancel and left closes the screen in pollResult; 10 on right reaches the
        // purchase case.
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

        // Unlike the sell dialogs there is no submitted flag; after a successful purchase onStep
        // itself empties the scene stack.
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
            // Code 101 is what the shortfall dialogs below send back.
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
                req = this.itemData.coinCost;
                int reqWater = this.itemData.waterCost;
                int reqRubies = this.itemData.rubyCost;

                // A purchase goes through only when every stock is at least its cost.
                if ((ServiceConfig.serviceTable.coins >= req) && (ServiceConfig.serviceTable.water >= reqWater) && (ServiceConfig.serviceTable.rubies >= reqRubies))
                {
                    // confirmed
                    pendingItem.moveItem(this.itemData.typeId);
                    GameWorld.addItem(req, reqWater, reqRubies, "New zoo shop item");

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
