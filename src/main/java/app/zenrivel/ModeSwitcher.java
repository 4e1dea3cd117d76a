package app.zenrivel;

import app.audio3.AudioEngine;
import app.font.Screen;
import app.game.scene8.BannerScene;
import app.game.scene8.GameStateController;
import app.game.scene8.IslandScene;
import app.game.scene8.LoadingScene;
import app.game.scene8.SoundtrackScene;
import app.game2.GameMain;
import c.a.a.a.d.KeyInput;

/** Manages game mode state transitions and dispatches to mode handlers. */
public final class ModeSwitcher {
    public static boolean paused = false;
    /** Mode handle pending activation after the next state update. */
    public static int pendingMode;
    /** Argument forwarded to the pending mode's initializer. */
    public static int pendingValue;
    /** Handle of the mode that was active before the most recent switch. */
    public static int lastMode;
    /** True when a mode switch request is waiting to be processed. */
    private static boolean changed = true;
    /** Currently running mode handle (-2 until the first switch). */
    public static int currentMode = -2;

    /** Delegates to {@link GameMain#initialize()}. */
    public static void reset() {
        GameMain.initialize();
    }

    /** Queues a mode switch to be applied on the next update tick. */
    public static void request(int modeHandle, int argument) {
        pendingMode = modeHandle;
        pendingValue = argument;
        changed = true;
    }

    /**
     * Runs the current mode's update cycle, handling mode transitions and input gating.
     * Returns true if the current mode was updated this tick or no mode is active (-1).
     */
    public static boolean update() {
        // drew stays false on switch ticks and throttled ticks, unless the mode ends up as -1.
        boolean drew = false;
        // While throttled, mode lifecycles are skipped unless the pending mode is -1. Only
        // releasing key 1 lifts the throttle.
        if (FramePacer.throttled && pendingMode != -1) {
            GameMain.onResume();
            Screen.flush();
            KeyInput.nextFrame();
            if (KeyInput.isReleased(1)) {
                FramePacer.throttled = false;
            }
        } else if (changed) {
            // This is cleared before dispatching, so a request made inside an exit or enter
            // handler sets it again and is applied on the next tick.
            changed = false;
            // The old mode exits before currentMode changes. The first switch exits -2, which
            // dispatch ignores.
            dispatch(currentMode, 2);
            lastMode = currentMode;
            currentMode = pendingMode;
            // Enter handlers read pendingValue, so the argument given with the request reaches the
            // new mode here.
            dispatch(currentMode, 0);
        } else {
            dispatch(currentMode, 1);
            drew = true;
        }
        // Mode -1 means no mode is running. Every tick then stops audio and pauses the game, and
        // the tick counts as drawn.
        if (currentMode == -1) {
            AudioEngine.stopAll();
            AudioEngine.updateFrame();
            GameMain.onPause();
            drew = true;
        }
        return drew;
    }

    /**
     * Dispatches to the lifecycle method for the given mode.
     * @param modeHandle the mode to dispatch to
     * @param lifecycle 0=enter, 1=update, 2=exit
     */
    private static void dispatch(int modeHandle, int lifecycle) {
        // Negative handles such as -1 and -2, and handles above 6, dispatch nothing.
        if (modeHandle >= 0) {
            switch (modeHandle) {
                case 0:
                    switch (lifecycle) {
                        case 0:
                            int menuIdx = pendingValue;
                            GameStateController.initialize();
                            break;
                        case 1:
                            GameStateController.updateAndDraw();
                            break;
                        case 2:
                            GameStateController.release();
                            break;
                    }
                    break;
                case 1:
                    switch (lifecycle) {
                        case 0:
                            IslandScene.start(pendingValue);
                            break;
                        case 1:
                            IslandScene.update();
                            break;
                        case 2:
                            IslandScene.releaseAssets();
                            break;
                    }
                    break;
                case 2:
                    switch (lifecycle) {
                        case 0:
                            SoundtrackScene.setTrack(pendingValue);
                            break;
                        case 1:
                            SoundtrackScene.updateState();
                            break;
                        case 2:
                            SoundtrackScene.exit();
                            break;
                    }
                    break;
                case 3:
                    switch (lifecycle) {
                        case 0:
                            LoadingScene.loadScene(pendingValue);
                            break;
                        case 1:
                            LoadingScene.update();
                            break;
                        case 2:
                            LoadingScene.exit();
                            break;
                    }
                    break;
                case 4:
                    switch (lifecycle) {
                        case 0:
                            int conditionIdx = pendingValue;
                            break;
                    }
                    break;
                case 5:
                    switch (lifecycle) {
                        case 0:
                            BannerScene.enter(pendingValue);
                            break;
                        case 1:
                            BannerScene.update();
                            break;
                        case 2:
                            BannerScene.exit();
                            break;
                    }
                    break;
                case 6:
                    switch (lifecycle) {
                        case 0:
                            int storyIdx = pendingValue;
                            break;
                    }
                    break;
            }
        }
    }
}
