/*
 * Hosts the yacht mini-game as a screen. The constructor notifies MinigameManager, sets up
 * YachtCamera and enters YachtMiniGame with the inherited score state. Each advanceTime call runs
 * YachtMiniGame.tick, steps the shared FrameStepper animations and overlay layers, and reports
 * event 1 to the manager once the mini-game has reached its end state. onPaint draws those layers
 * back to front. Pointer events go to YachtCamera, which turns them into cells and forwards them
 * to the mini-game.
 */
package app.game.yacht;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.overlay.BackdropRenderer;
import app.game.overlay.CompassDial;
import app.game.overlay.FaderControl;
import app.game.overlay.FrameStepper;
import app.game.overlay.HudLayer;
import app.game.overlay.LampGroup;
import app.game.overlay.MenuLayer;
import app.game.yacht.minigame.ScoreDisplay;
import app.game.yacht.minigame.YachtMiniGame;
import app.game.yacht.view.YachtCamera;
import app.game.yacht.view.YachtFlags;
import app.input.KeyInput;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.render.cache.SpriteCache;
import app.ui.screen.ScreenManager;

public final class YachtScreen extends MinigameBase {

    /**
     * Set only after the constructor's setup calls have all returned, so true means the mini-game
     * was entered.
     */
    public boolean started = false;

    public YachtScreen(int screenWidth, int screenHeight) {
        super(screenWidth, screenHeight);
        MinigameManager.handleEvent(9, -1);
        HudCounters.advance(HudCounters.STATE_ACTIVE);
        YachtCamera.init();
        // enter keeps this score state and zeroes its score and bonus, so drawHud later reads the
        // bonus written during this game.
        YachtMiniGame.enter(this.scoreState);
        this.started = true;
    }

    @Override
    public final void releaseResources() {
        YachtMiniGame.release();
        super.releaseResources();
    }

    @Override
    public final void advanceTime(int ticks) {
        super.advanceTime(ticks);
        // Random music is started only while the action queue runs and no screen is pushed, so
        // nothing starts while the ResultScreen is shown. The two checks are independent: with key
        // 8 held and musicEnabled set, initRandom runs twice in one tick.
        if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
            if (KeyInput.isKeyHeld(8) || YachtFlags.soundEnabled) {
                MusicPlayer.initRandom();
            }
            if (KeyInput.isKeyHeld(16) || YachtFlags.musicEnabled) {
                MusicPlayer.initRandom();
            }
        }
        YachtMiniGame.tick(ticks);
        FrameStepper.hud.tick();
        FrameStepper.mapView.step();
        FrameStepper.camera.step();
        FrameStepper.backdrop.tick();
        FrameStepper.sprites.tick();
        // Backdrop and sprite alpha copy the camera easing after it has stepped, so all three use
        // the same value in this tick.
        FrameStepper.backdrop.alpha = FrameStepper.camera.value;
        FrameStepper.sprites.alpha = FrameStepper.camera.value;
        // Makes mapView swing back and forth: enter aims it at 16, and each time it stops changing
        // the target flips, 16 to 0 and 0 to 16.
        int target = FrameStepper.mapView.target > 0 ? 0 : 16;
        if (!FrameStepper.mapView.isChanging()) {
            FrameStepper.mapView.setTarget(target);
        }
        // The viewport and backdrop scroll follow the mapView value, so the scene drifts
        // vertically between 0 and 16.
        FrameStepper.viewport.y = FrameStepper.mapView.value;
        BackdropRenderer.scroll(0, FrameStepper.mapView.value);
        HudLayer.update(ticks);
        MenuLayer.update(ticks);
        CompassDial.update(ticks);
        FaderControl.bar.step();
        ScoreDisplay.step(ticks);
        LampGroup.updateLamps(ticks);
        // isFinished stays true once the end state is reached, so event 1 is sent on every later
        // tick too.
        if (YachtMiniGame.isFinished()) {
            MinigameManager.handleEvent(1, this.minigameId);
        }
    }

    @Override
    public final void onPointer(int x, int y, int pointerId) {
        YachtCamera.moveCamera(x, y, pointerId);
    }

    @Override
    public final void onPaint() {
        BackdropRenderer.render();
        FrameStepper.step(0);
        LampGroup.draw();
        MenuLayer.draw();
        FrameStepper.step(1);
        CompassDial.draw();
        ScoreDisplay.draw();
        // The fader bar is drawn only when FaderControl.level is 1.
        boolean showFader = FaderControl.level == 1;
        if (showFader) {
            int fx = SpriteCache.offsetX + 29;
            int fy = SpriteCache.offsetY + 16;
            int remaining = FaderControl.bar.value;
            // Draws the fader bar in pieces of at most 255.
            while (remaining > 0) {
                SpriteCache.drawSpriteRotated(474, fx, fy, false, 0, Math.min(255, remaining));
                // Each piece sits 14 pixels right of the last; a bar value of 600 draws 255 at fx,
                // 255 at fx+14 and 90 at fx+28, then remaining reaches 0.
                fx += 14;
                remaining = Math.max(0, remaining - 255);
            }
        }
        HudCounters.draw();
        // The base class paints last, on top of every mini-game layer.
        super.onPaint();
    }

    @Override
    public final void onCommand(int commandId) {
        super.onCommand(commandId);
    }

    @Override
    public final void onPointerMove(int x, int y, int pointerId) {
        YachtCamera.dragCamera(x, y, pointerId);
    }

    @Override
    public final void drawHud() {
        if (!YachtMiniGame.isActive()) {
            // Runs only while no reward request has been sent; after a lost game active is never
            // set, so this branch still runs.
            int amount = this.scoreState.bonus;
            CurrencyTracker.logSpend(amount, 0, 0, "");
            int version = ServiceConfig.state;
            // The last argument is true when the level in ServiceConfig.state is above 1; the
            // returned call is started at once and its result is not kept.
            ServiceConfig.sbvService.playedMinigame(ServiceConfig.dataSet.sessionId, this.minigameId, version,
                    amount, false, version > 1).start();
        }
    }

    @Override
    public final void onPointerUp(int x, int y, int pointerId) {
        YachtCamera.releaseCamera(x, y, pointerId);
    }
}
