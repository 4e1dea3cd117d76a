/*
 * Hosts the minigame in the MinigameBase lifecycle and forwards each callback to LevelLogic,
 * TouchInput and the shared actor pools. The constructor loads the level with the base class's
 * score state. advanceTime turns held keys or touch flags into steering signals, ticks LevelLogic
 * before the pools, and reports to MinigameManager once the level is finished. onPaint draws
 * pools, actors, life icons, hit boxes and counters, and releaseResources unloads the level before
 * the base class cleans up.
 */
package game.scene;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.input.KeyInput;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.render.cache.SpriteCache;
import app.ui.screen.ScreenManager;
import game.actor.ActorManager;
import game.actor.AudioController;
import game.actor.HitTester;
import game.actor.HudState;
import game.actor.ScrollHolder;
import game.actor.SmokePool;
import game.actor.SparkPool;
import game.actor.SpriteModel;
import game.input.TouchFlags;
import game.input.TouchInput;
import game.level.LevelLogic;

public final class GameScene extends MinigameBase {
    public boolean ready;

    public GameScene(int minigameId, int hotelLevel) {
        super(minigameId, hotelLevel);
        MinigameManager.handleEvent(9, -1);
        HudCounters.advance(HudCounters.STATE_ACTIVE);
        // Cell sizes must be set before any pointer event reaches TouchInput.
        TouchInput.resetCells();
        LevelLogic.load(scoreState);
        ready = true;
    }

    @Override
    public final void releaseResources() {
        LevelLogic.unload();
        super.releaseResources();
    }

    @Override
    public final void advanceTime(int delta) {
        super.advanceTime(delta);
        // Input is ignored while the action queue is paused or a screen is open; signals are
        // raised before tick because tick clears them.
        if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
            if (KeyInput.isKeyHeld(8) || TouchFlags.touchLeftHeld) {
                LevelLogic.signalLeft();
                MusicPlayer.initRandom();
            }

            if (KeyInput.isKeyHeld(16) || TouchFlags.touchRightHeld) {
                LevelLogic.signalRight();
                MusicPlayer.initRandom();
            }
        }

        LevelLogic.tick(delta);
        SparkPool.update(delta);
        SmokePool.update(delta);
        SpriteModel.update(delta);
        ActorManager.updateAll(delta);
        ScrollHolder.scrollState.step();
        AudioController.play(delta);
        HitTester.hitBoxA.commitSelection();
        HitTester.hitBoxB.commitSelection();
        // State 6 persists, so this event is sent on every frame after the level finishes.
        if (LevelLogic.isFinished()) {
            MinigameManager.handleEvent(1, minigameId);
        }
    }

    @Override
    public final void onPointer(int x, int y, int id) {
        TouchInput.press(x, y, id);
    }

    @Override
    public final void onPaint() {
        HudState.scoreLabel.renderHome();
        HudState.livesLabel.renderHome();
        SparkPool.updateParticles();
        ActorManager.notifyType(5);
        SmokePool.updateParticles();
        SpriteModel.resetShadow();
        ActorManager.updateActors();
        SpriteModel.halt();
        ActorManager.notifyType(8);
        int x = SpriteCache.offsetX + 29;
        int y = SpriteCache.offsetY + 16;

        // Draws one icon per 255 of the scroll meter, 14 px apart, the last one with the remainder
        // as its final argument, e.g. 600 draws 255, 255 and 90.
        for (int remaining = ScrollHolder.scrollState.value; remaining > 0; remaining = Math.max(0, remaining - 255)) {
            SpriteCache.drawSpriteRotated(474, x, y, false, 0, Math.min(255, remaining));
            x += 14;
        }

        AudioController.stop();
        SpriteCache.initialize();
        HitTester.hitBoxA.renderHome();
        HitTester.hitBoxB.renderHome();
        HudCounters.draw();
        super.onPaint();
    }

    @Override
    public final void onCommand(int command) {
        super.onCommand(command);
    }

    @Override
    public final void onPointerMove(int x, int y, int id) {
        TouchInput.hold(x, y, id);
    }

    @Override
    public final void onPointerUp(int x, int y, int id) {
        TouchInput.release(id);
    }
}
