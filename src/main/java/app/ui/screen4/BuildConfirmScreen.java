/*
 * Builds a confirmation dialog for one building, reading its wood, stone and gold costs from the
 * shared game data once, at construction, and laying out one cost line for each positive cost.
 * Input goes through handleInput, which closes the screen on result 99 or on a release of key 4,
 * and then always passes the result to onResult. On result 10, onResult compares the player's
 * stock with the stored costs. A shortfall shows a popup; otherwise it selects the building,
 * spends the resources, empties the whole screen stack and opens the shop catalogue for that
 * building.
 */
package app.ui.screen4;

import app.core.state.ServerConfig;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.core.state.MusicSequencer;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.Widget;

/** Shows build confirmation dialog, and jumps to corresponding store. */
public final class BuildConfirmScreen extends Screen
{
    /**
     * Index into the build cost table, also passed to the building selection and, narrowed to
     * short, to the catalogue screen.
     */
    private int buildingIndex;
    private int woodCost;
    private int stoneCost;
    private int goldCost;

    public BuildConfirmScreen(int buildingIndex)
    {
        super.initLayoutWithTitle(StringTable.getString(3407872));

        this.buildingIndex = buildingIndex;
        // Costs are copied once here, so later changes to the cost table do not reach a dialog
        // that is already open; an index outside the table throws before any layout is built.
        this.woodCost = ServerConfig.gameData
            .buildCosts[buildingIndex].wood;
        this.stoneCost = ServerConfig.gameData
            .buildCosts[buildingIndex].stone;
        this.goldCost = ServerConfig.gameData
            .buildCosts[buildingIndex].gold;

        int x0 = this.designWidth / 2;

        LabelButton label = new LabelButton(0, (int)(0.51f
            * this.designHeight), this.designWidth, 123,
            0, StringTable.getString(3407873),
            1);

        label.filled = true;
        label.bordered = true;
        this.addElement(label);
            
        // Cost lines stack downward from 70% of the design height, and each line drawn pushes the
        // next one down; a zero or negative cost is skipped, so it leaves no gap. For example,
        // with wood 0 and stone and gold both set, stone sits at the starting y and gold sits 46
        // units below it.
        int y0 = (int)(this.designHeight * 0.7f);
        if (this.woodCost > 0)
        {
            TextDrawer.drawNumberLabel((Widget) this.root,
                this.designWidth / 2, y0,
                4603,
                this.woodCost);
            y0 += 54;
        }
        if (this.stoneCost > 0)
        {
            TextDrawer.drawNumberLabel((Widget) this.root,
                this.designWidth / 2, y0,
                4602,
                this.stoneCost);
            y0 += 46;
        }
        if (this.goldCost > 0)
        {
            TextDrawer.drawNumberLabel((Widget) this.root,
                this.designWidth / 2, y0,
                4601,
                this.goldCost);
        }

        this.addElement(new ModelWidget(new Sprite(
            (short) 16400),x0,
            (int)(0.37f * this.designHeight), false));

        // The second setColor argument matches the result codes handled below: card02 reports 10
        // (confirm), while card00 and card01 report 99, which handleInput treats as a close.
        AnimatedCard card00 = new AnimatedCard(
                false, 4662, this
                        .designWidth, 0);
        AnimatedCard card01 = new AnimatedCard(
                false, 4677, x0 - 123, this
                        .designHeight * 7 / 8);
        AnimatedCard card02 = new AnimatedCard(
                false, 4678, x0 + 123, this
                        .designHeight * 7 / 8);
        card00.setColor(1, 99);
        card01.setColor(1, 99);
        card02.setColor(1, 10);
        this.addElement(card02);
        this.addElement(card01);
        this.addElement(card00);
    }

    @Override
    public final int handleInput()
    {
        // onResult runs even when the screen was just popped, so a result and a key release
        // arriving in the same frame both take effect.
        int res = super.handleInput();
        if (res == 99 || KeyState.wasJustReleased(4))
        {
            ScreenManager.pop();
        }
        this.onResult(res);
        return res;
    }

    @Override
    protected final void onResult(int res)
    {
        switch (res)
        {
            // Confirm: a single short resource blocks the build. The popup reports only the first
            // shortfall, checked in the order wood, stone, gold; for example, lacking both stone
            // and gold shows only the stone message.
            case 10:
                if (ServerConfig.gameData.wood < this.woodCost
                        || ServerConfig.gameData.stone < this.stoneCost
                        || ServerConfig.gameData.gold < this.goldCost)
                {
                    if (this.woodCost > ServerConfig.gameData.wood)
                    {
                        // The popup goes on whatever screen is on top, and the 100 or 101 passed
                        // here lines up with the case 100/101 branch below.
                        ScreenManager.peek().showPopup(
                            			new Popup(null,
                                            StringTable.getString(3604489), 4661,
                                        100, -1, -1));
                        break;
                    }
                    else if (this.stoneCost > ServerConfig.gameData.stone)
                    {
                        ScreenManager.peek().showPopup(
                            			new Popup(null,
                                            StringTable.getString(3604490), 4661,
                                        101, -1, -1));
                        break;
                    }
                    else
                    {
                        ScreenManager.peek().showPopup(
                            			new Popup(null,
                                            StringTable.getString(3604491), 4661,
                                        101, -1, -1));
                        break;
                    }
                }

                // Resources are spent only after every stock check has passed.
                BuffetManager.selectBuilding(this.buildingIndex);
                BuffetManager.spendResources(this.woodCost, this.stoneCost,
                    this.goldCost, "New building");

                // Every screen is popped, this one included, so the catalogue pushed next is the
                // only screen left on the stack.
                while (!ScreenManager.isEmpty())
                    ScreenManager.pop();
                MusicSequencer.switchTrack(7, 0, true, true);
                MusicSequencer.stopMusic();
                ScreenManager.push(new ShopCatalogScreen(1,
                    (short)this.buildingIndex, true));
                break;
            // The vibrationOn flag decides between pushing the shop screen on top and simply
            // popping the top screen.
            case 100:
            case 101:
                if (!ServerConfig.vibrationOn) {
                    ScreenManager.push(new ShopScreen());
                    break;
                }
                ScreenManager.pop();
                break;
        }
    }
}
