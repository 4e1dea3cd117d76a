/*
 * Manages up to six moving sprites held in parallel arrays: sprite, scale timer, position timer
 * and horizontal offset, with one index per slot. spawn fills the first free slot, starting scale
 * at 65536 and easing it to 32768, easing position from 90<<16 to 180<<16, and picking a random
 * offset. It then reorders the slots with swapSlots, which moves all four arrays together. update
 * projects each sprite except the active one from its position value. When a sprite's position
 * stops changing, update calls StageController.onHit if the sprite's selected frame differs from
 * ownerId, then frees the slot. findSlotAt, setActivePosition and release let the pointer pick up,
 * drag and remove one sprite.
 */
package app.fx.pool;

import app.anim.curve.EasedValue;
import app.currency.tracking.EvtaNex;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.stage.StageController;
import app.view.camera.Viewport;

public final class SlotPool {
    private static Viewport[] sprites;
    private static EasedValue[] timers;
    private static int[] offsets;
    private static EasedValue[] positionTimers;
    private static int timerSpeed;
    private static int scale;
    /**
     * Index of the sprite held by the pointer, or -1 when none; swapSlots keeps it pointing at the
     * same sprite.
     */
    private static int activeIndex;
    private static int slotCount = 6;
    private static int[] speeds = new int[] { 160, 130, 90 };
    private static int startLevel = 90;
    private static int maxLevel = 180;
    private static int spawnY = 536;
    private static boolean initialized = false;
    public static int ownerId = 0;
    private static int[] frames = new int[] { 1821, 1822, 1823, 1824 };
    private static int[] xOffsets = new int[] { -6400, 0, 6400 };

    /**
     * Searches from the highest index because draw paints in ascending order, so the hit is the
     * topmost sprite; a hit also makes that slot active.
     */
    public static int findSlotAt(int x, int y) {
        for(int i = sprites.length - 1; i >= 0; i--)
            if(sprites[i] != null && sprites[i].containsPoint(x, y)) {
                activeIndex = i;
                return i;
            }
        return -1;
    }

    public static void init() {
        int i;

        if(!initialized) {
            initialized = true;
            scale = 38400;
            if(ServiceConfig.pendingSync)
                spawnY /= 2;
        }

        // ServiceConfig.state selects the easing speed from speeds, so it must be 0, 1 or 2.
        timerSpeed = speeds[ServiceConfig.state];
        timers = new EasedValue[slotCount];
        positionTimers = new EasedValue[slotCount];
        offsets = new int[slotCount];

        int startPos = startLevel << 16;

        for(i = 0; i < positionTimers.length; i++) {
            timers[i] = new EasedValue(65536, timerSpeed, 1);
            positionTimers[i] = new EasedValue(startPos, timerSpeed, 1);
        }

        sprites = new Viewport[slotCount];
        for(i = 0; i < sprites.length; i++)
            sprites[i] = null;

        activeIndex = -1;
    }

    public static void update(int deltaTime) {
        for(int i = 0; i < sprites.length; i++) {
            if(sprites[i] == null) continue;

            sprites[i].commitSelection();
            timers[i].step();
            positionTimers[i].step();
            // The held sprite is neither projected nor expired, so it stays where
            // setActivePosition put it.
            if(i != activeIndex) {
                // For a depth of 90 and an offset of -6400, x = 536 + (-6400/90) = 465 and y =
                // 38400/90 = 426, so sprites spread out and move as the depth changes.
                int graphicsFrame = EvtaNex.roundToInt(positionTimers[i].value);
                sprites[i].setPosition(spawnY + offsets[i] / graphicsFrame, scale / graphicsFrame);
                sprites[i].scale = timers[i].value;
                if(!positionTimers[i].isChanging()) {
                    if(sprites[i].currentIndex != ownerId)
                        StageController.onHit();
                    sprites[i] = null;
                }
            }
        }
    }

    public static void setActivePosition(int x, int y) {
        // Puts the held sprite 32 pixels above the pointer.
        sprites[activeIndex].setPosition(x, y - 32);
    }

    public static boolean isOwned(int slot) {
        return sprites[slot].currentIndex == ownerId;
    }

    public static void reset() {
        int i;
        for(i = 0; i < timers.length; i++)
            timers[i] = null;
        for(i = 0; i < positionTimers.length; i++)
            positionTimers[i] = null;
        for(i = 0; i < sprites.length; i++)
            sprites[i] = null;
        // offsets is dropped entirely, so init must run before the next spawn.
        offsets = null;
    }

    public static void spawn(int ownerIndex) {
        int i, j;
        for(i = 0; i < sprites.length; i++)
            if(sprites[i] == null) {
                sprites[i] = new Viewport(frames, false);
                // ownerIndex picks which of the four frames the sprite shows, and update compares
                // that choice with ownerId.
                sprites[i].transitionState = 1;
                sprites[i].select(ownerIndex);
                timers[i] = new EasedValue(65536, timerSpeed, 1);
                timers[i].setTarget(32768);
                positionTimers[i] = new EasedValue(startLevel << 16, timerSpeed, 1);
                positionTimers[i].setTarget(maxLevel << 16);
                offsets[i] = xOffsets[MersenneTwister.nextRange(0, 2)];
                sprites[i].setPosition(offsets[i], scale);
                // After a swap, j is set to the length so the scan restarts from the end. It stops
                // only when occupied slots are packed at the front in non-increasing position
                // order. For example, a new sprite in slot 0 at 90<<16 swaps behind an older one
                // in slot 1 that has advanced further.
                for(j = sprites.length - 1; j > 0; j--)
                    if(sprites[j] != null && sprites[j - 1] == null) {
                        swapSlots(j - 1, j);
                        j = sprites.length;
                    } else if(sprites[j] != null && sprites[j - 1] != null && positionTimers[j - 1].value < positionTimers[j].value) {
                        swapSlots(j - 1, j);
                        j = sprites.length;
                    }
                break;
            }
    }

    private static void swapSlots(int a, int b) {
        EasedValue tmpPositionTimer = positionTimers[a];
        positionTimers[a] = positionTimers[b];
        positionTimers[b] = tmpPositionTimer;

        EasedValue tmpTimer = timers[a];
        timers[a] = timers[b];
        timers[b] = tmpTimer;

        Viewport tmpSprite = sprites[a];
        sprites[a] = sprites[b];
        sprites[b] = tmpSprite;

        int tmpOffset = offsets[a];
        offsets[a] = offsets[b];
        offsets[b] = tmpOffset;

        // Follows the held sprite to its new index so pointer moves keep acting on it.
        if(a == activeIndex)
            activeIndex = b;
        else if(b == activeIndex)
            activeIndex = a;
    }

    public static void draw() {
        int i;
        for(i = 0; i < sprites.length; i++)
            if(sprites[i] != null)
                sprites[i].renderHome();

        // Paints the held sprite a second time so it shows above all the others.
        if(activeIndex >= 0)
            sprites[activeIndex].renderHome();
    }

    public static void release() {
        // Removes the held sprite without calling StageController.onHit.
        if(activeIndex >= 0)
            sprites[activeIndex] = null;

        activeIndex = -1;
    }

}
