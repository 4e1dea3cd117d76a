package app.game.screen;

import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import app.game.input.KeyFlags;
import app.game.input.TouchInput;
import app.game.state3.GameState;
import app.input3.KeyState;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import app.screen.ScreenManager;
import game.actor.pool.ActorPool;
import game.actor.pool.BallPool;
import game.actor.pool.BubblePool;
import game.actor.pool.CollisionChecker;
import game.actor.pool.PlayerState;
import game.actor.pool.RenderHolder;
import game.actor.pool.SoundPlayer;
import game.actor.pool.StageManager;
import game.fog.FogGrid;

/**
 * Main gameplay screen handling input, state, and entity management.
 * Moduli: input (touch/tastiera), stato (logica gioco), entità, rendering.
 */
public final class GameScreen extends MinigameBase {
    public boolean ready;

    /** Costruisce la schermata di gioco e avvia lo stato di gioco. */
    public GameScreen(int screenId, int option) {
        super(screenId, option);
        // Order matters: the cell size must be set before any touch arrives, and GameState.start
        // builds the pools and grids that update and draw read.
        MinigameManager.handleEvent(9, -1);
        HudLabels.tickTimer(HudLabels.stateActive);
        TouchInput.setCellSize();
        GameState.start(score);
        this.ready = true;
    }

    /**
     * Resetta risorse del gioco e della classe base.
     */
    @Override
    public final void reset() {
        // Game resources are released before the base class resets.
        GameState.releaseResources();
        super.reset();
    }

    /**
     * Aggiorna la logica di gioco, input tastiera e stato entità.
     *
     * @param delta tempo trascorso dal frame precedente.
     */
    @Override
    public final void update(int delta) {
        super.update(delta);
        // Movement input is taken only when the queue is not paused and no screen is stacked. The
        // game logic below still runs either way.
        if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
            // Key 8 or a held touch. GameState clears the move flags every frame, so the request
            // has to be repeated each frame the input is held.
            if (KeyState.isHeld(8) || KeyFlags.leftPressed) {
                GameState.requestLeft();
                MusicSequencer.resetTiming();
            }

            if (KeyState.isHeld(16) || KeyFlags.rightPressed) {
                GameState.requestRight();
                MusicSequencer.resetTiming();
            }
        }

        GameState.update(delta);
        BubblePool.updateBubbles(delta);
        BallPool.updateBalls(delta);
        StageManager.tick(delta);
        ActorPool.updateAll(delta);
        RenderHolder.volumeControl.advance();
        SoundPlayer.setVolume(delta);
        CollisionChecker.leftGrid.advance();
        CollisionChecker.rightGrid.advance();
        // Raised once GameState reaches state 6, passing the current level.
        if (GameState.isGameOver()) {
            MinigameManager.handleEvent(1, level);
        }

    }

    /**
     * Gestisce l'input touch sia per i pannelli che per il gioco.
     *
     * @param x coordinata x del tocco.
     * @param y coordinata y del tocco.
     * @param pointerId id del tocco.
     */
    @Override
    public final void onTouch(int x, int y, int pointerId) {
        TouchInput.handleTouch(x, y, pointerId);
    }

    /**
     * Disegna gli elementi di gioco, entità e HUD.
     */
    @Override
    public final void draw() {
        // Draw order sets the layering; the HUD labels and base class draw last, on top.
        PlayerState.leftBoard.drawCurrent();
        PlayerState.rightBoard.drawCurrent();
        BubblePool.updateAll();
        ActorPool.updateKind(5);
        BallPool.updateAll();
        StageManager.refreshOverlay();
        ActorPool.updateMoving();
        StageManager.stopGame();
        ActorPool.updateKind(8);
        int x = FogGrid.originX + 57;
        int y = FogGrid.originY + 32;

        // One icon per 255 units of the volume control value
        for(int remaining = RenderHolder.volumeControl.value; remaining > 0; remaining = Math.max(0, remaining - 255)) {
            // Example: a value of 600 draws icons of size 255, 255 and 90, spaced 28 px apart.
            // While the value interpolates toward lives*255, the last icon is partial.
            FogGrid.drawWithSize(474, x, y, false, 0, Math.min(255, remaining));
            x += 28;
        }

        SoundPlayer.stopAll();
        FogGrid.idle();
        CollisionChecker.leftGrid.drawCurrent();
        CollisionChecker.rightGrid.drawCurrent();
        HudLabels.draw();
        super.draw();
    }

    /**
     * Inoltra il messaggio alla classe base.
     *
     * @param message messaggio ricevuto.
     */
    @Override
    public final void onMessage(int message) {
        super.onMessage(message);
    }

    /**
     * Registra un tocco senza riprendere la musica.
     */
    @Override
    public final void onTouchRelease(int x, int y, int pointerId) {
        // Sets the same flags as a touch but does not call resumeIfIdle, so the music is not
        // faded.
        TouchInput.queueTouch(x, y, pointerId);
    }

    /**
     * Azzera i flag di input associati al tocco indicato.
     */
    @Override
    public final void onTouchMove(int x, int y, int pointerId) {
        // Dropping the flags here stops movement for this pointer.
        TouchInput.clearPending(pointerId);
    }
}
