/*
 * Sorts the given entries in place into a priority order, then lays them out two per column in a
 * horizontally scrolling ScrollBar with a snap stop at each column. Before sorting, it rebuilds
 * the static shownFlags from the player's owned items so the sort can tell which entries count as
 * available. Action 99 or a release of key 4 pops the screen. Result 10 shows the chosen entry
 * through BuffetManager and then pops.
 */
package app.ui.screen4;

import ItemList.ObjectList;
import app.cooking.view.BubbleSprite;
import app.cooking.view.BuffetManager;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.CreatureData;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;

public final class RankingScreen extends Screen
{
    protected ObjectList entries;
    BubbleSprite game;
    ScrollBar list;

    private static boolean[] shownFlags = null;

    public RankingScreen(BubbleSprite g, ObjectList e)
    {
        initLayoutWithTitle(StringTable.getString(2424832));

        // mlvl is the player's level derived from xp; only entries ranked above it are reordered
        // by rank in the last tie-break.
        int mlvl = CurrencyLedger.getLevelForXp(ServerConfig.gameData.playerData.xp);
        // Sized at twice the owned count, or one past the highest owned typeId if that is larger,
        // and indexed by typeId. The array is static and rebuilt on every construction.
        int flagCount = ServerConfig.gameData.ownedItems.length * 2;
        for (int i = 0; i < ServerConfig.gameData.ownedItems.length; ++i)
        {
            flagCount = Math.max(flagCount, ServerConfig.gameData.ownedItems[i].typeId + 1);
        }
        shownFlags = new boolean[flagCount];
        for (int i = 0; i < ServerConfig.gameData.ownedItems.length; ++i)
        {
            shownFlags[ServerConfig.gameData.ownedItems[i].typeId] = true;
        }
        {
            // Adaptive bubble sort: each pass swaps adjacent pairs that the rules below put out of
            // order, and the next pass stops at the last swap position because nothing after it
            // moved. It ends after a pass with no swap, so 0 or 1 entries finish at once.
            int run = e.getSize();
            while (true)
            {
                int p = 0;
                for (int i = 1; i < run; ++i)
                {
                    CreatureData i1 = (CreatureData)e.get(i - 1), i2 = (CreatureData)e.get(i);
                    // An entry is available when neither cooldown nor delay is positive, or when
                    // its typeId is owned.
                    boolean s1 = (i1.cooldown <= 0 && i1.delay <= 0) || RankingScreen.shownFlags[i1.typeId], s2 = (i2.cooldown <= 0 && i2.delay <= 0) || RankingScreen.shownFlags[i2.typeId];
                    boolean swap = false;
                    // The rules are checked in order and the first match decides. An available
                    // category-2 entry moves ahead of a non-category-2 neighbour. Then favorites
                    // or category 1 go first. A false result from a matching rule blocks the rules
                    // below it, so a category-2 entry that is available is never passed by a
                    // favorite behind it.
                    if (i2.category == 2 && i1.category != 2 && s2)
                    {
                        swap = true;
                    }
                    else if (i1.category == 2 && i2.category != 2 && s1)
                    {
                        swap = false;
                    }
                    else if (i2.isFavorite && !i1.isFavorite || i2.category == 1 && i1.category != 1)
                    {
                        swap = true;
                    }
                    else if (i1.isFavorite && !i2.isFavorite || i1.category == 1 && i2.category != 1)
                    {
                        swap = false;
                    }
                    else
                    {
                        // Entries at or below mlvl, or with equal rank, keep their relative order;
                        // above it, the lower rank goes first.
                        if (i1.rank > mlvl && i2.rank > mlvl && i1.rank != i2.rank)
                        {
                            swap = i1.rank > i2.rank;
                        }
                    }
                    if (swap)
                    {
                        e.set(i - 1, i2);
                        e.set(i, i1);
                        p = i;
                    }
                }
                if (p > 0)
                {
                    run = p;
                }
                else
                {
                    break;
                }
            }
        }

        game = g;
        entries = e;

        int cs = e.getSize();
        // cols is cs/2 rounded up, e.g. 5 entries give 3 columns.
        int cols = cs / 2 + (cs & 1);

        // The height below the 40-pixel title and 8-pixel margin, minus two cell heights, is split
        // into three equal gaps: above, between and below the two rows.
        int ah = designHeight - 40 - 8;
        ah -= ItemCell.getCellHeight() * 2;
        ah /= 3;
        int aw = ItemCell.getCellWidth() / 3;

        int cw = ItemCell.getCellWidth();
        for (int i = 0; i < cs; ++i)
        {
            CreatureData creat = ((CreatureData)e.get(i));
            // The column width is the largest of the cell width and each entry's typeIndex offset
            // plus the cell width.
            int neww = ItemCell.typeIndex(creat.typeIndex) + ItemCell.getCellWidth();
            cw = Math.max(cw, neww);
        }

        // The content width leaves room for one column more than cols.
        list = new ScrollBar(8, 40, designWidth - 8 * 2, designHeight - 40 - 8, (cols + 1) * (cw + aw), false);
        for (int i = 0; i < cs; ++i)
        {
            CreatureData creat = ((CreatureData)e.get(i));
            // Entry i goes to column i/2 and row i&1, e.g. entry 3 sits in column 1, lower row.
            ItemCell cell = new ItemCell(aw + i / 2 * (cw + aw), ah + (i & 1) * (ItemCell.getCellHeight() + ah), creat, false);
            list.addChild(cell);
        }

        // There is one stop per column start except the last, with at least one stop at 0 even for
        // 0 or 1 column.
        float[] points = new float[Math.max(1, cols - 1)];
        for (int i = 0; i < points.length; ++i)
        {
            points[i] = (cw + aw) * i;
        }
        list.setStops(points);

        addElement(list);

        ImageButton button = new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false);
        addElement(button);

        AnimatedCard card = new AnimatedCard(false, 4662, designWidth, 0);
        card.setColor(1, 99);
        addElement(card);
    }

    @Override
    public final int handleInput()
    {
        int action = super.handleInput();

        if (action == 99 || KeyState.wasJustReleased(4))
        {
            ScreenManager.pop();
        }

        return action;
    }

    @Override
    protected final void onResult(int result)
    {
        switch (result)
        {
            case 10:
                {
                    // The popup choice indexes the sorted list, not the order the list was passed
                    // in.
                    int choice = popup.getChoice();
                    showEntry((CreatureData)entries.get(choice), false);
                    ScreenManager.pop();

                    break;
                }
        }
    }

    public final void showEntry(CreatureData e, boolean coupon)
    {
        BuffetManager.showItem(game, e, coupon);
    }
}
