/*
 * Runs a card-grid level as a minigame scene, wiring the base scene to LevelManager, BoardView and
 * TouchInput. The constructor raises event 9, starts the HUD timer, clears touch state and starts
 * the level with the inherited score. update ticks the level and the board, reports the end with
 * event 1 and passes the elapsed seconds to the base countdown.
 */
package app.scene.play;

import app.core.state.HudLabels;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import app.scene.play.input.TouchInput;
import game.board.BoardView;
import game.level2.LevelManager;

public final class GameScene extends MinigameBase {
    public boolean ready;

    public GameScene(int width, int height) {
        super(width, height);
        MinigameManager.handleEvent(9, -1);
        HudLabels.tickTimer(HudLabels.stateActive);
        TouchInput.reset();
        LevelManager.start(score);
        ready = true;
    }

    @Override
    public final void reset() {
        // Level state is cleared before the base reset runs.
        LevelManager.reset();
        super.reset();
    }

    @Override
    public final void update(int delta) {
        // The base update runs first, then the level and the board advance by the same delta.
        super.update(delta);
        LevelManager.tick(delta);
        BoardView.advance(delta);
        if(LevelManager.isFinished()) {
            MinigameManager.handleEvent(1, level);
        }

        super.countDown(LevelManager.elapsedSeconds());
    }

    @Override
    public final void onTouch(int x, int y, int pointerId) {
        TouchInput.handleTouch(x, y, pointerId);
    }

    @Override
    public final void draw() {
        BoardView.draw();
        super.draw();
    }

    @Override
    public final void onMessage(int message) {
        super.onMessage(message);
    }

    @Override
    public final void onTouchRelease(int x, int y, int pointerId) {
        TouchInput.tick(pointerId);
    }

    @Override
    public final void onTouchMove(int x, int y, int pointerId) {
        TouchInput.onRelease(pointerId);
    }
}
