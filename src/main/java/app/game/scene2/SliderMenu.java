/*
 * Moves a slider knob between three slot positions and ties it to messages queued in ActionQueue.
 * init() puts the knob at slot 0 and queues message 1256. setSlot() picks a target and a state,
 * and update(), called each frame, fades the message by knob X, advances the state, steps the
 * eased X/Y and moves the marker. BeatSequencer reads the knob through getPointerState() and
 * getKnobCenterX(). States: 3 after init and after reaching slot 2, 0 heading to slot 1, 1 ready,
 * 2 heading to slot 2.
 */
package app.game.scene2;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

public final class SliderMenu {
    // --- Lamp offsets (drawn around slider position) ---
    private static int lampOffsetY = 10;

    /**
     * One lamp sprite is drawn per entry in drawLamps.
     */
    private static int[] lampOffsetsX = new int[]{-602, -294, -150, -40};

    // --- Slider knob target screen positions for left/center/right ---
    private static int[] knobTargetsX = new int[]{-2048, 690, 2048};

    /**
     * The same Y for all three slots, so moves between slots are horizontal.
     */
    private static int[] knobTargetsY = new int[]{134, 134, 134};

    // --- Pointer tracking ---
    private static Point pointerState = new Point();

    // --- Marker offset relative to slider position ---
    private static int[] hitOffsets = new int[]{-100, -90};

    // --- Slider widget ---
    private static AnimatedActor sliderMarker;

    private static Viewport trailEffect;

    /**
     * Knob X is the slot target minus half of sliderWidth plus 320; Y uses sliderHeight and 192
     * the same way.
     */
    private static EasedValue knobX;
    
    private static EasedValue knobY;
    
    private static int sliderWidth;
    
    private static int sliderHeight;
    
    /**
     * Last slot passed to setSlot; update's return to slot 0 leaves it unchanged.
     */
    private static int currentSlot;
    
    private static int state;
    
    /**
     * ActionQueue id of the current message, or -1 once state 0 has cancelled it; fading applies
     * only while it is set.
     */
    private static int messageId;
    
    /**
     * Last level sent, so an unchanged level is not resent.
     */
    private static int fadeLevel;
    
    /**
     * Set when slot 2 queues 1255; update requeues 1256 once 1255's slot is no longer active.
     */
    private static boolean confirmPending;
    
    private static boolean initialized;
    

    /**
     * Not halved under pendingSync: 342 / 2 + 320 = 491.
     */
    public static int getKnobCenterX() {
        return sliderWidth / 2 + 320;
    }

    public static Point getPointerState() {
        // Refills the one shared Point each call, so a kept reference changes with later calls.
        pointerState.x = knobX.value;
        pointerState.y = knobY.value;
        return pointerState;
    }

    public static void init() {
        if (!initialized) {
            initialized = true;
            // Targets and offsets are halved but sliderWidth and sliderHeight are not.
            if (ServiceConfig.pendingSync) {
                for (int i = 0; i < knobTargetsX.length; i++) {
                    knobTargetsX[i] /= 2;
                }
                for (int i = 0; i < knobTargetsY.length; i++) {
                    knobTargetsY[i] /= 2;
                }
                for (int i = 0; i < hitOffsets.length; i++) {
                    hitOffsets[i] /= 2;
                }
                for (int i = 0; i < lampOffsetsX.length; i++) {
                    lampOffsetsX[i] /= 2;
                }
                lampOffsetY /= 2;
            }
        }
        trailEffect = new Viewport(1872);
        int screenCenterX = 320;
        int screenCenterY = 192;
        sliderWidth = 342;
        sliderHeight = 146;
        // Slot 0 unhalved: x = -2048 - 171 + 320 = -1899 and y = 134 - 73 + 192 = 253.
        knobX = new EasedValue(knobTargetsX[0] - sliderWidth / 2 + screenCenterX, 150);
        knobY = new EasedValue(knobTargetsY[0] - sliderHeight / 2 + screenCenterY, 150);
        sliderMarker = new AnimatedActor((short) 13351);
        sliderMarker.state = 2;
        currentSlot = 0;
        // State 3 means isDone() is already true right after init.
        state = 3;
        confirmPending = false;
        messageId = ActionQueue.enqueueRange(1256, ActionQueue.defaultLow, 0);
        ActionQueue.enqueueTimed(messageId, ServiceConfig.defaultDelay);
    }


    public static void setSlot(int slot) {
        // Repeating the current slot keeps the knob targets but still applies the state changes
        // below.
        if (slot != currentSlot) {
            int targetX = knobTargetsX[slot];
            int targetY = knobTargetsY[slot];
            int sliderX = targetX - sliderWidth / 2 + 320;
            int sliderY = targetY - sliderHeight / 2 + 192;
            knobX.setTarget(sliderX);
            knobY.setTarget(sliderY);
        }
        currentSlot = slot;
        // Slot 0 leaves the state unchanged.
        if (slot == 1) {
            state = 0;
        }
        if (slot == 2) {
            messageId = ActionQueue.enqueueDefault(1255);
            ActionQueue.enqueueTimed(messageId, ServiceConfig.defaultDelay);
            confirmPending = true;
            state = 2;
        }
    }


    public static boolean isMoving() {
        return knobX.isChanging() || knobY.isChanging();
    }

    public static void update() {
        if (confirmPending && !ActionQueue.isSlotActive(messageId)) {
            messageId = ActionQueue.enqueueDefault(1256);
            ActionQueue.enqueueTimed(messageId, ServiceConfig.defaultDelay);
            confirmPending = false;
        }
        if (messageId != -1) {
            // The level falls as the knob leaves x 0: at knobX -1899, 949 is subtracted, and the
            // result is clamped at 0.
            int alphaVal = Math.max(0, ServiceConfig.defaultDelay - Math.abs(knobX.value / 2));
            if (fadeLevel != alphaVal) {
                fadeLevel = alphaVal;
                ActionQueue.enqueueTimed(messageId, fadeLevel);
            }
        }
        switch (state) {
        case 0:
            // Checked before this call's step, so it sees the knob as the previous update left it.
            if (!knobX.isChanging()) {
                if (messageId != -1) {
                    ActionQueue.cancelSlot(messageId);
                }
                // After cancelling, messageId -1 stops all further fading.
                ActionQueue.scheduleSlot(1271, ServiceConfig.defaultDelay);
                messageId = -1;
                state = 1;
            }
            break;
        case 2:
            // When the knob reaches slot 2, it is reset to slot 0's position and the state returns
            // to 3.
            if (!knobX.isChanging()) {
                state = 3;
                int targetX = knobTargetsX[0];
                int targetY = knobTargetsY[0];
                int sliderX = targetX - sliderWidth / 2 + 320;
                int sliderY = targetY - sliderHeight / 2 + 192;
                knobX.reset(sliderX);
                knobY.reset(sliderY);
            }
            break;
        }
        knobX.step();
        knobY.step();
        // The marker follows the knob plus hitOffsets, -100 and -90 unhalved.
        sliderMarker.setWorldPos(knobX.value + hitOffsets[0], knobY.value + hitOffsets[1]);
        sliderMarker.tick();
        trailEffect.tick();
    }

    public static boolean isDone() {
        return state == 3;
    }

    public static void release() {
        // init must run again before update, the draw methods or getPointerState.
        sliderMarker = null;
        trailEffect = null;
        knobX = null;
        knobY = null;
    }


    public static void drawLamps() {
        int sx = knobX.value;
        int sy = knobY.value;
        for (int i = 0; i < lampOffsetsX.length; i++) {
            // Each lamp uses sprite 1879 at the same Y, offset from the knob position.
            SpriteCache.drawSprite(1879, lampOffsetsX[i] + sx, lampOffsetY + sy);
        }
    }


    public static void drawPath() {
        int x = knobX.value;
        int y = knobY.value;
        trailEffect.setPosition(x, y);
        trailEffect.renderHome();
        sliderMarker.drawAtOrigin();
    }


    public static boolean isReady() {
        return state == 1;
    }
}
