/*
 * Builds, advances, draws and frees the scene's visual parts as one unit. init creates the
 * viewport sprites, effect layers, backdrop, slots, lives counter, star field and two buttons.
 * update advances them each frame, render draws them back to front, and release drops them.
 * StageController drives this class through init, isHit, requestClose and release, and it sets the
 * lives counter's target, which render turns into icons.
 */
package app.effects2;

import app.animation.SpritePlayer;
import app.ease.Interpolator;
import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.minigame4.BackdropFiller;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

/**
 * Owns and drives the visual parts of the scene: backdrop, star field,
 * effect layers, slots, buttons and the lives display.
 */
public final class UiController {

    private static SpritePlayer startButton;
    /** When {@code true}, the close button's animation is awaited. */
    private static boolean awaitingClose;
    /**
     * Shows frame 0 at rest and frame 1 after requestClose.
     */
    private static SpritePlayer closeButton;
    /** Frame ids of the close button. */
    private static short[] encodedLabels = new short[]{13325, 13326};
    /** Position of the close button: [x, y]. */
    private static int[] buttonSize = new int[]{828, 404};
    /** Position of the start button: [x, y]. */
    private static int[] buttonPosition = new int[]{432, 296};
    private static boolean initialized = false;

    /**
     * Creates all visual parts of the scene.
     */
    public static void init() {
        // Button positions are halved only the first time init runs with ServiceConfig.paused set,
        // so re-entering the scene does not halve them again.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                buttonSize[0] /= 2;
                buttonSize[1] /= 2;
                buttonPosition[0] /= 2;
                buttonPosition[1] /= 2;
            }
        }

        ViewState.leftSprite = new Camera(1828);
        ViewState.rightSprite = new Camera(1829);
        ViewState.leftSprite.setFocusPosition(640, 384);
        ViewState.rightSprite.setFocusPosition(640, 384);
        ViewState.cursorX = 640;
        ViewState.cursorY = 768;
        EffectLayer2.init();
        BackdropLayers.create();
        SlotPool.initialize();
        // Lives display. StageController sets its target to the number of lives times 255.
        CounterHolder.counter = new Interpolator(0, 30);
        ParticleField.spawnAll();
        SpriteHolder.sprite = new Camera(1830);
        SpriteHolder.sprite.setFocusPosition(556, 207);
        startButton = new SpritePlayer((short) 13323);
        startButton.setPosition(buttonPosition[0], buttonPosition[1]);
        startButton.setTarget(160, 152);
        closeButton = new SpritePlayer(encodedLabels);
        closeButton.setPosition(buttonSize[0], buttonSize[1]);
        closeButton.setFrame(0);
        awaitingClose = false;
    }

    public static void update(int delta) {
        EffectLayer2.update(delta);
        BackdropLayers.update();
        SlotPool.update(delta);
        CounterHolder.counter.advance();
        ParticleField.updateAll(delta);
        SpriteHolder.sprite.updateTime();
        startButton.advance(delta);
        closeButton.advance(delta);
        // When the close animation ends, the button returns to frame 0. A random draw of 0 between
        // 0 and 9 also queues command 1270 at half of levelLow.
        if (awaitingClose && closeButton.frames.isFinished()) {
            closeButton.setFrame(0);
            awaitingClose = false;
            if (MersenneTwister.nextIntInRange(0, 9) == 0) {
                CommandQueue.enqueueCommand(1270, CommandQueue.defaultLevel, ServiceConfig.levelLow / 2);
            }
        }

    }

    public static boolean isHit(int x, int y) {
        // Only the start button is tested; the close button takes no taps.
        return startButton.contains(x, y);
    }

    public static void release() {
        ParticleField.clearAll();
        BackdropLayers.clear();
        CounterHolder.counter = null;
        SlotPool.release();
        ViewState.leftSprite = null;
        ViewState.rightSprite = null;
        EffectLayer2.release();
        SpriteHolder.sprite = null;
        startButton = null;
        closeButton = null;
    }

    /**
     * Draw order sets the layering. The backdrop fill and stars come first, then the effects,
     * viewport sprites, backdrop layers and slots, then the lives icons and close button. The
     * tappable sprite and the floating text are drawn last, on top.
     */
    public static void render() {
        BackdropFiller.fillBackdrop();
        ParticleField.renderAll();
        EffectLayer2.render();
        ViewState.leftSprite.drawAtOrigin();
        ViewState.rightSprite.drawAtOrigin();
        BackdropLayers.render();
        SlotPool.render();
        int y = TileCache.offsetY + 63;
        int x = TileCache.offsetX + 24;

        // One life icon per 255 of the counter, the last one partly faded.
        for (int remaining = CounterHolder.counter.value; remaining > 0; remaining = Math.max(0, remaining - 255)) {
            // Example: a counter value of 600 draws icons with values 255, 255 and 90 at x offsets
            // 24, 72 and 120.
            TileCache.drawSized(1827, x, y, false, 0, Math.min(255, remaining));
            x += 48;
        }

        MusicPlayer.pauseTrack();
        closeButton.drawAtStart();
        TileCache.flush();
        SpriteHolder.sprite.drawAtOrigin();
        FloatingTextLayer.draw();
    }

    /**
     * Plays the close button's second animation and waits for it to finish.
     */
    public static void requestClose() {
        closeButton.setFrame(1);
        closeButton.setOpacity(0);
        // With this flag set, update watches frame 1's animation until it finishes and then
        // restores frame 0.
        awaitingClose = true;
    }
}
