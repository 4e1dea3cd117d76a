/*
 * Runs the round as a minigame screen. The constructor sets the pointer scale values and starts
 * StageController, and addElapsed then steps the controller, lanes, backdrops, buttons, bubbles
 * and health bar. draw paints the layers from back to front. Pointer events from ids 0 or below
 * are divided by the scales, shifted by the tile offset and forwarded. Once the round reaches its
 * finished state, every later step sends event 1 to the manager.
 */
package game.level4;

import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import app.font.Effects;
import app.font.Screen;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.render.tiles.TileCache;
import game.level.config.LevelConfig;
import game.level.objects.Backdrop;
import game.level.objects.BubbleSprites;
import game.level.objects.HealthBar;
import game.level.objects.HitZones;
import game.level.objects.LaneManager;
import game.level.objects.Score;
import game.level.track.StageController;

/* Minigame screen: steps the round once the accumulated elapsed time passes
   stepThreshold, draws the scene and forwards pointer input to StageController. */

public final class LevelScreen extends MinigameBase {

    /** Step threshold the elapsed-time accumulator is compared against. */
    public static int stepThreshold = 33;

    public int accumulator;
    public boolean ready;

    public LevelScreen(int gameId, int gameMode) {
        super(gameId, gameMode);
        MinigameManager.handleEvent(9, -1);
        FloatingTextLayer.advanceTimers(FloatingTextLayer.defaultFlags);
        // Raw pointer coordinates are divided by these before the tile offset is added, so x 1020
        // becomes 20 + offsetX.
        LevelConfig.scaleX = 51;
        LevelConfig.scaleY = 87;
        LevelConfig.paused = false;
        // StageController.start needs the scale and paused values already in place; it builds
        // every object that addElapsed and draw use.
        StageController.start(score);
        ready = true;
    }

    /** Releases the round's objects, then the base. */
    @Override
    public final void release() {
        // The round's objects are released before the base.
        StageController.dispose();
        super.release();
    }

    @Override
    public final void addElapsed(int dt) {
        // A step runs only once more than 33 ms have built up. One threshold is subtracted, so the
        // remainder carries over. For example, dt 20 returns early, and the next 20 makes 40,
        // steps, and leaves 7. The step passes only the latest dt of 20, not the 40 that built up.
        accumulator += dt;
        if (accumulator <= stepThreshold) return;
        accumulator -= stepThreshold;
        super.addElapsed(dt);
        StageController.update(dt);
        LaneManager.updateLanes();
        Backdrop.background.updateTime();
        Backdrop.overlay.updateTime();
        HitZones.drawButtons();
        for (int i = 0; i < BubbleSprites.bubbles.length; i++) {
            // Bubbles animate at twice the step time, and each one is moved again as soon as its
            // frames finish.
            BubbleSprites.bubbles[i].advance(dt * 2);
            if (BubbleSprites.bubbles[i].frames.isDone()) BubbleSprites.respawn(i);
        }
        HealthBar.update();
        // State 6 never exits, so this event is sent again on every later step.
        if (StageController.isFinished())
            MinigameManager.handleEvent(1, gameId);
    }

    @Override
    public final void onPress(int x, int y, int id) {
        // Only pointer ids 0 or below reach the round.
        if (id > 0) return;
        StageController.onPress(x / LevelConfig.scaleX + TileCache.offsetX, y / LevelConfig.scaleY + TileCache.offsetY);
    }

    @Override
    public final void onRelease(int x, int y, int id) {
        if (id > 0) return;
        StageController.onRelease(x / LevelConfig.scaleX + TileCache.offsetX, y / LevelConfig.scaleY + TileCache.offsetY);
    }

    @Override
    public final void onDrag(int x, int y, int id) {
        if (id > 0) return;
        StageController.onHover(x / LevelConfig.scaleX + TileCache.offsetX, y / LevelConfig.scaleY + TileCache.offsetY);
    }

    @Override
    public final void draw() {
        // Layers paint back to front: backdrops and bubbles first, then the cameras and buttons,
        // then the health bar, and the lanes and markers on top.
        TileCache.drawAt(1787, 640, 384);
        TileCache.drawAt(1788, 640, 384);
        for (int i = 0; i < BubbleSprites.bubbles.length; i++)
            BubbleSprites.bubbles[i].drawAtStart();
        TileCache.drawAt(1785, 640, 384);
        Backdrop.background.drawAtOrigin();
        Backdrop.overlay.drawAtOrigin();
        HitZones.updateButtons();
        MusicPlayer.pauseTrack();
        HealthBar.draw();
        LaneManager.drawLanes();
        HitZones.updateMarkers();
        TileCache.flush();
        Effects.drawSprite(1789, 160, 376);
        // Score.score is the remaining seconds rounded to nearest, so 1499 ms shows 1, and a value
        // of 0 hides the number.
        if (Score.score > 0) Screen.wrapText(56, 386, 208, 128, ""+Score.score, 0, 0, 99, true);
        FloatingTextLayer.draw();
        super.draw();
    }

    @Override
    public final void setState(int event) {
        super.setState(event);
    }
}
