/*
 * Keeps up to six sprites in slots, each with a move ramp, a scale ramp and a horizontal offset
 * held in parallel arrays that swapSlots keeps aligned; ramp values are stored shifted left by 16.
 * initialize must run first. spawn fills a slot and reorders the arrays; update advances the
 * ramps, places each non-active sprite and removes it once its move ramp stops, calling
 * StageController.onMiss when the sprite's frame differs from ownerId. findActiveSlot, moveActive
 * and deactivate let one slot be picked, dragged and removed outside the ramp-driven placement.
 */
package app.effects2;

import app.economy.MersenneTwister;
import app.economy.EvtaNex;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.viewport2.Camera;
import game.scene.stage2.StageController;

public final class SlotPool
{
    static public void release()
    {
        for(int i = 0; i < fadeRamps.length; i++)
            fadeRamps[i] = null;
        for(int i = 0; i < moveRamps.length; i++)
            moveRamps[i] = null;
        for(int i = 0; i < sprites.length; i++)
            sprites[i] = null;
        offsets = null;
    }

    /**
     * Uses the lowest empty slot; if all six are occupied, nothing is spawned.
     */
    static public void spawn(int frame)
    {
        for(int slot = 0; slot < sprites.length; slot++)
        {
            if(sprites[slot] == null)
            {
                sprites[slot] = new Camera(frameIds, false);
                sprites[slot].mode = 1;
                sprites[slot].selectFrame(frame);
                fadeRamps[slot] = new Interpolator(65536, baseSpeed, 1);
                fadeRamps[slot].setTarget(32768);
                // The move value starts at initialLevel << 16 (90 << 16 = 5898240) and ramps
                // toward maxLevel << 16, at the baseSpeed chosen in initialize.
                moveRamps[slot] = new Interpolator(initialLevel << 16, baseSpeed, 1);
                moveRamps[slot].setTarget(maxLevel << 16);
                offsets[slot] = offsetChoices[MersenneTwister.nextIntInRange(0, 2)];
                sprites[slot].setFocusPosition(offsets[slot], areaLimit);
                // Move occupied slots to the front, ordered by descending move value; the scan restarts after every swap.
                for(int i = sprites.length - 1; i > 0; i--)
                {
                    // Example: with B (move 100 << 16) in slot 1 and the new sprite (90 << 16) in
                    // slot 0, the check at i = 1 swaps them, giving B then the new sprite; since
                    // render draws in index order, sprites further along their ramp are drawn
                    // first.
                    if(sprites[i] != null && sprites[i - 1] == null)
                    {
                        swapSlots(i - 1, i);
                        // Setting i to the length makes the loop decrement restart the scan at the
                        // last index.
                        i = sprites.length;
                    } else if(sprites[i] != null && sprites[i - 1] != null && moveRamps[i - 1].value < moveRamps[i].value)
                    {
                        swapSlots(i - 1, i);
                        i = sprites.length;
                    }
                }
                break;
            }
        }
    }

    /**
     * All four arrays must swap together, and activeIndex follows its sprite so a dragged sprite
     * stays active after reordering.
     */
    private static void swapSlots(int first, int second)
    {
        Interpolator move = moveRamps[first];
        moveRamps[first] = moveRamps[second];
        moveRamps[second] = move;
        Interpolator fade = fadeRamps[first];
        fadeRamps[first] = fadeRamps[second];
        fadeRamps[second] = fade;
        Camera sprite = sprites[first];
        sprites[first] = sprites[second];
        sprites[second] = sprite;
        int offset = offsets[first];
        offsets[first] = offsets[second];
        offsets[second] = offset;
        if(first == activeIndex)
            activeIndex = second;
        else if(second == activeIndex)
            activeIndex = first;
    }

    private static int[] frameIds = {1821, 1822, 1823, 1824};

    private static int capacity = 6;

    private static int[] offsetChoices = {-12800, 0, 12800};

    /**
     * Frame index that counts as a match: a sprite removed by update with any other currentIndex
     * triggers StageController.onMiss.
     */
    public static int ownerId = 0;

    static public void update(int elapsed)
    {
        for(int i = 0; i < sprites.length; i++)
        {
            if(sprites[i] != null)
            {
                sprites[i].finishTransition();
                fadeRamps[i].advance();
                moveRamps[i].advance();
                // The active slot keeps advancing its ramps, but only moveActive positions it, and
                // update never removes it.
                if(i != activeIndex)
                {
                    // The offset and areaLimit are both divided by the same divisor, which is
                    // derived from the current move value.
                    int divisor = EvtaNex.roundShift16(moveRamps[i].value);
                    sprites[i].setFocusPosition(baseY + offsets[i] / divisor, areaLimit / divisor);
                    sprites[i].scale = fadeRamps[i].value;
                    // Once the move ramp stops, the slot is emptied, leaving a gap that the next
                    // spawn compacts.
                    if(!moveRamps[i].isMoving())
                    {
                        if(sprites[i].currentIndex != ownerId)
                            StageController.onMiss();
                        sprites[i] = null;
                    }
                }
            }
        }
    }

    static public void render()
    {
        for(int i = 0; i < sprites.length; i++)
        {
            if(sprites[i] != null)
                sprites[i].drawAtOrigin();
        }
        // The active slot is drawn once more so it appears on top.
        if(activeIndex >= 0)
            sprites[activeIndex].drawAtOrigin();
    }

    /**
     * Removes the active sprite outright, without the ownerId check that update performs.
     */
    static public void deactivate()
    {
        if(activeIndex >= 0)
            sprites[activeIndex] = null;
        activeIndex = -1;
    }

    /**
     * Precondition: the slot must be occupied.
     */
    static public boolean isOwnedBy(int slot)
    {
        return sprites[slot].currentIndex == ownerId;
    }

    /**
     * Scans from the highest index, so the slot drawn last, which is on top, wins; on a miss it
     * returns -1 and leaves activeIndex unchanged.
     */
    static public int findActiveSlot(int x, int y)
    {
        int slot;
        for(slot = sprites.length - 1; slot >= 0; slot--)
        {
            if(sprites[slot] != null && sprites[slot].contains(x, y))
            {
                activeIndex = slot;
                return slot;
            }
        }

        slot = -1;
        return slot;
    }

    static public void moveActive(int x, int y)
    {
        // Requires an active slot; the sprite is placed 64 above the given y.
        sprites[activeIndex].setFocusPosition(x, y - 64);
    }

    static public void initialize()
    {
        // areaLimit and the one-time halving of baseY (536 to 268) happen only on the first call.
        if(!initialized)
        {
            initialized = true;
            areaLimit = 76800;
            if(ServiceConfig.paused)
                baseY /= 2;
        }
        // ServiceConfig.mode must be 0, 1 or 2, selecting a speed of 160, 130 or 90.
        baseSpeed = levelSizes[ServiceConfig.mode];
        fadeRamps = new Interpolator[capacity];
        moveRamps = new Interpolator[capacity];
        offsets = new int[capacity];
        int initialValue = initialLevel << 16;
        // spawn replaces these ramps for each slot it fills.
        for(int i = 0; i < moveRamps.length; i++)
        {
            fadeRamps[i] = new Interpolator(65536, baseSpeed, 1);
            moveRamps[i] = new Interpolator(initialValue, baseSpeed, 1);
        }
        sprites = new Camera[capacity];
        for(int i = 0; i < sprites.length; i++)
            sprites[i] = null;
        activeIndex = -1;
    }

    private static int[] levelSizes = {160, 130, 90};

    private static int initialLevel = 90;

    private static int maxLevel = 180;

    private static int baseY = 536;

    private static boolean initialized = false;

    private static int baseSpeed;

    private static Camera[] sprites;

    private static Interpolator[] moveRamps;

    private static Interpolator[] fadeRamps;

    private static int[] offsets;

    private static int areaLimit;

    private static int activeIndex;
}
