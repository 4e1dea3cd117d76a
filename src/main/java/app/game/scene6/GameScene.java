/*
 * Runs a minigame scene that drives GameFlow and the HUD in fixed ticks. Construction sets the
 * touch grid cell size and enters GameFlow. update maps held keys and the TouchFlags to stepping
 * back, stepping forward or moving to the next stage. The touch handlers turn screen positions
 * into grid cells. onTouch sets the flags that update acts on each tick, and onTouchMove clears
 * them.
 */
package app.game.scene6;

import app.input3.KeyState;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import app.game.scene.flags.GridConfig;
import app.game.scene.flags.TouchFlags;
import app.game.scene.path.GameFlow;
import app.game.stage4.ControlPanel;
import app.game.stage4.HudRenderer;
import app.screen.ScreenManager;
import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import game.fog.FogGrid;

public final class GameScene extends MinigameBase {

    public int tickAccumulator;
    public boolean running;
    public static int tickInterval = 33;

    public GameScene(int w, int h) {
        super(w, h);
        MinigameManager.handleEvent(9, -1);
        HudLabels.tickTimer(HudLabels.stateActive);
        // Cell size that every touch handler uses to turn screen pixels into grid cells.
        GridConfig.cellWidth = 68;
        GridConfig.cellHeight = 121;
        GridConfig.snapEnabled = false;
        GameFlow.enter(config);
        running = true;
        tickAccumulator = 0;
    }

    @Override
    public final void reset() {
        // GameFlow resources are released before the base reset.
        GameFlow.releaseResources();
        super.reset();
    }

    @Override
    public final void update(int delta) {
        // Advance in fixed-length ticks
        tickAccumulator += delta;
        // Runs at most one tick per call and carries the remainder. For example, delta 50 ticks
        // and leaves 17; then delta 20 reaches 37, ticks and leaves 4. An accumulator of exactly
        // 33 waits for the next call.
        if (tickAccumulator > tickInterval) {
            tickAccumulator -= tickInterval;

            super.update(tickInterval);

            // Input applies only while not paused and while ScreenManager is empty; GameFlow and
            // the HUD update either way.
            if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
                if (KeyState.isHeld(8)) {
                    GameFlow.stepBack();
                    MusicSequencer.resetTiming();
                }
                if (KeyState.isHeld(16)) {
                    GameFlow.stepForward();
                    MusicSequencer.resetTiming();
                }
                if (KeyState.wasJustPressed(1)) {
                    GameFlow.nextStage();
                    MusicSequencer.resetTiming();
                }
                // Each set touch flag repeats its step on every tick until onTouchMove clears it.
                if (TouchFlags.hazardNorth) {
                    GameFlow.stepBack();
                    MusicSequencer.resetTiming();
                }
                if (TouchFlags.hazardSouth) {
                    GameFlow.stepForward();
                    MusicSequencer.resetTiming();
                }
            }
            GameFlow.update(tickInterval);
            HudRenderer.update(tickInterval);
            // Reported on every tick in which GameFlow reports that it is finished.
            if (GameFlow.isFinished()) {
                MinigameManager.handleEvent(1, level);
            }
        }
    }

    @Override
    public final void onTouch(int screenX, int screenY, int action) {
        if (action <= 0) {
            // For example, screenX 200 with cellWidth 68 gives column 2, offset by
            // FogGrid.originX.
            int gridX = screenX / GridConfig.cellWidth + FogGrid.originX;
            int gridY = screenY / GridConfig.cellHeight + FogGrid.originY;
            GameFlow.handleTouch(gridX, gridY);
            if (ControlPanel.hitTestLeft(gridX, gridY)) {
                TouchFlags.hazardNorth = true;
            }
            if (ControlPanel.hitTestRight(gridX, gridY)) {
                TouchFlags.hazardSouth = true;
            }
            if (ControlPanel.hitTestCenter(gridX, gridY)) {
                GameFlow.nextStage();
                MusicSequencer.resetTiming();
            }
        }
    }

    @Override
    public final void draw() {
        HudRenderer.draw();
        super.draw();
    }

    @Override
    public final void onMessage(int msg) {
        super.onMessage(msg);
    }

    @Override
    public final void onTouchRelease(int screenX, int screenY, int action) {
        if (action <= 0) {
            GameFlow.setScroll(screenX / GridConfig.cellWidth + FogGrid.originX,
                    screenY / GridConfig.cellHeight + FogGrid.originY);
        }
    }

    @Override
    public final void onTouchMove(int screenX, int screenY, int action) {
        if (action <= 0) {
            TouchFlags.hazardNorth = false;
            TouchFlags.hazardSouth = false;
        }
    }
}
