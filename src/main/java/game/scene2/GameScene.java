/*
 * Hosts the minigame in the framework's MinigameBase. The constructor starts StageFlow and the
 * camera, update steps the camera, stage and mode on each tick, and draw paints either the intro
 * screen or the picture, targets and HUD depending on the mode. StageFlow.start must come before
 * CameraPan.init, because it runs Overlay.init, which sets the sizes the camera range is built
 * from.
 */
package game.scene2;

import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import app.graphics.Effects;
import app.graphics.TextRenderer;
import app.meter.Meter;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import game.scene.camera.CameraDrift;
import game.scene.camera.CameraPan;
import game.scene.render.HudRenderer;
import game.scene.render.ModeState;
import game.scene.render.Overlay;
import game.scene.render.Score;
import game.scene.render.TargetSet;
import game.scene.stage.StageFlow;

/**
 * Minigame scene: scroll a large picture and tap the hidden targets.
 */
public final class GameScene extends MinigameBase {

    public boolean initialized;

    public GameScene(int w, int h) {
        super(w, h);
        MinigameManager.handleEvent(9, -1);
        HudLabels.tickTimer(HudLabels.stateActive);
        StageFlow.start(score);
        CameraPan.init();
        initialized = true;
    }

    @Override
    public final void reset() {
        StageFlow.reset();
        CameraPan.clear();
        // Releases the stage and camera before the base reset.
        super.reset();
    }

    @Override
    public final void update(int dt) {
        super.update(dt);
        // Key steps are applied and copied into ModeState.cursor before StageFlow.advance, so this
        // tick's search check uses the new offset.
        CameraDrift.updateCamera();
        CameraPan.syncPan();
        StageFlow.advance(dt);
        ModeState.sprite.advance();
        switch (ModeState.mode) {
            case ModeState.MODE_ACTIVE:
                // Switch to play once the mode fade has finished.
                if (!ModeState.sprite.isMoving()) {
                    ModeState.setMode(ModeState.MODE_PLAY);
                }
                break;
            case ModeState.MODE_PLAY:
                Overlay.onResume();
                HudRenderer.draw(dt);
                TargetSet.updateAll();
                break;
        }
        if (StageFlow.isFinished()) {
            // Sent on every tick once phase 4 has been reached.
            MinigameManager.handleEvent(1, level);
        }
    }

    @Override
    public final void draw() {
        switch (ModeState.mode) {
            case ModeState.MODE_INTRO:
            case ModeState.MODE_ACTIVE:
                Overlay.drawPart(4, ModeState.cursor);
                MusicSequencer.pauseCurrent();
                break;
            case ModeState.MODE_PLAY:
                // Layers are drawn back to front: near layer 1, then the targets, near layer 2 and
                // the far layer, with the HUD on top.
                Overlay.drawPart(1, ModeState.cursor);
                TargetSet.moveTo(ModeState.cursor);
                Overlay.drawPart(2, ModeState.cursor);
                Overlay.drawPart(3, ModeState.cursor);
                HudRenderer.drawHud();
                // Score is the rounded remaining time. With no time limit it stays 0 and the clock
                // is not drawn.
                if (Score.score > 0) {
                    Effects.drawImage(1789, 120, 67);
                    if (Score.score > 0) {
                        TextRenderer.wrapText(16, 77, 208, 128, "" + Score.score, 0, 0, 99, true);
                    }
                }
                break;
        }
        // Feeds the fade value to the meter on every frame; StageFlow.reset sets it back to 0.
        Meter.setSample(0, ModeState.sprite.value);
        HudLabels.draw();
        super.draw();
    }

    @Override
    public final void onMessage(int type) {
        super.onMessage(type);
    }

    @Override
    public final void onTouch(int x, int y, int pointer) {
        CameraPan.onPressed(x, y, pointer);
    }

    @Override
    public final void onTouchRelease(int x, int y, int pointer) {
        CameraPan.onDragged(x, y, pointer);
    }

    @Override
    public final void onTouchMove(int x, int y, int pointer) {
        CameraPan.onReleased(x, y, pointer);
    }
}
