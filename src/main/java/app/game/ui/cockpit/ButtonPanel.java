/*
 * Keeps four cockpit sprites in static state: init builds them at fixed positions, update advances
 * them every frame and sets three of them to frames read from ScriptPlayer registers, and draw
 * renders them. Only buttonA, built from pedalFrames, takes input: hitTest checks it, press shows
 * FRAME_PRESSED, setProgress shows a frame from FRAME_MIN up, and update returns it to FRAME_IDLE
 * once such a frame's animation finishes. init must run before update, draw or hitTest, since all
 * of them dereference the sprites.
 */
package app.game.ui.cockpit;

import app.core.state.ServerConfig;
import app.media.Sprite;
import app.script2.ScriptPlayer;

public final class ButtonPanel {
    private static Sprite buttonA;
    private static Sprite buttonB;
    private static Sprite buttonC;
    private static Sprite buttonD;

    private static int posAX = 640, posAY = 600;
    private static int posBX = 840, posBY = 620;
    private static int posCX = 440, posCY = 520;
    private static int posDX = 360, posDY = 560;

    private static int lastInput;
    /**
     * Set on the first init so the positions are halved only once; the sprites are still rebuilt
     * on every call.
     */
    private static boolean initialized = false;
    private static int maxIndex;

    private static short[] buttonFramesA = new short[] {
        (short) 15361, (short) 15359, (short) 15360, (short) 15362,
        (short) 15363, (short) 15365, (short) 15364, (short) 13635,
        (short) 15366, (short) 15367, (short) 15368
    };
    private static short[] buttonFramesB = new short[] {
        (short) 12910, (short) 15394, (short) 15395, (short) 15399,
        (short) 15398, (short) 15397, (short) 15400, (short) 13635,
        (short) 15401, (short) 12909
    };
    private static short[] buttonFramesC = new short[] {
        (short) 12907, (short) 15411, (short) 15412, (short) 15416,
        (short) 15415, (short) 15414, (short) 15417, (short) 13635,
        (short) 15418, (short) 12908
    };
    private static short[] pedalFrames = new short[] {
        (short) 16145, (short) 16150, (short) 16159, (short) 16160,
        (short) 16151, (short) 16162, (short) 16162
    };

    private static int FRAME_IDLE = 0;
    private static int FRAME_PRESSED = 1;
    private static int FRAME_MIN = 2;

    public static void init() {
        if (!initialized) {
            initialized = true;

            // For example posAX 640 and posAY 600 become 320 and 300.
            if (ServerConfig.tutorialDone) {
                posAX /= 2;
                posAY /= 2;
                posBX /= 2;
                posBY /= 2;
                posCX /= 2;
                posCY /= 2;
                posDX /= 2;
                posDY /= 2;
            }
        }

        // Seven pedal frames give maxIndex 6, the highest frame setProgress may pick.
        maxIndex = pedalFrames.length - 1;

        buttonA = new Sprite(pedalFrames);
        buttonA.setPosition(posAX, posAY);
        buttonA.setTransform(8022);
        buttonA.setFrame(FRAME_IDLE);

        // buttonB takes buttonFramesA, buttonC takes buttonFramesB and buttonD takes
        // buttonFramesC; update drives them from registers 6, 0 and 1.
        buttonB = new Sprite(buttonFramesA);
        buttonB.setPosition(posBX, posBY);
        buttonB.flipped = true;
        buttonB.setFrame(0);

        buttonC = new Sprite(buttonFramesB);
        buttonC.setPosition(posCX, posCY);
        buttonC.flipped = true;
        buttonC.setFrame(0);

        buttonD = new Sprite(buttonFramesC);
        buttonD.setPosition(posDX, posDY);
        buttonD.flipped = false;
        buttonD.setTint(39321);
        buttonD.setFrame(0);
    }

    public static void update(int delta) {
        buttonA.advance(delta);
        buttonB.advance(delta);
        buttonC.advance(delta);
        buttonD.advance(delta);

        buttonC.setFrame(ScriptPlayer.registers[0]);
        buttonD.setFrame(ScriptPlayer.registers[1]);
        buttonB.setFrame(ScriptPlayer.registers[6]);

        // Idle and pressed frames stay until changed; only a progress frame is dropped back to
        // idle, and only once its animation has finished.
        if (buttonA.currentIndex >= FRAME_MIN) {
            if (buttonA.animation.isFinished()) {
                buttonA.setFrame(FRAME_IDLE);
            }
        }
    }

    public static void draw() {
        buttonA.render();
        buttonB.render();
        buttonC.render();
        buttonD.render();
    }

    public static boolean hitTest(int x, int y) {
        return buttonA.containsPoint(x, y);
    }

    public static void setLastInput(int i) {
        lastInput = i;
    }

    public static void setProgress(int value) {
        int idx = FRAME_MIN + value;
        // Clamped to FRAME_MIN..maxIndex: value 3 gives frame 5, value -4 gives 2 and value 9
        // gives 6.
        idx = Math.max(FRAME_MIN, Math.min(maxIndex, idx));
        buttonA.setFrame(idx);
    }

    public static void release() {
    }

    public static void press() {
        buttonA.setFrame(FRAME_PRESSED);
    }
}
