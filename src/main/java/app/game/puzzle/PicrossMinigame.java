/*
 * Runs a grid puzzle as a minigame in which the player taps target cells. The constructor sets
 * cell sizes in GameConfig and starts PuzzleLogic. Touches become grid cells that are handed to
 * PuzzleLogic.onTap. Each update advances PuzzleLogic and the tile, viewport and sprite systems.
 * Once PuzzleLogic reaches its done phase, update reports the level to MinigameManager.
 */
package app.game.puzzle;

import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import game.fog.FogGrid;
import app.game.puzzle.logic.PuzzleLogic;
import app.game.puzzle.state.GameConfig;
import app.game.tiles.GameInit;
import app.game.tiles.SpriteManager;
import app.game.tiles.TileGrid;
import app.game.tiles.Viewport;
import app.geom2.Vector2i;
import app.minigame2.BackdropPainter;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;

public final class PicrossMinigame  extends MinigameBase {
    public boolean running;

    /**
     * GameConfig has to be filled in before PuzzleLogic.start runs, and the inherited score must
     * already exist, because start zeroes its value and multiplier.
     */
    public PicrossMinigame(int viewportWidth, int viewportHeight) {
        super(viewportWidth, viewportHeight);
        MinigameManager.handleEvent(9, -1);
        HudLabels.tickTimer(HudLabels.stateActive);
        GameConfig.cellSize = 68;
        GameConfig.rowSize = 121;
        GameConfig.paused = false;
        GameConfig.grid = new Vector2i();
        PuzzleLogic.start(score);
        running = true;
    }

    @Override
    public void reset() {
        PuzzleLogic.reset();
        running = true;
        super.reset();
    }

    @Override
    public void onTouch(final int x, final int y, final int phase) {
        // Positive phases are dropped, so only a phase of zero or less reaches the puzzle.
        if (phase > 0) {
            return;
        }
        // Pixel x is divided by 68 and pixel y by 121, then the fog grid origin is added, so a
        // touch at (150, 250) with origin (0, 0) gives cell (2, 2); the one shared vector is
        // overwritten on every tap.
        GameConfig.grid.x = x / GameConfig.cellSize + FogGrid.originX;
        GameConfig.grid.y = y / GameConfig.rowSize + FogGrid.originY;
        PuzzleLogic.onTap(GameConfig.grid);
    }

    @Override
    public void onTouchRelease(int x, int y, int phase) {
        // ignored
    }

    @Override
    public void onTouchMove(int x, int y, int phase) {
        // ignored
    }

    @Override
    public void draw() {
        BackdropPainter.paintRows();
        SpriteManager.draw();
        TileGrid.render();
        FogGrid.idle();
        int row = FogGrid.originX;
        final int row1 = FogGrid.originY;
        int y = row1 + 32;
        int farFade = Viewport.viewport.fadeAmount;
        // One overlay strip is drawn per 255 units of fade, and the last strip takes the remainder
        // as its alpha; a fadeAmount of 600 gives alphas 255, 255 and 90 at x offsets 57, 85 and
        // 113 past the origin, while a fade of zero or less draws nothing.
        while (farFade > 0) {
            FogGrid.drawWithSize(474, row + 57, y, false, 0, Math.min(255, farFade));
            row += 28;
            farFade = Math.max(0, farFade - 255);
        }
        MusicSequencer.pauseCurrent();
        HudLabels.draw();
        super.draw();
    }

    @Override
    public void onMessage(int id) {
        super.onMessage(id);
    }

    @Override
    public void update(int deltaMs) {
        super.update(deltaMs);

        PuzzleLogic.update(deltaMs);
        GameInit.elapsed += deltaMs;
        TileGrid.scroll(deltaMs);
        Viewport.viewport.refresh();
        SpriteManager.update(0, 0);


        // Nothing leaves the done phase, so running limits this event to one send.
        if(running && PuzzleLogic.isFinished()) {
            running = false;
            MinigameManager.handleEvent(1, level);
        }
    }
}
