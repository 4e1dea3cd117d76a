/*
 * Drives the minigame's outer state machine around SpinLogic: 0 intro, 1 waiting for the start
 * button, 2 quiz, 3 reward request, 4 result, 5 reward shown, 6 timed wait, 7 finished. enterState
 * does one-time work on entry. update polls for the condition that moves each state on: a sequence
 * ending, a server response, an empty screen stack or the time limit. Touch events reach SpinLogic
 * only in state 2. SpinLogic calls back setBonusRound, consumeTry and getRemainingTries, so the
 * try counter is shared. init must run before update; it builds the cockpit scene objects that
 * dispose later releases.
 */
package app.minigame.flow;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.RewardInfo;
import app.game.ui.cockpit.Brightness;
import app.game.ui.cockpit.ButtonPanel;
import app.game.ui.cockpit.Dashboard;
import app.game.ui.cockpit.KnobGroup;
import app.game.ui.cockpit.SceneController;
import app.game.ui.cockpit.SettingsApplier;
import app.game.ui.cockpit.Stage;
import app.game.ui.cockpit.Steering;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.minigame2.MinigameScore;
import app.script2.ScriptPlayer;
import app.screen.ScreenManager;
import app.task.ObjectTask;
import app.task.Task;
import app.ui.screen4.InfoScreen;
import app.viewport.Viewport;

public final class StageController {
	
	private static int state;
	private static boolean bonusRound;
	private static MinigameScore context;
	private static long elapsedMs;
	private static long timeLimitMs;
	private static boolean introPending;
	private static int lastRoll;
	private static RewardInfo rewardItem;
	private static int rewardSlot;
	private static boolean pendingSpin;
	private static int musicHandle;
	private static int remainingTries;
	/**
	 * Reward target sent with the bonus request, indexed by ServerConfig.retries.
	 */
	private static int[] levelTargets = new int[] { 100, 120, 150 };
	
	private static boolean showIntro = true;
	private static boolean showTutorial = true;
	
	public static int maxTries = 3;
	/**
	 * Tries per difficulty, reloaded every time state 1 is entered.
	 */
	public static int[] triesPerLevel = new int[] { 6, 4, 3 };
	
	public static int getRemainingTries() {
		return remainingTries;
	}

	private static short[] spriteIds = new short[] {
		16445,
		16434,
		16435,
		16436,
		16437,
		16438,
		16439,
		16440,
		16441,
		16442,
		16443,
		16444,
		16446
	};

	public static void dispose() {
		ActionQueue.releaseSlot(musicHandle);
		SpinLogic.idle();
		SceneController.hudPanel = null;
		SceneController.minimap = null;
		Stage.dispose();
		Dashboard.dispose();
		ButtonPanel.release();
		Steering.release();
		ScoreHud.release();
		KnobGroup.reset();
	}

	public static void update(int deltaTime) {
		// Accumulates on every frame and is zeroed when state 6 starts, so state 6 measures its
		// own duration.
		elapsedMs += deltaTime;
		SpinLogic.onUpdate();

		if (state != 2) {
			// Outside the quiz, each frame has a 1 in 121 chance to queue action 1251.
			if (MersenneRandom.nextRange(0, 120) == 0) {
				ActionQueue.registerId(1251, ServerConfig.defaultDuration / 6);
			}
		}

		switch (state) {
			case 0:
				if (!MusicSequencer.isActive()) {
					enterState(1);
				}
			break;
			case 3:
				// Polled every frame; null means the response has not arrived, so state 3 holds
				// until it does.
				Task response = CurrencyLedger.takePendingRequest(rewardSlot);
				if (response != null) {
					CurrencyLedger.onRequestFinished(true, rewardSlot);
					rewardItem = (RewardInfo) ((ObjectTask) response).value;
					CurrencyLedger.logCurrencyChange(rewardItem.crowns, rewardItem.rubies, rewardItem.sapphire, "MGYacht reward");
					rewardSlot = -1;
					enterState(4);
				}
			break;
			case 4:
				if (!MusicSequencer.isActive()) {
					// Without a bonus, play returns to state 1, where the tries are refilled for
					// another attempt.
					if (bonusRound) {
						enterState(5);
					} else {
						enterState(1);
					}
				}
			break;
			case 5:
				// Waits until the InfoScreen pushed in state 5 is dismissed.
				if (ScreenManager.isEmpty()) {
					elapsedMs = 0;
					enterState(6);
				}
			break;
			case 6:
				// elapsedMs counts from entering state 6.
				if (elapsedMs > timeLimitMs) {
					enterState(7);
				}
			break;
		}

		boolean musicActive = MusicSequencer.isActive() || MusicSequencer.isFadeTrackCurrent();
		boolean showAlert = ScriptPlayer.registers[0] == 9 || ScriptPlayer.registers[1] == 9;
		// The alert shows only while a sequence runs and register 0 or 1 equals 9.
		Dashboard.setAlert(musicActive && showAlert ? true : false);
		// Brightness follows the remaining tries every frame, including during the quiz.
		Brightness.setLevel(remainingTries);
	}

	public static void onTouchDown(int x, int y) {
		if (state == 2) {
			SpinLogic.onTouchDown(x, y);
		} else {
			KnobGroup.handleTouch(x, y);
		}
	}

	public static void init(MinigameScore context) {
		MusicSequencer.startSequence(spriteIds.length, spriteIds, 12, 0, 3);
		SpinLogic.init();
		elapsedMs = 0;
		bonusRound = false;
		pendingSpin = false;
		SceneController.offset = 1280;
		SceneController.lastTick = 768;
		SceneController.hudPanel = new Viewport(8027);
		SceneController.hudPanel.setPosition(640, 384);
		SceneController.minimap = new Viewport(8028);
		SceneController.minimap.setPosition(640, 384);
		SceneController.worldRenderer = new Sprite((short) 16144);
		SceneController.worldRenderer.setPosition(640, 0);
		SceneController.camera = new Vector2i();
		SceneController.player = new Interpolator(0, 120);
		SceneController.player.setTarget(16);
		SceneController.fader = new Interpolator(0, 20);
		Stage.init();
		Dashboard.init();
		ButtonPanel.init();
		Steering.init();
		Brightness.bar = new Interpolator(0, 30);
		ScoreHud.setup();
		KnobGroup.init();
		enterState(0);
		StageController.context = context;
		StageController.context.value = 0;
		StageController.context.multiplier = 0;
		rewardSlot = -1;
		// State 6 lasts just over one second.
		timeLimitMs = 1000L;
		introPending = true;
		musicHandle = ActionQueue.scheduleWithParam(1276, ActionQueue.defaultLow, ServerConfig.defaultDuration / 4);
	}

	public static void setBonusRound(boolean bonus) {
		bonusRound = bonus;
		enterState(3);
	}

	public static boolean isFinished() {
		return state == 7;
	}

	public static int consumeTry() {
		// Returns the count before the decrement: with 3 left it returns 3 and leaves 2.
		return remainingTries--;
	}

	public static void renderMessage() {
		if (bonusRound) {
			ButtonPanel.press();
		} else {
			ButtonPanel.setProgress(lastRoll);
		}
	}

	private static void enterState(int state) {
		StageController.state = state;
		switch (state) {
			case 0:
				SettingsApplier.apply(0);
				MusicSequencer.switchTrack(1, 0, true, true);
				// showIntro is true only for the first init in the process; after that, saveState
				// receives false.
				MusicSequencer.saveState(showIntro);
				showIntro = false;
				introPending = false;
			break;
			case 1:
				remainingTries = triesPerLevel[ServerConfig.retries];
			break;
			case 2:
				MusicSequencer.switchTrack(2, 0, true, true);
				MusicSequencer.saveState(showTutorial);
				showTutorial = false;
				SettingsApplier.apply(1);
				Brightness.setLevel(triesPerLevel[ServerConfig.retries]);
				SpinLogic.start();
			break;
			case 3:
				if (bonusRound) {
					int target = levelTargets[ServerConfig.retries];
					Task request = ServerConfig.sbvService.createRewardTask(ServerConfig.gameData.active, 14, ServerConfig.retries, target, true, ServerConfig.retries > 1 ? true : false);
					// pendingSpin stays set afterwards, which makes MiniGameScreen.reportScore
					// skip its own reward report.
					rewardSlot = CurrencyLedger.submitRequest(request);
					pendingSpin = true;
				} else {
					enterState(4);
				}
			break;
			case 4:
				SettingsApplier.apply(0);
				int track = bonusRound ? 0 : 1;
				// A roll of 0..4 is passed to the sequence and kept for renderMessage.
				lastRoll = MersenneRandom.nextRange(0, 4);
				MusicSequencer.switchTrack(8, 0, true, true);
				MusicSequencer.setCurrentVolume(2, track);
				MusicSequencer.setCurrentVolume(3, lastRoll);
				MusicSequencer.stopMusic();
			break;
			case 5:
				// Display priority is item, then rubies, then crowns. rewardItem is set in state
				// 3, which is the only path to state 5.
				if (rewardItem.itemSegment >= 0) {
					MusicSequencer.switchTrack(11, 0, true, true);
					MusicSequencer.setCurrentVolume(0, rewardItem.itemTypeId);
					MusicSequencer.setCurrentVolume(1, rewardItem.itemSegment);
					MusicSequencer.setCurrentVolume(2, rewardItem.itemId);
					MusicSequencer.stopMusic();
				} else if (rewardItem.rubies > 0) {
					MusicSequencer.switchTrack(10, 0, true, true);
					MusicSequencer.setCurrentVolume(0, rewardItem.rubies);
					MusicSequencer.stopMusic();
				} else {
					MusicSequencer.switchTrack(9, 0, true, true);
					MusicSequencer.setCurrentVolume(0, rewardItem.crowns);
					MusicSequencer.stopMusic();
				}
				ScreenManager.push(new InfoScreen(StringTable.getString(1572872), "", rewardItem));
			break;
		}
	}

	public static void onTouchMove(int x, int y) {
		if (state == 2) {
			SpinLogic.onTouchMove(x, y);
		}
	}

	public static void setHudVisible(boolean visible) {
		ScoreHud.flip(visible);
	}

	public static boolean hasPendingSpin() {
		return pendingSpin;
	}

	public static void tickSpin() {
		SpinLogic.submitAnswer();
	}

	public static void onTouchUp(int x, int y) {
		switch (state) {
			case 0:
				if (MusicSequencer.isActive()) {
					MusicSequencer.returnToMain();
				}
				break;
			case 1:
				if (ButtonPanel.hitTest(x, y)) {
					enterState(2);
				}
				break;
			case 2:
				SpinLogic.onTouchUp(x, y);
				break;
		}
	}
}
