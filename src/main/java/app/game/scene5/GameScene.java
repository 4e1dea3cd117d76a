/*
 * Runs a scene as a minigame. The constructor sets up the game context and the camera. Each update
 * scrolls by keys, publishes the camera origin, advances the context and the world, and reports
 * completion. Touch callbacks feed the camera, and draw renders the world before the base class
 * draws.
 */
package app.game.scene5;

import app.core.state.HudLabels;
import app.game.camera2.CameraController;
import app.game.camera2.EdgeScroller;
import app.core.game.GameContext;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import app.minigame2.MinigameScore;
import app.ranch.buildings.GameWorld;

public final class GameScene extends MinigameBase {

    public boolean ready;

    public GameScene(int w, int h) {
        super(w, h);
        MinigameManager.handleEvent(9, -1);
        HudLabels.tickTimer(HudLabels.stateActive);
        MinigameScore score = this.score;
        GameContext.init();
        // Must run before any update or touch callback, since the camera methods use the scrollers
        // created here.
        CameraController.initCamera();
        this.ready = true;
    }

    @Override
    public final void reset() {
        GameContext.reset();
        super.reset();
    }

    @Override
    public final void update(int deltaMs) {
        super.update(deltaMs);
        // Key scrolling runs before saveCamera, so this frame's movement reaches GameWorld before
        // it updates.
        EdgeScroller.updateScroll();
        CameraController.saveCamera();
        GameContext.update();
        GameWorld.update(deltaMs);
        // Checked every frame, so event 1 with the level is sent on each update while isComplete
        // stays true.
        if (GameContext.isComplete()) {
            MinigameManager.handleEvent(1, this.level);
        }
    }

    @Override
    public final void onTouch(int x, int y, int id) {
        CameraController.dragCamera(x, y, id);
    }

    @Override
    public final void draw() {
        GameWorld.render();
        super.draw();
    }

    @Override
    public final void onMessage(int msgId) {
        super.onMessage(msgId);
    }

    @Override
    public final void onTouchRelease(int x, int y, int id) {
        // A release goes to moveCamera, which calls drag on both scrollers.
        CameraController.moveCamera(x, y, id);
    }

    @Override
    public final void onTouchMove(int x, int y, int id) {
        // A move goes to pressCamera, which ends the drag and may select a tile.
        CameraController.pressCamera(x, y, id);
    }
}
