/*
 * Runs a pool of up to ten Hero entries plus ten fading flash sprites and one overlay animation,
 * all held in static fields. init must run first: it builds the animator, empties the entry slots
 * and creates one hidden sprite and one timer per slot. Each update advances the entries. When an
 * entry starts hopping, a free sprite appears at its board position and fades out. Entries that
 * report busy are dropped, and the overlay timer eases toward 255 while any entry is idle and
 * toward 0 otherwise. dispose draws everything, and reset clears the fields until the next init.
 */
package app.fx.pool;

import app.anim.curve.EasedValue;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.render.ScreenRenderer;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;
import app.view.camera.Viewport;

public final class OverlayScreenFx {
    private static SpriteAnimator overlayView;
    private static EasedValue overlayTimer;
    private static Viewport[] sprites;
    private static Hero[] entries;
    private static EasedValue[] timers;
    private static int slotCount = 10;
    /**
     * Halved once on the first init when ServiceConfig.pendingSync is set, giving 457 by 207 with
     * integer division; the initialized flag stops later init calls from halving again.
     */
    private static int originX = 915;
    private static int originY = 415;
    private static boolean initialized = false;

    public static void init() {
        int i;
        if(!initialized) {
            initialized = true;
            if(ServiceConfig.pendingSync) {
                originX /= 2;
                originY /= 2;
            }
        }
        (overlayView = new SpriteAnimator(new AnimationClip(1860, 3, 12, true))).setSize(originX, originY);
        // Every slot starts empty; spawnEntry fills them one at a time.
        entries = new Hero[slotCount];
        for(i = 0; i < entries.length; i++)
            entries[i] = null;
        sprites = new Viewport[slotCount];
        timers = new EasedValue[slotCount];
        for(i = 0; i < timers.length; i++) {
            timers[i] = new EasedValue(0, 300, 3);
            sprites[i] = new Viewport(1826);
            // A hidden sprite counts as free, and the flash search below takes the first hidden
            // one.
            sprites[i].visible = false;
        }
        overlayTimer = new EasedValue(0, 30);
    }

    public static void update(int deltaTime) {
        int i;
        overlayView.tick(deltaTime);
        overlayTimer.step();
        for(i = 0; i < sprites.length; i++) {
            sprites[i].commitSelection();
            timers[i].step();
            int value = timers[i].value;
            // The fading timer value becomes the sprite's alpha; when it reaches 0 the sprite is
            // hidden and can be reused.
            sprites[i].alpha = value;
            if(value == 0)
                sprites[i].visible = false;
        }
        for(i = 0; i < entries.length; i++) {
            if(entries[i] == null) continue;
            // The hopping state is sampled before the entry's update so that only the change from
            // not hopping to hopping starts a flash, once per hop.
            boolean wasHopping = entries[i].isHopping();
            entries[i].update(deltaTime);
            if(!wasHopping && entries[i].isHopping()) {
                Point pos = entries[i].getBoard();
                int x = pos.x;
                int y = pos.y;
                // Takes the first hidden sprite; if all ten are visible, this hop shows no flash.
                for(int j = 0; j < sprites.length; j++)
                    if(!sprites[j].visible) {
                        sprites[j].setPosition(x, y);
                        sprites[j].visible = true;
                        // Jumps to full opacity, then eases back toward 0, which hides the sprite
                        // in a later update.
                        timers[j].reset(255);
                        timers[j].setTarget(0);
                        break;
                    }
            }
            // Busy entries leave the pool after their update, so spawnEntry can reuse the slot.
            if(entries[i].isBusy())
                entries[i] = null;
        }
        boolean hasIdle = false;
        for(i = 0; i < entries.length; i++)
            if(entries[i] != null && entries[i].isIdle()) {
                hasIdle = true;
                break;
            }
        if(hasIdle)
            overlayTimer.setTarget(255);
        else
            overlayTimer.setTarget(0);
    }

    /**
     * Starts a hop on the lowest-indexed idle entry only, and returns whether such an entry
     * existed.
     */
    public static boolean triggerPending() {
        boolean triggered = false;
        for(int i = 0; i < entries.length; i++)
            if(entries[i] != null && entries[i].isIdle()) {
                entries[i].startHop();
                triggered = true;
                break;
            }
        return triggered;
    }

    public static void reset() {
        int i;

        overlayView = null;
        overlayTimer = null;
        for(i = 0; i < sprites.length; i++)
            sprites[i] = null;
        for(i = 0; i < timers.length; i++)
            timers[i] = null;
        for(i = 0; i < entries.length; i++)
            entries[i] = null;
    }

    /**
     * Draws entries from the last slot to the first, then every flash sprite, and last the overlay
     * view after ScreenRenderer.resetTarget(-1).
     */
    public static void dispose() {
        int i;
        for(i = entries.length - 1; i >= 0; i--)
            if(entries[i] != null)
                entries[i].syncSprites();
        for(i = 0; i < sprites.length; i++)
            sprites[i].renderHome();
        ScreenRenderer.resetTarget(-1);
        overlayView.draw();
    }

    /**
     * Places a new Hero in the first empty slot; when all ten are taken, the call does nothing.
     */
    public static void spawnEntry() {
        for(int i = 0; i < entries.length; i++)
            if(entries[i] == null) {
                entries[i] = new Hero();
                break;
            }
    }
}
