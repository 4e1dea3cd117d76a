/*
 * Runs the beat minigame on MinigameBase, routing its lifecycle, frame, paint and pointer
 * callbacks to LevelFlow, StageManager and TouchInput.
 */
package game.minigame.screen;

import app.currency.tracking.HudCounters;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.scene.entity.StageManager;
import app.scene.flow.LevelFlow;
import app.scene.input.TouchInput;

public final class BeatScreen extends MinigameBase {
    public boolean isLoaded;

    public BeatScreen(int w, int h) {
        super(w, h);
        // Event 9 and the HUD advance come before touch input and LevelFlow are started with the
        // inherited scoreState.
        MinigameManager.handleEvent(9, -1);
        HudCounters.advance(HudCounters.STATE_ACTIVE);
        TouchInput.init();
        LevelFlow.start(scoreState);
        isLoaded = true;
    }

    @Override
    public final void releaseResources() {
        LevelFlow.dispose();
        super.releaseResources();
    }

    @Override
    public final void advanceTime(int deltaMillis) {
        super.advanceTime(deltaMillis);
        LevelFlow.update(deltaMillis);
        StageManager.updateStage(deltaMillis);
        // Event 1 is sent with this minigame's id on every tick once LevelFlow has finished.
        if (LevelFlow.isFinished()) {
            MinigameManager.handleEvent(1, minigameId);
        }
        super.stepCountdown(LevelFlow.getRemainingSeconds());
    }

    @Override
    public final void onPointer(int x, int y, int pointerId) {
        TouchInput.handleTouch(x, y, pointerId);
    }

    @Override
    public final void onPaint() {
        // The stage is drawn first so the base class paints over it.
        StageManager.drawAll();
        super.onPaint();
    }

    @Override
    public final void onCommand(int command) {
        super.onCommand(command);
    }

    @Override
    public final void onPointerMove(int x, int y, int pointerId) {
        // Only the pointer id is passed on; move coordinates are not used.
        TouchInput.tick(pointerId);
    }

    @Override
    public final void onPointerUp(int x, int y, int pointerId) {
        TouchInput.release(pointerId);
    }
}
