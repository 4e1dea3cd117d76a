/*
 * Static controller that runs one minigame at a time, plus an optional overlay game
 * (OwnHotelMinigame, id 17) drawn on top. startGame picks the first step. Level types 0, 11, 12
 * and 13 go straight to phase 1. Other types first run a PuzzleMinigame in phase 0, which reports
 * back through handleEvent(0, 18). tick runs a phase machine. Phase 0 advances the game. Phases 1
 * and 3 count down and pause music; then phase 1 builds the concrete game for currentGameId and
 * enters phase 2, while phase 3 tears the game down according to lastEvent. Phase 2 runs the game
 * and can open the overlay. Pointer and paint calls go to the overlay first when it is open.
 */
package app.minigame;

import app.tasks.QueuedIntTask;
import app.tasks.QueuedTask;
import app.model.Product;
import app.model.PurchaseManager;
import app.frame.FrameTimer;
import app.gauge.ChargeGauge;
import app.input.KeyInput;
import app.level.LevelScene;
import app.game.battle.EventLog;
import app.game.play.LevelScreen;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.currency.tracking.TransitionScreen;

public final class MinigameManager {
	/**
	 * Current game; the puzzle intro game in phase 0 and the concrete minigame from phase 2 on.
	 */
	private static MinigameBase game;
	private static int currentGameId;
	private static MinigameBase overlayGame;
	/**
	 * Visit mode from startGame; it is passed to every game constructor built in tick.
	 */
	private static int visitKind;
	private static boolean gameActive;
	private static boolean overlayActive;
	private static ScoreState scoreState;
	/**
	 * Event id (0, 1 or 2) saved by handleEvent; the phase 3 teardown in tick switches on it.
	 */
	private static int lastEvent;
	private static int selectedSlot;
	private static long startTime;
	/**
	 * Set once the countdown ends and music is paused. The following countdown-zero tick does the
	 * switch or teardown, so each switch takes two ticks with a zero countdown.
	 */
	private static boolean pausing;
	public static String[] GAME_NAMES;
	private static boolean reserved;
	private static long lastTickTime;
	/**
	 * Achievement sessions indexed 6 to 15 below; they are loaded in startGame, or lazily in
	 * unlockLevel.
	 */
	private static Product[] achievements;
	private static int countdown;
	/**
	 * A value of -1 means no sale request is pending; loadPendingSale sets it and tick polls it.
	 */
	private static int pendingSaleId;
	private static int phase;
	private static boolean finishRequested;

	static {
		GAME_NAMES = new String[] { "Hotel", "MG1TheViewpoint", "MG2TheVulcano", "MG3AirMail", "MG4AirportSuitcases",
				"MG5MiniGolf", "MG6IceCreamGame", "MG7BeachPuzzle", "MG8Picross", "MG9Speedboat", "MG10Platformer",
				"MG11Zoo", "MG12Popstars", "MG13Collector", "MG14Yacht", "MG15HorseRanch" };
		gameActive = Boolean.FALSE;
		overlayActive = Boolean.FALSE;
		reserved = Boolean.FALSE;
		pausing = Boolean.FALSE;
		lastTickTime = 0L;
		pendingSaleId = -1;
		phase = 0;
	}

	/**
	 * Returns the slot set by handleEvent(9, ...). It is -1 after startGame.
	 */
	public static int getSelectedSlot() {
		return selectedSlot;
	}

	public static void endGame() {
		if (game != null) {
			game.releaseResources();
		}
		game = null;
	}

	public static void dispatchCommand(int command) {
		if (gameActive) {
			game.onCommand(command);
		}
	}

	public static void startGame(int levelType, int visitMode) {
		visitKind = visitMode;
		achievements = PurchaseManager.getSessions();
		// Entries 11 and 12 are force-enabled on every start, but only when the array is long
		// enough to hold them.
		if (ServiceConfig.dataSet.minigameUnlocked != null && ServiceConfig.dataSet.minigameUnlocked.length > 11) {
			ServiceConfig.dataSet.minigameUnlocked[11].enabled = Boolean.TRUE;
		}
		if (ServiceConfig.dataSet.minigameUnlocked != null && ServiceConfig.dataSet.minigameUnlocked.length > 12) {
			ServiceConfig.dataSet.minigameUnlocked[12].enabled = Boolean.TRUE;
		}
		// For level types 0, 11, 12 and 13 no intro game is made: countdown 0 and pausing true
		// make the first tick build the concrete game. For example, type 11 reaches phase 2 on
		// that first tick.
		if (levelType != 0 && levelType != 11 && levelType != 12 && levelType != 13) {
			game = new PuzzleMinigame(levelType, visitMode);
			phase = 0;
		} else {
			countdown = 0;
			phase = 1;
			pausing = Boolean.TRUE;
		}
		scoreState = new ScoreState();
		// Reflects whether a game object exists at this point; for the direct types it stays as it
		// was until tick builds the game.
		gameActive = (game != null) ? Boolean.TRUE : Boolean.FALSE;
		currentGameId = levelType;
		selectedSlot = -1;
		// Resets the tick base, so time spent before the start is not counted as elapsed ticks.
		lastTickTime = FrameTimer.getActiveTime();
		finishRequested = Boolean.FALSE;
		// Id 0 logs a hotel event instead of a minigame event; visit mode 1 means visiting a
		// hotel.
		if (currentGameId != 0) {
			int gameId = currentGameId;
			CurrencyTracker.logEventWithParams("Player started minigame", "Name",
					(gameId >= 0 && gameId < GAME_NAMES.length) ? GAME_NAMES[gameId] : "Unknown");
		} else if (visitMode == 1) {
			CurrencyTracker.logEvent("Player visiting a hotel");
		} else {
			CurrencyTracker.logEvent("Player entering own hotel");
		}
		startTime = CurrencyTracker.getElapsedSeconds();
	}

	public static void dispatchPointer(int keys, int x, int y, int pointerId) {
		if (overlayActive) {
			overlayGame.dispatchPointer(keys, x, y, pointerId);
		} else if (gameActive) {
			game.dispatchPointer(keys, x, y, pointerId);
		}
	}

	/**
	 * Zeroes the source's bonus when its score is 0 (this changes the passed record), then copies
	 * every field into the manager's record.
	 */
	private static void copyScore(ScoreState sourceSS) {
		if (sourceSS.score == 0) {
			sourceSS.bonus = 0;
		}
		scoreState.score = sourceSS.score;
		scoreState.bonus = sourceSS.bonus;
		scoreState.scoreLabel = sourceSS.scoreLabel;
		scoreState.bonusLabel = sourceSS.bonusLabel;
		scoreState.combo = sourceSS.combo;
	}

	public static boolean isGameActive() {
		return gameActive;
	}

	public static boolean isLevelUnlocked(int index) {
		// Reports unlocked when the unlock array is missing or the index lies past its end.
		return (ServiceConfig.dataSet.minigameUnlocked != null && index < ServiceConfig.dataSet.minigameUnlocked.length)
				? ServiceConfig.dataSet.minigameUnlocked[index].enabled
				: Boolean.TRUE;
	}

	/**
	 * Each currency whose balance covers its price, with the price above 0, queues an unlock
	 * request and marks the game enabled. When every price is 0 (always so with free), the game is
	 * unlocked only if it was still locked. Any unlock completes achievement 6, and a fully
	 * enabled array completes achievement 7. For example, free on an already unlocked index
	 * returns false.
	 */
	public static boolean unlockLevel(int index, boolean free) {
		int sap = free ? 0 : ServiceConfig.dataSet.sapphireMinigamePrice[index];
		int rub = free ? 0 : ServiceConfig.dataSet.rubyMinigamePrice[index];
		int coin = free ? 0 : ServiceConfig.dataSet.crownMinigamePrice[index];
		boolean purchased = Boolean.FALSE;
		if (achievements == null) {
			achievements = PurchaseManager.getSessions();
		}
		if (ServiceConfig.dataSet.currentSapphires >= sap && sap > 0) {
			CurrencyTracker.enqueue(ServiceConfig.sbvService
					.unlockMinigame(ServiceConfig.dataSet.sessionId, index));
			ServiceConfig.dataSet.minigameUnlocked[index].enabled = Boolean.TRUE;
			if (!PurchaseManager.findSession(achievements[6].title).isComplete()) {
				PurchaseManager.finishPurchase(achievements[6].title);
			}
			purchased = Boolean.TRUE;
		}
		if (ServiceConfig.dataSet.currentRubies >= rub && rub > 0) {
			CurrencyTracker.enqueue(ServiceConfig.sbvService
					.unlockMinigame(ServiceConfig.dataSet.sessionId, index));
			ServiceConfig.dataSet.minigameUnlocked[index].enabled = Boolean.TRUE;
			if (!PurchaseManager.findSession(achievements[6].title).isComplete()) {
				PurchaseManager.finishPurchase(achievements[6].title);
			}
			purchased = Boolean.TRUE;
		}
		if (ServiceConfig.dataSet.currentCrowns >= coin && coin > 0) {
			CurrencyTracker.enqueue(ServiceConfig.sbvService
					.unlockMinigame(ServiceConfig.dataSet.sessionId, index));
			ServiceConfig.dataSet.minigameUnlocked[index].enabled = Boolean.TRUE;
			if (!PurchaseManager.findSession(achievements[6].title).isComplete()) {
				PurchaseManager.finishPurchase(achievements[6].title);
			}
			purchased = Boolean.TRUE;
		}
		if (sap == 0 && rub == 0 && coin == 0 && !ServiceConfig.dataSet.minigameUnlocked[index].enabled) {
			CurrencyTracker.enqueue(ServiceConfig.sbvService
					.unlockMinigame(ServiceConfig.dataSet.sessionId, index));
			ServiceConfig.dataSet.minigameUnlocked[index].enabled = Boolean.TRUE;
			if (!PurchaseManager.findSession(achievements[6].title).isComplete()) {
				PurchaseManager.finishPurchase(achievements[6].title);
			}
			purchased = Boolean.TRUE;
		}
		boolean allUnlocked = Boolean.TRUE;
		for (int i = 0; i < ServiceConfig.dataSet.minigameUnlocked.length; i++) {
			if (!ServiceConfig.dataSet.minigameUnlocked[i].enabled) {
				allUnlocked = Boolean.FALSE;
				break;
			}
		}
		if (allUnlocked && !PurchaseManager.findSession(achievements[7].title).isComplete()) {
			PurchaseManager.finishPurchase(achievements[7].title);
		}
		return purchased;
	}

	public static void tick() {
		// Elapsed active time since the last tick, truncated to int; lastTickTime is reset at the
		// end of each tick.
		int ticks = (int) (FrameTimer.getActiveTime() - lastTickTime);
		QueuedTask cachedRequest;

		switch (phase) {
		case 0:
			game.advanceTime(ticks);
			break;
		case 1:
			// In phase 1 the intro game keeps running while the countdown runs, then control falls
			// through to the countdown code shared with phase 3.
			if (game != null) {
				game.advanceTime(ticks);
			}
			//fall through
		case 3:
			if (countdown > 0) {
				countdown--;
			}
			// With countdown 15 from handleEvent, the 15th tick takes it from 1 to 0 and pauses
			// music; the 16th does the switch or teardown. While rewards are pending and a game
			// exists, that step is held back.
			if (countdown == 0) {
				if (CurrencyTracker.hasPendingRewards() && game != null) {
					// Phase 1 has already advanced the game above, so only phase 3 advances it
					// here, which avoids a double step.
					if (phase != 1) {
						game.advanceTime(ticks);
					}
				} else if (!pausing) {
					pausing = Boolean.TRUE;
					MusicPlayer.playPrevious();
				} else {
					gameActive = Boolean.FALSE;
					pausing = Boolean.FALSE;
					// Phase 1 ends by discarding the intro game and building the game for
					// currentGameId. An id that no case matches leaves game null, and then phase 3
					// with lastEvent 2 follows.
					if (phase == 1) {
						endGame();
						phase = 2;
						switch (currentGameId) {
						case 0:
							game = new LevelScene(currentGameId, visitKind);
							break;
						case 1:
							game = new a.a.a.d.j.game.GameView(currentGameId, visitKind);
							break;
						case 2:
							game = new app.game.stage2.Stage(currentGameId, visitKind);
							break;
						case 3:
							game = new app.game.scene.GameScene(currentGameId, visitKind);
							break;
						case 4:
							game = new app.screens.GameScreen(currentGameId, visitKind);
							break;
						case 5:
							game = new app.scene.map.MapScene(currentGameId, visitKind);
							break;
						case 6:
							game = new app.game.GameScene(currentGameId, visitKind);
							break;
						case 7:
							game = new game.minigame.screen.BeatScreen(currentGameId, visitKind);
							break;
						case 8:
							game = new app.game.maze.MazeScreen(currentGameId, visitKind);
							break;
						case 9:
							game = new game.scene.GameScene(currentGameId, visitKind);
							break;
						case 10:
							game = new LevelScreen(currentGameId, visitKind);
							break;
						case 11:
							game = new app.view.play.PlayView(currentGameId, visitKind);
							break;
						case 12:
							game = new app.game.view2.GameView(currentGameId, visitKind);
							break;
						case 13:
							game = new app.stage.StageScreen(currentGameId, visitKind);
							break;
						case 14:
							game = new app.game.yacht.YachtScreen(currentGameId, visitKind);
							break;
						case 15:
							game = new app.ui.game.GameScreen(currentGameId, visitKind);
						}
						gameActive = (game != null) ? Boolean.TRUE : Boolean.FALSE;
						lastTickTime = FrameTimer.getActiveTime();
						if (!gameActive) {
							phase = 3;
							lastEvent = 2;
						} else {
							// Command 4 activates the new game so it receives pointer input.
							game.onCommand(4);
							TransitionScreen.startTransition(20, 3, false);
						}
					} else {
						// Event 0 records results through finishGame and closes the overlay as
						// well. Events 1 and 2 already copied the score in handleEvent, so they
						// only send command 2 and release.
						switch (lastEvent) {
						case 0:
							if (game != null) {
								finishGame(currentGameId);
								game.onCommand(0);
								game.releaseResources();
							}
							game = null;
							if (overlayGame != null) {
								overlayGame.onCommand(0);
								overlayGame.releaseResources();
							}
							overlayGame = null;
							overlayActive = Boolean.FALSE;
							break;
						case 1:
						case 2:
							if (game != null) {
								game.onCommand(2);
								game.releaseResources();
							}
							game = null;
							break;
						}
					}
				}
			}
			break;
		case 2:
			if (gameActive && !overlayActive) {
				// Key code 2048, pressed while ChargeGauge has no level, raises the same flag as
				// requestFinish.
				if (!ChargeGauge.hasLevel() && KeyInput.isKeyPressed(2048)) {
					finishRequested = Boolean.TRUE;
				}
				game.advanceTime(ticks);
				// Game id 16 never gets the overlay. Otherwise command 3 deactivates the game
				// beneath while the overlay, started with command 4, takes input.
				if (finishRequested && game.getMinigameId() != 16) {
					overlayActive = Boolean.TRUE;
					overlayGame = new OwnHotelMinigame(17, currentGameId);
					overlayGame.onCommand(4);
					game.onCommand(3);
				}
			}
			if (overlayActive) {
				overlayGame.advanceTime(ticks);
			}
		}
		// Cleared every tick, so a finish request counts only if it is raised between two ticks.
		finishRequested = Boolean.FALSE;
		lastTickTime = FrameTimer.getActiveTime();
		// Polls each tick until the cached reply appears, then logs it once and clears the id.
		if (pendingSaleId >= 0) {
			cachedRequest = CurrencyTracker.takeCachedRequest(pendingSaleId);
			if (cachedRequest != null) {
				// The reply is taken to be a QueuedIntTask; its value is logged as the number of
				// sessions played.
				int sessionsCompleted = ((QueuedIntTask) cachedRequest).value;
				CurrencyTracker.onRequestFinished(Boolean.TRUE, pendingSaleId);
				CurrencyTracker.logEventArray("Rubyshop first sale", new String[] { "Sessions played",
						"" + sessionsCompleted, "Hotel Level",
						"" + CurrencyTracker.getLevelForXp(ServiceConfig.dataSet.playerScore),
						"Building 1 height", "" + EventLog.countBuiltFloors((short) 0), "Building 2 height",
						"" + EventLog.countBuiltFloors((short) 1) });
				pendingSaleId = -1;
			}
		}
	}

	/**
	 * Copies the game's final score, reports it through drawHud unless the id is 0, 16, 17, 18 or
	 * 19, and completes achievements not yet complete. Total rubies (current plus spent) above
	 * 1000, 5000 or 50000 map to indices 8, 9 and 10. A nonzero score maps to 11, and to 14 if
	 * state is at least 2. Wins above 20 or 75 map to 12 or 13, and hard wins above 20 map to 15.
	 * For example, 800 held plus 300 spent gives 1100 and completes only index 8.
	 */
	private static void finishGame(int gameId) {
		ScoreState finalScore = game.copyScore();
		copyScore(finalScore);
		int score = finalScore.score;
		if (gameId != 0 && gameId != 17 && gameId != 18 && gameId != 19 && gameId != 16) {
			game.drawHud();
		}
		if (ServiceConfig.dataSet.currentRubies + ServiceConfig.dataSet.rubysSpent > 1000
				&& !PurchaseManager.findSession(achievements[8].title).isComplete()) {
			PurchaseManager.finishPurchase(achievements[8].title);
		}
		if (ServiceConfig.dataSet.currentRubies + ServiceConfig.dataSet.rubysSpent > 5000
				&& !PurchaseManager.findSession(achievements[9].title).isComplete()) {
			PurchaseManager.finishPurchase(achievements[9].title);
		}
		if (ServiceConfig.dataSet.currentRubies + ServiceConfig.dataSet.rubysSpent > 50000
				&& !PurchaseManager.findSession(achievements[10].title).isComplete()) {
			PurchaseManager.finishPurchase(achievements[10].title);
		}
		if (score != 0 && !PurchaseManager.findSession(achievements[11].title).isComplete()) {
			PurchaseManager.finishPurchase(achievements[11].title);
		}
		if (score != 0 && ServiceConfig.state >= 2
				&& !PurchaseManager.findSession(achievements[14].title).isComplete()) {
			PurchaseManager.finishPurchase(achievements[14].title);
		}
		if (ServiceConfig.dataSet.minigamesWon > 20
				&& !PurchaseManager.findSession(achievements[12].title).isComplete()) {
			PurchaseManager.finishPurchase(achievements[12].title);
		}
		if (ServiceConfig.dataSet.minigamesWon > 75
				&& !PurchaseManager.findSession(achievements[13].title).isComplete()) {
			PurchaseManager.finishPurchase(achievements[13].title);
		}
		if (ServiceConfig.dataSet.minigamesHard > 20
				&& !PurchaseManager.findSession(achievements[15].title).isComplete()) {
			PurchaseManager.finishPurchase(achievements[15].title);
		}
	}

	public static void handleEvent(int eventId, int payload) {
		switch (eventId) {
		case 0:
			// When the overlay reports itself as id 17, it is closed and the game beneath is
			// reactivated. If a countdown is still running, the phase 3 teardown resumes.
			if (payload == 17 && overlayActive) {
				overlayActive = Boolean.FALSE;
				overlayGame = null;
				game.onCommand(4);
				if (countdown > 0) {
					phase = 3;
				}
				break;
			} else {
				// A normal end: command 7 stops the game and the countdown restarts at 15. Phase 0
				// moves to 1 so the next game is built; any other phase moves to 3 for teardown.
				game.onCommand(7);
				lastEvent = eventId;
				countdown = 15;
				lastTickTime = FrameTimer.getActiveTime();
				if (phase == 0) {
					phase = 1;
				} else {
					phase = 3;
				}
				break;
			}
		case 1:
			// The payload is used as the game id, which decides whether finishGame reports the
			// score.
			finishGame(payload);
			game.onCommand(7);
			lastEvent = eventId;
			countdown = 15;
			phase = 3;
			break;
		case 2:
			// Keeps the score but does no reporting and completes no achievements.
			copyScore(game.copyScore());
			game.onCommand(7);
			lastEvent = eventId;
			countdown = 15;
			phase = 3;
			lastTickTime = FrameTimer.getActiveTime();
			break;
		// Slot choice, read by OwnHotelMinigame through getSelectedSlot; startGame resets it to
		// -1.
		case 9:
			selectedSlot = payload;
			break;
		}
	}

	public static void dispatchPointerMove(int keys, int x, int y, int pointerId) {
		if (overlayActive) {
			overlayGame.dispatchPointerMove(keys, x, y, pointerId);
		} else if (gameActive) {
			game.dispatchPointerMove(keys, x, y, pointerId);
		}
	}

	public static boolean canExit() {
		return (game == null) ? Boolean.TRUE : game.isInteractive();
	}

	public static void requestFinish() {
		finishRequested = Boolean.TRUE;
	}

	public static void dispatchPointerUp(int keys, int x, int y, int pointerId) {
		if (overlayActive) {
			overlayGame.dispatchPointerUp(keys, x, y, pointerId);
		} else if (gameActive) {
			game.dispatchPointerUp(keys, x, y, pointerId);
		}
	}

	public static void paint() {
		// The game is not painted during the pause between the countdown ending and the switch;
		// the viewport is set up instead.
		if (gameActive && game != null && !pausing) {
			game.onPaint();
		} else {
			CurrencyTracker.setupViewport(0);
		}

		// Painted after the game so it appears on top.
		if (overlayActive) {
			overlayGame.onPaint();
		}
	}

	public static void loadPendingSale() {
		// Saves the request's sequence id; tick picks up the reply when it arrives.
		pendingSaleId = CurrencyTracker.enqueueWithSequence(ServiceConfig.sbvService.getNofLogins(ServiceConfig.dataSet.sessionId));
	}
}
