/*
 * Builds the guest roster screen. The constructor collects the guests in
 * ServiceConfig.dataSet.guests whose seasonValue is zero or less, sorts them, and places them left
 * to right in a horizontally scrolling panel with a snap point at each cell start. Guests with
 * isVIP get a GuestRow and the others get a GuestCard; on a press, both kinds of card cast the top
 * screen to this class. handleInput pops the screen on value 99 or when key 4 is released. When a
 * dialog reports choice 10, onChoice starts a level for the chosen guest.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.collections.ObjectList;
import app.game.battle.EventLog;
import app.ellatec.soap.Guest;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/** Guest roster screen. Lists the unplaced guests in a
 * horizontally scrolling list. */
public final class GuestListScreen extends Screen
{
    /**
     * Guests in display order after sorting. onChoice indexes this list with the dialog's choice,
     * and card i is placed at column i.
     */
    protected ObjectList sortedGuests;
    ScrollPanel listPanel;

    public GuestListScreen()
    {
        sortedGuests = new ObjectList();
        // Guests with a positive seasonValue are skipped; the rest keep their data-set order until
        // the sort.
        for (int i = 0; i < ((ServiceConfig.dataSet.guests.length)); i++)
        {
            if (ServiceConfig.dataSet.guests[i].seasonValue <= 0)
            {
                sortedGuests.add(ServiceConfig.dataSet.guests[i]);
            }
        }
        MusicPlayer.switchTrack(32, 0, true, true);
        MusicPlayer.stopAll();
        initWithTitle(StringTable.getString(0x320000));
        // bubble sort: guests with a badge first, then ascending by costB,
        // or by costA when neither has a costB
        {
            ObjectList sa = sortedGuests;
            CurrencyTracker.getLevelForXp(ServiceConfig.dataSet.playerScore);
            int count = sa.getSize();
            // This bubble sort shrinks each pass to the position of the last swap and stops after
            // a pass with no swaps. Because it swaps only on a strict comparison it is stable, so
            // equal guests keep their data-set order.
            for (;;)
            {
                int lastSwap = 0;
                for (int j = 1; j < count; j++)
                {
                    Guest ga = (Guest)(sa.get(j - 1));
                    Guest gb = (Guest)(sa.get(j));
                    boolean swap;
                    byte swapB2;
                    // A new guest moves ahead of a non-new one. When ga is new and gb is not, the
                    // final else keeps them as they are.
                    if (gb.isNew && !ga.isNew)
                    {
                        swapB2 = 1;
                    }
                    else if (!ga.isNew || gb.isNew)
                    {
                        // For guests of equal newness, ruby cost decides whenever either guest has
                        // one, so a guest with ruby cost 0 sorts ahead of any guest with a ruby
                        // cost. Rubies (5, 0) swap and (0, 5) stay. Crown cost decides only when
                        // both ruby costs are 0.
                        if (ga.costRuby > 0 || gb.costRuby > 0)
                        {
                            swapB2 = (byte)(ga.costRuby > gb.costRuby ? 1 : 0);
                        }
                        else if (ga.costCrown != gb.costCrown)
                        {
                            swapB2 = (byte)(ga.costCrown > gb.costCrown ? 1 : 0);
                        }
                        else
                        {
                            swapB2 = 0;
                        }
                    }
                    else
                    {
                        swapB2 = 0;
                    }
                    swap = swapB2 != 0;
                    if (swap)
                    {
                        sa.set(j - 1, gb);
                        sa.set(j, ga);
                        lastSwap = j;
                    }
                }
                if (lastSwap <= 0)
                {
                    break;
                }
                count = lastSwap;
            }
        }

        int vipCount = sortedGuests.getSize();
        // The list height is the content height minus the panel's 24 px top offset and a 4 px
        // margin.
        int vipRecalHeight = contentHeight - 24 - 4;
        // Splits the spare height into thirds around two cell heights. A list height of 472 with a
        // cell height of 200 gives (472 - 400) / 3 = 24.
        int yPos = (vipRecalHeight - GuestRow.getCellHeight() * 2) / 3;
        // The gap is a quarter of the base cell width: 110 / 4 = 27, or 55 / 4 = 13 once halved.
        int gap = GuestRow.getCellWidth() / 4;
        int cellW = GuestRow.getCellWidth();
        for (int t = 0; t < vipCount; t++)
        {
            // The column width becomes the widest card, base width plus portrait width (e.g. 110 +
            // 96 = 206), which matches the width each card sets for itself.
            cellW = Math.max(cellW, GuestRow.cellWidthFor(((Guest)sortedGuests.get(t)).typeId) + GuestRow.getCellWidth());
        }
        // The scroll length leaves room for one extra cell: (n+1)*(cellW+gap).
        listPanel = new ScrollPanel(4, 24,
                contentWidth - 8, vipRecalHeight, (vipCount + 1) * (cellW + gap), false);
        for (int i = 0; i < vipCount; i++)
        {
            Guest g = (Guest)(sortedGuests.get(i));
            if (g.isVIP)
            {
                // Card i starts at (cellW + gap) * i + gap. With 206 and 27 that gives x = 27,
                // 260, 493.
                GuestRow card = new GuestRow((cellW + gap) * i + gap, yPos, g, false,
                    0 > 0);
                listPanel.addChild(card);
            }
            else
            {
                GuestCard card = new GuestCard((cellW + gap) * i + gap, yPos, g, true, false);
                listPanel.addChild(card);
            }
        }
        {
            // Holds one snap offset per cell start except the last, and always at least one. Five
            // guests with a pitch of 233 give 0, 233, 466 and 699; an empty list gets a single 0.
            float[] snaps = new float[Math.max(1, vipCount - 1)];
            for (int i = 0; i < snaps.length; i++)
            {
                snaps[i] = (cellW + gap) * i;
            }
            listPanel.setSnapPoints(snaps);
        }
        addElement(listPanel);
        Icon resIcon = new Icon(0x12FA, contentWidth + contentWidth / 16, contentHeight / 2, false);
        addElement(resIcon);

        TowerSprite backBtn = new TowerSprite(false, 0x1236, contentWidth, 0);
        // 99 is the value handleInput pops the screen on.
        backBtn.setColor(1, 99);
        addElement(backBtn);
    }

    @Override
    protected final void onChoice(int val)
    {
        switch (val)
        {
            case 10:
                // The choice is used directly as an index into sortedGuests, so it must lie in
                // 0..size-1.
                int sel10 = dialog.getChoice();
                EventLog.startLevel(((Guest)sortedGuests.get(sel10)).typeId);
                ScreenManager.pop();
                break;
        }
    }

    @Override
    public final int handleInput()
    {
        int val = super.handleInput();
        if (val == 99 || KeyInput.isKeyReleased(4))
        {
            ScreenManager.pop();
        }
        return val;
    }
}
