package app.game.battle2;

import app.cooking.view.BuffetManager;
import app.core.state.HudLabels;
import app.game.battle.camera.CameraController;
import app.game.battle.camera.CameraPanner;
import app.game.hud.panel2.MapPicker;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import app.minigame2.MinigameScore;

/**
 * Creates, updates, and tears down the battle screen: camera, buffet board and map picker.
 */
public final class BattleScreen extends MinigameBase {

    // true from construction until reset
    public boolean active;

    // creates the battle screen: sends the start event, ticks the HUD timer, enables the buffet board and sets up the camera
    public BattleScreen(int type, int mode) {
        super(type, mode);
        MinigameManager.handleEvent(9, -1);
        HudLabels.tickTimer(HudLabels.stateActive);
        MinigameScore score = this.score;
        // Only mode 1 enables the buffet board. Every other mode builds the screen with it
        // disabled.
        BuffetManager.setEnabled(mode == 1);
        CameraController.initCamera();
        this.active = true;
    }

    // clears the camera and the buffet board, then resets the base screen
    @Override
    public final void reset() {
        // Clearing drops the scrollers but keeps the saved camera position, so the next initCamera
        // starts from where this screen left off.
        CameraController.clear();
        BuffetManager.reset();
        super.reset();
        this.active = false;
    }

    // pans and saves the camera, ticks the buffet board and map picker, then reports pending results
    @Override
    public final void update(int delta) {
        super.update(delta);
        // Pan before saving so saveCamera stores this frame's movement. Save before
        // MapPicker.update because saveCamera pushes the new origin to the picker.
        CameraPanner.panCamera();
        CameraController.saveCamera();
        BuffetManager.tick();
        MapPicker.update(delta);
        if (BuffetManager.hasPendingResults()) {
            // Sent on every update for as long as pending results remain.
            MinigameManager.handleEvent(1, level);
        }
    }

    // routes touch input to the camera
    @Override
    public final void onTouch(int x, int y, int pointerId) {
        CameraController.moveCamera(x, y, pointerId);
    }

    // draws the map picker behind the base minigame overlay
    @Override
    public final void draw() {
        // Rendered first so the base minigame draws over it.
        MapPicker.render();
        super.draw();
    }

    // forwards screen messages and applies pending buffet board results
    @Override
    public final void onMessage(int message) {
        super.onMessage(message);
        switch(message) {
        case 6:
            // After reset the flag is false, so message 6 no longer applies buffet results.
            if (this.active) {
                BuffetManager.applyPending();
            }
            break;
        default:
            break;
        }

    }

    // routes touch release input to the camera
    @Override
    public final void onTouchRelease(int x, int y, int pointerId) {
        CameraController.releaseCamera(x, y, pointerId);
    }

    // routes touch move input to the camera
    @Override
    public final void onTouchMove(int x, int y, int pointerId) {
        CameraController.pressCamera(x, y, pointerId);
    }

}
