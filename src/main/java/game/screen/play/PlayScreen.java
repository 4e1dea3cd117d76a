/*
 * Runs the play minigame as a MinigameBase screen: the constructor starts GameLogic with the base
 * score object, and advance turns held keys or touch flags into left and right requests before
 * stepping GameLogic and the entity systems. draw renders those same systems back to front. Touch
 * events go straight to TouchHandler, release unloads GameLogic, and once GameLogic reports it is
 * finished the manager receives event 1 with this game's id.
 */
package game.screen.play;

import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import c.a.a.a.d.KeyInput;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.render.tiles.TileCache;
import app.ui.SceneManager;
import game.entity.spawn.EntityManager;
import game.entity.spawn.HitGroups;
import game.entity.spawn.HitTester;
import game.entity.spawn.MeterHolder;
import game.entity.spawn.OverlayController;
import game.entity.spawn.ParticleSystem;
import game.entity.spawn.SparkSystem;
import game.entity.spawn.StageController;
import game.screen.play.input.InputFlags;
import game.screen.play.input.TouchHandler;
import game.screen.play.logic.GameLogic;

public final class PlayScreen extends MinigameBase {
    public boolean ready;

    public PlayScreen(int id, int option) {
        super(id, option);
        MinigameManager.handleEvent(9, -1);
        FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);
        // Touch scaling must be set before any press arrives, since TouchHandler divides by it.
        TouchHandler.reset();
        GameLogic.init(super.score);
        this.ready = true;
    }

    @Override
    public final void draw() {
        HitGroups.gridA.drawAtOrigin();
        HitGroups.gridB.drawAtOrigin();
        SparkSystem.tickAll();
        EntityManager.triggerType(5);
        ParticleSystem.tickAll();
        StageController.updateBackground();
        EntityManager.advanceAll();
        StageController.updatePlayer();
        EntityManager.triggerType(8);
        int x = TileCache.offsetX + 57;
        int y = TileCache.offsetY + 32;
        // Draw the meter in chunks of up to 255, one icon per chunk
        for(int remaining = MeterHolder.meter.value; remaining > 0; remaining = Math.max(0, remaining - 255)) {
            TileCache.drawSized(474, x, y, false, 0, Math.min(255, remaining));
            x += 28;
        }

        OverlayController.refresh();
        TileCache.flush();
        HitTester.collisionA.drawAtOrigin();
        HitTester.collisionB.drawAtOrigin();
        FloatingTextLayer.draw();
        super.draw();
    }

    @Override
    public final void advance(int elapsedMs) {
        super.advance(elapsedMs);
        // Input is ignored while the command queue is suspended or a scene is open, but the
        // simulation below keeps running.
        if (!CommandQueue.isSuspended() && SceneManager.isEmpty()) {
            // Key 8 or the primary touch flag asks to move left; both requests may be set in one
            // frame, and GameLogic then applies neither.
            if (KeyInput.isHeld(8) || InputFlags.primaryHeld) {
                GameLogic.requestLeft();
                MusicPlayer.reseed();
            }

            if (KeyInput.isHeld(16) || InputFlags.secondaryHeld) {
                GameLogic.requestRight();
                MusicPlayer.reseed();
            }
        }

        // GameLogic runs first, so the speed levels set in its update reach the spark, particle
        // and entity systems before they update this tick.
        GameLogic.update(elapsedMs);
        SparkSystem.update(elapsedMs);
        ParticleSystem.update(elapsedMs);
        StageController.tick(elapsedMs);
        EntityManager.updateAll(elapsedMs);
        MeterHolder.meter.advance();
        OverlayController.setLevel(elapsedMs);
      HitTester.collisionA.finishTransition();
      HitTester.collisionB.finishTransition();
        // The finished check repeats on every tick once stage 6 is reached.
        if (GameLogic.isFinished()) {
            MinigameManager.handleEvent(1, super.gameId);
        }
    }

    @Override
    public final void setState(int state) {
        super.setState(state);
    }

    @Override
    public final void release() {
        GameLogic.unload();
        super.release();
    }

    @Override
    public final void onPress(int x, int y, int pointerId) {
        TouchHandler.onPress(x, y, pointerId);
    }

    @Override
    public final void onRelease(int x, int y, int pointerId) {
        TouchHandler.release(pointerId);
    }

    @Override
    public final void onDrag(int x, int y, int pointerId) {
        TouchHandler.onDrag(x, y, pointerId);
    }

}
