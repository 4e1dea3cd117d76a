/*
 * Hosts the minigame by routing base-class hooks to static controllers. The constructor resets the
 * camera and initializes StageController with this game's score object. update runs the stage
 * logic, then advances scene objects in a fixed order, and signals MinigameManager once
 * StageController reports it has finished. draw layers the stage, knobs, buttons, steering, score
 * label and the tries icons before the base class draws. Touch hooks forward to CameraController,
 * which converts coordinates and passes them to StageController.
 */
package app.minigame3;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.game.ui.cockpit.Brightness;
import app.game.ui.cockpit.ButtonPanel;
import app.game.ui.cockpit.Dashboard;
import app.game.ui.cockpit.KnobGroup;
import app.game.ui.cockpit.SceneController;
import app.game.ui.cockpit.Stage;
import app.game.ui.cockpit.Steering;
import app.input3.KeyState;
import app.minigame.flow.ScoreHud;
import app.minigame.flow.StageController;
import app.minigame.view.CameraController;
import app.minigame.view.ViewFlags;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import app.screen.ScreenManager;
import game.fog.FogGrid;

public final class MiniGameScreen extends MinigameBase {

	public boolean initialized;

	public MiniGameScreen(int levelIndex, int roundId) {
		super(levelIndex, roundId);
		MinigameManager.handleEvent(9, -1);
		HudLabels.tickTimer(HudLabels.stateActive);
		CameraController.reset();
		StageController.init(this.score);
		this.initialized = true;
	}

	@Override
	public final void reset() {
		// Static controller state is released before the base reset runs.
		StageController.dispose();
		super.reset();
	}

	@Override
	public final void update(int deltaTime) {
		super.update(deltaTime);

		// Timing resets only while the game is not paused and no screen is open.
		if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
			if (KeyState.isHeld(8) || ViewFlags.showLeftPanel) {
				MusicSequencer.resetTiming();
			}

			if (KeyState.isHeld(16) || ViewFlags.showRightPanel) {
				MusicSequencer.resetTiming();
			}
		}

		StageController.update(deltaTime);
		
		SceneController.worldRenderer.updateTime();
		SceneController.player.advance();
		SceneController.fader.advance();
		SceneController.hudPanel.tick();
		SceneController.minimap.tick();
		SceneController.hudPanel.alpha = SceneController.fader.value;
		SceneController.minimap.alpha = SceneController.fader.value;
		
		int panTarget = 16;
		
		// When the player interpolator stops, it is retargeted to 0 if its target was above 0 and
		// to 16 otherwise, so the stage bobs between 0 and 16.
		if (SceneController.player.target > 0) {
			panTarget = 0;
		}

		if (!SceneController.player.isMoving()) {
			SceneController.player.setTarget(panTarget);
		}

		SceneController.camera.y = SceneController.player.value;
		
		Stage.scrollTo(0, SceneController.player.value);
		Dashboard.update(deltaTime);
		ButtonPanel.update(deltaTime);
		Steering.update(deltaTime);
		Brightness.bar.advance();
		ScoreHud.updateFrame(deltaTime);
		KnobGroup.update(deltaTime);
		// Fires on every frame while state 7 holds.
		if (StageController.isFinished()) {
			MinigameManager.handleEvent(1, this.level);
		}
	}

	@Override
	public final void onTouch(int x, int y, int pointerId) {
		CameraController.press(x ,y, pointerId);
	}

	@Override
	public final void draw() {
		Stage.draw();
		SceneController.handleCommand(0);
		KnobGroup.draw();
		ButtonPanel.draw();
		SceneController.handleCommand(1);
		Steering.draw();
		ScoreHud.draw();

		// Each icon shows up to 255 units of the bar; a value of 600 draws icons sized 255, 255
		// and 90, spaced 28 apart.
		if (Brightness.level == 1) {
			int x = FogGrid.originX + 57;
			int y = FogGrid.originY + 32;

			// one icon per 255 units of the bar value
			for (int left = Brightness.bar.value; left > 0; left = Math.max(0, left - 255)) {
				FogGrid.drawWithSize(474, x, y, false, 0, Math.min(255, left));
				x += 28;
			}
		}
		
		HudLabels.draw();
		super.draw();
	}

	@Override
	public final void onMessage(int messageType) {
		super.onMessage(messageType);
	}

	@Override
	public final void onTouchRelease(int x, int y, int pointerId) {
		CameraController.drag(x, y, pointerId);
	}

	@Override
	public final void reportScore() {
		// Skipped when a bonus reward request was already sent in StageController state 3.
		if (!StageController.hasPendingSpin()) {
			// multiplier is set to 0 by StageController.init and is not changed in the shown code.
			int currency = this.score.multiplier;
			CurrencyLedger.logCurrencyChange(currency, 0, 0, "");
			ServerConfig.sbvService.createRewardTask(ServerConfig.gameData.active, this.level, ServerConfig.retries, currency, false, ServerConfig.retries > 1 ? true : false).start();
		}
	}

	@Override
	public final void onTouchMove(int x, int y, int pointerId) {
		CameraController.release(x, y, pointerId);
	}
}
