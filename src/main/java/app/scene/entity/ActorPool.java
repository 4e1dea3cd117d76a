/*
 * A static pool of actors that forms the puzzle grid. reset builds one actor per tile for the
 * current ServiceConfig.state, scattered randomly in the play area, and must run before the other
 * methods. update runs a phase machine: 0 makes actors drift randomly, 1 waits until 2.5 s after
 * beginPlay, and 2 pins each actor to its grid slot and flashes those in their home slot. draw
 * paints the background, then idle actors, then busy ones on top. slotOrder maps a grid index to
 * an actor index and is shared by reference with whoever calls setSlotOrder.
 */
package app.scene.entity;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.render.ScreenRenderer;
import app.render.TextureManager;
import app.render.cache.SpriteCache;

public final class ActorPool
{
    private static int actorCount;
    /**
     * The vertical distance between grid rows, taken from columnWidths.
     */
    private static int rowHeight;
    /**
     * The number of filled entries at the front of slots.
     */
    private static int activeSlots;
    private static int phase;
    private static long elapsedTime;
    private static long endTime;
    /**
     * These four fields are public because TouchInput reads them to hit-test touches; reset halves
     * them once when pendingSync is set.
     */
    public static int originX = 514;
    public static int originY = 168;
    public static int areaWidth = 512;
    public static int areaHeight = 384;
    private static Actor[] actors;
    private static ActorSlot[] slots;
    private static int[] slotOrder;
    /**
     * Indexed by ServiceConfig.state: 12, 16 or 24 actors, that is 3, 4 or 6 rows of four.
     */
    private static int[] slotCounts = {
            12, 16, 24
    };
    private static int[] columnCounts = {
            4, 3, 2
    };
    /**
     * Gives row heights of 64, 48 or 32, which equal TouchInput's rowSteps.
     */
    private static int[] columnWidths = {
            columnCounts[0] * 16, columnCounts[1] * 16, columnCounts[2] *
            16
    };
    private static int[] spriteIds = {
            533, 535, 534
    };
    private static int gridSprite;
    /**
     * Makes the halving in reset happen at most once, however many times reset runs.
     */
    private static boolean downscaled = false;

    /**
     * Checks indices index-1, index-4, index+4 and index+1 where they fall inside the array and,
     * for index-1 and index+1, in the same row of the 4-wide grid. The result is 0–4.
     */
    public static int countFlashingNeighbors(int index)
    {
        int count = 0;
        int neighbor = index - 1;
        // Grid index 5 checks indices 4, 1, 9 and 6. Index 4 skips its left neighbour because 4 %
        // 4 is 0, so wrapping to the previous row is not counted. Flags come from the last update,
        // not from a swap made since.
        if (index % 4 != 0 && neighbor >= 0 && actors[slotOrder[neighbor]].isFlashing())
        {
            count = 1;
        }
        neighbor = index - 4;
        if (neighbor >= 0 && actors[slotOrder[neighbor]].isFlashing())
        {
            count++;
        }
        neighbor = index + 4;
        if (neighbor < actorCount && actors[slotOrder[neighbor]].isFlashing())
        {
            count++;
        }
        neighbor = index + 1;
        if (index % 4 != 3 && neighbor < actorCount && actors[slotOrder[neighbor]].isFlashing())
        {
            count++;
        }
        return count;
    }

    public static void initActors()
    {
        for (int i = 0; i < actors.length; i++)
        {
            Actor.init();
        }
    }

    public static void reset(int spriteBase)
    {
        phase = 0;
        // Without this guard every reset would halve the area again, for example 514 → 257 → 128.
        if (!downscaled)
        {
            downscaled = true;
            if (ServiceConfig.pendingSync)
            {
                originX /= 2;
                originY /= 2;
                areaWidth /= 2;
                areaHeight /= 2;
            }
        }
        elapsedTime = 0;
        actorCount = slotCounts[ServiceConfig.state];
        rowHeight = columnWidths[ServiceConfig.state];
        gridSprite = spriteIds[ServiceConfig.state];
        actors = new Actor[actorCount];
        // Zero-filled until setSlotOrder replaces it with the real order.
        slotOrder = new int[actorCount];
        slots = new ActorSlot[2];
        activeSlots = 0;
        for (int i = 0; i < actors.length; i++)
        {
            int col = i % 4;
            int row = i / 4;
            // Each actor's strip occupies 4 × frames-per-actor ids per row. In state 0, row 1,
            // column 2 gives baseIndex 16 + spriteBase + 2, and its frames sit 4 apart.
            int posY = row * 4 * columnCounts[ServiceConfig.state];
            int baseIndex = posY + spriteBase + col;
            int randX = MersenneTwister.nextRange(0, areaWidth);
            int randY = MersenneTwister.nextRange(0, areaHeight);
            actors[i] = new Actor();
            // delay = (column + row) × 5, so actor 6 gets (2 + 1) × 5 = 15 and the stagger runs
            // diagonally.
            int delay = i % 4;
            delay += i / 4;
            delay *= 5;
            // The frame count follows columnCounts: state 2 uses two frames, state 1 three, and
            // otherwise four.
            if (ServiceConfig.state == 2)
            {
                actors[i].setup(delay, randX + originX, randY + originY,
                        baseIndex, baseIndex + 4, -1, -1);
            }
            else if (ServiceConfig.state == 1)
            {
                actors[i].setup(delay, randX + originX, randY + originY,
                        baseIndex, baseIndex + 4, baseIndex + 8, -1);
            }
            else
            {
                actors[i].setup(delay, randX + originX, randY + originY,
                        baseIndex, baseIndex + 4, baseIndex + 8, baseIndex +
                        12);
            }
        }
    }

    public static void setActorHighlighted(int index, boolean focused)
    {
        actors[slotOrder[index]].setHighlighted(focused);
    }

    public static void setSlotOrder(int[] order)
    {
        slotOrder = order;
    }

    public static boolean isSlotInPlace(int index)
    {
        return slotOrder[index] == index;
    }

    public static void draw()
    {
        ScreenRenderer.setColorRgb(14864725);
        ScreenRenderer.clearScreen();
        // In phase 2 the sprite is tiled across the area, stepping x by its width and wrapping to
        // the next row once x reaches areaWidth.
        if (phase == 2)
        {
            int x = 0;
            int y = 0;
            while (y < areaHeight)
            {
                SpriteCache.drawSprite(gridSprite, originX + x, originY + y);
                x += TextureManager.getWidth(gridSprite);
                if (x >= areaWidth)
                {
                    x = 0;
                    y += TextureManager.getHeight(gridSprite);
                }
            }
        }
        // Two passes make busy actors (moving or highlighted) draw over idle ones.
        for (int i = 0; i < actors.length; i++)
        {
            if (!actors[i].isBusy())
            {
                actors[i].draw();
            }
        }
        for (int i = 0; i < actors.length; i++)
        {
            if (actors[i].isBusy())
            {
                actors[i].draw();
            }
        }
    }

    public static void update(int delta)
    {
        elapsedTime += delta;
        for (int i = 0; i < slots.length; i++)
        {
            if (slots[i] != null)
            {
                ActorSlot slot = slots[i];
                slot.animator.step();
                slot.tween.step();
            }
        }
        // Release finished slots from the top down, stopping at the first one still moving.
        for (int i = activeSlots; i > 0 && !slots[i - 1].animator.isMoving(); i--)
        {
            slots[i - 1] = null;
            activeSlots--;
        }
        for (int i = 0; i < actors.length; i++)
        {
            actors[i].update(delta);
            // Phase work sits inside the per-actor loop. Phase 2's inner loop therefore re-targets
            // every actor on each pass, which is idempotent.
            switch (phase)
            {
                case 0:
                    // Each actor independently retargets when the draw is 0, to a point in the
                    // middle half of the area raised by half a row.
                    if (MersenneTwister.nextRange(0, 10) == 0)
                    {
                        int randX = MersenneTwister.nextRange(areaWidth / 4,
                                areaWidth * 3 / 4);
                        int randY = MersenneTwister.nextRange(areaHeight / 4,
                                areaHeight * 3 / 4);
                        randY -= rowHeight / 2;
                        actors[i].setPosition(
                                randX + originX,
                                randY + originY);
                    }
                    break;
                case 1:
                    // endTime is set by beginPlay to 2500 ms after its call.
                    if (elapsedTime > endTime)
                    {
                        phase = 2;
                    }
                    break;
                case 2:
                    for (int idx = 0; idx < slotOrder.length; idx++)
                    {
                        int slot = slotOrder[idx];
                        // Four columns across the area: with areaWidth 512, index 6 goes to x 256
                        // and y rowHeight.
                        int posX = areaWidth / 4 * (idx % 4);
                        int posY = rowHeight * (idx / 4);
                        actors[slot].setPosition(posX + originX,
                                posY + originY);
                        // An actor flashes exactly when its grid slot holds its own index.
                        actors[slot].setFlashing(
                                slotOrder[idx] == idx);
                    }
                    break;
            }
        }
    }

    /**
     * Sends each actor to its grid slot with the same diagonal delay as reset, so the angle
     * unwinds in a wave after arrival. Phase 1 begins here.
     */
    public static void beginPlay()
    {
        phase = 1;
        endTime = elapsedTime + 2500;
        for (int i = 0; i < actors.length; i++)
        {
            int sprite = slotOrder[i];
            int posX = areaWidth / 4 * (i % 4);
            int posY = rowHeight * (i / 4);
            int delay = i % 4;
            delay += i / 4;
            delay *= 5;
            actors[sprite].spawn(posX + originX, posY + originY,
                    delay);
        }
    }
}
