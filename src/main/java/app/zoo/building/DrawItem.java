/*
 * Places and animates one zoo item at its layout slot. The constructor picks the item's sprite
 * from the frame tables by its type and id, sets a transform from the level stats, and positions
 * it at the slot origin plus the stats' offset. update reads the view rectangle that render last
 * built, so a sprite is animated only after a render has placed that rectangle over it. finishTime
 * is counted in the same seconds as CurrencyTracker.getElapsedSeconds. While that time still lies
 * ahead, the item is drawn dimmed, with a flag and a countdown above it.
 */
package app.zoo.building;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.game.battle.EventLog;
import app.game.scene.layers.ZooLayout;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.ZooItem;
import app.ellatec.soap.LevelStats;
import app.render.TextLayout;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.util.StringTable;
import app.anim.curve.EasedValue;
import app.view.camera.Viewport;

public final class DrawItem
{

    /**
     * Frame ids per item, indexed as [itemType][itemId] through row and column. itemId must be
     * below the length of its row, which ranges from 1 entry in row 1 to 31 in row 8.
     */
    public static short spriteFrames[][] =
    {
        {
            15885, 15886, 15887
        }, {
            15709
        }, {
            15695, 15696, 15697, 15698, 15699, 15700, 15701, 15702, 15703, 15704, 
            15705, 15706, 15707, 15708
        }, {
            15709, 15710, 15711, 15712, 15713, 15714, 15715, 15716, 15719, 15720, 
            15717, 15718, 15721, 15722
        }, {
            15723, 15724, 15725, 15726, 15727, 15728, 15729, 15730, 15731, 15732, 
            15733, 15734, 15735, 15736
        }, {
            15737, 15738, 15739, 15740, 15741, 15742, 15743, 15744, 15746, 15747, 
            15748, 15745, 15749, 15750
        }, {
            15751, 15752, 15753, 15754, 15755, 15757, 15756, 15758, 15759, 15760, 
            15761, 15762, 15763, 15764
        }, {
            15765, 15766, 15767, 15768, 15769, 15770, 15771, 15772, 15773, 15774, 
            15775, 15776, 15778, 15777
        }, {
            -291, 15779, 15780, 15781, 15782, 15783, 15784, 15790, 15785, 15786, 
            15787, 15788, 15789, 15791, 15792, 16518, 16519, 16520, 16521, 16522, 
            16523, 16524, 16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532, 
            16533
        }, {
            15793, 15794, 15795, 15796, 15797, 15798, 15799, 15800, 15801, 15802, 
            15803, 15804, 15805, 16518, 16519, 16520, 16521, 16522, 16523, 16524, 
            16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532, 16533
        }, {
            15806, 15807, 15808, 15809, 15810, 15811, 15812, 15813, 15814, 15815, 
            15816, 15817, 15818, 16518, 16519, 16520, 16521, 16522, 16523, 16524, 
            16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532, 16533
        }, {
            15819, 15820, 15821, 15822, 15823, 15824, 15825, 15827, 15828, 15829, 
            15826, 15830, 15831, 16534, 16535, 16536, 16537, 16538
        }, {
            15832, 15833, 15834, 15835, 15836, 15837, 15838, 15839, 15840, 15841, 
            15842, 15843, 15844, 16534, 16535, 16536, 16537, 16538
        }, {
            15847, 15848, 15849, 15850, 15851, 15845, 15846, 15852, 15853, 15854, 
            15855, 15856, 15857, 16534, 16535, 16536, 16537, 16538
        }
    };

    /**
     * Holds the same rows as spriteFrames, entry for entry, so the two-id array built in the
     * constructor carries the same id twice.
     */
    public static short spriteFrameTable[][] =
    {
        {
            15885, 15886, 15887
        }, {
            15709
        }, {
            15695, 15696, 15697, 15698, 15699, 15700, 15701, 15702, 15703, 15704, 
            15705, 15706, 15707, 15708
        }, {
            15709, 15710, 15711, 15712, 15713, 15714, 15715, 15716, 15719, 15720, 
            15717, 15718, 15721, 15722
        }, {
            15723, 15724, 15725, 15726, 15727, 15728, 15729, 15730, 15731, 15732, 
            15733, 15734, 15735, 15736
        }, {
            15737, 15738, 15739, 15740, 15741, 15742, 15743, 15744, 15746, 15747, 
            15748, 15745, 15749, 15750
        }, {
            15751, 15752, 15753, 15754, 15755, 15757, 15756, 15758, 15759, 15760, 
            15761, 15762, 15763, 15764
        }, {
            15765, 15766, 15767, 15768, 15769, 15770, 15771, 15772, 15773, 15774, 
            15775, 15776, 15778, 15777
        }, {
            -291, 15779, 15780, 15781, 15782, 15783, 15784, 15790, 15785, 15786, 
            15787, 15788, 15789, 15791, 15792, 16518, 16519, 16520, 16521, 16522, 
            16523, 16524, 16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532, 
            16533
        }, {
            15793, 15794, 15795, 15796, 15797, 15798, 15799, 15800, 15801, 15802, 
            15803, 15804, 15805, 16518, 16519, 16520, 16521, 16522, 16523, 16524, 
            16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532, 16533
        }, {
            15806, 15807, 15808, 15809, 15810, 15811, 15812, 15813, 15814, 15815, 
            15816, 15817, 15818, 16518, 16519, 16520, 16521, 16522, 16523, 16524, 
            16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532, 16533
        }, {
            15819, 15820, 15821, 15822, 15823, 15824, 15825, 15827, 15828, 15829, 
            15826, 15830, 15831, 16534, 16535, 16536, 16537, 16538
        }, {
            15832, 15833, 15834, 15835, 15836, 15837, 15838, 15839, 15840, 15841, 
            15842, 15843, 15844, 16534, 16535, 16536, 16537, 16538
        }, {
            15847, 15848, 15849, 15850, 15851, 15845, 15846, 15852, 15853, 15854, 
            15855, 15856, 15857, 16534, 16535, 16536, 16537, 16538
        }
    };

    /**
     * Maps itemType to variant, swapping 0 and 1 and keeping 2 to 13. Its 14 entries match the 14
     * rows of the frame tables.
     */
    private static int slotOrder[] = {
        1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 
        10, 11, 12, 13
    };

    /**
     * The item's attractionNr. It selects the slot origin from ZooLayout and is what getType
     * returns.
     */
    private int slotIndex;

    private Point anchor;

    private int row;

    private int column;

    private int frame;

    private EasedValue glowTimer;

    private AnimatedActor flagSprite;

    private AnimatedActor sprite;

    /**
     * Parity of attractionNr. render draws the item only in the pass equal to this value, so
     * neighbouring slots alternate between pass 0 and pass 1.
     */
    private int side;

    public int variant;

    /**
     * Seconds on the CurrencyTracker clock at which the item's timer ends. restart sets it to the
     * current time.
     */
    private long finishTime;

    private boolean done;

    private LevelStats levelStats;

    private Viewport viewport;

    private Viewport attraction;

    /**
     * Result of the last update that ran inside the view: true while the clock is still before
     * finishTime.
     */
    private boolean running;

    /**
     * Reused by updateLayout for every position change instead of allocating a new Point each
     * frame.
     */
    private Point scratchPoint;

    /**
     * View rectangle filled by render and read by update. Until the first render sets it, update
     * tests against a new, unfilled Rect2.
     */
    private Rect2 bounds;

    private int width;

    private int height;

    /**
     * Static, shared by every item, and reset to 160 by each constructor.
     */
    private static int baseSize;

    private ZooItem item;

    public DrawItem(ZooItem item, LevelStats stats)
    {
        baseSize = 160;
        side = item.attractionNr % 2;
        // An itemType outside 0..13 fails here with ArrayIndexOutOfBoundsException, before the
        // frame tables are read.
        variant = slotOrder[item.itemType];
        scratchPoint = new Point();
        bounds = new Rect2();
        this.item = item;
        slotIndex = item.attractionNr;
        anchor = new Point(ZooLayout.positionOf(slotIndex));
        row = item.itemType;
        column = item.itemId;
        frame = 0;
        levelStats = stats;
        done = false;
        finishTime = item.finishTime;
        flagSprite = new AnimatedActor((short) 14573);
        flagSprite.setTransform(4881);
        short transforms1[] = {
            spriteFrames[row][column], spriteFrameTable[row][column]
        };
        sprite = new AnimatedActor(transforms1);
        sprite.switchFrameSet(0);
        // The transform id is offset from 7325 by the level stats' itemType, so itemType 3 gives
        // 7328. The width and height below are read for that same id.
        int transformId = 7325 + levelStats.itemType;
        sprite.setTransform(transformId);
        // Starts the animation at a random frame index between 0 and 1000, so items built together
        // do not animate in step.
        sprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
        width = TextureManager.getWidth(transformId);
        height = TextureManager.getHeight(transformId);
        // Must follow the sprite set-up above, since updateLayout moves both sprites.
        updateLayout();
        // Seconds left, truncated to int. The block below runs only while the timer is still ahead
        // and the game is not in demo mode, and it then calls CurrencyTracker.onResume.
        int remaining = (int)(finishTime - CurrencyTracker.getElapsedSeconds());
        if (remaining > 0 && !EventLog.isDemoMode())
        {
            StringTable.getString(3670033);
            CurrencyTracker.onResume();
        }
    }

    private void updateLayout()
    {
        // Position is the slot origin offset by posX horizontally and posY vertically.
        Point point = ZooLayout.positionOf(slotIndex);
        scratchPoint.set(point.x + levelStats.posX, point.y + levelStats.posY);
        // Both sprites receive the same position, so the flag is drawn on the item's own spot.
        sprite.setWorldPos(scratchPoint);
        flagSprite.setWorldPos(scratchPoint);
    }

    /**
     * Returns column, which is the item's itemId. It does not return the public variant field.
     */
    public final int getVariant()
    {
        return column;
    }

    /**
     * Clamped at zero: with finishTime 100 and the clock at 130, it returns 0 rather than -30.
     */
    public final long getRemainingTime()
    {
        return Math.max(0L, finishTime - CurrencyTracker.getElapsedSeconds());
    }

    public final ZooItem getAttraction()
    {
        return item;
    }

    public final LevelStats getSpec()
    {
        return levelStats;
    }

    /**
     * Ends the timer now. With finishTime equal to the current seconds, getRemainingTime yields 0,
     * and the next in-view update sets running to false because its test is strictly less than.
     */
    public final void restart()
    {
        finishTime = CurrencyTracker.getElapsedSeconds();
        CurrencyTracker.onResume();
    }

    /**
     * Does nothing unless the sprite overlaps the bounds from the last render. Inside the view, it
     * refreshes running and the position, then sets opacity, flag visibility and sprite visibility
     * in that order.
     */
    public final void update(int elapsed)
    {
        if (sprite.intersects(bounds))
        {
            running = CurrencyTracker.getElapsedSeconds() < finishTime;
            updateLayout();
            int opacity;
            // dimmed while still running
            if (running)
            {
                opacity = 85;
            } else
            {
                opacity = 255;
            }
            sprite.opacity = opacity;
            sprite.advance(elapsed);
            // The flag is shown only while the timer runs.
            flagSprite.visible = running;
            flagSprite.advance(elapsed);
            // When frame set 1 has played to its end, the sprite switches back to frame set 0.
            if (sprite.frameSet.isFinished() && sprite.frameSetIndex == 1)
            {
                sprite.switchFrameSet(0);
            }
            if (attraction != null)
            {
                viewport.tick();
                attraction.tick();
                glowTimer.step();
            }
            boolean visible;
            // The sprite is hidden while ZooLayout reports this slot as active, and shown
            // otherwise. A hidden sprite also makes intersects return false.
            if (!ZooLayout.isActive(slotIndex))
            {
                visible = true;
            } else
            {
                visible = false;
            }
            sprite.visible = visible;
        }
    }

    /**
     * Draws only in the pass equal to side. The view rectangle is the 640x384 area grown by
     * baseSize on every side: for point (1000, 500), it spans left 840, top 340, right 1800 and
     * bottom 1044.
     */
    public final void render(int pass, Point point)
    {
        if (side == pass)
        {
            bounds.left = point.x - baseSize;
            bounds.top = point.y - baseSize;
            bounds.right = bounds.left + 640 + baseSize * 2;
            bounds.bottom = bounds.top + 384 + baseSize * 2;
            if (sprite.intersects(bounds))
            {
                sprite.drawRotated(point, 0);
                flagSprite.drawRotated(point, 0);
                // getRemainingTime is clamped at zero, so the countdown is skipped once the timer
                // has run out.
                int remaining = (int)getRemainingTime();
                if (remaining > 0)
                {
                    int targetX = flagSprite.getTargetPos().x;
                    int targetY = flagSprite.getTargetPos().y;
                    // Text position is in screen terms: the flag's world position minus the camera
                    // point, raised by the flag's target y plus another 13 units.
                    int textX = flagSprite.getWorldPos().x - point.x;
                    int textY = flagSprite.getWorldPos().y - point.y - targetY - 13;
                    // drawText is given textX less half the text's measured width in font 2. For
                    // example, text 60 wide at textX 200 starts at 170.
                    String timeText = CurrencyTracker.formatTime(remaining);
                    // remaining time, centred above the flag
                    SpriteCache.drawText(textX - TextLayout.measureWidth(timeText, 2) / 2, textY, TextLayout.measureWidth(timeText, 2), 0x10000, "" + timeText, 2, 0, 0x10000, true);
                }
            }
        }
    }

    /**
     * Returns the value from the last in-view update, not a fresh check of the clock.
     */
    public final boolean isRunning()
    {
        return running;
    }

    /**
     * True only when the point lies in the sprite and the sprite is visible, so items on a slot
     * that ZooLayout reports as active are never hit.
     */
    public final boolean intersects(Point point)
    {
        return sprite.containsPoint(point) && sprite.visible;
    }

    /**
     * Returns slotIndex, which is the item's attractionNr.
     */
    public final int getType()
    {
        return slotIndex;
    }
}
