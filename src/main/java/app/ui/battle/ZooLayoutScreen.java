/*
 * Builds a scrollable two-row grid of zoo items for one area of a VisitorQueue's owner. The
 * constructor stores the area's identifiers in static fields, filters the global item list, orders
 * it with a bubble sort and fills a ScrollBar with MonsterSlot cards laid out column by column.
 * The static placeItem uses those stored identifiers, so it acts on the area of the most recently
 * built layout; ZooItemPlaceScreen calls it after a purchase. pollResult only closes the scene;
 * onStep has nothing to do.
 */
package app.ui.battle;

import app.collections2.ObjectList;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.battle.card.MonsterSlot;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.ResourceCounts;
import app.webservice.ZooCounters;
import app.zoo.attraction.GameWorld;
import app.zoo.attraction.VisitorQueue;

public final class ZooLayoutScreen extends Screen2
{
    /**
     * Static and overwritten by each constructor call, which is what lets the static placeItem
     * work without an instance.
     */
    private static int zooId;
    private static int areaWidth;
    private static int areaHeight;
    private static int zoneType;

    protected ObjectList sortedItems;
    ScrollBar itemGrid;

    public ZooLayoutScreen(VisitorQueue attraction)
    {
        MusicPlayer.switchTrack(10, 0, true, true);
        MusicPlayer.rewind();

        // Width and height come from the owner, while kind and variant come from the attraction
        // itself.
        ResourceCounts location = attraction.getOwner();
        zooId = attraction.getKind();
        areaWidth = location.width;
        areaHeight = location.height;
        zoneType = attraction.getVariant();

        this.initTitledPanel(StringTable.getString(2490368));
        ObjectList visible = new ObjectList();
        ZooCounters[] source = GameWorld.zooState.zooItems;

        // keep items of this area, except those of the current variant
        for (int i = 0; i < source.length; i++)
        {
            // An item belongs to this area when its count equals the owner's height value.
            if (source[i].count == areaHeight)
            {
                if (source[i].value1 != zoneType)
                {
                    visible.add(source[i]);
                }
            }
        }

        // bubble sort; each pass stops at the last swap of the previous one
        int limit = CurrencyTracker.levelForTime(GameWorld.playerState.playerProfile.playTime);
        int n = visible.getSize();

        while (true)
        {
            // Stays 0 when a pass makes no swap, which ends the sort; an empty or one-item list
            // ends after the first pass.
            int lastSwapIndex = 0;

            for (int i = 1; i < n; i++)
            {
                ZooCounters a = (ZooCounters)visible.get(i - 1);
                ZooCounters b = (ZooCounters)visible.get(i);
                boolean do_swap = false;

                // Flagged items move ahead of unflagged ones; when only a is flagged the pair is
                // already in order.
                if ((b.flag) && (!a.flag))
                {
                    do_swap = true;
                }
                else if ((a.flag) && (!b.flag))
                {
                    do_swap = false;
                }
                else
                {
                    // Within the same flag group, items with value6 at or under limit come before
                    // those above it: with limit 5, a.value6 = 7 and b.value6 = 3 swap.
                    if ((a.value6 > limit) && (b.value6 <= limit))
                    {
                        do_swap = true;
                    }
                    else if ((a.value6 <= limit) && (b.value6 > limit))
                    {
                        do_swap = false;
                    }
                    else
                    {
                        // When both are above limit they are ordered by ascending value6 first,
                        // and the value3, value2, value5 tie-breaks apply only when value6 is
                        // equal.
                        if ((a.value6 > limit) && (b.value6 > limit))
                        {
                            if (a.value6 != b.value6)
                            {
                                if (a.value6 > b.value6)
                                {
                                    do_swap = true;
                                }
                                else
                                {
                                    do_swap = false;
                                }
                            }
                            else
                            {
                                // If either has a positive value3, ascending value3 decides alone:
                                // 2 and 2 stay put without checking value2, and 4 before 1 swaps.
                                if (a.value3 > 0 || b.value3 > 0)
                                {
                                    if (a.value3 > b.value3)
                                    {
                                        do_swap = true;
                                    }
                                    else
                                    {
                                        do_swap = false;
                                    }
                                }
                                else
                                {
                                    // Ascending value2, then ascending value5 when value2 is
                                    // equal; equal pairs never swap, so the sort keeps their
                                    // order.
                                    if (a.value2 != b.value2)
                                    {
                                        if (a.value2 > b.value2)
                                        {
                                            do_swap = true;
                                        }
                                        else
                                        {
                                            do_swap = false;
                                        }
                                    }
                                    else
                                    {
                                        if (a.value5 > b.value5)
                                        {
                                            do_swap = true;
                                        }
                                        else
                                        {
                                            do_swap = false;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Same value3, value2, value5 ordering for pairs that are both at or
                            // under limit.
                            if (a.value3 > 0 || b.value3 > 0)
                            {
                                if (a.value3 > b.value3)
                                {
                                    do_swap = true;
                                }
                                else
                                {
                                    do_swap = false;
                                }
                            }
                            else
                            {
                                if (a.value2 != b.value2)
                                {
                                    if (a.value2 > b.value2)
                                    {
                                        do_swap = true;
                                    }
                                    else
                                    {
                                        do_swap = false;
                                    }
                                }
                                else
                                {
                                    if (a.value5 > b.value5)
                                    {
                                        do_swap = true;
                                    }
                                    else
                                    {
                                        do_swap = false;
                                    }
                                }
                            }
                        }
                    }
                }

                // swap and remember the position
                if (do_swap)
                {
                    visible.set(i - 1, b);
                    visible.set(i, a);
                    lastSwapIndex = i;
                }
            }

            // no swap in this pass: sorted
            if (lastSwapIndex <= 0)
            {
                break;
            }

            // Everything from lastSwapIndex on is in its final place, so the next pass stops
            // there: if the last swap was at index 4, the next pass compares only up to index 3.
            n = lastSwapIndex;
        }

        this.sortedItems = visible;
        int size = this.sortedItems.getSize();
        // Column count, rounded up: 5 items give r = 3.
        int r = size / 2 + (size & 1);
        int pad = 8;
        int ystart = this.screenHeight - 48 - pad;
        // Splits the space under the two card rows into three equal gaps: above, between and
        // below.
        int gapy = (ystart - MonsterSlot.getBaseHeight() * 2) / 3;
        int gapx = MonsterSlot.getBaseWidth() / 6;
        int w = MonsterSlot.getBaseWidth();
        // Content width leaves room for one extra column: with r = 3 it is 4 * (w + gapx).
        this.itemGrid = new ScrollBar(pad, 48, this.screenWidth - pad * 2, ystart, (r + 1) * (w + gapx), false);

        // load grid
        for (int i = size - 1; i >= 0; i--)
        {
            // Column-major fill: even indices go to the top row and odd ones to the bottom, so
            // items 0 and 1 share column 0 and item 4 goes to the top of column 2.
            int col = i / 2;
            int row = i & 1;
            ZooCounters work = (ZooCounters)this.sortedItems.get(i);
            MonsterSlot slot = new MonsterSlot(col * (w + gapx) + gapx, row * (MonsterSlot.getBaseHeight() + gapy) + gapy, work, false);
            this.itemGrid.addChild(slot);
        }

        // set scroll points
        float[] sx = new float[Math.max(1, r - 1)];

        for (int s = 0; s < sx.length; s++)
        {
            sx[s] = (w + gapx) * s;
        }

        this.itemGrid.setSnapPoints(sx);
        this.addElement(this.itemGrid);

        // common tools
        this.addElement(new SpriteButton(4857, this.screenWidth + (this.screenWidth / 16), this.screenHeight / 2, false));
        StateButton cancel = new StateButton(false, 4662, this.screenWidth, 0);
        cancel.setPressedColor(1, 99);
        this.addElement(cancel);
    }

    /**
     * Uses the static area identifiers from the last constructor call, so a layout must have been
     * built first.
     */
    public static void placeItem(int id, int deposit)
    {
        GameWorld.placeItem(zooId, areaWidth, areaHeight, id, deposit);
    }

    @Override
    public final int pollResult()
    {
        int ret = super.pollResult();

        // Key 4 released closes the screen like code 99.
        if (ret == 99 || KeyInput.isReleased(4))
        {
            SceneManager.pop();
        }

        return ret;
    }

    /**
     * Empty: this screen reacts to no codes beyond the close handled in pollResult.
     */
    @Override
    protected final void onStep(int b)
    {
    }
}
