/*
 * Runs the loading screen that comes before the game scene. initialise starts a check-in task and
 * an account task. renderFrame, called once per frame, draws a fading sprite, a progress bar and a
 * status message, then steps two state machines. The visual one (state) moves through phases 1, 2,
 * 5, 6 and 7 using fades. The login one (flowStep) is polled every two seconds and chains the
 * check-in, an optional dialog, a session id load, a world load and a status load, retrying each
 * load on failure. Phase 5 waits for flowStep 7, then the screen fades out and switches scene.
 */
package app.game.screen2;

import app.core.state.AudioRouting;
import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ScreenTransition;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.core.GameController;
import app.game.soap.GameData;
import app.game.soap.PlayerStatus;
import app.graphics.TextLayout;
import app.graphics.TextRenderer;
import app.input3.KeyState;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.meter.Meter;
import app.net.UrlLauncher;
import app.profile.DeviceIds;
import app.profile.SyncManager;
import app.screen.ScreenManager;
import app.task.IntTask;
import app.task.ObjectTask;
import app.task.StringTask;
import app.timing.FrameLimiter;
import app.timing.FrameTimer;
import app.timing.SceneSwitcher;
import app.ui.screen4.ExitScreen;
import game.fog.FogGrid;

public final class MainScreen {
    /**
     * Visual phase, one of 1, 2, 5, 6 or 7. Phases 1 and 5 show the sprite with the fade cleared,
     * 2 and 7 fade to 255, and 6 waits on the login flow.
     */
    private static int state = 1;
    /**
     * Elapsed time after which advanceIfDue moves phase 1 to phase 2; setPhase sets it 250 ms
     * ahead on entering phase 1 or 5.
     */
    private static long stateDeadline;

    /**
     * Fade level from 0 to 255, fed to Meter.setSample every frame; the sprite is drawn only while
     * it is below 255, and phases 2 and 7 wait for exactly 255.
     */
    private static Interpolator fadeOverlay;
    private static Interpolator screenFader;
    /**
     * Adds a fixed 8192 (0.125 in 16.16) to the progress bar on top of screenFader.
     */
    private static Interpolator overlayFader;

    private static Sprite mapRenderer;
    private static String statusMessage;
    /**
     * Login flow step: 0 start, 1 check-in, 2 dialog, 3 wait for sync, 4 session id, 6 world, 5
     * status, 7 done; initialise sets it to 0.
     */
    private static int flowStep = 1;
    /**
     * Check-in result code, kept so step 2 can tell a result-3 dialog, which allows continuing,
     * from a result-2 one.
     */
    private static int lastResult;

    private static IntTask matchClient;
    private static IntTask accountClient;
    private static ObjectTask statusLoader = null;

    private static GameData currentWorld;
    private static StringTask sessionIdLoader;
    private static ObjectTask worldLoader;

    private static boolean loginStarted = false;
    private static boolean loadingWorld = false;
    /**
     * Set after a failed check-in or account task; while it is true, a fresh press of key 4 leaves
     * through SceneSwitcher.setState(-1, -1).
     */
    private static boolean retryPending = false;
    private static boolean connected = false;
    private static boolean started = false;
    private static String sessionId;

    private static ExitScreen pendingDialog;
    /**
     * Sprite frame shown in phases 1 and 5; every entry to phase 2 or 7 adds one, so phase 5 shows
     * frame 1 after the first fade.
     */
    private static int stepCount;
    private static short[] mapDimensions = {12899, 12901};
    /**
     * Elapsed time of the next login-flow poll: 250 ms after initialise, then every 2000 ms.
     */
    private static long nextCheckTime;

    /**
     * Resets the screen and starts the check-in and account tasks before any frame is drawn; flow
     * step 1 later collects both results.
     */
    public static void initialise() {
        CurrencyLedger.beginLoad();
        retryPending = false;
        overlayFader = new Interpolator(0, 400);
        overlayFader.setTarget(8192);
        screenFader = new Interpolator(0, 40);
        // screenFader records how far the load flow has got, as a 16.16 fraction. It is 16384
        // (0.25) here, 24576 when login starts, 49152 for the world load, 57344 for the status load
        // and 65536 once the player state is in.
        screenFader.setTarget(16384);
        matchClient = ServerConfig.checkinService.createCheckinTask("Google/PM-Android_Landscape_960x540", "30");
        matchClient.start3();
        accountClient = ServerConfig.sbvService.createAccountTask();
        accountClient.start3();
        statusMessage = StringTable.getString(262145);
        flowStep = 0;
        StringTable.getString(3604493);
        StringTable.getString(3604492);
        StringTable.getString(3604494);
        StringTable.getString(3604496);
        // connected is cleared here, so the first poll moves flowStep from 0 to 1.
        connected = false;
        ScreenTransition.setup(15, 3, false);
        fadeOverlay = new Interpolator(0, 15);
        mapRenderer = new Sprite(mapDimensions);
        mapRenderer.setPosition(640, 384);
        mapRenderer.layer = 2;
        // setPhase calls into mapRenderer and fadeOverlay, so both must already be built above.
        setPhase(1);
        stepCount = 0;
        AudioRouting.setMode(1);
        // The first login poll and the phase 1 deadline both fall 250 ms from now.
        nextCheckTime = stateDeadline = FrameTimer.getElapsed() + 250L;
    }

    /**
     * Stores the phase and runs its entry actions. Phases 1 and 5 stop the sprite, clear the fade
     * target and show frame stepCount at speed 0. Phases 2 and 7 start the fade to 255 and advance
     * stepCount. Phase 6 has no entry action.
     */
    private static void setPhase(int newState) {
        MainScreen.state = newState;
        switch (newState) {
            case 1:
            case 5:
                mapRenderer.stop();
                fadeOverlay.setTarget(0);
                mapRenderer.setFrame(stepCount);
                mapRenderer.setAnimationSpeed(0);
                stateDeadline = FrameTimer.getElapsed() + 250L;
                break;
            case 2:
            case 7:
                fadeOverlay.setTarget(255);
                stepCount++;
                break;
        }
    }

    /**
     * Keeps world as currentWorld. When ServerConfig.tutorialDone is set, it halves each slot and
     * vendor x and y in place using int division, which truncates toward zero: 101 becomes 50 and
     * -3 becomes -1. A second call on the same world halves them again.
     */
    public static void halveWorldCoords(GameData world) {
        currentWorld = world;
        if (ServerConfig.tutorialDone) {
            for (int i = 0; i < currentWorld.slots.length; i++) {
                currentWorld.slots[i].x = currentWorld.slots[i].x / 2;
                currentWorld.slots[i].y = currentWorld.slots[i].y / 2;
            }
            for (int i = 0; i < currentWorld.vendors.length; i++) {
                currentWorld.vendors[i].x = currentWorld.vendors[i].x / 2;
                currentWorld.vendors[i].y = currentWorld.vendors[i].y / 2;
            }
        }
    }

    /**
     * Clears the meter sample and drops mapRenderer and fadeOverlay; renderFrame and setPhase
     * dereference both, so initialise has to run again before either is used.
     */
    public static void release() {
        Meter.setSample(0, 0);
        mapRenderer = null;
        fadeOverlay = null;
    }

    /**
     * Moves phase 1 to phase 2 once stateDeadline passes, alongside renderFrame's own wait for the
     * sprite animation; other phases are unaffected.
     */
    public static void advanceIfDue() {
        if (stateDeadline <= FrameTimer.getElapsed() && state == 1) {
            setPhase(state + 1);
        }
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    /**
     * Runs one frame. It updates shared systems and faders, draws the scene, progress bar and
     * status text, steps the visual phase, then, every two seconds, steps the login flow.
     */
    public static void renderFrame() {
        GameController.updateFrame();
        MusicSequencer.resetTiming();
        ScreenTransition.updateTransition();
        screenFader.advance();
        overlayFader.advance();
        // With ServerConfig.vibrationOn set, the screen is cleared to black and the fade and
        // sprite are neither advanced nor drawn; otherwise it is cleared to white first.
        if (ServerConfig.vibrationOn) {
            CurrencyLedger.clearScreen(0);
        } else {
            CurrencyLedger.clearScreen(0xFFFFFF);
            fadeOverlay.advance();
            mapRenderer.updateTime();
            if (fadeOverlay.value < 255) {
                mapRenderer.render();
            }
            Meter.setSample(0, fadeOverlay.value);
            ScreenTransition.renderPhase();
            Meter.maybeShowHud();
        }
        // Loading progress bar along the bottom edge, fixed-point 16.16 progress
        int i = (960 * (overlayFader.value + screenFader.value)) / 65536;
        TextRenderer.setColor(0);
        TextRenderer.fillRect(0, 534, 960, 6);
        TextRenderer.setColor(3158112);
        TextRenderer.drawBorder(0, 534, 959, 5);
        TextRenderer.setColor(5592575);
        // Example: with overlayFader at 8192 and screenFader at 16384, i = 960 * 24576 / 65536 =
        // 360, so the inner bar starts at x 2 and is 356 pixels wide.
        TextRenderer.fillRect(2, 536, (i - 2) - 2, 2);
        // The message box is 36 pixels per wrapped line and ends at y 540, so a two-line message
        // occupies y 468 to 540.
        int j = TextLayout.splitLines(960, statusMessage, 1).length;
        int k = j * 36;
        TextRenderer.wrapText(0, 540 - k, 960, k, statusMessage, 1, 0, 65536, true);
        ScreenManager.tick();
        ScreenManager.draw();
        FogGrid.idle();
        FrameLimiter.runFrame();
        // Phase 1 waits for the sprite animation, 2 for the fade-out, 5 for flowStep 7 plus
        // SyncManager.isReady, 6 for flowStep 7, and 7 for the final fade before switching to
        // scene state 2.
        switch (state) {
            case 1:
                if (mapRenderer.animation.isFinished()) {
                    setPhase(state + 1);
                }
                break;
            case 2:
                if (fadeOverlay.value == 255) {
                    // Entering phase 5 clears the fade target, so the sprite reappears on frame
                    // stepCount while loading goes on.
                    setPhase(5);
                }
                break;
            case 5:
                if (flowStep == 7 && SyncManager.isReady()) {
                    setPhase(state + 1);
                }
                break;
            case 6:
                if (flowStep == 7) {
                    setPhase(7);
                }
                break;
            case 7:
                if (fadeOverlay.value == 255) {
                    mapRenderer.stop();
                    SceneSwitcher.setState(2, 0);
                }
                break;
        }
        if (retryPending && KeyState.wasJustPressed(4)) {
            SceneSwitcher.setState(-1, -1);
        }
        // Login/loading flow is polled every two seconds
        if (FrameTimer.getElapsed() >= nextCheckTime) {
            // Rescheduling from the current time, not from the old deadline, means a late frame
            // pushes later polls back instead of catching up.
            nextCheckTime = FrameTimer.getElapsed() + 2000L;
            switch (flowStep) {
                case 0:
                    if (!connected) {
                        flowStep = 1;
                    }
                    break;
                case 1:
                    // Nothing happens until both tasks have finished. If both failed, only the
                    // check-in task restarts on this poll; the account task is retried on a later
                    // poll once check-in succeeds.
                    if (matchClient.isFinished() && accountClient.isFinished()) {
                        if (!matchClient.isSucceeded()) {
                            statusMessage = StringTable.getString(131078);
                            matchClient.start3();
                            retryPending = true;
                            break;
                        } else if (!accountClient.isSucceeded()) {
                            statusMessage = StringTable.getString(131078);
                            accountClient.start3();
                            retryPending = true;
                            break;
                        } else {
                            // lastResult picks the next move. 0 goes on. 1 goes on only with
                            // ServerConfig.paymentsEnabled. 2 and 3 go on with vibrationOn or else
                            // show an ExitScreen dialog. Any other value reruns the check-in.
                            lastResult = matchClient.value;
                            ServerConfig.scrollOffset = accountClient.value;
                            switch (lastResult) {
                                case 0:
                                    waitForConnection();
                                    break;
                                case 1:
                                    if (ServerConfig.paymentsEnabled) {
                                        waitForConnection();
                                        break;
                                    } else {
                                        statusMessage = StringTable.getString(262149);
                                        // flowStep stays 1, so the rerun check-in is collected
                                        // again on a later poll.
                                        matchClient.start3();
                                        break;
                                    }
                                case 2:
                                    if (ServerConfig.vibrationOn) {
                                        waitForConnection();
                                        break;
                                    } else {
                                        statusMessage = StringTable.getString(262150);
                                        // Result 2 uses ExitScreen(true) and result 3 uses
                                        // ExitScreen(false); step 2 waits for ScreenManager to
                                        // empty before reading the choice.
                                        pendingDialog = new ExitScreen(true);
                                        ScreenManager.push(pendingDialog);
                                        flowStep = 2;
                                        break;
                                    }
                                case 3:
                                    if (ServerConfig.vibrationOn) {
                                        waitForConnection();
                                        break;
                                    } else {
                                        statusMessage = "";
                                        pendingDialog = new ExitScreen(false);
                                        ScreenManager.push(pendingDialog);
                                        flowStep = 2;
                                        break;
                                    }
                                default:
                                    matchClient.start3();
                                    break;
                            }
                        }
                    }
                    break;
                case 2:
                    // Polled until the dialog is gone. A confirmed choice opens the store page and
                    // leaves the app; an unconfirmed result-3 dialog carries on into the wait for
                    // sync.
                    if (ScreenManager.isEmpty()) {
                        if (pendingDialog.isConfirmed()) {
                            UrlLauncher.openUrl("https://play.google.com/store/apps/details?id=com.example.app&feature=search_result");
                            SceneSwitcher.setState(-1, -1);
                        } else if (lastResult == 3) {
                            flowStep = 3;
                            statusMessage = StringTable.getString(262146);
                            if (SyncManager.isReady() || ServerConfig.ready) {
                                beginLogin();
                            }
                        }
                    }
                    break;
                case 3:
                    // Either SyncManager.isReady or ServerConfig.ready allows login to start.
                    if (SyncManager.isReady() || ServerConfig.ready) {
                        beginLogin();
                    }
                    break;
                case 4:
                    // A failed session id load restarts the same task and is checked again on the
                    // next two-second poll.
                    if (sessionIdLoader.isFinished()) {
                        if (sessionIdLoader.isSucceeded()) {
                            // The session id also keys the later status request.
                            sessionId = sessionIdLoader.value;
                            worldLoader = ServerConfig.sbvService.createWorldLoadTask(sessionId, 30);
                            worldLoader.start3();
                            statusMessage = StringTable.getString(262145);
                            loadingWorld = true;
                            // This jumps to step 6, the world load. Step 5, the status load,
                            // follows only after the world arrives.
                            flowStep = 6;
                            CurrencyLedger.logEvent("LoadWorld");
                            // Progress target 49152 (0.75) marks the start of the world load.
                            screenFader.setTarget(49152);
                            break;
                        } else {
                            sessionIdLoader.start3();
                        }
                    }
                    break;
                case 5:
                    // The counters go into ServerConfig.gameData, which step 6 already pointed at
                    // currentWorld, so they land in the loaded world object. The score is written
                    // to both user.score and playerScore.
                    if (statusLoader.isFinished()) {
                        if (statusLoader.isSucceeded()) {
                            PlayerStatus savedState = (PlayerStatus) statusLoader.value;
                            ServerConfig.gameData.user.score = savedState.currentScore;
                            ServerConfig.gameData.playerScore = savedState.currentScore;
                            ServerConfig.gameData.currentCrowns = savedState.currentCrowns;
                            ServerConfig.gameData.currentRubies = savedState.currentRubies;
                            ServerConfig.gameData.numLikes = savedState.currentNumLikes;
                            ServerConfig.gameData.serverTime = savedState.serverTime;
                            CurrencyLedger.setStartTime(ServerConfig.gameData.serverTime);
                            flowStep = 7;
                            loadingWorld = false;
                            screenFader.reset(65536);
                            // With vibrationOn set, the fade is reset to 255 and phase 7 is
                            // entered directly from whatever phase is current.
                            if (ServerConfig.vibrationOn) {
                                fadeOverlay.reset(255);
                                setPhase(7);
                            }
                            // The session request uses gameData.sessionId from the loaded world
                            // object, not the local sessionId field.
                            CurrencyLedger.submitImmediate(ServerConfig.sbvService.buildSessionRequest(ServerConfig.gameData.sessionId, 4));
                            break;
                        } else {
                            statusLoader.start3();
                        }
                    }
                    break;
                case 6:
                    // loadingWorld is set in step 4 and cleared in step 5, so this acts only after
                    // a world load has been started.
                    if (loadingWorld && worldLoader.isFinished()) {
                        if (worldLoader.isSucceeded()) {
                            statusMessage = "";
                            // halveWorldCoords sets currentWorld, which then replaces
                            // ServerConfig.gameData outright; copyWorldState is not used on this
                            // path.
                            halveWorldCoords((GameData) worldLoader.value);
                            ServerConfig.gameData = currentWorld;
                            screenFader.setTarget(57344);
                            flowStep = 5;
                            statusLoader = ServerConfig.sbvService.createLevelTask(sessionId);
                            statusLoader.start3();
                        } else {
                            statusMessage = StringTable.getString(262145);
                            // A failed world load is replaced by a new task, while failed session
                            // id and status loads reuse their task with start3.
                            worldLoader = ServerConfig.sbvService.createWorldLoadTask(sessionId, 30);
                            worldLoader.start3();
                        }
                    }
                    boolean worldLoaded = loadingWorld;
                    break;
            }
        }
    }

    /**
     * Copies the world definition from currentWorld into ServerConfig.gameData field by field, so
     * currentWorld must have been set by halveWorldCoords first. Assignment shares any arrays or
     * objects instead of duplicating them. The player counters written after the status load are
     * not touched here.
     */
    public static void copyWorldState() {
        ServerConfig.gameData.items = currentWorld.items;
        ServerConfig.gameData.slots = currentWorld.slots;
        ServerConfig.gameData.basisNrOfGuests = currentWorld.basisNrOfGuests;
        ServerConfig.gameData.consumables = currentWorld.consumables;
        ServerConfig.gameData.crownMinigamePrice = currentWorld.crownMinigamePrice;
        ServerConfig.gameData.crownsPerGiftFound = currentWorld.crownsPerGiftFound;
        ServerConfig.gameData.crownsPerGiftReceived = currentWorld.crownsPerGiftReceived;
        ServerConfig.gameData.crownsSpendToIncrementScore = currentWorld.crownsSpendToIncrementScore;
        ServerConfig.gameData.floorNrs = currentWorld.floorNrs;
        ServerConfig.gameData.buildings = currentWorld.buildings;
        ServerConfig.gameData.floors = currentWorld.floors;
        ServerConfig.gameData.guestIncrementPerFloor = currentWorld.guestIncrementPerFloor;
        ServerConfig.gameData.guests = currentWorld.guests;
        ServerConfig.gameData.inviteTableRewards = currentWorld.inviteTableRewards;
        ServerConfig.gameData.itemRewardReasonIds = currentWorld.itemRewardReasonIds;
        ServerConfig.gameData.items = currentWorld.items;
        ServerConfig.gameData.likeRewards = currentWorld.likeRewards;
        ServerConfig.gameData.eventRewards = currentWorld.eventRewards;
        ServerConfig.gameData.maxNrOfFloors = currentWorld.maxNrOfFloors;
        ServerConfig.gameData.maxSapphiresADay = currentWorld.maxSapphiresADay;
        ServerConfig.gameData.maxRubiesADay = currentWorld.maxRubiesADay;
        ServerConfig.gameData.maxCrownsADay = currentWorld.maxCrownsADay;
        ServerConfig.gameData.nrOfDifferentGuests = currentWorld.nrOfDifferentGuests;
        ServerConfig.gameData.petFloors = currentWorld.petFloors;
        ServerConfig.gameData.petQualityMoodTable = currentWorld.petQualityMoodTable;
        ServerConfig.gameData.petRewardTable = currentWorld.petRewardTable;
        ServerConfig.gameData.pets = currentWorld.pets;
        ServerConfig.gameData.petTrophyLevel = currentWorld.petTrophyLevel;
        ServerConfig.gameData.priceToSkip24hBuildTimeFloors = currentWorld.priceToSkip24hBuildTimeFloors;
        ServerConfig.gameData.priceToSkip24hBuildTimeItems = currentWorld.priceToSkip24hBuildTimeItems;
        ServerConfig.gameData.rubiesPerGiftFound = currentWorld.rubiesPerGiftFound;
        ServerConfig.gameData.rubiesPerGiftReceived = currentWorld.rubiesPerGiftReceived;
        ServerConfig.gameData.rubiesSpendToIncrementScore = currentWorld.rubiesSpendToIncrementScore;
        ServerConfig.gameData.sapphiresPerGiftFound = currentWorld.sapphiresPerGiftFound;
        ServerConfig.gameData.sapphiresPerGiftReceived = currentWorld.sapphiresPerGiftReceived;
        ServerConfig.gameData.sapphiresSpendToIncrementScore = currentWorld.sapphiresSpendToIncrementScore;
        ServerConfig.gameData.sapphireBundleAmount = currentWorld.sapphireBundleAmount;
        ServerConfig.gameData.rubyBundleAmount = currentWorld.rubyBundleAmount;
        ServerConfig.gameData.crownBundleAmount = currentWorld.crownBundleAmount;
        ServerConfig.gameData.rubyMinigamePrice = currentWorld.rubyMinigamePrice;
        ServerConfig.gameData.sapphireMinigamePrice = currentWorld.sapphireMinigamePrice;
        ServerConfig.gameData.serverVersion = currentWorld.serverVersion;
        ServerConfig.gameData.slots = currentWorld.slots;
        ServerConfig.gameData.starTable = currentWorld.starTable;
        ServerConfig.gameData.status = currentWorld.status;
        ServerConfig.gameData.typesOfFloors = currentWorld.typesOfFloors;
        ServerConfig.gameData.vendors = currentWorld.vendors;
        ServerConfig.gameData.cafeBuffetTable = currentWorld.cafeBuffetTable;
        ServerConfig.gameData.cafeCookTable = currentWorld.cafeCookTable;
        ServerConfig.gameData.cafeFoodTable = currentWorld.cafeFoodTable;
        ServerConfig.gameData.cafeStoveSlotPriceTable = currentWorld.cafeStoveSlotPriceTable;
        ServerConfig.gameData.cafeStoveTable = currentWorld.cafeStoveTable;
        ServerConfig.gameData.cafeLevelTable = currentWorld.cafeLevelTable;
        ServerConfig.gameData.messageTable = currentWorld.messageTable;
        ServerConfig.gameData.jukeboxSongTable = currentWorld.jukeboxSongTable;
        ServerConfig.gameData.minigames = currentWorld.minigames;
        ServerConfig.gameData.ellaTecSettings = currentWorld.ellaTecSettings;
        ServerConfig.gameData.userDefaultsInitialCrowns = currentWorld.userDefaultsInitialCrowns;
        ServerConfig.gameData.userDefaultsInitialRubies = currentWorld.userDefaultsInitialRubies;
    }

    /**
     * Shared entry to step 3 from the check-in results; it tries login at once, so a ready sync
     * does not wait for the next two-second poll.
     */
    private static void waitForConnection() {
        flowStep = 3;
        statusMessage = StringTable.getString(262146);
        if (SyncManager.isReady() || ServerConfig.ready) {
            beginLogin();
        }
    }

    private static void beginLogin() {
        // This does not start a second session id load while one is still running.
        // waitForConnection and steps 2 and 3 can all reach this method.
        if (sessionIdLoader == null || sessionIdLoader.isFinished()) {
            // ServerConfig.serverUrl is kept only when ServerConfig.ready is set and the url is
            // non-null and non-empty; otherwise the device id takes its place.
            ServerConfig.serverUrl = ServerConfig.ready && ServerConfig.serverUrl != null && ServerConfig.serverUrl.length() > 0 ? ServerConfig.serverUrl : DeviceIds.getDeviceId();
            ServerConfig.fallbackUrl = DeviceIds.getDeviceKey();
            ServerConfig.namespaceUrl = DeviceIds.getDeviceToken();
            // The arguments go in the order token, key, then the chosen server url.
            sessionIdLoader = ServerConfig.sbvService.createProfileLoadTask(ServerConfig.namespaceUrl, ServerConfig.fallbackUrl, ServerConfig.serverUrl);
            sessionIdLoader.start3();
            flowStep = 4;
            statusMessage = StringTable.getString(262145);
            loginStarted = true;
            // Progress target 24576 (0.375) marks the start of login.
            screenFader.setTarget(24576);
        }
    }
}
