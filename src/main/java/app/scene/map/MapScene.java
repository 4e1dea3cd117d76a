/*
 * Runs the map scene as a minigame. It steps the state machine and game screen on a fixed tick of
 * scrollStep, turns keys and pointer taps into undo, advance and state-change calls, and reports
 * completion to the minigame manager. A press on either side of the meter sets a TapState flag,
 * which repeats its step on every tick until the pointer is released.
 */
package app.scene.map;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.game.hud.GameScreen;
import app.game.hud.MeterPanel;
import app.game.state2.StateMachine;
import app.input.KeyInput;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.render.cache.SpriteCache;
import app.scene.map.flags.TapState;
import app.scene.map.flags.ViewState;
import app.ui.screen.ScreenManager;

public final class MapScene extends MinigameBase {
    public int frameTime;
    public boolean running;
    public static int scrollStep = 33;

    public MapScene(int id, int level) {
        super(id, level);
        MinigameManager.handleEvent(9, -1);
        HudCounters.advance(HudCounters.STATE_ACTIVE);
        // Cell size used by onPointer and onPointerMove to map pixels to cells.
        ViewState.cellWidth = 136;
        ViewState.cellHeight = 204;
        ViewState.dirty = false;
        StateMachine.start(scoreState);
        running = true;
        frameTime = 0;
    }

    @Override
    public final void releaseResources() {
        StateMachine.releaseResources();
        super.releaseResources();
    }

    @Override
    public final void advanceTime(int elapsed) {
        frameTime += elapsed;
        // At most one step runs per call and the surplus carries over. With scrollStep 33, a
        // stored 20 plus 20 elapsed gives 40, so one step runs and 7 remains; a total of 33 or
        // less runs nothing.
        if (frameTime > scrollStep) {
            frameTime -= scrollStep;
            super.advanceTime(scrollStep);
            // Input acts only while the action queue is not paused and no screen is open. The
            // state machine and the screen update either way.
            if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
                if (KeyInput.isKeyHeld(8)) { StateMachine.undoStep(); MusicPlayer.initRandom(); }
                if (KeyInput.isKeyHeld(16)) { StateMachine.advanceStep(); MusicPlayer.initRandom(); }
                if (KeyInput.isKeyPressed(1)) { StateMachine.advanceState(); MusicPlayer.initRandom(); }
                if (TapState.tapped) { StateMachine.undoStep(); MusicPlayer.initRandom(); }
                if (TapState.held) { StateMachine.advanceStep(); MusicPlayer.initRandom(); }
            }
            StateMachine.update(scrollStep);
            GameScreen.update(scrollStep);
            // Once the state machine is finished, completion is reported on every tick.
            if (StateMachine.isFinished()) {
                MinigameManager.handleEvent(1, minigameId);
            }
        }
    }

    @Override
    public final void onPointer(int x, int y, int pid) {
        // Only the first pointer (pid 0 or less) is handled. For example, x = 300 with cells 136
        // wide gives column 2 plus SpriteCache.offsetX.
        if (pid <= 0) {
            int tapX = x / ViewState.cellWidth + SpriteCache.offsetX;
            int tapY = y / ViewState.cellHeight + SpriteCache.offsetY;
            StateMachine.onTap(tapX, tapY);
            if (MeterPanel.isLeftTapped(tapX, tapY)) TapState.tapped = true;
            if (MeterPanel.isRightTapped(tapX, tapY)) TapState.held = true;
            if (MeterPanel.isCenterTapped(tapX, tapY)) {
                StateMachine.advanceState();
                MusicPlayer.initRandom();
            }
        }
    }

    @Override
    public final void onPaint() {
        GameScreen.draw();
        super.onPaint();
    }

    @Override
    public final void onCommand(int cmd) {
        super.onCommand(cmd);
    }

    @Override
    public final void onPointerMove(int x, int y, int pid) {
        if (pid <= 0) {
            int tapX = x / ViewState.cellWidth + SpriteCache.offsetX;
            int tapY = y / ViewState.cellHeight + SpriteCache.offsetY;
            StateMachine.scrollToCell(tapX, tapY);
        }
    }

    @Override
    public final void onPointerUp(int x, int y, int pid) {
        if (pid <= 0) {
            // Clearing the flags here stops the repeated undo and advance steps started by a press
            // on the meter's sides.
            TapState.tapped = false;
            TapState.held = false;
        }
    }
}
