/*
 * Drives a four-slot board overlay: init lays out the cursor, board and four buttons, update
 * advances every easing and copies the results into the sprites, and setState fades the whole
 * overlay in or out. Each slot keeps a parallel entry in slotSprites, slotTracks, slotMeters,
 * slotIcons and slotReady, all indexed 0 to 3. clearSlot launches a slot's sprite from its start
 * position toward its target while fading it in and growing it. tryFillSlot or markSlotReady later
 * flag the slot ready, so findReadySlot skips it. init must run before any other method, since it
 * allocates every array they read.
 */
package app.game.view3;

import app.anim.curve.EasedPoint;
import app.anim.curve.EasedValue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.ServiceConfig;
import app.game.view.effect.EffectLayer;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

public final class BoardScreen {
    private static int currentState;
    private static Viewport cursorSprite;
    private static EasedValue progressMeter;
    private static AnimatedActor[] buttons;
    private static Viewport[] slotSprites;
    private static EasedValue[] slotMeters;
    private static EasedPoint[] slotTracks;
    private static boolean[] slotReady;
    private static Viewport boardSprite;
    private static EasedValue[] slotIcons;
    private static boolean initialized = false;
    /**
     * Sprite ids for the slot sprites, indexed by slot in resetSlots; their length (4) also sets
     * how many buttons init creates.
     */
    private static short[] spriteIds = {8172, 8175, 8178, 8170};
    /**
     * Sprite ids for the four buttons, in the same slot order as spriteIds.
     */
    private static short[] pressedSpriteIds = {16241, 16242, 16243, 16240};
    /**
     * Start position of each slot's sprite; init may halve these and shifts their y once, in
     * place, so later calls see the adjusted values.
     */
    private static int[][] slotPositions = {{454, 416}, {575, 416}, {715, 416}, {844, 416}};
    /**
     * End position each slot's sprite eases toward after clearSlot; adjusted together with
     * slotPositions.
     */
    private static int[][] slotTargets = {{187, 851}, {468, 851}, {795, 851}, {1088, 851}};
    /**
     * Start and end values of the icon easing that clearSlot starts and update copies into the
     * sprite's scale.
     */
    private static int[] iconRange = {35000, 90000};
    private static int[] buttonXs = {298, 528, 758, 988};
    /**
     * Easing durations picked by resetSlots' frameIndex, so valid indexes are 0 to 8.
     */
    private static int[] frameDurations = {60, 55, 50, 45, 50, 55, 60, 55, 50};
    /**
     * Vertical gap between the cursor centre and the board; halved along with the rest of the
     * layout.
     */
    private static int offsetY = 41;
    private static boolean layoutAdjusted = false;

    /**
     * Returns the first slot whose button contains the point and that is not yet ready, or -1 if
     * there is none; debug mode lets ready slots match too.
     */
    public static int findReadySlot(int x, int y) {
        for (int slot = 0; slot < buttons.length; slot++) {
            if (buttons[slot].containsPoint(x, y)
                    && (!slotReady[slot] || ServiceConfig.debugMode)) {
                return slot;
            }
        }
        return -1;
    }

    public static EffectLayer getSlotItem(int slot) {
        Point p =
                new Point(
                        slotPositions[slot][0], slotPositions[slot][1]);
        // The stored slot position is shifted by WorldView's screen size minus its stride and
        // offset before the registry lookup.
        p.x += WorldView.screenWidth - WorldView.cellStride;
        p.y += WorldView.screenHeight
                - WorldView.xOffset;
        EffectLayer cell =
                CellRegistry.findCell(p);
        return cell == null ? null : cell;
    }

    public static void init() {
        currentState = 0;
        // The layout tables are static and edited in place, and these flags are never reset here,
        // so both adjustments run only on the first init even though init can be called many
        // times.
        if (!initialized) {
            initialized = true;
            // Halve the layout once when the flag is set
            if (ServiceConfig.pendingSync) {
                // Integer division, e.g. offsetY 41 becomes 20 and slot 0's start {454, 416}
                // becomes {227, 208}.
                offsetY /= 2;
                for (int slot = 0; slot < slotPositions.length; slot++) {
                    slotPositions[slot][0] /= 2;
                    slotPositions[slot][1] /= 2;
                }

                for (int slot = 0; slot < slotTargets.length; slot++) {
                    slotTargets[slot][0] /= 2;
                    slotTargets[slot][1] /= 2;
                }

                for (int slot = 0; slot < buttonXs.length; slot++) {
                    buttonXs[slot] /= 2;
                }
            }
        }

        // The slot arrays must exist before resetSlots, which fills them in place.
        slotSprites = new Viewport[4];
        slotTracks = new EasedPoint[4];
        slotMeters = new EasedValue[4];
        slotIcons = new EasedValue[4];
        slotReady = new boolean[4];
        resetSlots(0);
        progressMeter = new EasedValue(0, 30);
        cursorSprite = new Viewport(8174);
        // halfHeight is recomputed on every call but subtracted from the slot y values only on the
        // first; centerY always uses the current value.
        int halfHeight = SpriteCache.offsetY / 2;
        int centerY = 384 - halfHeight;
        if (!layoutAdjusted) {
            layoutAdjusted = true;

            for (int slot = 0; slot < slotPositions.length; slot++) {
                slotPositions[slot][1] -= halfHeight;
                slotTargets[slot][1] -= halfHeight;
            }
        }

        cursorSprite.setPosition(320, centerY);
        cursorSprite.alpha = progressMeter.value;
        boardSprite = new Viewport(8180);
        boardSprite.setPosition(320, centerY - offsetY);
        buttons = new AnimatedActor[spriteIds.length];
        // Buttons take the board's y, read back after setPosition, rather than the cursor's
        // centreY.
        centerY = boardSprite.getPosition().y;

        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new AnimatedActor(pressedSpriteIds[i]);
            buttons[i].setWorldPos(buttonXs[i], centerY);
            buttons[i].setTransform(8179);
        }
    }

    /**
     * Rebuilds every slot as an invisible sprite at its start position with fresh easings;
     * frameIndex picks the track and icon duration, e.g. 0 gives 60.
     */
    public static void resetSlots(int frameIndex) {
        for (int slot = 0; slot < 4; slot++) {
            slotSprites[slot] = new Viewport(spriteIds[slot]);
            slotSprites[slot].alpha = 0;
            slotTracks[slot] = new EasedPoint(slotPositions[slot][0], slotPositions[slot][1], frameDurations[frameIndex], 4);
            slotMeters[slot] = new EasedValue(0, 15);
            slotIcons[slot] = new EasedValue(0, frameDurations[frameIndex], 4);
        }
    }

    public static boolean tryFillSlot(int slot) {
        // A slot becomes ready only when its button overlaps the slot sprite's current bounds; on
        // success the button is set back to frame 0.
        boolean ready = buttons[slot].intersects(slotSprites[slot].bounds);
        if (ready) {
            buttons[slot].setFrameIndex(0);
            slotReady[slot] = true;
        }

        return ready;
    }

    public static void onExit() {
    }

    public static void update(int delta) {
        // The cursor takes the meter value before it advances and the board takes it after, so the
        // cursor trails the board by one step.
        cursorSprite.alpha = progressMeter.value;
        cursorSprite.commitSelection();
        progressMeter.advance(delta);
        boardSprite.commitSelection();
        boardSprite.alpha = progressMeter.value;

        // Each slot's easings advance first and are then copied into its sprite: track to
        // position, meter to alpha, icon to scale.
        for (int slot = 0; slot < slotSprites.length; slot++) {
            buttons[slot].advance(delta);
            slotMeters[slot].advance(delta);
            slotTracks[slot].advance(delta);
            slotIcons[slot].advance(delta);
            slotSprites[slot].setPosition(slotTracks[slot].getCurrent());
            slotSprites[slot].alpha = slotMeters[slot].value;
            slotSprites[slot].scale = slotIcons[slot].value;
        }
    }

    public static void setState(int state) {
        // States 0 and 1 fade the overlay toward 0 (state 1 also fades every slot), and states 2
        // and 3 fade it toward 255; any other value is only stored.
        switch (state) {
            case 0:
                progressMeter.setTarget(0);
                break;
            case 1:
                progressMeter.setTarget(0);

                for (int slot = 0; slot < slotMeters.length; slot++) {
                    slotMeters[slot].setTarget(0);
                }
                break;
            case 2:
                progressMeter.setTarget(255);
                break;
            case 3:
                progressMeter.setTarget(255);
        }

        currentState = state;
    }

    /**
     * Calls renderHome on the cursor, the slots and the board in that order, then drawAtOrigin on
     * each button, then SpriteCache.initialize.
     */
    public static void dispose() {
        cursorSprite.renderHome();

        for (int slot = 0; slot < slotSprites.length; slot++) {
            slotSprites[slot].renderHome();
        }

        boardSprite.renderHome();

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].drawAtOrigin();
        }

        SpriteCache.initialize();
    }

    public static void clearSlot(int slot) {
        // Ignored while the slot's track is still moving, so a repeated call cannot restart a
        // flight in progress.
        if (!slotTracks[slot].isMoving()) {
            EasedPoint track = slotTracks[slot];
            int x = slotPositions[slot][0];
            int y = slotPositions[slot][1];
            // Snapping the track back to the start before retargeting makes each flight begin at
            // slotPositions, wherever the last one ended.
            track.xAxis.reset(x);
            track.yAxis.reset(y);
            slotTracks[slot].setTargets(slotTargets[slot][0], slotTargets[slot][1]);
            slotMeters[slot].reset(0);
            slotMeters[slot].setTarget(255);
            // The icon eases from 35000 to 90000 and the meter from 0 to 255, and the slot stops
            // counting as ready.
            slotIcons[slot].reset(iconRange[0]);
            slotIcons[slot].setTarget(iconRange[1]);
            slotReady[slot] = false;
        }
    }

    public static void markSlotReady(int slot) {
        slotReady[slot] = true;
    }

    public static void playSound(int index) {
        // Passes index to HudCounters.addLabel at the board's current position.
        HudCounters.addLabel(index, boardSprite.getPosition().x, boardSprite.getPosition().y);
    }
}
