/*
 * Runs the island menu as a four-state machine inside update. start with mode 1 or 2 begins an
 * asynchronous fetch and sets state 0; mode 0 requests a switch to mode 2 instead, without a
 * fetch. State 0 waits for the fetch, stores the result and starts an opening transition (state
 * 1). When that transition ends, the music plays and state 2 accepts touch input. Once
 * SceneController reports it is running, a closing transition (state 3) runs; when it completes,
 * mode 2 is requested with the selected option. releaseAssets stops the music, sounds, controller
 * and cursor that start set up.
 */
package app.game.scene8;

import app.worker.ObjectArrayResult;
import app.webservice.PetStatus;
import app.economy.ServiceConfig;
import app.economy.CurrencyTracker;
import app.render.tiles.TileCache;

public final class IslandScene {
    private static long lastTick;
    private static int mode;
    private static int musicHandle;
    /**
     * Stays at 1 until a fetch started in start sets it to 0.
     */
    private static int state = 1;
    private static ObjectArrayResult loader = null;
    
    public static void releaseAssets() {
        app.economy.SoundPlayer.stopSound(IslandScene.musicHandle);
        app.economy.SoundPlayer.resetAll();
        app.flow2.SceneController.stop();
        app.scroll2.ScrollCursor.release();
    }
    
    public static void start(final int requestedMode) {
        switch (requestedMode) {
            case 0: {
                app.zenrivel.ModeSwitcher.request(2, 16);
                break;
            }
            case 1:
            case 2: {
                IslandScene.state = 0;
                (IslandScene.loader = ServiceConfig.sbvService.fetch(ServiceConfig.serviceTable.sessionId)).start();
                IslandScene.mode = requestedMode;
                break;
            }
        }
        final long tick = app.zenrivel.FrameTimer.getActiveTime();
        IslandScene.lastTick = tick;
        app.flow2.SceneController.start();
        app.scroll2.ScrollCursor.init();
        IslandScene.musicHandle = app.economy.SoundPlayer.loadSound("res/raw/festogfarver.mp3");
        // Volume is ServiceConfig.levelHigh scaled by 255.
        app.economy.SoundPlayer.setVolume4(IslandScene.musicHandle, ServiceConfig.levelHigh * 255);
        CurrencyTracker.logEvent("Player started island menu");
    }
    
    public static void onTouchDown(final int x, final int y, final int i) {
        // All three touch handlers act only in state 2 and only when i is 0 or less.
        if (i <= 0 && IslandScene.state == 2) {
            app.scroll2.ScrollCursor.setCursor(x, y, i);
        }
    }
    
    public static void update() {
        app.game2.GameMain.tick();
        // elapsed is the active time between consecutive updates and feeds HudLayer; start seeds
        // lastTick, so the first frame measures from entry.
        final int elapsed = (int)(app.zenrivel.FrameTimer.getActiveTime() - IslandScene.lastTick);
        IslandScene.lastTick = app.zenrivel.FrameTimer.getActiveTime();
        boolean exitDone = false;
        // The transition is stepped only in the two transition states; elsewhere exitDone stays
        // false.
        if (IslandScene.state == 1 || IslandScene.state == 3) {
            exitDone = app.economy.ScreenTransition.updateAndCheckDone();
        }
        // The menu simulation runs every frame except while the game is suspended during the fetch
        // in state 0.
        if (!app.game2.GameMain.isSuspended() || IslandScene.state != 0) {
            app.scroll2.KeyScroller.update();
            app.scroll2.ScrollCursor.syncCursor();
            app.game.overlay2.ArrowGauge.prepare();
            app.game.overlay2.SparkPool.update(app.game.overlay2.GameStats.cursorPos.x / 2, app.game.overlay2.GameStats.cursorPos.y);
            app.game.overlay2.TileBoard.update();
            app.game.overlay2.HudLayer.update(elapsed);
            app.flow2.SceneController.update();
            // Once the closing transition in state 3 has finished, the menu is neither ticked nor
            // drawn, so that last frame before the switch draws none of the menu.
            if (IslandScene.state != 3 || !exitDone) {
                app.ui.SceneManager.tick();
            }
        }
        if (IslandScene.state != 3 || !exitDone) {
            app.economy.CurrencyTracker.applyViewport(7392248);
            app.game.overlay2.ArrowGauge.drawArrow(0, app.game.overlay2.GameStats.cursorPos);
            app.game.overlay2.SparkPool.draw();
            app.game.overlay2.ArrowGauge.drawArrow(1, app.game.overlay2.GameStats.cursorPos);
            app.game.overlay2.TileBoard.drawCounters(app.game.overlay2.GameStats.cursorPos);
            app.game.overlay2.HudLayer.draw();
            app.ui.SceneManager.draw();
        }
        switch (IslandScene.state) {
            case 0: {
                // A failed fetch restarts the same loader, so it keeps retrying until it succeeds.
                if (IslandScene.loader.isDone()) {
                    if (IslandScene.loader.isSuccess()) {
                        ServiceConfig.serviceTable.minigameUnlocked = (PetStatus[])IslandScene.loader.value;
                        // The opening transition set up here is what state 1 waits on through
                        // exitDone.
                        app.economy.ScreenTransition.setup(20, 3, false);
                        app.economy.AudioMode.setMode(1);
                        IslandScene.state = 1;
                        break;
                    }
                    IslandScene.loader.start();
                    break;
                }
                break;
            }
            case 1: {
                if (exitDone) {
                    IslandScene.state = 2;
                    app.economy.SoundPlayer.playSound(IslandScene.musicHandle);
                    break;
                }
                app.economy.ScreenTransition.drawFrame();
                break;
            }
            case 2: {
                app.font.Screen.resetScreen(-1);
                // SceneController becoming running while in state 2 is what starts the closing
                // transition.
                if (app.flow2.SceneController.isRunning()) {
                    app.economy.ScreenTransition.setup(20, 3, true);
                    IslandScene.state = 3;
                    app.economy.AudioMode.setMode(0);
                    break;
                }
                break;
            }
            case 3: {
                if (exitDone) {
                    app.economy.CommandQueue.stopCurrent();
                    // CommandQueue.stopCurrent runs before the switch, and the option chosen in
                    // the menu goes with it.
                    app.zenrivel.ModeSwitcher.request(2, app.flow2.SceneController.getSelectedOption());
                    break;
                }
                app.economy.ScreenTransition.drawFrame();
                break;
            }
        }
        // Stamps tiles 1818 to 1820 every frame so TileCache.update never ages them out while the
        // menu is shown.
        TileCache.touch(1818);
        TileCache.touch(1819);
        TileCache.touch(1820);
        rating.SampleAverager.showFeedback();
        app.zenrivel.FramePacer.pace();
    }
    
    public static void onTouchMove(final int x, final int y, final int i) {
        if (i <= 0 && IslandScene.state == 2) {
            app.scroll2.ScrollCursor.dragBy(x, y, i);
        }
    }
    
    public static void onTouchUp(final int x, final int y, final int i) {
        if (i <= 0 && IslandScene.state == 2) {
            app.scroll2.ScrollCursor.checkHover(x, y, i);
        }
    }
}
