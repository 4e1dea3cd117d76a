/*
 * Runs one minigame screen by driving the GameFlow and the scene2 display pieces from the
 * MinigameBase callbacks. The constructor sends event 9 to MinigameManager, moves the HUD to its
 * active state, sets the pointer divisors and starts GameFlow with the inherited scoreState.
 * advanceTime updates the flow and every display piece each frame, then sends event 1 with
 * minigameId once the flow reports it has finished. onPointer scales touches into GameFlow's
 * space, and onPaint draws the layers back to front, ending with the base class drawing.
 */
package app.screens;

import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.game.flow.GameFlow;
import app.game.scene2.Banner;
import app.game.scene2.BeatSequencer;
import app.game.scene2.FooterBar;
import app.game.scene2.Gauge;
import app.game.scene2.HeaderBanner;
import app.game.scene2.ImageAssets;
import app.game.scene2.RingSprites;
import app.game.scene2.SceneSprites;
import app.game.scene2.ScreenImages;
import app.game.scene2.SliderMenu;
import app.game.stats.Counters;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.minigame.StripeRenderer;
import app.render.ScreenRenderer;
import app.render.cache.SpriteCache;

public final class GameScreen extends MinigameBase {
    public boolean ready;

    public GameScreen(int viewWidth, int viewHeight) {
        super(viewWidth, viewHeight);

        // The event is sent before the HUD and counters are set up.
        MinigameManager.handleEvent(9, -1);

        HudCounters.advance(HudCounters.STATE_ACTIVE);
        // Divisors applied to pointer coordinates.
        Counters.cellWidth = 136;
        Counters.cellHeight = 204;
        Counters.paused = false;
        GameFlow.start(scoreState);
        // Set only after every setup step above has run.
        ready = true;
    }

    @Override
    public final void releaseResources() {
        GameFlow.release();
        // Game flow state is released before the base class releases its own resources.
        super.releaseResources();
    }

    @Override
    public final void advanceTime(int deltaTime) {
        super.advanceTime(deltaTime);
        GameFlow.update(deltaTime);
        SliderMenu.update();
        ImageAssets.logoImage.tick();
        ImageAssets.titleImage.tick();
        SceneSprites.draw(0, 384);
        // These two always advance by a fixed step of 33 rather than by deltaTime.
        BeatSequencer.update(33);
        Banner.update(33);
        RingSprites.drawRings(deltaTime);
        HeaderBanner.update(deltaTime);
        Gauge.gaugeView.step();
        FooterBar.update(deltaTime);
        ScreenImages.leftImage.tick();
        ScreenImages.rightImage.tick();
        // Checked after all updates, and the event is sent on every call while isFinished stays
        // true.
        if(GameFlow.isFinished())
            MinigameManager.handleEvent(1, minigameId);
    }

    @Override
    public final void onPointer(int x, int y, int phase) {
        // Only phases of 0 or below reach the game flow.
        if(phase <= 0) {
            // Integer division truncates, so x = 680 and y = 408 become 5 and 2 before the
            // SpriteCache offsets are added.
            int scaledX = x / Counters.cellWidth;
            int scaledY = y / Counters.cellHeight;
            GameFlow.onTouch(scaledX + SpriteCache.offsetX, scaledY + SpriteCache.offsetY);
        }
    }

    @Override
    public final void onPaint() {
        StripeRenderer.drawStripes();
        SceneSprites.drawOverlay();
        ImageAssets.logoImage.renderHome();
        ImageAssets.titleImage.renderHome();
        SliderMenu.drawPath();
        RingSprites.resetPositions();

        // Phase 4 draws the beat sequencer below the lamps, otherwise above the banner.
        if(BeatSequencer.phase == 4)
            BeatSequencer.refresh();

        SliderMenu.drawLamps();
        MusicPlayer.pause();
        ScreenRenderer.resetTarget(-1);
        // Two sprites drawn at x 0 and 640 on the same row, y 384.
        SpriteCache.drawSprite(1867, 0, 384);
        SpriteCache.drawSprite(1866, 640, 384);
        FooterBar.draw();
        Banner.draw();

        if(BeatSequencer.phase != 4)
            BeatSequencer.refresh();

        HeaderBanner.draw();
        SpriteCache.initialize();

        // Draw the gauge fill as a row of stacked sprite cells.
        int startX = SpriteCache.offsetX + 29;
        int centerY = SpriteCache.offsetY + 16;
        int remaining = Gauge.gaugeView.value;
        // Each cell covers up to 255 of the value, placed 14 pixels apart; a value of 600 draws
        // cells of 255, 255 and 90 at startX, startX + 14 and startX + 28.
        while(remaining > 0) {
            SpriteCache.drawSpriteRotated(474, startX, centerY, false, 0, Math.min(255, remaining));
            startX += 14;
            remaining = Math.max(0, remaining - 255);
        }

        ScreenImages.leftImage.renderHome();
        ScreenImages.rightImage.renderHome();
        HudCounters.draw();
        // The base class paints last, so its output sits on top of the screen.
        super.onPaint();
    }

    @Override
    public final void onCommand(int command) {
        // Adds nothing to the base command handling.
        super.onCommand(command);
    }

    @Override
    public final void onPointerMove(int x, int y, int phase) {
        if(phase <= 0) {
            int scaleX = Counters.cellWidth;
            int originX = SpriteCache.offsetX;
            int scaleY = Counters.cellHeight;
            int originY = SpriteCache.offsetY;
        }
    }

    @Override
    public final void onPointerUp(int x, int y, int phase) {
        if(phase <= 0) {
            int scaleX = Counters.cellWidth;
            int originX = SpriteCache.offsetX;
            int scaleY = Counters.cellHeight;
            int originY = SpriteCache.offsetY;
        }
    }
}
