package app.ui.screen3;

import app.core.state.HudLabels;
import app.game.tray.WorldView;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import app.minigame2.MinigameScore;
import app.bridalix.game.BridalixGame;
import app.ui.screen.camera.CameraController;

/**
 * Playback screen that wires {@link BridalixGame}, {@link CameraController}
 * and {@link WorldView} into the {@link MinigameBase} hooks.
 *
 * <p>Touch input is forwarded to the camera, the per-frame update runs the
 * camera, the game and the world view in turn, and the draw hook flushes
 * the world view before the parent draw.</p>
 */
public final class PlaybackScreen extends MinigameBase {
    /** Set once the constructor has brought up the subsystems. */
    public boolean initialized;

    /**
     * Chains {@link MinigameBase#MinigameBase(int, int)}, posts the start
     * event, ticks the HUD timer and initialises the game and the camera.
     *
     * @param bufferA first value, forwarded to the parent
     * @param bufferB second value, forwarded to the parent
     */
    public PlaybackScreen(int bufferA, int bufferB) {
        super(bufferA, bufferB);
        // The start event is posted before BridalixGame and CameraController are initialised below.
        MinigameManager.handleEvent(9, -1);
        HudLabels.tickTimer(HudLabels.stateActive);
        MinigameScore currentScore = this.score;
        BridalixGame.init();
        // Must run before the first update or touch. syncViewport and the touch handlers use the
        // scrollers and vectors that are created here.
        CameraController.init();
        initialized = true;
    }

    /**
     * Releases the {@link BridalixGame} state, then runs the parent reset.
     */
    @Override
    public final void reset() {
        // The game state is released before the parent reset runs, not after it.
        BridalixGame.release();
        super.reset();
    }

    /**
     * Per-frame update entry point.
     *
     * <p>Runs the parent update, syncs the camera viewport, advances the
     * game and the world view, and posts an event when the game reports
     * that it is finished.</p>
     *
     * @param elapsedMs time elapsed since the previous frame
     */
    @Override
    public final void update(int elapsedMs) {
        super.update(elapsedMs);
        // The viewport is pushed to WorldView before the game and the world view advance, so both
        // use this frame's scroll position.
        CameraController.syncViewport();
        BridalixGame.update(elapsedMs);
        WorldView.draw(elapsedMs);
        if (BridalixGame.isFinished()) {
            // Posted on every update for as long as BridalixGame.isFinished() stays true, not once.
            MinigameManager.handleEvent(1, level);
        }
    }

    /**
     * Forwards a press to {@link CameraController#onPress}.
     *
     * @param screenX x coordinate
     * @param screenY y coordinate
     * @param kind    input kind; only values of 0 or less are handled
     */
    @Override
    public final void onTouch(int screenX, int screenY, int kind) {
        // The kind <= 0 filter is applied inside CameraController, not here.
        CameraController.onPress(screenX, screenY, kind);
    }

    /**
     * Forwards a release to {@link CameraController#onRelease}.
     *
     * @param screenX x coordinate
     * @param screenY y coordinate
     * @param kind    input kind; only values of 0 or less are handled
     */
    @Override
    public final void onTouchRelease(int screenX, int screenY, int kind) {
        CameraController.onRelease(screenX, screenY, kind);
    }

    /**
     * Forwards a drag to {@link CameraController#onDrag}.
     *
     * @param screenX x coordinate
     * @param screenY y coordinate
     * @param kind    input kind; only values of 0 or less are handled
     */
    @Override
    public final void onTouchMove(int screenX, int screenY, int kind) {
        CameraController.onDrag(screenX, screenY, kind);
    }

    /**
     * Forwards a message to the parent.
     *
     * @param code message code
     */
    @Override
    public final void onMessage(int code) {
        super.onMessage(code);
    }

    /**
     * Reports whether the screen accepts input.
     *
     * @return {@link BridalixGame#isInteractive()}
     */
    @Override
    public final boolean isPlayable() {
        return BridalixGame.isInteractive();
    }

    /**
     * Flushes the {@link WorldView}, then runs the parent draw.
     */
    @Override
    public final void draw() {
        // The world view is flushed before the parent draws on top of it.
        WorldView.update();
        super.draw();
    }
}
