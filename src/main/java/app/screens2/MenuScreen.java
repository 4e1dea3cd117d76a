/*
 * Scene that, when built, sends event 9 to MinigameManager, sets fixed GameSettings values and
 * starts the round with the inherited score. Each update advances the round and board pieces and,
 * once the round is over, sends event 1 with the level. draw layers backdrop, board, cursor,
 * tiles, fog panels and HUD in a fixed order, with the base scene's drawing last. Touches are
 * scaled and offset into FogGrid coordinates before reaching RoundController.
 */
package app.screens2;

import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import app.game.board.BoardRenderer;
import app.game.board.BonusRound;
import app.game.board.Backgrounds;
import app.game.board.HintButton;
import app.game.board.MenuCursor;
import app.game.board.PanelImages;
import app.game.board.StartButton;
import app.game.board.TileSet;
import app.game.board.TimerGauge;
import app.game.board.Viewport;
import app.game.round.RoundController;
import app.game.settings.GameSettings;
import app.graphics.TextRenderer;
import app.minigame2.BackdropPainter;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import game.fog.FogGrid;

public final class MenuScreen extends MinigameBase {
	public boolean initialized;

	public MenuScreen(int sceneId, int levelIndex) {
		super(sceneId, levelIndex);
		MinigameManager.handleEvent(9, -1);
		HudLabels.tickTimer(HudLabels.stateActive);

		// currentLevel and lastScore also serve as the divisors onTouch applies to screen
		// coordinates.
		GameSettings.currentLevel = 68;
		GameSettings.lastScore = 121;
		GameSettings.soundEnabled = false;

		RoundController.start(score);
		initialized = true;
	}

	@Override
	final public void reset() {
		RoundController.releaseAssets();
		super.reset();
	}

	@Override
	public final void update(int delta) {
		super.update(delta);
		RoundController.update(delta);
		MenuCursor.update();
		Backgrounds.background.draw();
		Backgrounds.foreground.draw();
		BoardRenderer.update(0, 0x300);
		BonusRound.update(0x21);
		StartButton.animate(0x21);
		TileSet.drawTiles(delta);
		HintButton.update(delta);
		Viewport.view.getSize();
		TimerGauge.tick(delta);
		PanelImages.leftSheet.draw();
		PanelImages.rightSheet.draw();

		if (RoundController.isRoundOver()) {
			MinigameManager.handleEvent(1, level);
		}
	}

	@Override
	public final void draw() {
		BackdropPainter.paintRows();
		BoardRenderer.render();
		Backgrounds.background.render();
		Backgrounds.foreground.render();
		MenuCursor.draw();
		TileSet.animateTiles();

		// Bonus round state 4 is animated beneath the cursor markers; any other state is animated
		// later, above the start button.
		if (BonusRound.state == 4) {
			BonusRound.animate();
		}

		MenuCursor.drawMarkers();
		MusicSequencer.pauseCurrent();
		TextRenderer.resetViewport(-1);
		FogGrid.drawAt(1867, 0x0, 0x300);
		FogGrid.drawAt(1866, 0x500, 0x300);
		TimerGauge.render();
		StartButton.draw();

		if (BonusRound.state != 4) {
			BonusRound.animate();
		}

		HintButton.render();
		FogGrid.idle();

		int drawX = FogGrid.originX + 0x39;
		int drawY = FogGrid.originY + 0x20;
		int remaining = Viewport.view.levelIndex;

		// Draws the count in chunks of at most 255, each 0x1c (28) units further right: 600 gives
		// 255, 255 and 90.
		while (remaining > 0) {
			FogGrid.drawWithSize(474, drawX, drawY, false, 0, Math.min(255, remaining));
			drawX += 0x1c;
			remaining = Math.max(0, remaining - 255);
		}

		PanelImages.leftSheet.render();
		PanelImages.rightSheet.render();
		HudLabels.draw();
		super.draw();
	}

	@Override
	public final void onTouch(int screenX, int screenY, int action) {
		// Only actions of 0 or below are handled; with currentLevel at 68, screenX 680 becomes
		// 680/68 = 10 plus FogGrid.originX, using integer division.
		if (action <= 0) {
			RoundController.onTouch(screenX / GameSettings.currentLevel + FogGrid.originX,
					screenY / GameSettings.lastScore + FogGrid.originY);
		}
	}

	@Override
	public final void onTouchRelease(int screenX, int screenY, int action) {
		if (action <= 0) {
			int scaleX = GameSettings.currentLevel;
			int originX = FogGrid.originX;
			int scaleY = GameSettings.lastScore;
			int originY = FogGrid.originY;
		}
	}

	@Override
	public final void onTouchMove(int screenX, int screenY, int action) {
		if (action <= 0) {
			int scaleX = GameSettings.currentLevel;
			int originX = FogGrid.originX;
			int scaleY = GameSettings.lastScore;
			int originY = FogGrid.originY;
		}
	}

	@Override
	public final void onMessage(int msg) {
		super.onMessage(msg);
	}
}
