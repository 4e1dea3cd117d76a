/*
 * Runs the minigame screen on the MinigameBase lifecycle. The constructor starts the game and then
 * the camera. Each tick saves the camera offset, updates the game and world, and raises event 1
 * while the game is over. Pointer events go to CameraController.
 */
package app.game.view2;

import app.currency.tracking.HudCounters;
import app.game.view.camera.CameraController;
import app.game.view.effect.BridalixGame;
import app.game.view3.WorldView;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;

public final class GameView extends MinigameBase {
    public boolean ready;

    /**
     * Camera init runs after BridalixGame.init, and ready becomes true only once both have
     * returned.
     */
    public GameView(int minigameId, int hotelLevel) {
        super(minigameId, hotelLevel);
        MinigameManager.handleEvent(9, -1);
        HudCounters.advance(HudCounters.STATE_ACTIVE);
        BridalixGame.init();
        CameraController.init();
        this.ready = true;
    }

    @Override
    public final void releaseResources() {
        // The board stops before the base class releases its resources.
        BridalixGame.stopBoard();
        super.releaseResources();
    }

    @Override
    public final void advanceTime(int dt) {
        super.advanceTime(dt);
        // The camera position reaches WorldView before the game update and the world tick in the
        // same frame.
        CameraController.saveOffset();
        BridalixGame.update(dt);
        WorldView.tick(dt);
        // Checked on every tick, so event 1 fires on each tick while the game stays over.
        if (BridalixGame.isGameOver()) {
            MinigameManager.handleEvent(1, super.minigameId);
        }
    }

    @Override
    public final void onPointer(int x, int y, int event) {
        CameraController.pressAt(x, y, event);
    }

    @Override
    public final boolean isInteractive() {
        return BridalixGame.isMenuState();
    }

    @Override
    public final void onPaint() {
        WorldView.render();
        super.onPaint();
    }

    @Override
    public final void onCommand(int command) {
        super.onCommand(command);
    }

    @Override
    public final void onPointerMove(int x, int y, int event) {
        CameraController.dragBy(x, y, event);
    }

    @Override
    public final void onPointerUp(int x, int y, int event) {
        CameraController.moveTo(x, y, event);
    }
}
