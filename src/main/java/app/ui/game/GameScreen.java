/*
 * Runs the main game screen as a minigame. The constructor fires manager event 9, advances the HUD
 * counters to active, resets the game data and sets up the viewport. Each tick applies key
 * scrolling, then camera movement, game data and the scene, and fires event 1 while the game data
 * reports finished. Press, move and release are all handed to ViewportController.
 */
package app.ui.game;

import app.currency.tracking.HudCounters;
import app.game.hud.panel.Scene;
import app.game.ranch.GameData;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.ui.game.motion.MotionTimer;
import app.ui.game.motion.ViewportController;

// Main game screen
public final class GameScreen extends MinigameBase {
    /**
     * Set true only as the last constructor step, after the viewport exists.
     */
    public boolean initialized;

    public GameScreen(int minigameId, int hotelLevel) {
        super(minigameId, hotelLevel);

        MinigameManager.handleEvent(9, -1);
        HudCounters.advance(HudCounters.STATE_ACTIVE);

        GameData.reset();

        // Init viewport
        ViewportController.initialize();
        this.initialized = true;
    }

    @Override
    public final void releaseResources() {
        // Input state is cleared before the base class releases its own resources.
        GameData.resetInput();
        super.releaseResources();
    }

    @Override
    public final void advanceTime(int deltaTime) {
        // Standard engine tick
        super.advanceTime(deltaTime);

        // Order matters here: key scrolling moves the scrollers first, so saveViewPoint reads this
        // tick's positions before the game data and scene update against that origin.
        MotionTimer.update();
        ViewportController.saveViewPoint();
        GameData.update();

        // Tick everything
        Scene.update(deltaTime);

        // Fire event 1 once the game data reports done
        if (GameData.isFinished()) {
            MinigameManager.handleEvent(1, minigameId);
        }
    }

    @Override
    public final void onPointer(int x, int y, int state) {
        // Start drag via ViewportController
        ViewportController.setViewPosition(state, x, y);
    }

    @Override
    public final void onPaint() {
        // Draw the scene
        Scene.drawAll();

        // The base class paints after the scene, so anything it draws lands on top.
        super.onPaint();
    }

    @Override
    public final void onCommand(int cmdId) {
        // Only forwards the command to the base class.
        super.onCommand(cmdId);
    }

    @Override
    public final void onPointerMove(int x, int y, int state) {
        // Scroll view via ViewportController
        ViewportController.setViewOffset(state, x, y);
    }

    @Override
    public final void onPointerUp(int x, int y, int state) {
        // Tap handling via ViewportController
        ViewportController.tapAt(state, x, y);
    }
}
