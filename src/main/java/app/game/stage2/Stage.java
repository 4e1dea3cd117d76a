/*
 * Hosts the round as a minigame. The constructor sets pointer scaling and calls StageFlow.enter,
 * and advanceTime runs a fixed-interval update over the flow and scene classes. The pointer
 * callbacks map coordinates and forward them to StageFlow, and onPaint draws the layers back to
 * front. advanceTime reports completion to MinigameManager, and releaseResources tears the scene
 * down through StageFlow.reset before the base cleanup.
 */
package app.game.stage2;

import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.game.stage.flow.StageFlow;
import app.game.stage.grid.GridConfig;
import app.game.stage.scene.Backdrops;
import app.game.stage.scene.Board;
import app.game.stage.scene.Effects;
import app.game.stage.scene.Score;
import app.game.stage.scene.TimerHud;
import app.game.stage.scene.TowerPanel;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.render.ScreenRenderer;
import app.render.TextureManager;
import app.render.cache.SpriteCache;

public final class Stage extends MinigameBase {
    /**
     * Milliseconds between scene updates.
     */
    public static int stepInterval = 33;

    public int tickAccumulator;
    public boolean ready;

    /**
     * Sends event 9, sets the pointer divisors before any input can arrive, and enters the flow
     * with the inherited score state.
     */
    public Stage(int sceneId, int slot) {
        super(sceneId, slot);

        MinigameManager.handleEvent(9, -1);
        HudCounters.advance(HudCounters.STATE_ACTIVE);
        GridConfig.tileWidth = 136;
        GridConfig.tileHeight = 204;
        GridConfig.debugEnabled = false;
        StageFlow.enter(scoreState);
        ready = true;
    }

    @Override
    public final void releaseResources() {
        StageFlow.reset();
        super.releaseResources();
    }

    @Override
    public final void advanceTime(int dt) {
        // The scene only updates once the accumulated time passes stepInterval.
        tickAccumulator += dt;
        // With 16 ms frames the sum goes 16, 32, 48; the update runs at 48 and keeps 15. At most
        // one update runs per call, and it receives this frame's dt, not stepInterval.
        if (tickAccumulator > stepInterval) {
            tickAccumulator -= stepInterval;
            super.advanceTime(dt);
            // StageFlow.tick runs before Board.updateCells, so a column re-dealt during the scroll
            // is positioned in the same step.
            StageFlow.tick(dt);
            Board.updateCells();
            Backdrops.backdropImage.tick();
            Backdrops.overlayImage.tick();
            TowerPanel.refresh();

            for (int i = 0; i < Effects.sprites.length; i++) {
                // Effects animate at double speed and are re-placed once their frame set finishes.
                Effects.sprites[i].advance(dt * 2);
                if (Effects.sprites[i].frameSet.isFinished()) {
                    Effects.placeSprite(i);
                }
            }

            TimerHud.tick();
            // Once phase 6 is reached, this event is sent again on every later step.
            if (StageFlow.isComplete()) {
                MinigameManager.handleEvent(1, minigameId);
            }
        }
    }

    @Override
    public final void onPointer(int x, int y, int factor) {
        // Only events with factor <= 0 are handled. The raw point is divided by the tile size and
        // shifted by the sprite cache offset, so x 2720 becomes 20 + SpriteCache.offsetX. A press
        // goes to hover, a move to touchDown and a release to touchUp.
        if (factor <= 0) {
            x = x / GridConfig.tileWidth + SpriteCache.offsetX;
            y = y / GridConfig.tileHeight + SpriteCache.offsetY;
            StageFlow.hover(x, y);
        }
    }

    @Override
    public final void onPaint() {
        // Painted back to front: backgrounds, effects, backdrops, towers, timer bar, board cells,
        // upgrades, then the HUD, so a held cell draws over the towers.
        SpriteCache.drawSprite(1787, 320, 192);
        SpriteCache.drawSprite(1788, 320, 192);

        for (int i = 0; i < Effects.sprites.length; i++) {
            Effects.sprites[i].drawAtOrigin();
        }

        SpriteCache.drawSprite(1785, 320, 192);
        Backdrops.backdropImage.renderHome();
        Backdrops.overlayImage.renderHome();
        TowerPanel.drawTowers();
        MusicPlayer.pause();
        TimerHud.draw();
        Board.drawCells();
        TowerPanel.drawUpgrades();
        SpriteCache.initialize();
        TextureManager.drawSprite(1789, 60, 160);

        // secondsLeft is 0 before play and once under 500 ms remain, so the counter is hidden at
        // those times.
        if (Score.secondsLeft > 0) {
            ScreenRenderer.drawWrappedText(8, 165, 104, 64, "" + Score.secondsLeft, 0, 0, 99, true);
        }

        HudCounters.draw();
        super.onPaint();
    }

    @Override
    public final void onCommand(int command) {
        super.onCommand(command);
    }

    @Override
    public final void onPointerMove(int x, int y, int factor) {
        if (factor <= 0) {
            x = x / GridConfig.tileWidth + SpriteCache.offsetX;
            y = y / GridConfig.tileHeight + SpriteCache.offsetY;
            StageFlow.touchDown(x, y);
        }
    }

    @Override
    public final void onPointerUp(int x, int y, int factor) {
        if (factor <= 0) {
            x = x / GridConfig.tileWidth + SpriteCache.offsetX;
            y = y / GridConfig.tileHeight + SpriteCache.offsetY;
            StageFlow.touchUp(x, y);
        }
    }
}
