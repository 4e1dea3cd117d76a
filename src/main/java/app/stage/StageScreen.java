/*
 * Runs a stage minigame by tying the shared stage subsystems into the base screen's lifecycle. The
 * constructor sends event 9, advances the HUD counters, sets up the camera and then starts the
 * stage flow with the inherited score state. Each tick polls two held keys, updates the flow,
 * layers, HUD, menu and entities, and reports event 1 once the flow says it is finished. Painting
 * draws the layers back to front, and pointer events go straight to the camera controller.
 */
package app.stage;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.game.scene3.EntityList;
import app.game.scene3.HudScreen;
import app.game.scene3.LayerSwitcher;
import app.game.scene3.MenuPanel;
import app.game.scene3.SpriteLayer;
import app.input.KeyInput;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.stage.camera.CameraController;
import app.stage.camera.CameraKeys;
import app.stage.flow.StageFlow;
import app.ui.screen.ScreenManager;

public final class StageScreen extends MinigameBase {
    public boolean initialized;

    public StageScreen(int id, int data) {
        super(id, data);
        // The camera is initialised before the stage starts, so the scrollers exist before any
        // pointer event arrives.
        MinigameManager.handleEvent(9, -1);
        HudCounters.advance(HudCounters.STATE_ACTIVE);
        CameraController.initCamera();
        StageFlow.startStage(scoreState);
        initialized = true;
    }

    @Override
    public void releaseResources() {
        StageFlow.disposeStage();
        super.releaseResources();
    }

    @Override
    public void advanceTime(int deltaTime) {
        super.advanceTime(deltaTime);
        // Held keys are ignored while the action queue is paused or while another screen, such as
        // the shop pushed by StageFlow.onTouch, is stacked on top.
        if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
            if (KeyInput.isKeyHeld(8) || CameraKeys.upHeld) {
                MusicPlayer.initRandom();
            }
            // Both branches make the same call, so holding up and down together triggers it twice
            // in one tick.
            if (KeyInput.isKeyHeld(16) || CameraKeys.downHeld) {
                MusicPlayer.initRandom();
            }
        }
        StageFlow.update(deltaTime);
        LayerSwitcher.layerOneSprite.tick();
        LayerSwitcher.layerTwoSprite.tick();
        SpriteLayer.update(0, 0);
        HudScreen.update(deltaTime);
        MenuPanel.update(deltaTime);
        EntityList.updateAll(deltaTime);
        // The finish check comes after every update, so the event goes out on the same tick that
        // the flow reaches its finished mode.
        if (StageFlow.isFinished()) {
            MinigameManager.handleEvent(1, minigameId);
        }
    }

    @Override
    public void onCommand(int command) {
        super.onCommand(command);
    }

    @Override
    public void onPaint() {
        SpriteLayer.render();
        // Layer 0 is selected before the menu and entities are drawn and layer 1 before the HUD,
        // and the base class paints last so it ends up on top.
        LayerSwitcher.showLayer(0);
        MenuPanel.render();
        EntityList.renderAll();
        LayerSwitcher.showLayer(1);
        HudScreen.render();
        HudCounters.draw();
        super.onPaint();
    }

    @Override
    public void onPointer(int x, int y, int pointerId) {
        // Coordinates are passed on unchanged; CameraController decides which pointer ids it
        // handles.
        CameraController.onPointerPressed(x, y, pointerId);
    }

    @Override
    public void onPointerMove(int x, int y, int pointerId) {
        CameraController.onPointerDragged(x, y, pointerId);
    }

    @Override
    public void onPointerUp(int x, int y, int pointerId) {
        CameraController.onPointerReleased(x, y, pointerId);
    }
}
