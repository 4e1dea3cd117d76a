/*
 * Reorders the given CropData list in place with a rule-based bubble sort, so the caller's
 * ObjectList is changed. It then lays the entries out as SlotCards in two rows inside a horizontal
 * ScrollBar, with one snap point per column step. pollResult pops the screen on result 99 or when
 * key 4 is released. onStep handles event 10: it applies the entry whose index is the dialog's
 * mode through NetworkUtils, then pops.
 */
package app.ui.hotel;

import app.collections2.ObjectList;
import app.cooking.CropPlot;
import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.Widget;
import app.webservice.CropData;

public final class SortedListScreen extends Screen2
{
    /**
     * Static, and rebuilt by every constructor. It is sized to twice the rank table length, or one
     * past the highest rank id if that is larger, so CropData ids must be below that size.
     */
    private static boolean[] isImportant;
    CropPlot mapData;
    protected ObjectList entries;
    ScrollBar listView;

    public SortedListScreen(CropPlot mapData, ObjectList entries)
    {
        initTitledPanel(StringTable.getString(2424832));
        // Entries whose level exceeds this value are the only ones ordered by level in the sort.
        int lastUpdate = CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.levelTable.threshold);

        int flagCount = ServiceConfig.serviceTable.rankTable.length * 2;
        for (int i = 0; i < ServiceConfig.serviceTable.rankTable.length; i++)
        {
            flagCount = Math.max(flagCount, ServiceConfig.serviceTable.rankTable[i].id + 1);
        }
        isImportant = new boolean[flagCount];
        for (int i = 0; i < ServiceConfig.serviceTable.rankTable.length; i++)
        {
            isImportant[ServiceConfig.serviceTable.rankTable[i].id] = true;
        }

        int numMembers = entries.getSize();
        int lastSwap;
        boolean bItemImportant = false;
        boolean aItemImportant = false;

        // Bubble sort; each pass ends at the position of the previous pass's last swap
        do
        {
            lastSwap = 0;
            for (int i = 1; i < numMembers; i++)
            {
                CropData a = (CropData)entries.get(i - 1);
                CropData b = (CropData)entries.get(i);
                // bItemImportant describes the left item a, and aItemImportant describes the right
                // item b. An item counts as important if both its growTime and waitTime are
                // non-positive, or if its id is flagged in isImportant.
                bItemImportant = a.growTime <= 0 && a.waitTime <= 0 || isImportant[a.id];
                aItemImportant = b.growTime <= 0 && b.waitTime <= 0 || isImportant[b.id];

                boolean shouldSwap = false;

                // Rules are tried in order, and the first that matches decides. An important
                // stage-2 item moves ahead of a non-stage-2 one, and the second branch stops later
                // rules from moving it back. Next, ready or stage-1 items move forward. Otherwise,
                // two items both above lastUpdate with different levels go lower level first: with
                // a.level 12, b.level 9 and lastUpdate 5 they swap. Pairs matching no rule keep
                // their order, so the sort is stable.
                if (b.stageType == 2 && a.stageType != 2 && aItemImportant)
                {
                    shouldSwap = true;
                }
                else if (a.stageType == 2 && b.stageType != 2 && bItemImportant)
                {
                    shouldSwap = false;
                }
                else if (b.ready && !a.ready || b.stageType == 1 && a.stageType != 1)
                {
                    shouldSwap = true;
                }
                else if (a.ready && !b.ready || a.stageType == 1 && b.stageType != 1)
                {
                    shouldSwap = false;
                }
                else if (a.level > lastUpdate && b.level > lastUpdate && a.level != b.level)
                {
                    shouldSwap = a.level > b.level;
                }

                if (shouldSwap)
                {
                    entries.set(i - 1,b);
                    entries.set(i,a);
                    lastSwap = i;
                }
            }
            // Entries after the last swap are already in order, so the next pass stops there. An
            // empty or one-entry list makes no swaps and exits after one pass.
            numMembers = lastSwap;
        }
        while (lastSwap > 0);

        this.mapData = mapData;
        this.entries = entries;
        numMembers = entries.getSize();
        // Two rows means ceil(n / 2) columns: 5 entries give 3 columns.
        int numColumns = numMembers / 2 + (numMembers & 1);
        int scrollH = screenHeight - 40 - 8;
        // Splits the vertical space left after two card rows into three equal gaps: above, between
        // and below.
        int itemSpacingY = (scrollH - SlotCard.getBaseY() * 2) / 3;
        int itemSpacingX = SlotCard.getBaseX() / 3;

        int maxItemWidth = SlotCard.getBaseX();

        // Find the widest item across all entries
        for (int i = 0; i < numMembers; i++)
        {
            maxItemWidth = Math.max(maxItemWidth,SlotCard.cardWidthFor(((CropData)entries.get(i)).typeKey) + SlotCard.getBaseX());
        }

        // The content width allows one more column than needed, each column being the widest card
        // plus its spacing.
        listView = new ScrollBar(8,40,screenWidth - 16,scrollH,(numColumns + 1) * (maxItemWidth + itemSpacingX),false);

        // Position each item
        for (int i = 0; i < numMembers; i++)
        {
            CropData item = (CropData)entries.get(i);
            // Even indexes go in the top row and odd ones in the bottom row, in column i / 2:
            // entry 3 lands in column 1 of the bottom row.
            int ox = itemSpacingX + (i / 2) * (maxItemWidth + itemSpacingX);
            int oy = itemSpacingY + (i & 1) * (SlotCard.getBaseY() + itemSpacingY);
            SlotCard card = new SlotCard(ox,oy,item,false);
            listView.addChild(card);
        }

        // One snap point per column step
        int numSnaps = Math.max(1,numColumns - 1);
        float[] snapPoints = new float[numSnaps];
        for (int i = 0; i < snapPoints.length; i++)
        {
            snapPoints[i] = (maxItemWidth + itemSpacingX) * i;
        }

        listView.setSnapPoints(snapPoints);
        addElement(listView);

        Widget backVine = new SpriteButton(4857,screenWidth + (screenWidth / 16),screenHeight / 2,false);
        addElement(backVine);

        StateButton cancelButton = new StateButton(false,4662,screenWidth,0);
        cancelButton.setPressedColor(1,99);
        addElement(cancelButton);
    }

    @Override
    public final int pollResult()
    {
        int result = super.pollResult();

        if (result == 99 || KeyInput.isReleased(4))
        {
            SceneManager.pop();
        }

        return result;
    }

    @Override
    protected final void onStep(int event)
    {
        switch (event)
        {
            case 10:
                // The dialog's mode is used directly as the index into the sorted entries.
                int itemIdx = dialog.getMode();
                CropData entry = (CropData)entries.get(itemIdx);
                applyEntry(entry,false);
                SceneManager.pop();
                break;
            default:
                break;
        }
    }

    public final void applyEntry(CropData entry, boolean sync)
    {
        NetworkUtils.applyEntry(mapData,entry,sync);
    }
}
