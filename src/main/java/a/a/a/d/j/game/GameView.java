/*
 * Runs one minigame round on top of MinigameBase. The constructor starts the level, the map
 * scroller and the HUD counters, and releaseResources tears them down before the base class does.
 * Each advanceTime moves the view and copies its position into GameState.cursor, then steps the
 * level and the fade meter; only in state 2 does it also animate the HUD panel and the spawned
 * sprites. onPaint chooses what to draw from the same GameState.state, and every pointer event
 * goes to MapScroller.
 */
package a.a.a.d.j.game;

import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.gauge.ChargeGauge;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.render.ScreenRenderer;
import app.render.TextureManager;
import a.a.a.d.j.game.camera.Camera;
import a.a.a.d.j.game.camera.MapScroller;
import a.a.a.d.j.game.hud.GameState;
import a.a.a.d.j.game.hud.HudPanel;
import a.a.a.d.j.game.hud.Layout;
import a.a.a.d.j.game.hud.ScoreHolder;
import a.a.a.d.j.game.hud.Spawner;
import a.a.a.d.j.game.level.LevelScreen;

public final class GameView extends MinigameBase {

	public boolean started;

	public GameView(int gameIdx, int hotelLevel) {
		super(gameIdx, hotelLevel);
		MinigameManager.handleEvent(9, -1);
		HudCounters.advance(HudCounters.STATE_ACTIVE);
		LevelScreen.start(scoreState);
		MapScroller.init();
		started = true;
	}

	@Override
	public final void releaseResources() {
		// LevelScreen.reset releases the track maps, the HUD panel and the spawned sprites, and
		// drops the fade meter.
		LevelScreen.reset();
		MapScroller.release();
		super.releaseResources();
	}

	@Override
	public final void advanceTime(int dt) {
		super.advanceTime(dt);
		// Camera runs before copyToView so that this frame's key scrolling is already part of the
		// cursor that LevelScreen.update reads when it hit-tests taps.
		Camera.updateCamera();
		MapScroller.copyToView();
		LevelScreen.update(dt);
		GameState.meter.step();

		switch (GameState.state) {
		// State 1 is a fade toward 255. It moves to state 2 once the meter stops changing, and
		// setState(2) then eases the meter back to 0.
		case 1:
			if (!GameState.meter.isChanging()) {
				GameState.setState(2);
			}
			break;
		case 2:
			Layout.doNothing();
			HudPanel.draw(dt);
			Spawner.updateAll();
			break;
		default:
			break;
		}
		// Once the level reaches state 4, the completion event is sent on every later frame.
		if (LevelScreen.isFinished()) {
			MinigameManager.handleEvent(1, minigameId);
		}
	}

	@Override
	public final void onPointer(int x, int y, int pointerId) {
		MapScroller.onPointerDown(x, y, pointerId);
	}

	@Override
	public final void onPaint() {

		switch (GameState.state) {
		case 0:
		case 1:
			Layout.drawTrack(4, GameState.cursor);
			MusicPlayer.pause();

			break;
		case 2:
			Layout.drawTrack(1, GameState.cursor);
			Spawner.setPosition(GameState.cursor);
			Layout.drawTrack(2, GameState.cursor);
			Layout.drawTrack(3, GameState.cursor);
			HudPanel.drawLabels();
			// Untimed levels have a limit of -1, which gives (-1 + 500) / 1000 = 0 seconds, so
			// they never draw the badge or the number.
			if (ScoreHolder.score > 0) {
				TextureManager.drawSprite(1789, 60, 40);
				if (ScoreHolder.score > 0) {
					ScreenRenderer.drawWrappedText(8, 45, 104, 64, "" + ScoreHolder.score, 0, 0, 99, true);
				}
			}
			break;
		default:
			break;
		}
		// The gauge mirrors the fade meter on every paint, whatever the state.
		ChargeGauge.setSlot(0, GameState.meter.value);

		HudCounters.draw();
		super.onPaint();
	}

	@Override
	public final void onCommand(int cmd) {
		super.onCommand(cmd);
	}

	@Override
	public final void onPointerMove(int x, int y, int pointerId) {
		MapScroller.onPointerMove(x, y, pointerId);
	}

	@Override
	public final void onPointerUp(int x, int y, int pointerId) {
		MapScroller.onPointerUp(x, y, pointerId);

	}

}
