/*
 * Runs the ranch scene as a minigame. Construction enters GameState and builds the camera. Each
 * frame pans the camera, publishes its origin and updates the state and the scene. Press, drag and
 * release go to CameraController for scrolling and tile selection.
 */
package app.scene2;

import app.economy.FloatingTextLayer;
import app.farm.ranch.GameState;
import app.farm.ranch.manager.SceneManager;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.minigame4.ScoreData;
import app.scene.camera.CameraController;
import app.scene.camera.CameraPanner;

public final class GameScene extends MinigameBase {
    public boolean initialized;

    public GameScene(int mode, int level) {
        super(mode, level);
        MinigameManager.handleEvent(9, -1);
        FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);
        ScoreData score = this.score;
        GameState.enter();
        // Camera setup follows GameState.enter and comes before any frame or input callback, since
        // those use its scrollers.
        CameraController.init();
        this.initialized = true;
    }

    @Override
    public void addElapsed(int elapsed) {
        super.addElapsed(elapsed);
        CameraPanner.update();
        // Runs after keyboard panning, so this frame's new targets are applied before the state
        // and the scene update.
        CameraController.saveOffset();
        GameState.update();
        SceneManager.update(elapsed);
        if (GameState.isActive()) {
            MinigameManager.handleEvent(1, this.gameId);
        }
    }

    @Override
    public void onPress(int x, int y, int pointerIndex) {
        CameraController.onPressed(x, y, pointerIndex);
    }

    @Override
    public void draw() {
        // The scene is drawn first so the base class draws over it.
        SceneManager.draw();
        super.draw();
    }

    @Override
    public void onRelease(int x, int y, int pointerIndex) {
        CameraController.onReleased(x, y, pointerIndex);
    }

    @Override
    public void onDrag(int x, int y, int pointerIndex) {
        CameraController.onDragged(x, y, pointerIndex);
    }

    @Override
    public void release() {
        GameState.exit();
        super.release();
    }

    @Override
    public void setState(int state) {
        super.setState(state);
    }
}
