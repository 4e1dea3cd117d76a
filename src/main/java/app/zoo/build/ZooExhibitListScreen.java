/*
 * Builds a horizontally scrolling list of zoo attraction cards, one for each template attraction
 * after the first. Attractions the player's level unlocks come first. The ordered list and the row
 * step are kept in static fields and rebuilt only when the level from
 * CurrencyTracker.getLevelForStat changes. Cards are added last to first into a ScrollPanel that
 * has one snap point per row step. select, called by ZooAttractionScreen after a purchase, places
 * or unplaces the chosen attraction at the slot given to the constructor, depending on placeMode.
 */
package app.zoo.build;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.ellatec.soap.ZooDecorParams;
import app.input.KeyInput;
import app.ui.inventory.slot.ItemCardMedium;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import app.zoo.building.Config;

public final class ZooExhibitListScreen extends Screen
{


    /**
     * Chooses between Config.placeAnimal and Config.unplaceAnimal in select.
     */
    private boolean placeMode;

    /**
     * Static slot index, so the last constructed list decides which slot select acts on.
     */
    private static int selectedIndex = 0;


    /**
     * Cached sorted attractions shared by every instance; null until the first construction.
     */
    private static ObjectList sortedItems = null;

    /**
     * Level the cached order was built for. During sorting it briefly holds the position of the
     * last swap.
     */
    private static int lastSortKey = 0;

    /**
     * Horizontal step per card, computed together with the cache.
     */
    private static int rowHeight = 0;

    ScrollPanel listPanel;

    public ZooExhibitListScreen(int index, boolean placeMode)
    {
        final String _s = StringTable.getString(2818048);
        initWithTitle(_s);
        TowerSprite _t_c;
        selectedIndex = index;
        this.placeMode = placeMode;
        int maxSortKey = CurrencyTracker.getLevelForStat(Config.getCoins());
        // Rebuild when no cache exists or the player's level has changed since the cache was
        // built.
        if (sortedItems == null || maxSortKey != lastSortKey)
        {
            ZooDecorParams exhibits[] = Config.zooTemplate.attractions;
            sortedItems = new ObjectList(exhibits.length);
            // Starts at 1, so template entry 0 never appears in the list.
            for (int i = 1; i < exhibits.length; i++)
                sortedItems.add(exhibits[i]);

            // Bubble sort; entries above the current level sink to the end
            boolean invert = true;
            int n = sortedItems.getSize();
            // Order: entries at or below the level come before those above it. Above-level entries
            // with different unlock levels go by ascending unlock level. Otherwise by rubyCost when
            // either is positive, then crownCost, then buildTime.
            do
            {
                invert = false;
                // Each pass compares neighbours only up to n, the last position swapped in the
                // previous pass; everything beyond it is already in order.
                for (int i = 1; i < n; i++)
                {
                    ZooDecorParams a = (ZooDecorParams)sortedItems.get(i - 1);
                    ZooDecorParams b = (ZooDecorParams)sortedItems.get(i);
                    boolean invertORIG;
                    // Example with level 5: a unlocking at 7 before b at 3 swaps, bringing b
                    // forward. Two locked entries at 8 and 6 swap to put 6 first. Two unlocked
                    // entries with rubyCost 0 and crownCost 300 and 200 swap on crownCost.
                    if (a.unlockLevel > maxSortKey && b.unlockLevel <= maxSortKey)
                        invertORIG = true;
                    else
                    if (a.unlockLevel <= maxSortKey && b.unlockLevel > maxSortKey)
                        invertORIG = false;
                    else
                    if (a.unlockLevel > maxSortKey && b.unlockLevel > maxSortKey && a.unlockLevel != b.unlockLevel)
                        invertORIG = a.unlockLevel > b.unlockLevel;
                    else
                    if (a.rubyCost > 0 || b.rubyCost > 0)
                        invertORIG = a.rubyCost > b.rubyCost;
                    else
                    if (a.crownCost != b.crownCost)
                        invertORIG = a.crownCost > b.crownCost;
                    else
                        invertORIG = a.buildTime > b.buildTime;
                    if (invertORIG)
                    {
                        sortedItems.set(i - 1, b);
                        sortedItems.set(i, a);
                        invert = true;
                        // Records where the swap happened so the next pass can stop there.
                        lastSortKey = i;
                    }
                }

                // The next pass only needs to reach the last swap of this one; a pass with no swap
                // ends the loop.
                n = lastSortKey;
            } while (invert);
            // Only now does lastSortKey go back to holding the level, which the cache check needs
            // on the next construction.
            lastSortKey = maxSortKey;
            // Row step is the panel width plus the widest card width, or the panel width alone
            // when the list is empty.
            rowHeight = ItemCardMedium.getPanelWidth();
            for (int i = 0; i < sortedItems.getSize(); i++)
            {
                int _w = ItemCardMedium.getCardWidth(((ZooDecorParams)sortedItems.get(i)).decorType);
                rowHeight = Math.max(rowHeight, _w + ItemCardMedium.getPanelWidth());
            }

        }
        // maxSortKey is reused as the number of listed cards.
        maxSortKey = sortedItems.getSize();
        int _y = 28;
        int _h = contentHeight - 24 - 4;
        // Vertical gap: the space left after two panel heights, split into three; cards sit one
        // gap below the panel top.
        int _yV = (_h - ItemCardMedium.getPanelHeight() * 2) / 3;
        int _d = ItemCardMedium.getPanelWidth() / 6;
        // The scroll length allows one more row than there are cards. Example: 10 cards, rowHeight
        // 100 and _d 10 give 11 * 110 = 1210.
        listPanel = new ScrollPanel(4, _y, contentWidth - 8, _h, (maxSortKey + 1) * (rowHeight + _d), false);
        // Card i goes at _d + (rowHeight + _d) * i, so with the same numbers card 0 is at 10 and
        // card 9 at 1000.
        for (int i = maxSortKey - 1; i >= 0; i--)
        {
            ZooDecorParams item = (ZooDecorParams)sortedItems.get(i);
            ItemCardMedium _v;
            listPanel.addChild(_v = new ItemCardMedium(_d + (rowHeight + _d) * i, _yV, item, i, false));
        }

        // One snap point per row step, one fewer than the card count, but at least one at 0, so an
        // empty or single-card list still gets a snap point.
        float _c[] = new float[Math.max(1, maxSortKey - 1)];
        for (int i = 0; i < _c.length; i++)
            _c[i] = (rowHeight + _d) * i;

        listPanel.setSnapPoints(_c);
        addElement(listPanel);
        addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));
        _t_c = new TowerSprite(false, 4662, contentWidth, 0);
        _t_c.setColor(1, 99);
        addElement(_t_c);
    }

    @Override
    public final int handleInput()
    {
        // onChoice is empty and is not called here; selection reaches this screen only through
        // select.
        int _r = super.handleInput();
        if (_r == 99 || KeyInput.isKeyReleased(4))
            ScreenManager.pop();
        return _r;
    }

    @Override
    protected final void onChoice(int choice)
    {
    }

    public final void select(int choice)
    {
        // choice is the decorType passed in by ZooAttractionScreen; the slot is the static
        // selectedIndex.
        if (placeMode)
            Config.placeAnimal(choice, selectedIndex, true);
        else
            Config.unplaceAnimal(choice, selectedIndex);
    }


}
