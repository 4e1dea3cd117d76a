package app.game.input;

import app.game.state3.GameState;
import game.actor.pool.CollisionChecker;
import game.fog.FogGrid;

/**
 * Gestione touch input come da GameScreen.
 * Calcola colonne/righe griglia da coordinate touch e setta KeyFlags.
 */
public final class TouchInput {
    /**
     * Both stay 0 until setCellSize runs, and the touch handlers divide by them.
     */
    private static int cellWidth;
    private static int cellHeight;
    private static int pendingFirst = -1;
    private static int pendingSecond = -1;

    /**
     * Imposta le dimensioni fisse della cella di input.
     * Chiamare in GameScreen costruttore.
     */
    public static void setCellSize() {
        cellWidth = 68;
        cellHeight = 121;
    }

    /**
     * Clear touch per track.
     * Chiamare in onTouchMove.
     */
    public static void clearPending(int trackId) {
        if (trackId == pendingFirst) {
            KeyFlags.leftPressed = false;
            pendingFirst = -1;
        }
        if (trackId == pendingSecond) {
            KeyFlags.rightPressed = false;
            pendingSecond = -1;
        }

    }

    /**
     * Handle touch down/press: converte coord in cell, setta flags, sfuma la musica se idle.
     * Chiamare in onTouch.
     */
    public static void handleTouch(int x, int y, int trackId) {
        // Example: x 340 and y 250 give column 5+originX and row 2+originY.
        int col = x / cellWidth + FogGrid.originX;
        int row = y / cellHeight + FogGrid.originY;
        GameState.resumeIfIdle();
        // Both checks run, so one touch can set both flags. The newest pointer replaces any
        // earlier tracked one.
        if (CollisionChecker.isLeftOpen(col, row)) {
            KeyFlags.leftPressed = true;
            pendingFirst = trackId;
        }

        if (CollisionChecker.isRightOpen(col, row)) {
            KeyFlags.rightPressed = true;
            pendingSecond = trackId;
        }

    }

    /**
     * Solo setta flags.
     * Chiamare in onTouchRelease.
     */
    public static void queueTouch(int x, int y, int trackId) {
        int col = x / cellWidth + FogGrid.originX;
        int row = y / cellHeight + FogGrid.originY;
        if (CollisionChecker.isLeftOpen(col, row)) {
            KeyFlags.leftPressed = true;
            pendingFirst = trackId;
        }

        if (CollisionChecker.isRightOpen(col, row)) {
            KeyFlags.rightPressed = true;
            pendingSecond = trackId;
        }

    }
}
