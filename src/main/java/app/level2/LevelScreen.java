/*
 * Hosts the level as a minigame screen. The constructor sets the touch scale and calls
 * LevelController.start. update steps logic and animation at a throttled rate, and draw layers
 * backgrounds, sprites, buttons, bar and lanes. The touch handlers map screen points into level
 * coordinates before passing them on, and reset frees the level state before the base reset.
 */
package app.level2;

import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import game.fog.FogGrid;
import app.graphics.TextRenderer;
import app.level.phase.LevelController;
import app.level.scale.ScaleConfig;
import app.level.view.Buffers;
import app.level.view.HitRegions;
import app.level.view.LaneGrid;
import app.level.view.ScoreBar;
import app.level.view.Score;
import app.level.view.Sprites;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;

public final class LevelScreen extends MinigameBase {

    /**
     * Milliseconds that must accumulate before one step.
     */
    public static int TICK_LIMIT = 33;

    public int tickAccumulator;
    public boolean loaded;

    public LevelScreen(int width, int height) {
        super(width, height);
        MinigameManager.handleEvent(9, -1);
        HudLabels.setState(HudLabels.stateActive);

        ScaleConfig.scaleX = 68;
        ScaleConfig.scaleY = 121;
        ScaleConfig.paused = false;

        LevelController.start(score);
        loaded = true;
    }

    @Override
    public final void reset() {
        LevelController.reset();
        super.reset();
    }

    @Override
    public final void update(int delta) {
        // The level only steps once the accumulated time passes TICK_LIMIT
        tickAccumulator += delta;
        if (tickAccumulator > TICK_LIMIT) {
            // Takes one step per call and carries the remainder: calls with delta 20 give 20, then
            // 40, which steps and leaves 7. The step still receives the latest delta, not
            // TICK_LIMIT.
            tickAccumulator -= TICK_LIMIT;
            super.update(delta);

            // Runs before drawCells, so the cells use the path positions advanced in this step.
            LevelController.tick(delta);

            LaneGrid.drawCells();
            Buffers.backBuffer.tick();
            Buffers.frontBuffer.tick();
            HitRegions.drawButtons();

            // Advance the background sprites and re-place finished ones
            for (int i = 0; i < Sprites.bank.length; i++) {
                Sprites.bank[i].advance(delta * 2);
                if (Sprites.bank[i].animation.isDone()) {
                    Sprites.placeRandom(i);
                }
            }

            ScoreBar.tick();

            if (LevelController.isComplete()) {
                // Reported on every step once phase 6 is reached, since the phase does not change
                // after that.
                MinigameManager.handleEvent(1, level);
            }
        }
    }

    @Override
    public final void draw() {
        // Draw order sets the layering: later calls paint over earlier ones.
        FogGrid.drawAt(1787, 640, 384);
        FogGrid.drawAt(1788, 640, 384);

        for (int i = 0; i < Sprites.bank.length; i++) {
            Sprites.bank[i].render();
        }

        FogGrid.drawAt(1785, 640, 384);

        Buffers.backBuffer.drawCurrent();
        Buffers.frontBuffer.drawCurrent();
        HitRegions.updateZones();

        MusicSequencer.pauseCurrent();

        ScoreBar.draw();

        LaneGrid.drawAll();
        HitRegions.updateCorners();

        FogGrid.idle();

        app.graphics.Effects.play(1789, 120, 270);

        // Score
        if (Score.scoreValue > 0) {
            // Seconds left are shown only while above 0.
            TextRenderer.wrapText(16, 280, 208, 128,
                    "" + Score.scoreValue, 0, 0, 99, true);
        }

        HudLabels.draw();
        super.draw();
    }

    @Override
    public final void onMessage(int message) {
        super.onMessage(message);
    }

    @Override
    public final void onTouchDown(int x, int y, int action) {
        if (action <= 0) {
            // Divides by the scale and adds the grid origin; e.g. x 680 with scaleX 68 becomes 10
            // plus originX. Only actions at or below 0 are forwarded.
            int gx = x / ScaleConfig.scaleX + FogGrid.originX;
            int gy = y / ScaleConfig.scaleY + FogGrid.originY;
            LevelController.onTap(gx, gy);
        }
    }

    @Override
    public final void onTouchRelease(int x, int y, int action) {
        if (action <= 0) {
            int gx = x / ScaleConfig.scaleX + FogGrid.originX;
            int gy = y / ScaleConfig.scaleY + FogGrid.originY;
            // Release points are mapped the same way and go to onDrag.
            LevelController.onDrag(gx, gy);
        }
    }

    @Override
    public final void onTouchMove(int x, int y, int action) {
        if (action <= 0) {
            int gx = x / ScaleConfig.scaleX + FogGrid.originX;
            int gy = y / ScaleConfig.scaleY + FogGrid.originY;
            // Move points go to onRelease, which scores and clears the held cell.
            LevelController.onRelease(gx, gy);
        }
    }
}
