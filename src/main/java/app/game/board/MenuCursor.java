/*
 * Drives a menu cursor that slides between three horizontal options on a pair of interpolators,
 * and draws it with a shadow and marker glyphs. It also keeps an ActionQueue entry whose level is
 * tied to the cursor's x. select sets the spring targets and a state; update resolves that state
 * once the x spring stops, then advances the springs and moves the sprite. The states are 3
 * settled, 0 leaving toward option 1, 1 finished and 2 returning from option 2. BonusRound reads
 * getPoint and centerX to follow the cursor.
 */
package app.game.board;

import app.core.state.ActionQueue;
import app.core.state.ServerConfig;
import game.fog.FogGrid;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.viewport.Viewport;

public final class MenuCursor {
    /**
     * Guards the one-time in-place halving of the static layout arrays.
     */
    private static boolean initialized;
    private static Sprite cursorSprite;
    private static Viewport shadow;
    private static int state;
    private static int[] optionX;
    private static int[] optionY;
    private static int[] markerX;
    private static int markerY;
    private static int[] cursorOffset;
    private static Interpolator xSpring;
    private static Interpolator ySpring;
    private static int selected;
    /**
     * ActionQueue id of the active entry, or -1 once state 0 has released it.
     */
    private static int soundId;
    private static int volume;
    private static int anchorX;
    private static int boxHeight;
    private static boolean soundPending;
    /**
     * The single shared instance that getPoint returns.
     */
    private static Vector2i point;

    public static int centerX() {
        // With anchorX at 684, this is 342 + 640 = 982.
        return anchorX / 2 + 640;
    }

    public static Vector2i getPoint() {
        // Overwrites the shared point, so a reference the caller holds changes on the next call.
        point.x = xSpring.value;
        point.y = ySpring.value;
        return point;
    }

    public static void init() {
        // Halve the layout values once when the flag is set
        if(!initialized) {
            initialized = true;
            if(ServerConfig.tutorialDone) {
                for (int i = 0; i < optionX.length; ++i) {
                    optionX[i] /= 2;
                }

                for (int i = 0; i < optionY.length; ++i) {
                    optionY[i] /= 2;
                }

                for (int i = 0; i < cursorOffset.length; ++i) {
                    cursorOffset[i] /= 2;
                }

                for (int i = 0; i < markerX.length; ++i) {
                    markerX[i] /= 2;
                }

                markerY /= 2;
            }
        }

        shadow = new Viewport(1872);
        // anchorX and boxHeight are set after the halving step and are not halved themselves.
        anchorX = 684;
        boxHeight = 291;
        // Spring coordinates are option offsets shifted by 640 - anchorX / 2 and 384 - boxHeight /
        // 2; option 0 gives x = -2048 - 342 + 640 = -1750 and y = 134 - 145 + 384 = 373.
        xSpring = new Interpolator(optionX[0] - anchorX / 2 + 640, 150);
        ySpring = new Interpolator(optionY[0] - boxHeight / 2 + 384, 150);
        cursorSprite = new Sprite((short)13351);
        cursorSprite.layer = 2;
        // Starts settled at option 0.
        state = 3;
        selected = 0;
        soundPending = false;
        soundId = ActionQueue.scheduleWithParam(1256, ActionQueue.defaultLow, 0);
        ActionQueue.scheduleUpdate(soundId, ServerConfig.defaultDuration);
    }

    public static void select(int option) {
        // Reselecting the current option leaves the targets alone but still applies the state
        // rules below.
        if(option != selected) {
            int x = optionX[option];
            int y = optionY[option];
            xSpring.setTarget(x - anchorX / 2 + 640);
            ySpring.setTarget(y - boxHeight / 2 + 384);
        }

        selected = option;
        // Option 1, at spring x 988, starts the exit; update finishes it once the x spring stops.
        if(option == 1) {
            state = 0;
        }

        // Option 2 schedules a different ActionQueue action and sets soundPending; update later
        // restores action 1256 and snaps the cursor back to option 0.
        if(option == 2) {
            soundId = ActionQueue.scheduleAction(1255);
            ActionQueue.scheduleUpdate(soundId, ServerConfig.defaultDuration);
            soundPending = true;
            state = 2;
        }
    }

    public static boolean isMoving() {
        return xSpring.isMoving() || ySpring.isMoving();
    }

    public static void release() {
        cursorSprite = null;
        shadow = null;
        xSpring = null;
        ySpring = null;
    }

    public static boolean isFinished() {
        return state == 1;
    }

    public static void update() {
        int offset;
        // Once the 1255 entry has no result, it is replaced by a new 1256 entry.
        if(soundPending && !ActionQueue.hasResult(soundId)) {
            soundId = ActionQueue.scheduleAction(1256);
            ActionQueue.scheduleUpdate(soundId, ServerConfig.defaultDuration);
            soundPending = false;
        }

        // Lower the volume the further the cursor is from the origin
        if(soundId != -1) {
            // Example: at x = -1750 the offset is 875, so the level is defaultDuration - 875,
            // floored at 0; an update is sent only when the level changes.
            offset = Math.abs(xSpring.value / 2);
            int level = ServerConfig.defaultDuration - offset;
            level = Math.max(0, level);
            if(volume != level) {
                volume = level;
                ActionQueue.scheduleUpdate(soundId, volume);
            }
        }

        switch (state) {
            case 0:
                // The state is checked before the springs advance below, so it sees the previous
                // call's motion.
                if(!xSpring.isMoving()) {
                    if(soundId != -1) {
                        ActionQueue.releaseSlot(soundId);
                    }

                    // soundId becomes -1, so the level code above stops sending updates.
                    ActionQueue.registerId(1271, ServerConfig.defaultDuration);
                    soundId = -1;
                    state = 1;
                }
                break;
            case 2:
                if(!xSpring.isMoving()) {
                    state = 3;
                    int x = optionX[0];
                    int y = optionY[0];
                    // reset jumps straight back to option 0 instead of sliding, after which state
                    // 3 reports the cursor as settled.
                    xSpring.reset(x - anchorX / 2 + 640);
                    ySpring.reset(y - boxHeight / 2 + 384);
                }
                break;
            default:
                break;
        }

        xSpring.advance();
        ySpring.advance();
        // cursorOffset (-100, -90, halved when flagged) places the sprite relative to the spring
        // point.
        cursorSprite.setPosition(xSpring.value + cursorOffset[0], ySpring.value + cursorOffset[1]);
        cursorSprite.updateTime();
        shadow.tick();
    }

    public static boolean isSettled() {
        return state == 3;
    }

    public static void draw() {
        int x = xSpring.value;
        int y = ySpring.value;
        // The shadow tracks the spring point itself, without cursorOffset.
        shadow.setPosition(x, y);
        shadow.drawCurrent();
        cursorSprite.render();
    }

    public static void drawMarkers() {
        int x = xSpring.value;
        int y = ySpring.value;

        // Each marker sits at a fixed offset from the spring point, so all four move with the
        // cursor.
        for (int i = 0; i < markerX.length; ++i) {
            FogGrid.drawAt(1879, markerX[i] + x, markerY + y);
        }

    }

    static {
        optionX = new int[]{-2048, 690, 2048};
        optionY = new int[]{134, 134, 134};
        markerX = new int[]{-602, -294, -150, -40};
        markerY = 10;
        cursorOffset = new int[]{-100, -90};
        point = new Vector2i();
    }
}
