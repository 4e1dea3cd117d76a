/*
 * Runs a minigame stage whose board is viewed through CameraControl and which uses NetworkUtils,
 * online only in mode 1. Each tick reads keys, steps and publishes the camera view, refreshes the
 * network and ticks the scene. Once NetworkUtils is ready, each tick reports event 1 with the game
 * id. Pointer events go straight to CameraControl. release tears down the camera and the network
 * before the base class.
 */
package app.game.stage5;

import app.cooking.NetworkUtils;
import app.economy.FloatingTextLayer;
import app.game.board3.SceneManager;
import app.game.stage.camera.CameraControl;
import app.game.stage.camera.KeyScroller;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.minigame4.ScoreData;

public final class StageScreen extends MinigameBase {
    public boolean running;

    /**
     * CameraControl.initialize must run before the first tick, because addElapsed and the pointer
     * handlers use its scrollers.
     */
    public StageScreen(int id, int mode) {
        super(id, mode);
        MinigameManager.handleEvent(9, -1);
        FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);
        ScoreData scoreData = this.score;
        NetworkUtils.setOnline(mode == 1);
        CameraControl.initialize();
        this.running = true;
    }

    @Override // app.minigame4.MinigameBase
    public final void release() {
        CameraControl.release();
        NetworkUtils.shutdown();
        super.release();
        this.running = false;
    }

    @Override // app.minigame4.MinigameBase
    public final void addElapsed(int elapsed) {
        // Keys set scroll targets before saveView steps them, so key input shows in the same
        // frame's view origin.
        super.addElapsed(elapsed);
        KeyScroller.scrollByElapsed();
        CameraControl.saveView();
        NetworkUtils.refresh();
        SceneManager.tick(elapsed);
        if (NetworkUtils.isReady()) {
            MinigameManager.handleEvent(1, this.gameId);
        }
    }

    @Override // app.minigame4.MinigameBase
    public final void onPress(int x, int y, int pointer) {
        CameraControl.handleTouch(x, y, pointer);
    }

    @Override // app.minigame4.MinigameBase
    public final void draw() {
        SceneManager.paint();
        super.draw();
    }

    @Override // app.minigame4.MinigameBase
    public final void setState(int state) {
        super.setState(state);
        // Only state 6 has an extra effect: while the stage is running, it makes NetworkUtils poll
        // for pending work.
        switch (state) {
            case 6:
                if (this.running) {
                    NetworkUtils.pollPending();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // app.minigame4.MinigameBase
    public final void onDrag(int x, int y, int pointer) {
        CameraControl.handleDrag(x, y, pointer);
    }

    @Override // app.minigame4.MinigameBase
    public final void onRelease(int x, int y, int pointer) {
        CameraControl.handleRelease(x, y, pointer);
    }
}
