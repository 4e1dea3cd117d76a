/*
 * Runs the maze minigame screen: the constructor sets the cell size and a shared map point, then
 * starts MazeLogic. Each tick advances MazeLogic, the score counter, tile scrolling, the life
 * ticker and sprites. Taps are turned into grid coordinates and passed to MazeLogic. Painting
 * draws one icon per life from the ticker value. The running flag makes sure the end of the game
 * is reported to MinigameManager a single time.
 */
package app.game.maze;

import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.render.cache.SpriteCache;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.minigame.StripeRenderer;
import app.game.maze.logic.MazeLogic;
import app.game.maze.state.MazeState;
import game.tiles.SessionSetup;
import game.tiles.SpritePool;
import game.tiles.Ticker;
import game.tiles.TileGrid;
import app.geometry.Point;

public final class MazeScreen extends MinigameBase {
	public boolean running;

	/**
	 * MazeLogic.start runs last, after MazeState.map exists and the cell size is set, because
	 * onPointer later divides by that size and writes into that point.
	 */
	public MazeScreen(int minigameId, int hotelLevel) {
		super(minigameId, hotelLevel);
		MinigameManager.handleEvent(9, -1);
		HudCounters.advance(HudCounters.STATE_ACTIVE);
		// setup maze-specific globals
		MazeState.cellWidth = 136;
		MazeState.cellHeight = 204;
		MazeState.ready = false;
		MazeState.map = new Point();
		// initialize sub-systems
		MazeLogic.start(scoreState);
		// mark as running
		this.running = true;
	}

	@Override
	public final void releaseResources() {
		MazeLogic.release();
		super.releaseResources();
	}

	@Override
	public final void advanceTime(int ticks) {
		super.advanceTime(ticks);
		// advance maze state machine
		MazeLogic.update(ticks);
		SessionSetup.score += ticks;
		TileGrid.scroll(ticks);
		Ticker.ticker.step();
		SpritePool.update(0, 0);
		// report back once the maze game has ended
		if (this.running && MazeLogic.isDone()) {
			// Clearing the flag before the report means later ticks, while isDone stays true, do
			// not send event 1 again.
			this.running = false;
			MinigameManager.handleEvent(1, this.minigameId);
		}
	}



	@Override
	public final void onPointer(int x, int y, int pressed) {
		if (pressed <= 0) {
			// Pixel coordinates are divided by the cell size, then the sprite offset is added; for
			// example x = 300 gives 300 / 136 = 2, plus offsetX.
			MazeState.map.x = x / MazeState.cellWidth + SpriteCache.offsetX;
			MazeState.map.y = y / MazeState.cellHeight + SpriteCache.offsetY;
			MazeLogic.handlePointer(MazeState.map);
		}
	}

	@Override
	public final void onPointerMove(int x, int y, int pressed) {}
	@Override
	public final void onPointerUp(int x, int y, int pressed) {}

	@Override
	public final void onPaint() {
		StripeRenderer.drawStripes();
		SpritePool.render();
		TileGrid.draw();
		SpriteCache.initialize();
		int lx = SpriteCache.offsetX + 29;
		int ly = SpriteCache.offsetY + 16;
		// one icon per remaining life, 255 units each
		int lives = Ticker.ticker.value;
		while (lives > 0) {
			// A ticker value of 600 draws icons with 255, 255 and 90, at 29, 43 and 57 past
			// offsetX. A partial last icon appears while the ticker moves toward the lives * 255
			// target that MazeLogic.update sets.
			SpriteCache.drawSpriteRotated(474, lx, ly, false, 0, Math.min(255, lives));
			lx += 14;
			lives = Math.max(0, lives - 255);
		}

		MusicPlayer.pause();
		HudCounters.draw();

		super.onPaint();
	}

	@Override
	public final void onCommand(int cmd) {
		super.onCommand(cmd);
	}
}
