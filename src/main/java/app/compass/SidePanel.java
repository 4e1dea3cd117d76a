/*
 * Builds four sprites once per init; the values halved for paused mode are halved only on the
 * first call. update advances all four and copies AnimationPlayer.flags entries 0, 1 and 6 into
 * the frames of the three mirrored or scaled lamps. The top lamp's frame is set only by moveBy and
 * showOn, and it is the only sprite hitTest checks.
 */
package app.compass;

import app.animation.SpritePlayer;
import app.animation3.AnimationPlayer;
import app.economy.ServiceConfig;

// SidePanel -- four lamp sprites; the top one steps through a frame
// cycle and falls back to its off frame when the animation finishes.
public final class SidePanel {
    private static int IDX_OFF = 0;
    private static int IDX_ON = 1;
    private static int IDX_MIN = 2;

    /**
     * These are used as x,y pairs for setPosition, in order: top lamp, middle lamp, lower lamp,
     * bottom lamp.
     */
    private static int panelW = 640;
    private static int panelH = 600;
    private static int sideW = 840;
    private static int sideH = 620;
    private static int btnX = 440;
    private static int btnY = 520;
    private static int btnW = 360;
    private static int btnH = 560;

    private static short[] topFrames = {
        15361, 15359, 15360, 15362, 15363,
        15365, 15364, 13635, 15366, 15367,
        15368
    };
    private static short[] midFrames = {
        12910, 15394, 15395, 15399, 15398,
        15397, 15400, 13635, 15401, 12909
    };
    private static short[] bottomFrames = {
        12907, 15411, 15412, 15416, 15415,
        15414, 15417, 13635, 15418, 12908
    };
    private static short[] cycleFrames = {
        16145, 16150, 16159, 16160, 16151,
        16162, 16162
    };

    /**
     * Keeps a repeated init from halving the positions again.
     */
    private static boolean initialized = false;
    private static int inputState;
    private static int maxIndex;

    private static SpritePlayer lowerLamp;
    private static SpritePlayer topLamp;
    private static SpritePlayer middleLamp;
    private static SpritePlayer bottomLamp;

    public static void init() {
        if (initialized == false) {
            initialized = true;

            if (ServiceConfig.paused == true) {
                panelW /= 2;
                panelH /= 2;
                sideW /= 2;
                sideH /= 2;
                btnX /= 2;
                btnY /= 2;
                btnW /= 2;
                btnH /= 2;
            }
        }

        // cycleFrames has seven entries, so the top lamp's frames run 0..6.
        maxIndex = cycleFrames.length - 1;

        topLamp = new SpritePlayer(cycleFrames);
        topLamp.setPosition(panelW, panelH);
        topLamp.setFromPacked(8022);
        topLamp.setFrame(IDX_OFF);

        middleLamp = new SpritePlayer(topFrames);
        middleLamp.setPosition(sideW, sideH);
        middleLamp.mirrored = true;
        middleLamp.setFrame(0);

        lowerLamp = new SpritePlayer(midFrames);
        lowerLamp.setPosition(btnX, btnY);
        lowerLamp.mirrored = true;
        lowerLamp.setFrame(0);

        bottomLamp = new SpritePlayer(bottomFrames);
        bottomLamp.setPosition(btnW, btnH);
        bottomLamp.mirrored = false;
        bottomLamp.setScale(39321);
        bottomLamp.setFrame(0);
    }

    public static void update(int ms) {
        topLamp.advance(ms);
        middleLamp.advance(ms);
        lowerLamp.advance(ms);
        bottomLamp.advance(ms);

        lowerLamp.setFrame(AnimationPlayer.flags[0]);
        bottomLamp.setFrame(AnimationPlayer.flags[1]);
        middleLamp.setFrame(AnimationPlayer.flags[6]);

        // Only frames from moveBy (2 and up) drop back to off once their animation finishes; frame
        // 1 from showOn stays.
        if (topLamp.currentFrame >= IDX_MIN) {
            if (topLamp.frames.isFinished()) {
                topLamp.setFrame(IDX_OFF);
            }
        }
    }

    public static boolean hitTest(int x, int y) {
        return topLamp.contains(x, y);
    }

    public static void release() {
    }

    public static void setInput(int n) {
        inputState = n;
    }

    public static void draw() {
        topLamp.drawAtStart();
        middleLamp.drawAtStart();
        lowerLamp.drawAtStart();
        bottomLamp.drawAtStart();
    }

    // Show frame IDX_MIN + delta, clamped to [IDX_MIN, maxIndex].
    public static void moveBy(int delta) {
        // Delta 3 shows frame 5, delta 10 clamps to 6, and delta -1 clamps to 2.
        int target = IDX_MIN + delta;

        int clamped = Math.max(IDX_MIN, Math.min(maxIndex, target));

        topLamp.setFrame(clamped);
    }

    public static void showOn() {
        topLamp.setFrame(IDX_ON);
    }
}
