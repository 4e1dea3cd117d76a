package app.game.stage3;

import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import app.game.camera.CameraController;
import app.game.camera.CameraFlags;
import app.game.round2.RoundManager;
import app.input3.KeyState;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import app.scene.panels.HudOverlay;
import app.scene.panels.LayerSwitcher;
import app.scene.panels.MenuPanel;
import app.scene.panels.SpriteList;
import app.scene.panels.TileScene;
import app.screen.ScreenManager;

/**
 * Main controller for the Collector minigame.
 *
 * <p>Wires camera, round and panel updates, routes touch input to the camera
 * controller and draws the scene layers and HUD.
 */
public final class CollectorMinigame extends MinigameBase {

    /** Set to true once construction has completed. */
    public boolean ready;

    public CollectorMinigame(final int level, final int coinMode) {
        super(level, coinMode);
        MinigameManager.handleEvent(9, -1);
        HudLabels.tickTimer(HudLabels.stateActive);
        CameraController.init();
        // Starts the round with this game's score; RoundManager.start zeroes the score's timed and
        // delayed bonus.
        RoundManager.start(this.score);
        // Set last, so it is true only after the camera and round have been initialized.
        ready = true;
    }

    /** Tears down managed resources before the base class reset. */
    @Override
    public final void reset() {
        // Drops the round's layer buttons, scene, panels and sprite list before the base class
        // resets.
        RoundManager.releaseAll();
        super.reset();
    }

    /** Drives all per-frame updates of the minigame. */
    @Override
    public final void update(final int delta) {
        super.update(delta);
        // Music timing is reset only while no action is paused and no screen is pushed. It resets
        // on every frame that key 8, key 16 or a pan flag is held.
        if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
            if (KeyState.isHeld(8) || CameraFlags.panLeft) {
                MusicSequencer.resetTiming();
            }
            if (KeyState.isHeld(16) || CameraFlags.panRight) {
                MusicSequencer.resetTiming();
            }
        }
        // The round ticks before the layers and panels, so they see a state change made in the
        // same frame.
        RoundManager.update(delta);
        LayerSwitcher.topSprite.updateTime();
        LayerSwitcher.bottomSprite.updateTime();
        TileScene.update(0, 0);
        HudOverlay.update(delta);
        MenuPanel.update(delta);
        SpriteList.update(delta);
        // handleEvent is called again on every frame while isComplete holds.
        if (RoundManager.isComplete()) {
            MinigameManager.handleEvent(1, this.level);
        }
    }

    /** Routes a touch start to the camera controller. */
    @Override
    public final void onTouch(final int touchX, final int touchY, final int pointerId) {
        CameraController.touchDown(touchX, touchY, pointerId);
    }

    /** Renders the full scene: tile layers, sprites, and HUD overlay. */
    @Override
    public final void draw() {
        // Draw order sets layering: tile scene, layer 0, menu panel, sprites, layer 1, HUD,
        // labels, then the base class.
        TileScene.draw();
        LayerSwitcher.renderLayer(0);
        MenuPanel.draw();
        SpriteList.render();
        LayerSwitcher.renderLayer(1);
        HudOverlay.draw();
        HudLabels.draw();
        super.draw();
    }

    /** Passes lifecycle messages on to the base class. */
    @Override
    public final void onMessage(final int message) {
        super.onMessage(message);
    }

    /** Routes this touch event to the camera controller. */
    @Override
    public final void onTouchRelease(final int touchX, final int touchY, final int pointerId) {
        CameraController.touchRelease(touchX, touchY, pointerId);
    }

    /** Routes this touch event to the camera controller. */
    @Override
    public final void onTouchMove(final int touchX, final int touchY, final int pointerId) {
        // CameraController.touchMove ends the scroll drag and is where taps are detected.
        CameraController.touchMove(touchX, touchY, pointerId);
    }
}
