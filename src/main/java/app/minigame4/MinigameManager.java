/*
 * Static controller that runs one game at a time through a state machine that updateGame advances
 * each frame. State 0 runs a SplashGame intro, state 1 counts down and then builds the game chosen
 * by gameId, state 2 runs it (possibly under a ResultsGame overlay), and state 3 counts down to
 * tearing it down. Games move the machine by calling handleEvent, which sets countdown, nextAction
 * and state. Input and drawing go to the overlay when one is up, and otherwise to the current
 * game. It also handles slot unlocks, achievement checks and a polled session-count request.
 */
package app.minigame4;

import app.animation2.LevelScreen2;
import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ScreenTransition;
import app.economy.ServiceConfig;
import app.zenrivel.FrameTimer;
import app.loader.Achievement;
import app.loader.TaskRunner;
import app.minigame4.airmail.AirMailGame;
import app.game.screen3.GameView;
import app.minigame4.collector.CollectorGame;
import app.minigame4.ellatec.EllaTecGame;
import app.minigame4.hotel.HotelGame;
import app.minigame4.icecream.IceCreamGame;
import app.minigame4.minigolf.MiniGolfGame;
import app.minigame4.picross.PicrossGame;
import app.scene4.GameScreen;
import game.screen.play.PlayScreen;
import app.minigame4.suitcases.SuitcasesGame;
import app.minigame4.viewpoint.ViewpointGame;
import app.minigame4.vulcano.VulcanoGame;
import game.minigame.yacht.YachtScene;
import app.view.camera2.CameraView;
import app.worker.IntResult;
import app.worker.Task;
import c.a.a.a.d.KeyInput;
import rating.SampleAverager;

public final class MinigameManager {
    /**
     * Set in startGame; it picks the concrete game class in updateGame and the name used in the
     * start log.
     */
    private static int gameId;
    /**
     * Recomputed as currentGame != null whenever a game is created, and cleared before each load
     * or teardown.
     */
    private static boolean gameActive = false;
    /**
     * While this is true, the ResultsGame overlay takes all input and is updated and drawn over
     * the paused game.
     */
    private static boolean overlayActive = false;
    private static boolean pendingExit = false;
    /**
     * This flag has two roles. drawGame hides the game while it is set, and in the countdown logic
     * a false value costs one extra update, which skips the music track before the load or
     * teardown happens.
     */
    private static boolean hotelVisit = false;
    /**
     * Active time at the previous update; updateGame hands the difference to the games as elapsed
     * time.
     */
    private static long lastTick = 0L;
    private static int visitType;
    private static MinigameBase currentGame;
    /**
     * 0 means the splash is running, 1 means waiting to load the game, 2 means the game is
     * running, and 3 means waiting to tear it down.
     */
    private static int state = 0;
    /**
     * Updates left before state 1 or 3 acts; handleEvent sets it to 15, and startGame sets it to 0
     * for ids that skip the splash.
     */
    private static int countdown;
    /**
     * Teardown chosen from handleEvent's version: 0 also checks achievements and drops the
     * overlay, while 1 and 2 only release the current game.
     */
    private static int nextAction;
    /**
     * Request id from loadPendingSale, which updateGame polls; -1 when nothing is pending.
     */
    private static int pendingSaleId = -1;
    /**
     * Set by handleEvent version 9, reset to -1 by startGame, and read by ResultsGame.
     */
    private static int selectedSlot;
    /**
     * Set by markSale or by a key press, and cleared at the end of every updateGame, so it affects
     * only one update.
     */
    private static boolean saleTriggered;
    /**
     * Indexed by gameId for the start log; ids outside the array are logged as Unknown.
     */
    public static String[] gameNames = new String[]{"Hotel", "MG1TheViewpoint", "MG2TheVulcano", "MG3AirMail", "MG4AirportSuitcases", "MG5MiniGolf", "MG6IceCreamGame", "MG7BeachPuzzle", "MG8Picross", "MG9Speedboat", "MG10Platformer", "MG11Zoo", "MG12Popstars", "MG13Collector", "MG14Yacht", "MG15HorseRanch"};
    /**
     * Receives the final score through applyScore, and is replaced by a fresh record on every
     * startGame.
     */
    private static ScoreData scoreData;
    private static MinigameBase overlayGame;
    /**
     * Achievement groups from TaskRunner, read at fixed positions 6 to 15.
     */
    private static Achievement[] achievementIds;
    private static long startTime;

    public MinigameManager() {
    }

    public static int getSelectedSlot() {
        return selectedSlot;
    }

    /**
     * When no game is loaded, this only clears the reference.
     */
    public static void endGame() {
        if (currentGame != null) {
            currentGame.release();
        }

        currentGame = null;
    }

    /**
     * Ignored unless a game is active, so calls made during a load or after teardown have no
     * effect.
     */
    public static void setGameState(int newState) {
        if (gameActive) {
            currentGame.setState(newState);
        }
    }

    /**
     * Resets the per-session state and picks the start path. Ids 0, 11, 12 and 13 skip the splash
     * and enter state 1 with a zero countdown, so updateGame builds the game on its first pass
     * unless a retryable request is pending; every other id first runs a SplashGame in state 0.
     */
    public static void startGame(int newGameId, int newVisitType) {
        visitType = newVisitType;
        achievementIds = TaskRunner.getGroups();
        // Slots 11 and 12 are marked unlocked on every start, whenever the table has them.
        if (ServiceConfig.serviceTable.minigames != null && ServiceConfig.serviceTable.minigames.length > 11) {
            ServiceConfig.serviceTable.minigames[11].unlocked = true;
        }
        if (ServiceConfig.serviceTable.minigames != null && ServiceConfig.serviceTable.minigames.length > 12) {
            ServiceConfig.serviceTable.minigames[12].unlocked = true;
        }
        if (newGameId == 0 || newGameId == 11 || newGameId == 12 || newGameId == 13) {
            countdown = 0;
            state = 1;
            hotelVisit = true;
        } else {
            currentGame = new SplashGame(newGameId, newVisitType);
            state = 0;
        }

        scoreData = new ScoreData();
        // For ids that skip the splash, currentGame is not replaced here, so after endGame it is
        // null and gameActive stays false until updateGame builds the game.
        gameActive = currentGame != null;
        gameId = newGameId;
        selectedSlot = -1;
        lastTick = FrameTimer.getActiveTime();
        saleTriggered = false;
        // Id 0 logs a hotel event instead of a name: visitType 1 logs a visit, and any other value
        // logs entering the player's own hotel.
        if (newGameId != 0) {
            String gameName;
            if (newGameId >= 0 && newGameId < gameNames.length) {
                gameName = gameNames[newGameId];
            } else {
                gameName = "Unknown";
            }

            CurrencyTracker.logEventWithParam("Player started minigame", "Name", gameName);
        } else if (newVisitType == 1) {
            CurrencyTracker.logEvent("Player visiting a hotel");
        } else {
            CurrencyTracker.logEvent("Player entering own hotel");
        }

        startTime = CurrencyTracker.playTimeSeconds();
    }

    /**
     * Input goes only to the overlay while one is up; with neither an overlay nor an active game,
     * the touch is dropped.
     */
    public static void dispatchPress(int source, int x, int y, int finger) {
        if (overlayActive) {
            overlayGame.dispatchPress(source, x, y, finger);
        } else if (gameActive) {
            currentGame.dispatchPress(source, x, y, finger);
        }

    }

    /**
     * A zero score forces bonus to 0 in both records, so points 0 with bonus 50 is stored as bonus
     * 0.
     */
    private static void applyScore(ScoreData newScore) {
        if (newScore.points == 0) {
            newScore.bonus = 0;
        }

        scoreData.points = newScore.points;
        scoreData.bonus = newScore.bonus;
        scoreData.label = newScore.label;
        scoreData.bonusLabel = newScore.bonusLabel;
        scoreData.multiplier = newScore.multiplier;
    }

    public static boolean isGameActive() {
        return gameActive;
    }

    public static boolean isSlotAvailable(int slot) {
        // A missing table, or a slot beyond its length, counts as available; only a listed slot
        // can report locked.
        return ServiceConfig.serviceTable.minigames != null && slot < ServiceConfig.serviceTable.minigames.length ? ServiceConfig.serviceTable.minigames[slot].unlocked : true;
    }

    /**
     * Unlocks the slot when the player holds enough of a currency that has a nonzero price, or
     * when the slot is free or all its prices are 0, and returns whether an unlock was made.
     * Balances are only compared, never changed. The price arrays and minigames are indexed
     * directly, so slot must be in range and minigames must be non-null.
     */
    public static boolean awardRewards(int slot, boolean free) {
        int requiredStars = free ? 0 : ServiceConfig.serviceTable.starsNeeded[slot];
        int requiredCoins = free ? 0 : ServiceConfig.serviceTable.coinsNeeded[slot];
        int requiredGems = free ? 0 : ServiceConfig.serviceTable.gemsNeeded[slot];
        boolean unlocked = false;
        // Loaded here as well, in case this runs before any startGame.
        if (achievementIds == null) {
            achievementIds = TaskRunner.getGroups();
        }

        // A price of 0 never enters the currency branches, so zero-priced slots fall to the free
        // branch below.
        if (ServiceConfig.serviceTable.stars >= requiredStars && requiredStars > 0) {
            CurrencyTracker.submitUrgentRequest(ServiceConfig.sbvService.unlockMinigame(ServiceConfig.serviceTable.playerId, slot));
            ServiceConfig.serviceTable.minigames[slot].unlocked = true;
            if (!TaskRunner.findGroup(achievementIds[6].className).isCompleted()) {
                TaskRunner.finishGroup(achievementIds[6].className);
            }

            unlocked = true;
        }

        if (ServiceConfig.serviceTable.coins >= requiredCoins && requiredCoins > 0) {
            CurrencyTracker.submitUrgentRequest(ServiceConfig.sbvService.unlockMinigame(ServiceConfig.serviceTable.playerId, slot));
            ServiceConfig.serviceTable.minigames[slot].unlocked = true;
            if (!TaskRunner.findGroup(achievementIds[6].className).isCompleted()) {
                TaskRunner.finishGroup(achievementIds[6].className);
            }

            unlocked = true;
        }

        if (ServiceConfig.serviceTable.gems >= requiredGems && requiredGems > 0) {
            CurrencyTracker.submitUrgentRequest(ServiceConfig.sbvService.unlockMinigame(ServiceConfig.serviceTable.playerId, slot));
            ServiceConfig.serviceTable.minigames[slot].unlocked = true;
            if (!TaskRunner.findGroup(achievementIds[6].className).isCompleted()) {
                TaskRunner.finishGroup(achievementIds[6].className);
            }

            unlocked = true;
        }

        // A free slot that is already unlocked sends no request, so repeated free calls return
        // false.
        if (requiredStars == 0 && requiredCoins == 0 && requiredGems == 0 && !ServiceConfig.serviceTable.minigames[slot].unlocked) {
            CurrencyTracker.submitUrgentRequest(ServiceConfig.sbvService.unlockMinigame(ServiceConfig.serviceTable.playerId, slot));
            ServiceConfig.serviceTable.minigames[slot].unlocked = true;
            if (!TaskRunner.findGroup(achievementIds[6].className).isCompleted()) {
                TaskRunner.finishGroup(achievementIds[6].className);
            }

            unlocked = true;
        }

        boolean allUnlocked = true;

        // The scan stops at the first locked slot; group 7 is finished only when none are locked.
        for (int i = 0; i < ServiceConfig.serviceTable.minigames.length; ++i) {
            if (!ServiceConfig.serviceTable.minigames[i].unlocked) {
                allUnlocked = false;
                break;
            }
        }

        if (allUnlocked && !TaskRunner.findGroup(achievementIds[7].className).isCompleted()) {
            TaskRunner.finishGroup(achievementIds[7].className);
        }

        return unlocked;
    }

    public static void updateGame() {
        // Time since the previous update, which each game receives through addElapsed.
        int elapsed = (int) (FrameTimer.getActiveTime() - lastTick);
        switch (state) {
            case 0:
                // State 0 is entered only with the SplashGame from startGame as currentGame.
                currentGame.addElapsed(elapsed);
                break;
            // State 1 updates the outgoing game (the finished splash, or none for ids that skip
            // it) and then shares the countdown logic with state 3.
            case 1:
                if (currentGame != null) {
                    currentGame.addElapsed(elapsed);
                }
            case 3: // good old fallthrough
                // A countdown of 15 reaches 0 on the 15th update, and the branch below runs in
                // that same update.
                if (countdown > 0) {
                    --countdown;
                }

                if (countdown == 0) {
                    // A pending retryable request holds everything at countdown 0 while the game
                    // keeps getting time; state 1 has already added that time above, so only state
                    // 3 adds it here.
                    if (CurrencyTracker.hasRetryableRequest() && currentGame != null) {
                        if (state != 1) {
                            currentGame.addElapsed(elapsed);
                        }
                    } else if (!hotelVisit) {
                        hotelVisit = true;
                        MusicPlayer.skipTrack();
                    } else {
                        // Both flags are cleared before the load, so the new game is drawn and
                        // receives input once it is created.
                        gameActive = false;
                        hotelVisit = false;
                        if (state == 1) {
                            endGame();
                            state = 2;
                            // load next minigame
                            switch (gameId) {
                                case 0:
                                    currentGame = new HotelGame(gameId, visitType);
                                    break;
                                case 1:
                                    currentGame = new ViewpointGame(gameId, visitType);
                                    break;
                                case 2:
                                    currentGame = new VulcanoGame(gameId, visitType);
                                    break;
                                case 3:
                                    currentGame = new AirMailGame(gameId, visitType);
                                    break;
                                case 4:
                                    currentGame = new SuitcasesGame(gameId, visitType);
                                    break;
                                case 5:
                                    currentGame = new MiniGolfGame(gameId, visitType);
                                    break;
                                case 6:
                                    currentGame = new IceCreamGame(gameId, visitType);
                                    break;
                                case 7:
                                    currentGame = new GameView(gameId, visitType);
                                    break;
                                case 8:
                                    currentGame = new PicrossGame(gameId, visitType);
                                    break;
                                case 9:
                                    currentGame = new PlayScreen(gameId, visitType);
                                    break;
                                case 10:
                                    currentGame = new LevelScreen2(gameId, visitType);
                                    break;
                                case 11:
                                    currentGame = new CameraView(gameId, visitType);
                                    break;
                                case 12:
                                    currentGame = new GameScreen(gameId, visitType);
                                    break;
                                case 13:
                                    currentGame = new CollectorGame(gameId, visitType);
                                    break;
                                case 14:
                                    currentGame = new YachtScene(gameId, visitType);
                                    break;
                                case 15:
                                    currentGame = new EllaTecGame(gameId, visitType);
                                    break;
                                default:
                                    break;
                            }

                            // An id with no game leaves currentGame null; the machine then goes to
                            // state 3 with nextAction 2, which only clears the empty reference.
                            gameActive = currentGame != null;
                            lastTick = FrameTimer.getActiveTime();
                            if (!gameActive) {
                                state = 3;
                                nextAction = 2;
                            } else {
                                // State 4 activates the new game so that it starts taking input.
                                currentGame.setState(4);
                                ScreenTransition.setup(20, 3, false);
                            }
                        } else {
                            // Version 0 scores the game through checkAchievements before release
                            // and also closes any overlay; versions 1 and 2 release with state 2,
                            // because handleEvent already handled their score.
                            switch (nextAction) {
                                case 0:
                                    if (currentGame != null) {
                                        checkAchievements(gameId);
                                        currentGame.setState(0);
                                        currentGame.release();
                                    }

                                    currentGame = null;
                                    if (overlayGame != null) {
                                        overlayGame.setState(0);
                                        overlayGame.release();
                                    }

                                    overlayGame = null;
                                    overlayActive = false;
                                    break;
                                case 1:
                                case 2:
                                    if (currentGame != null) {
                                        currentGame.setState(2);
                                        currentGame.release();
                                    }

                                    currentGame = null;
                            }
                        }
                    }
                }
                break;
            case 2:
                // While the overlay is up the game is paused, and only the overlay receives time.
                if (gameActive && !overlayActive) {
                    // Key 2048 raises the flag only when SampleAverager reports no input.
                    if (!SampleAverager.hasInput() && KeyInput.isPressed(2048)) {
                        saleTriggered = true;
                    }

                    currentGame.addElapsed(elapsed);
                    // Game id 16 never opens the overlay. The overlay gets state 4, and the game
                    // gets state 3, which deactivates it without a screen transition.
                    if (saleTriggered && currentGame.getGameId() != 16) {
                        overlayActive = true;
                        overlayGame = new ResultsGame(17, gameId);
                        overlayGame.setState(4);
                        currentGame.setState(3);
                    }
                }

                if (overlayActive) {
                    overlayGame.addElapsed(elapsed);
                }
        }

        // Cleared after the state machine, so a markSale call made during the game's update was
        // still seen above.
        saleTriggered = false;
        lastTick = FrameTimer.getActiveTime();
        // Polled every update until a result arrives; it is then logged once and reset to -1.
        if (pendingSaleId >= 0) {
            Task result = CurrencyTracker.takeRetryRequest(pendingSaleId);
            if (result != null) {
                // The result is read as an IntResult holding the session count.
                int sessions = ((IntResult) result).value;
                CurrencyTracker.handleResponse(true, pendingSaleId);
                CurrencyTracker.logEventWithParams("Rubyshop first sale", new String[]{"Sessions played", sessions + "", "Hotel Level", CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.profile.experience) + "", "Building 1 height", NetworkUtils.getBuildingHeight((short) 0) + "", "Building 2 height", NetworkUtils.getBuildingHeight((short) 1) + ""});
                pendingSaleId = -1;
            }
        }

    }

    /**
     * Copies the game's final score into scoreData, submits results through showResults for every
     * id except 0, 16, 17, 18 and 19, and then finishes each achievement group whose threshold is
     * met and which is not yet completed.
     */
    private static void checkAchievements(int id) {
        ScoreData finalScore = currentGame.getScore();
        applyScore(finalScore);
        int points = finalScore.points;
        int mode = ServiceConfig.mode;
        if (id != 0 && id != 17 && id != 18 && id != 19 && id != 16) {
            currentGame.showResults();
        }

        // These thresholds use coins held plus coins spent. Above 1000, 5000 and 50000 they finish
        // groups 8, 9 and 10; for example, 3000 held plus 2500 spent is 5500, which finishes
        // groups 8 and 9.
        if (ServiceConfig.serviceTable.coins + ServiceConfig.serviceTable.coinsSpent > 1000 && !TaskRunner.findGroup(achievementIds[8].className).isCompleted()) {
            TaskRunner.finishGroup(achievementIds[8].className);
        }

        if (ServiceConfig.serviceTable.coins + ServiceConfig.serviceTable.coinsSpent > 5000 && !TaskRunner.findGroup(achievementIds[9].className).isCompleted()) {
            TaskRunner.finishGroup(achievementIds[9].className);
        }

        if (ServiceConfig.serviceTable.coins + ServiceConfig.serviceTable.coinsSpent > 50000 && !TaskRunner.findGroup(achievementIds[10].className).isCompleted()) {
            TaskRunner.finishGroup(achievementIds[10].className);
        }

        // Any nonzero score finishes group 11, and when ServiceConfig.mode is 2 or more it also
        // finishes group 14.
        if (points != 0 && !TaskRunner.findGroup(achievementIds[11].className).isCompleted()) {
            TaskRunner.finishGroup(achievementIds[11].className);
        }

        if (points != 0 && ServiceConfig.mode >= 2 && !TaskRunner.findGroup(achievementIds[14].className).isCompleted()) {
            TaskRunner.finishGroup(achievementIds[14].className);
        }

        // A guest count above 20 finishes group 12 and above 75 finishes group 13; a room count
        // above 20 finishes group 15.
        if (ServiceConfig.serviceTable.guestCount > 20 && !TaskRunner.findGroup(achievementIds[12].className).isCompleted()) {
            TaskRunner.finishGroup(achievementIds[12].className);
        }

        if (ServiceConfig.serviceTable.guestCount > 75 && !TaskRunner.findGroup(achievementIds[13].className).isCompleted()) {
            TaskRunner.finishGroup(achievementIds[13].className);
        }

        if (ServiceConfig.serviceTable.roomCount > 20 && !TaskRunner.findGroup(achievementIds[15].className).isCompleted()) {
            TaskRunner.finishGroup(achievementIds[15].className);
        }

    }

    /**
     * Called by games to drive the state machine. Version 0 with index 17 closes an open overlay
     * and resumes the game. Otherwise versions 0, 1 and 2 deactivate the game with state 7, store
     * the version as nextAction and start a countdown of 15 updates toward teardown. The exception
     * is version 0 arriving in state 0, when the splash finishes, which moves to state 1 so the
     * game gets loaded. Version 9 only records the slot, and any other version is ignored.
     */
    public static void handleEvent(int version, int index) {
        switch (version) {
            case 0:
                if (index == 17 && overlayActive) {
                    overlayActive = false;
                    overlayGame = null;
                    currentGame.setState(4);
                    // If the countdown is still above 0, the machine returns to state 3 and keeps
                    // counting toward teardown.
                    if (countdown > 0) {
                        state = 3;
                    }
                    break;
                }
                currentGame.setState(7);
                nextAction = version;
                countdown = 15;
                lastTick = FrameTimer.getActiveTime();
                if (state == 0) {
                    state = 1;
                    break;
                }
                state = 3;
                break;
            case 1:
                // Version 1 scores the game now, using index as the id for the results check, so
                // its later teardown skips checkAchievements.
                checkAchievements(index);
                currentGame.setState(7);
                nextAction = version;
                countdown = 15;
                state = 3;
                break;
            case 2:
                // Version 2 keeps the score without submitting results or checking achievements.
                applyScore(currentGame.getScore());
                currentGame.setState(7);
                nextAction = version;
                countdown = 15;
                state = 3;
                lastTick = FrameTimer.getActiveTime();
                break;
            case 9:
                selectedSlot = index;
        }

    }

    public static void dispatchRelease(int source, int x, int y, int finger) {
        if (overlayActive) {
            overlayGame.dispatchRelease(source, x, y, finger);
        } else if (gameActive) {
            currentGame.dispatchRelease(source, x, y, finger);
        }

    }

    public static boolean canExit() {
        // With no game loaded exit is allowed; otherwise the game's acceptsInput decides.
        return currentGame == null ? true : currentGame.acceptsInput();
    }

    public static void markSale() {
        saleTriggered = true;
    }

    public static void dispatchDrag(int source, int x, int y, int finger) {
        if (overlayActive) {
            overlayGame.dispatchDrag(source, x, y, finger);
        } else if (gameActive) {
            currentGame.dispatchDrag(source, x, y, finger);
        }

    }

    /**
     * While hotelVisit is set or no game is active, only the viewport is applied, which hides the
     * game during the one-update hold; the overlay is drawn last, on top.
     */
    public static void drawGame() {
        if (gameActive && currentGame != null && !hotelVisit) {
            currentGame.draw();
        } else {
            CurrencyTracker.applyViewport(0);
        }

        if (overlayActive) {
            overlayGame.draw();
        }

    }

    public static void loadPendingSale() {
        // updateGame polls this id; a second call replaces the id being polled.
        pendingSaleId = CurrencyTracker.submitRequest(ServiceConfig.sbvService.requestSessionCount(ServiceConfig.serviceTable.playerId));
    }
}
