/*
 * Drives one minigame session through a tick-based state machine held in static fields. startGame
 * either runs a TargetMinigame intro in mode 0 or enters mode 1 directly. Mode 1 waits out a
 * countdown and pending server requests, then builds the game for currentGame and enters mode 2,
 * where the game updates and may open a ChallengeMinigame side game. Games end through
 * handleEvent, which sets pendingPhase and a 15-tick countdown; when it expires, tick scores,
 * messages, resets and drops the game. Touch input goes only to an open side game, and that side
 * game is drawn over the main one.
 */
package app.minigame2;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ScreenTransition;
import app.core.state.ServerConfig;
import app.cooking.view.BuffetManager;
import app.game.battle2.BattleScreen;
import app.game.scene4.MainScene;
import app.game.stage3.CollectorMinigame;
import app.game.view.map.MapView;
import app.input3.KeyState;
import app.meter.Meter;
import app.profile.SyncManager;
import app.profile.Trophy;
import app.screens2.MenuScreen;
import app.task.IntTask;
import app.task.Task;
import app.timing.FrameTimer;
import app.minigame3.MiniGameScreen;
import app.minigame2.picross.PicrossMinigame;
import app.minigame2.viewpoint.GameScene;
import app.minigame2.volcano.LevelScreen;
import app.ui.screen3.PlaybackScreen;

public final class MinigameManager {
    private static boolean gameRunning = false;
    public static String[] gameNames = {"Hotel", "MG1TheViewpoint", "MG2TheVulcano", "MG3AirMail", "MG4AirportSuitcases", "MG5MiniGolf", "MG6IceCreamGame", "MG7BeachPuzzle", "MG8Picross", "MG9Speedboat", "MG10Platformer", "MG11Zoo", "MG12Popstars", "MG13Collector", "MG14Yacht", "MG15HorseRanch"};
    private static boolean sideRunning = false;
    private static boolean unusedFlag = false;
    /**
     * Set one tick before an exit or game build happens; drawGame clears the screen while it is
     * set.
     */
    private static boolean waitingForExit = false;
    /**
     * Selects the teardown when an end countdown expires. Phase 0 scores the game and closes any
     * side game; phases 1 and 2 only send message 2 and reset.
     */
    private static int pendingPhase;
    private static int currentGame;
    private static int visitType;
    /**
     * Last value passed with event type 9. startGame sets it to -1, and ChallengeMinigame reads it
     * through getResult.
     */
    private static int result;
    /**
     * Frame-timer reading at the previous tick. Tick's delta is measured from it, and it is
     * refreshed at the end of every tick and when games change.
     */
    private static long lastTick = 0;
    private static MinigameBase game;
    private static MinigameBase sideGame;
    /**
     * Mode 0 runs the TargetMinigame intro, 1 waits to build the real game, 2 runs it with the
     * optional side game, and 3 counts down to teardown.
     */
    private static int mode = 0;
    /**
     * Ticks left before mode 1 or 3 acts; handleEvent sets it to 15 and tick decrements it to 0.
     */
    private static int countdown;
    private static Trophy[] achievementIds;
    private static MinigameScore scoreRecord;
    private static long startTime;
    /**
     * Cleared at the end of every tick, so a request from markScorePending or the key check only
     * counts within the tick that checks it.
     */
    private static boolean scorePending;
    /**
     * Handle of the pending sale request, or -1 when none is outstanding.
     */
    private static int saleTask = -1;

    public static int getResult() {
        return result;
    }

    public static void stopGame() {
        if (game != null) {
            game.reset();
        }
        game = null;
    }

    public static void updateGame(int i) {
        if (gameRunning) {
            game.onMessage(i);
        }
    }

    /**
     * Indexes 0, 11, 12 and 13 skip the intro. Countdown 0 with waitingForExit already set lets
     * the first tick without a retryable request build the game. Other indexes first run a
     * TargetMinigame in mode 0.
     */
    public static void startGame(int index, int sessionNumber) {
        visitType = sessionNumber;
        achievementIds = SyncManager.getDevices();
        // Achievement entries 11 and 12 are unlocked on every start, when the array is long enough
        // to hold them.
        if (ServerConfig.gameData.achievements != null && ServerConfig.gameData.achievements.length > 11) {
            ServerConfig.gameData.achievements[11].unlocked = true;
        }
        if (ServerConfig.gameData.achievements != null && ServerConfig.gameData.achievements.length > 12) {
            ServerConfig.gameData.achievements[12].unlocked = true;
        }
        if (index == 0 || index == 11 || index == 12 || index == 13) {
            countdown = 0;
            mode = 1;
            waitingForExit = true;
        } else {
            game = new TargetMinigame(index, sessionNumber);
            mode = 0;
        }
        scoreRecord = new MinigameScore();
        gameRunning = game != null;
        currentGame = index;
        result = -1;
        lastTick = FrameTimer.getElapsed();
        scorePending = false;
        if (currentGame != 0) {
            // "Unknown" is logged for an index outside gameNames. Index 0 logs a hotel visit when
            // sessionNumber is 1 and an own-hotel entry otherwise.
            CurrencyLedger.logEventWithParam("Player started minigame", "Name", (currentGame < 0 || currentGame >= gameNames.length) ? "Unknown" : gameNames[currentGame]);
        } else if (sessionNumber == 1) {
            CurrencyLedger.logEvent("Player visiting a hotel");
        } else {
            CurrencyLedger.logEvent("Player entering own hotel");
        }
        startTime = CurrencyLedger.getElapsedSeconds();
    }

    /**
     * An open side game takes all touch input; the main game gets it only when no side game runs.
     */
    public static void forwardTouch(int pointerId, int x, int y, int action) {
        if (sideRunning) {
            sideGame.dispatchTouch(pointerId, x, y, action);
        } else if (gameRunning) {
            game.dispatchTouch(pointerId, x, y, action);
        }
    }

    /**
     * Copies the score into scoreRecord, forcing the multiplier to 0 when the value is 0, so a
     * zero score never keeps a bonus.
     */
    private static void applyScore(MinigameScore ms) {
        if (ms.value == 0) {
            ms.multiplier = 0;
        }
        scoreRecord.value = ms.value;
        scoreRecord.multiplier = ms.multiplier;
        scoreRecord.valueLabel = ms.valueLabel;
        scoreRecord.multiplierLabel = ms.multiplierLabel;
        scoreRecord.stars = ms.stars;
    }

    public static boolean isGameRunning() {
        return gameRunning;
    }

    /**
     * Levels past the end of the achievements array, or any level when there is no array, count as
     * open.
     */
    public static boolean isLevelOpen(int level) {
        if (ServerConfig.gameData.achievements == null || level >= ServerConfig.gameData.achievements.length) {
            return true;
        }
        return ServerConfig.gameData.achievements[level].unlocked;
    }

    /**
     * With praise, every tier requirement is 0, so only the final check can unlock, and only for a
     * level not yet unlocked. Otherwise a tier counts when its requirement is above 0 and its
     * count reaches it: required 50 with count 60 unlocks. Each passing tier sends its own unlock
     * request and completes achievementIds entry 6, so two passing tiers send two requests.
     */
    public static boolean unlockLevel(int level, boolean praise) {
        int tier1 = praise ? 0 : ServerConfig.gameData.tierOneRequired[level];
        int tier2 = praise ? 0 : ServerConfig.gameData.tierTwoRequired[level];
        int tier3 = praise ? 0 : ServerConfig.gameData.tierThreeRequired[level];
        boolean flag = false;
        if (achievementIds == null) {
            achievementIds = SyncManager.getDevices();
        }
        if (ServerConfig.gameData.tierOneCount >= tier1 && tier1 > 0) {
            flag = true;
            CurrencyLedger.submitImmediate(ServerConfig.sbvService.buildRequest(ServerConfig.gameData.saveId, level));
            ServerConfig.gameData.achievements[level].unlocked = true;
            if (!SyncManager.lookupDevice(achievementIds[6].key).isComplete()) {
                SyncManager.completeDevice(achievementIds[6].key);
            }
        }
        if (ServerConfig.gameData.tierTwoCount >= tier2 && tier2 > 0) {
            flag = true;
            CurrencyLedger.submitImmediate(ServerConfig.sbvService.buildRequest(ServerConfig.gameData.saveId, level));
            ServerConfig.gameData.achievements[level].unlocked = true;
            if (!SyncManager.lookupDevice(achievementIds[6].key).isComplete()) {
                SyncManager.completeDevice(achievementIds[6].key);
            }
        }
        if (ServerConfig.gameData.tierThreeCount >= tier3 && tier3 > 0) {
            flag = true;
            CurrencyLedger.submitImmediate(ServerConfig.sbvService.buildRequest(ServerConfig.gameData.saveId, level));
            ServerConfig.gameData.achievements[level].unlocked = true;
            if (!SyncManager.lookupDevice(achievementIds[6].key).isComplete()) {
                SyncManager.completeDevice(achievementIds[6].key);
            }
        }
        if (tier1 == 0 && tier2 == 0 && tier3 == 0 && !ServerConfig.gameData.achievements[level].unlocked) {
            CurrencyLedger.submitImmediate(ServerConfig.sbvService.buildRequest(ServerConfig.gameData.saveId, level));
            ServerConfig.gameData.achievements[level].unlocked = true;
            if (!SyncManager.lookupDevice(achievementIds[6].key).isComplete()) {
                SyncManager.completeDevice(achievementIds[6].key);
            }
            flag = true;
        }
        // Once every achievement entry is unlocked, achievementIds entry 7 is completed too.
        boolean all = true;
        for (int i = 0; i < ServerConfig.gameData.achievements.length; i++) {
            if (!ServerConfig.gameData.achievements[i].unlocked) {
                all = false;
                break;
            }
        }
        if (all && !SyncManager.lookupDevice(achievementIds[7].key).isComplete()) {
            SyncManager.completeDevice(achievementIds[7].key);
        }
        // True when any tier passed or the zero-requirement branch unlocked the level.
        return flag;
    }

    /**
     * Delta is the frame-timer time since the previous tick, so a late tick passes a larger step
     * to the game.
     */
    public static void tick() {
        int delta = (int) (FrameTimer.getElapsed() - lastTick);
        switch (mode) {
            case 0:
                game.update(delta);
                break;
            // Mode 1 updates any game and falls through, so the countdown and exit steps below run
            // in the same tick.
            case 1:
                if (game != null) {
                    game.update(delta);
                }
                /* fall through */
            case 3:
                if (countdown > 0) {
                    countdown--;
                }
                // At zero, a retryable server request holds the exit back while a game exists.
                // Mode 3 keeps updating that game meanwhile; mode 1 already updated it above.
                if (countdown == 0) {
                    if (CurrencyLedger.hasRetryableRequest() && game != null) {
                        if (mode != 1) {
                            game.update(delta);
                        }
                    } else if (!waitingForExit) {
                        // The first pass only marks the exit and returns music to main; the build
                        // or teardown waits for the next tick.
                        waitingForExit = true;
                        MusicSequencer.returnToMain();
                    } else {
                        gameRunning = false;
                        waitingForExit = false;
                        if (mode == 1) {
                            // The intro game is reset and dropped before currentGame selects the
                            // real game. An index outside 0 to 15 leaves game null.
                            stopGame();
                            mode = 2;
                            switch (currentGame) {
                                case 0:
                                    game = new BattleScreen(currentGame, visitType);
                                    break;
                                case 1:
                                    game = new GameScene(currentGame, visitType);
                                    break;
                                case 2:
                                    game = new LevelScreen(currentGame, visitType);
                                    break;
                                case 3:
                                    game = new MainScene(currentGame, visitType);
                                    break;
                                case 4:
                                    game = new MenuScreen(currentGame, visitType);
                                    break;
                                case 5:
                                    game = new app.game.scene6.GameScene(currentGame, visitType);
                                    break;
                                case 6:
                                    game = new app.game.memory.GameScreen(currentGame, visitType);
                                    break;
                                case 7:
                                    game = new app.scene.play.GameScene(currentGame, visitType);
                                    break;
                                case 8:
                                    game = new PicrossMinigame(currentGame, visitType);
                                    break;
                                case 9:
                                    game = new app.game.screen.GameScreen(currentGame, visitType);
                                    break;
                                case 10:
                                    game = new app.fx.tween.LevelScreen(currentGame, visitType);
                                    break;
                                case 11:
                                    game = new MapView(currentGame, visitType);
                                    break;
                                case 12:
                                    game = new PlaybackScreen(currentGame, visitType);
                                    break;
                                case 13:
                                    game = new CollectorMinigame(currentGame, visitType);
                                    break;
                                case 14:
                                    game = new MiniGameScreen(currentGame, visitType);
                                    break;
                                case 15:
                                    game = new app.game.scene5.GameScene(currentGame, visitType);
                                    break;
                            }
                            gameRunning = game != null;
                            lastTick = FrameTimer.getElapsed();
                            // With no game built, mode 3 with pendingPhase 2 and countdown 0 takes
                            // the teardown path on later ticks.
                            if (!gameRunning) {
                                mode = 3;
                                pendingPhase = 2;
                            } else {
                                // Message 4 enables input on the new game before the screen
                                // transition starts.
                                game.onMessage(4);
                                ScreenTransition.setup(20, 3, false);
                            }
                        } else {
                            // Phase 0, a normal finish, scores the game through checkAchievements
                            // before message 0 and reset, and also closes any side game. Phases 1
                            // and 2 skip scoring here and send message 2.
                            switch (pendingPhase) {
                                case 0:
                                    if (game != null) {
                                        checkAchievements(currentGame);
                                        game.onMessage(0);
                                        game.reset();
                                    }
                                    game = null;
                                    if (sideGame != null) {
                                        sideGame.onMessage(0);
                                        sideGame.reset();
                                    }
                                    sideGame = null;
                                    sideRunning = false;
                                    break;
                                case 1:
                                case 2:
                                    if (game != null) {
                                        game.onMessage(2);
                                        game.reset();
                                    }
                                    game = null;
                                    break;
                            }
                        }
                    }
                }
                break;
            case 2:
                // Key code 2048, pressed while Meter is not active, requests the side game. A game
                // can also request one through markScorePending during its update. A game at level
                // 16 never opens one.
                if (gameRunning && !sideRunning) {
                    if (!Meter.isActive() && KeyState.wasJustPressed(2048)) {
                        scorePending = true;
                    }
                    game.update(delta);
                    if (scorePending && game.getLevel() != 16) {
                        // The side game gets message 4 to take input, and the main game gets
                        // message 3, which suspends its input without a transition.
                        sideRunning = true;
                        sideGame = new ChallengeMinigame(17, currentGame);
                        sideGame.onMessage(4);
                        game.onMessage(3);
                    }
                }
                // The side game updates after the main game's check, and the main game does not
                // update while the side game is open.
                if (sideRunning) {
                    sideGame.update(delta);
                    break;
                }
                break;
        }
        scorePending = false;
        lastTick = FrameTimer.getElapsed();
        // Polls the sale request each tick. Once a result arrives, its IntTask value is logged as
        // sessions played, the request is finished and the handle is reset.
        if (saleTask >= 0) {
            Task task = CurrencyLedger.takePendingRequest(saleTask);
            if (task != null) {
                int sessions = ((IntTask) task).value;
                CurrencyLedger.onRequestFinished(true, saleTask);
                CurrencyLedger.logEventWithParams("Rubyshop first sale", new String[]{"Sessions played", "" + sessions, "Hotel Level", "" + CurrencyLedger.getLevelForXp(ServerConfig.gameData.hotel.level), "Building 1 height", "" + BuffetManager.getHeight((short) 0), "Building 2 height", "" + BuffetManager.getHeight((short) 1)});
                saleTask = -1;
            }
        }
    }

    /**
     * Records the game's score and reports it to the server, except for levels 0, 16, 17, 18 and
     * 19. It then completes achievementIds entries by threshold: tierTwoCount plus totalEarned
     * above 1000, 5000 and 50000 completes 8, 9 and 10; a nonzero score completes 11, and also 14
     * with retries at 2 or more; rankA above 20 and 75 completes 12 and 13; rankB above 20
     * completes 15. Entries already complete are skipped.
     */
    private static void checkAchievements(int level) {
        MinigameScore ms = game.getScore();
        applyScore(ms);
        boolean ended = ms.value != 0;
        if (level != 0 && level != 17 && level != 18 && level != 19 && level != 16) {
            game.reportScore();
        }
        if (ServerConfig.gameData.tierTwoCount + ServerConfig.gameData.totalEarned > 1000 && !SyncManager.lookupDevice(achievementIds[8].key).isComplete()) {
            SyncManager.completeDevice(achievementIds[8].key);
        }
        if (ServerConfig.gameData.tierTwoCount + ServerConfig.gameData.totalEarned > 5000 && !SyncManager.lookupDevice(achievementIds[9].key).isComplete()) {
            SyncManager.completeDevice(achievementIds[9].key);
        }
        if (ServerConfig.gameData.tierTwoCount + ServerConfig.gameData.totalEarned > 50000 && !SyncManager.lookupDevice(achievementIds[10].key).isComplete()) {
            SyncManager.completeDevice(achievementIds[10].key);
        }
        if (ended && !SyncManager.lookupDevice(achievementIds[11].key).isComplete()) {
            SyncManager.completeDevice(achievementIds[11].key);
        }
        if (ended && ServerConfig.retries >= 2 && !SyncManager.lookupDevice(achievementIds[14].key).isComplete()) {
            SyncManager.completeDevice(achievementIds[14].key);
        }
        if (ServerConfig.gameData.rankA > 20 && !SyncManager.lookupDevice(achievementIds[12].key).isComplete()) {
            SyncManager.completeDevice(achievementIds[12].key);
        }
        if (ServerConfig.gameData.rankA > 75 && !SyncManager.lookupDevice(achievementIds[13].key).isComplete()) {
            SyncManager.completeDevice(achievementIds[13].key);
        }
        if (ServerConfig.gameData.rankB > 20 && !SyncManager.lookupDevice(achievementIds[15].key).isComplete()) {
            SyncManager.completeDevice(achievementIds[15].key);
        }
    }

    /**
     * Type 0 ends a game, except that level 17 with a side game open closes the side game and
     * resumes the main one with message 4, returning to mode 3 if an end countdown is still
     * running. Type 1 scores at once and type 2 only records the score. Each ending sends message
     * 7, sets pendingPhase to the type and starts a 15-tick countdown. Type 9 stores level as the
     * result.
     */
    public static void handleEvent(int type, int level) {
        switch (type) {
            case 0:
                if (level == 17 && sideRunning) {
                    sideRunning = false;
                    sideGame = null;
                    game.onMessage(4);
                    if (countdown > 0) {
                        mode = 3;
                        return;
                    }
                    return;
                }
                game.onMessage(7);
                pendingPhase = type;
                countdown = 15;
                lastTick = FrameTimer.getElapsed();
                // Ending from the intro's mode 0 goes to mode 1, so the real game is built next;
                // any other mode goes to mode 3 for teardown.
                if (mode == 0) {
                    mode = 1;
                    return;
                } else {
                    mode = 3;
                    return;
                }
            case 1:
                checkAchievements(level);
                game.onMessage(7);
                pendingPhase = type;
                countdown = 15;
                mode = 3;
                return;
            case 2:
                applyScore(game.getScore());
                game.onMessage(7);
                pendingPhase = type;
                countdown = 15;
                mode = 3;
                lastTick = FrameTimer.getElapsed();
                return;
            case 9:
                result = level;
                return;
            default:
                return;
        }
    }

    public static void forwardRelease(int pointerId, int x, int y, int action) {
        if (sideRunning) {
            sideGame.dispatchRelease(pointerId, x, y, action);
        } else if (gameRunning) {
            game.dispatchRelease(pointerId, x, y, action);
        }
    }

    /**
     * True when no game exists or the game reports isPlayable, which MinigameBase returns as true.
     */
    public static boolean isFinished() {
        return game == null || game.isPlayable();
    }

    public static void markScorePending() {
        scorePending = true;
    }

    public static void forwardMove(int pointerId, int x, int y, int action) {
        if (sideRunning) {
            sideGame.dispatchMove(pointerId, x, y, action);
        } else if (gameRunning) {
            game.dispatchMove(pointerId, x, y, action);
        }
    }

    /**
     * The screen is cleared while no game runs or an exit is pending; an open side game is drawn
     * on top either way.
     */
    public static void drawGame() {
        if (!gameRunning || game == null || waitingForExit) {
            CurrencyLedger.clearScreen(0);
        } else {
            game.draw();
        }
        if (sideRunning) {
            sideGame.draw();
        }
    }

    /**
     * Stores the request handle so tick can poll for the result.
     */
    public static void scheduleSale() {
        saleTask = CurrencyLedger.submitRequest(ServerConfig.sbvService.buildSaleRequest(ServerConfig.gameData.saveId));
    }
}
