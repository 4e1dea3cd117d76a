/*
 * Holds four animated menu buttons in static fields. initialize positions them, halving the sizes
 * once when ServiceConfig.pendingSync is set, and binds their frame tables. update advances all
 * four, sets three of them to frame sets taken from ScriptPlayer.counters, and returns playButton
 * to idle once a hover animation ends. hover, clearHover and hitTest act on playButton only.
 */
package app.game.overlay;

import app.currency.tracking.ServiceConfig;
import app.script.ScriptPlayer;
import app.sprite.AnimatedActor;

public final class MenuLayer {
    private static AnimatedActor playButton;
    private static AnimatedActor optionsButton;
    private static AnimatedActor exitButton;
    private static AnimatedActor backButton;
    private static int WIDTH_A = 640;
    private static int HEIGHT_A = 600;
    private static int WIDTH_B = 840;
    private static int HEIGHT_B = 620;
    private static int WIDTH_C = 440;
    private static int HEIGHT_C = 520;
    private static int WIDTH_D = 360;
    private static int HEIGHT_D = 560;
    private static int hoverIndex;
    private static boolean initialized = false;
    /**
     * Each entry in these arrays is one frame set. The buttons don't use the array matching their
     * names: playButton takes backFrames, optionsButton playFrames, exitButton optionsFrames and
     * backButton exitFrames.
     */
    private static short[] playFrames = {15361, 15359, 15360, 15362, 15363, 15365, 15364, 13635, 15366, 15367, 15368
    };
    private static short[] optionsFrames = {12910,
            15394, 15395, 15399, 15398, 15397, 15400, 13635, 15401, 12909};
    private static short[] exitFrames = {12907,
            15411, 15412, 15416, 15415, 15414, 15417, 13635, 15418, 12908};
    private static short[] backFrames = {16145, 16150, 16159, 16160, 16151, 16162, 16162
    };
    private static int FRAME_IDLE = 0;
    private static int FRAME_HOVER = 1;

    /**
     * Frame sets from this index up are one-shot hover animations that update sends back to
     * FRAME_IDLE.
     */
    private static int MIN_HOVER_INDEX = 2;
    private static int maxIndex;

    public static void initialize() {
        if (!initialized) {
            initialized = true;

            if (ServiceConfig.pendingSync) {
                WIDTH_A = WIDTH_A / 2;
                HEIGHT_A = HEIGHT_A / 2;
                WIDTH_B = WIDTH_B / 2;
                HEIGHT_B = HEIGHT_B / 2;
                WIDTH_C = WIDTH_C / 2;
                HEIGHT_C = HEIGHT_C / 2;
                WIDTH_D = WIDTH_D / 2;
                HEIGHT_D = HEIGHT_D / 2;
            }
        }

        // maxIndex is 6, the last of backFrames' seven sets, and it bounds hover.
        maxIndex = backFrames.length - 1;
        playButton = new AnimatedActor(backFrames);
        playButton.setWorldPos(WIDTH_A, HEIGHT_A);
        playButton.setTransform(8022);
        playButton.switchFrameSet(FRAME_IDLE);

        optionsButton = new AnimatedActor(playFrames);
        optionsButton.setWorldPos(WIDTH_B, HEIGHT_B);

        optionsButton.mirrored = true;
        optionsButton.switchFrameSet(0);

        exitButton = new AnimatedActor(optionsFrames);
        exitButton.setWorldPos(WIDTH_C, HEIGHT_C);
        exitButton.mirrored = true;
        exitButton.switchFrameSet(0);

        backButton = new AnimatedActor(exitFrames);
        backButton.setWorldPos(WIDTH_D, HEIGHT_D);
        backButton.mirrored = false;
        backButton.setScale(39321);
        backButton.switchFrameSet(0);
    }

    public static void update(int time) {
        playButton.advance(time);
        optionsButton.advance(time);
        exitButton.advance(time);
        backButton.advance(time);
        // exitButton follows counter 0, backButton counter 1 and optionsButton counter 6,
        // refreshed every frame.
        exitButton.switchFrameSet(ScriptPlayer.counters[0]);
        backButton.switchFrameSet(ScriptPlayer.counters[1]);
        optionsButton.switchFrameSet(ScriptPlayer.counters[6]);
        // Hover animations return to idle once they have played through
        if (playButton.frameSetIndex >= MIN_HOVER_INDEX) {

            if (playButton.frameSet.isFinished()) {
                playButton.switchFrameSet(FRAME_IDLE);
            }
        }
    }

    public static void release() {
    }

    public static void draw() {
        playButton.drawAtOrigin();
        optionsButton.drawAtOrigin();
        exitButton.drawAtOrigin();
        backButton.drawAtOrigin();
    }

    public static void clearHover() {
        // Set 1 is below MIN_HOVER_INDEX, so update leaves it running instead of returning to
        // idle.
        playButton.switchFrameSet(FRAME_HOVER);
    }

    public static void hover(int direction) {
        // direction is offset from 2 and clamped to 2..6: -1 gives 2, 3 gives 5 and 10 gives 6.
        int index = MIN_HOVER_INDEX + direction;
        int index2 = Math.max(MIN_HOVER_INDEX, Math.min(maxIndex, index));
        playButton.switchFrameSet(index2);
    }

    public static void setScreenOffset(int levelIndex) {
        hoverIndex = levelIndex;
    }

    public static boolean hitTest(int x, int y) {
        return (playButton.containsPoint(x, y));
    }

}
