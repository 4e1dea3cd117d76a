/*
 * Runs the loading screen that sits between start-up and the game proper. enter starts a check-in
 * request and a season-value request, and update then runs once per frame. Each frame it draws a
 * progress bar and status text, moves an intro animation through phases keyed by currentPhase, and
 * every 2000 clock units it advances a network chain kept in sceneState: check-in, session id,
 * world load and player status. The two machines meet in phase 5, which waits for sceneState 7.
 * enter must run before update or setPhase, because they dereference the faders, requests and
 * actor it creates.
 */
package app.display.handlers;

import app.anim.curve.EasedValue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.currency.tracking.SoundMode;
import app.currency.tracking.TransitionScreen;
import app.display.GameState;
import app.frame.FrameLimiter;
import app.frame.FrameTimer;
import app.frame.StateController;
import app.gauge.ChargeGauge;
import app.ellatec.soap.PlayerStatus;
import app.ellatec.soap.ServerResponse;
import app.input.KeyInput;
import app.model.DeviceIdentifier;
import app.model.PurchaseManager;
import app.net.http.UrlLauncher;
import app.render.ScreenRenderer;
import app.render.TextLayout;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ConfirmScreen;
import app.util.StringTable;

public final class GameScreen {
    /**
     * Actor built from tileIndices. It is ticked and drawn only while ServiceConfig.loggedIn is
     * false.
     */
    private static AnimatedActor stage;
    /**
     * Intro phase. update handles phases 1, 2, 5, 6 and 7. Phases 1 and 5 fade the actor in toward
     * 0, and phases 2 and 7 fade it out toward 255.
     */
    private static int currentPhase = 1;
    private static String statusText;
    private static boolean loadingStarted = false;
    private static QueuedIntTask serverRequest;
    /**
     * Network step, from 0 to 7. Only the 2000-unit poll in update and the helpers it calls change
     * it, and 7 means the world and player status have both arrived.
     */
    private static int sceneState = 1;
    private static QueuedIntTask configRequest;
    private static QueuedStringTask sessionIdRequest;
    /**
     * Fade level between 0 and 255, set by setPhase. Each frame while not logged in, its value is
     * also written to ChargeGauge slot 0.
     */
    private static EasedValue fader;
    /**
     * The network switch in update runs only once FrameTimer's active time reaches this value, and
     * each run pushes it 2000 further.
     */
    private static long nextPollTime;
    /**
     * Result of the check-in request. Cases 0 to 3 are handled, and any other value restarts
     * check-in.
     */
    private static int purchaseResult;
    private static ServerResponse loadedWorld;
    private static QueuedObjectTask worldRequest;
    private static boolean worldLoading = false;
    private static String sessionId;
    private static ConfirmScreen confirmScreen;
    /**
     * Fixed part of the progress bar; update adds it to overlayFader before scaling the sum to
     * pixels.
     */
    private static EasedValue topFader;
    private static QueuedObjectTask statusRequest = null;
    /**
     * Network part of the progress bar. Its target rises as the chain advances: 16384 at enter,
     * 24576 for the session request, 49152 for the world request and 57344 for the status request.
     */
    private static EasedValue overlayFader;
    private static boolean introDone = false;
    private static boolean ready = false;
    private static int frame;
    private static long phaseDeadline;
    private static short[] tileIndices = {12899, 12901};
    /**
     * Set when check-in or the season request fails. From then on, key 4 ends the app through
     * StateController.setTarget(-1, -1).
     */
    private static boolean errorShown = false;

    /**
     * Resets the screen and starts both start-up requests at once. Both are polled together in
     * sceneState 1.
     */
    public static void enter() {
        CurrencyTracker.startTracking();
        errorShown = false;
        topFader = new EasedValue(0, 400);
        topFader.setTarget(8192);
        overlayFader = new EasedValue(0, 40);
        overlayFader.setTarget(16384);
        configRequest = ServiceConfig.checkinService.checkIn("Google/" + "PM-Android_Landscape_480x320", "30");
        configRequest.start();
        serverRequest = ServiceConfig.sbvService.getSeasonValue();
        serverRequest.start();
        statusText = StringTable.getString(262145);
        sceneState = 0;
        StringTable.getString(3604493);
        StringTable.getString(3604492);
        StringTable.getString(3604494);
        StringTable.getString(3604496);
        introDone = false;
        // The actor and fader must exist before setPhase(1) below, because that call stops the
        // actor, sets the fader target and switches frame sets.
        TransitionScreen.startTransition(15, 3, false);
        fader = new EasedValue(0, 15);
        stage = new AnimatedActor(tileIndices);
        stage.setWorldPos(320, 192);
        stage.state = 2;
        setPhase(1);
        frame = 0;
        SoundMode.setLayoutMode(1);
        // The first network poll and the phase 1 timeout both fall 250 units after entry.
        phaseDeadline = FrameTimer.getActiveTime() + 250L;
        nextPollTime = phaseDeadline;
    }

    /**
     * Phases 1 and 5 stop the actor, aim the fader at 0, pick the frame set numbered by frame and
     * restart the 250-unit deadline. Phases 2 and 7 aim the fader at 255 and advance frame, so the
     * next phase 1 or 5 shows the next set. For example, phase 2 raises frame from 0 to 1, and
     * phase 5 then shows frame set 1.
     */
    private static void setPhase(int phase) {
        currentPhase = phase;
        switch (phase) {
            case 1:
            case 5:
                stage.stop();
                fader.setTarget(0);
                stage.switchFrameSet(frame);
                stage.setFrameIndex(0);
                phaseDeadline = FrameTimer.getActiveTime() + 250L;
                break;
            case 2:
            case 7:
                fader.setTarget(255);
                frame += 1;
                break;
            default:
                break;
        }
    }

    /**
     * The world reference is kept for copyWorldState. When ServiceConfig.pendingSync is set, it
     * halves every slot and vendor position in place, so a slot at (640, 300) moves to (320, 150).
     * update installs the same object as ServiceConfig.dataSet, so the halved positions show there
     * too.
     */
    public static void setWorld(ServerResponse world) {
        loadedWorld = world;
        if (ServiceConfig.pendingSync) {
            for (int i = 0; i < loadedWorld.slots.length; i++) {
                loadedWorld.slots[i].posX = loadedWorld.slots[i].posX / 2;
                loadedWorld.slots[i].posY = loadedWorld.slots[i].posY / 2;
            }
            for (int i = 0; i < loadedWorld.vendors.length; i++) {
                loadedWorld.vendors[i].posX = loadedWorld.vendors[i].posX / 2;
                loadedWorld.vendors[i].posY = loadedWorld.vendors[i].posY / 2;
            }
        }
    }

    /**
     * Clears gauge slot 0 and drops the fader and the actor. enter must run again before update or
     * setPhase are used.
     */
    public static void dispose() {
        ChargeGauge.setSlot(0, 0);
        fader = null;
        stage = null;
    }

    /**
     * A time-based way out of phase 1, used in place of waiting for the frame set to finish. It
     * acts only once phaseDeadline has passed and only in phase 1.
     */
    public static void checkPhaseTimeout() {
        if (phaseDeadline <= FrameTimer.getActiveTime() && currentPhase == 1) {
            setPhase(currentPhase + 1);
        }
    }

    public static void pause() {}

    public static void resume() {}

    public static void update() {
        GameState.tick();
        MusicPlayer.initRandom();
        TransitionScreen.isTransitionDone();
        overlayFader.step();
        topFader.step();
        // While logged in, the actor and fader are neither ticked nor drawn. In that case the
        // network chain forces the fader to 255 itself, in sceneState 5.
        if (ServiceConfig.loggedIn) {
            CurrencyTracker.setupViewport(0);
        } else {
            CurrencyTracker.setupViewport(16777215);
            fader.step();
            stage.tick();
            // The actor is hidden once the fade reaches 255.
            if (fader.value < 255) {
                stage.drawAtOrigin();
            }
            ChargeGauge.setSlot(0, fader.value);
            TransitionScreen.updateTransition();
            ChargeGauge.showLevelFeedback();
        }
        // Maps the sum of the two faders, out of 65536, onto the 480-pixel width. At entry the
        // targets give 8192 + 16384 = 24576, which is 180 px. After the world loads they give 8192
        // + 57344 = 65536, the full 480 px.
        int progressWidth = (topFader.value + overlayFader.value) * 480 / 65536;
        ScreenRenderer.setColorRgb(0);
        // The bar is a 6-pixel strip at the bottom of the 480x320 screen: a black fill, a frame,
        // then an inner fill inset by 2 pixels on each side.
        ScreenRenderer.fillRect(0, 314, 480, 6);
        ScreenRenderer.setColorRgb(3158112);
        ScreenRenderer.drawFrameRect(0, 314, 479, 5);
        ScreenRenderer.setColorRgb(5592575);
        ScreenRenderer.fillRect(2, 316, progressWidth - 4, 2);
        // Each wrapped status line takes 18 px, and the block is placed so its bottom sits at y
        // 320. Three lines, for example, start at y 266.
        String[] lines = TextLayout.splitLines(480, statusText, 1);
        int statusHeight = lines.length * 18;
        ScreenRenderer.drawWrappedText(0, 320 - statusHeight, 480, statusHeight, statusText, 1, 0, 65536, true);
        ScreenManager.updateFrame();
        ScreenManager.draw();
        SpriteCache.initialize();
        FrameLimiter.tick();
        // Phase flow: 1 goes to 2 when the frame set finishes; 2 goes to 5 at full fade; 5 goes to
        // 6 once sceneState is 7 and PurchaseManager is ready; 6 goes to 7 when sceneState is 7;
        // and 7 at full fade stops the actor and targets state 2.
        switch (currentPhase) {
            case 1:
                if (stage.frameSet.isFinished()) {
                    setPhase(currentPhase + 1);
                }
                break;
            case 2:
                if (fader.value == 255) {
                    setPhase(5);
                }
                break;
            case 5:
                if (sceneState == 7 && PurchaseManager.isReady()) {
                    setPhase(currentPhase + 1);
                }
                break;
            case 6:
                if (sceneState == 7) {
                    setPhase(7);
                }
                break;
            case 7:
                if (fader.value == 255) {
                    stage.stop();
                    StateController.setTarget(2, 0);
                }
                break;
            default:
                break;
        }
        if (errorShown && KeyInput.isKeyPressed(4)) {
            StateController.setTarget(-1, -1);
        }
        // The network chain is polled at most once per 2000 units, so a failed request is retried
        // no faster than that.
        if (FrameTimer.getActiveTime() >= nextPollTime) {
            nextPollTime = FrameTimer.getActiveTime() + 2000L;
            switch (sceneState) {
                case 0:
                    // Moves to the request check unless introDone has been set elsewhere. enter
                    // clears it.
                    if (!introDone) {
                        sceneState = 1;
                    }
                    break;
                case 1:
                    // Both requests must report isFinished. A failed check-in is retried before a
                    // failed status request, and either failure enables the exit key.
                    if (configRequest.isFinished() && serverRequest.isFinished()) {
                        if (!configRequest.isReady()) {
                            statusText = StringTable.getString(131078);
                            configRequest.start();
                            errorShown = true;
                        } else if (!serverRequest.isReady()) {
                            statusText = StringTable.getString(131078);
                            serverRequest.start();
                            errorShown = true;
                        } else {
                            // The check-in value decides the path, and the season value is stored
                            // as ServiceConfig.mode.
                            purchaseResult = configRequest.value;
                            ServiceConfig.mode = serverRequest.value;
                            switch (purchaseResult) {
                                case 0:
                                    awaitNetwork();
                                    break;
                                // Check-in result 1 goes on only after purchases are restored.
                                // Until then it restarts check-in with a waiting message and tries
                                // again on the next poll.
                                case 1:
                                    if (ServiceConfig.purchasesRestored) {
                                        awaitNetwork();
                                    } else {
                                        statusText = StringTable.getString(262149);
                                        configRequest.start();
                                    }
                                    break;
                                // Results 2 and 3 go straight on when logged in. Otherwise they
                                // push a confirm dialog and park in sceneState 2: result 2 shows a
                                // message and uses ConfirmScreen(true), and result 3 shows no text
                                // and uses ConfirmScreen(false).
                                case 2:
                                    if (ServiceConfig.loggedIn) {
                                        awaitNetwork();
                                    } else {
                                        statusText = StringTable.getString(262150);
                                        confirmScreen = new ConfirmScreen(true);
                                        ScreenManager.push(confirmScreen);
                                        sceneState = 2;
                                    }
                                    break;
                                case 3:
                                    if (ServiceConfig.loggedIn) {
                                        awaitNetwork();
                                    } else {
                                        statusText = "";
                                        confirmScreen = new ConfirmScreen(false);
                                        ScreenManager.push(confirmScreen);
                                        sceneState = 2;
                                    }
                                    break;
                                default:
                                    configRequest.start();
                                    break;
                            }
                        }
                    }
                    break;
                // Acts only after the dialog has been popped. If it was confirmed, the URL is
                // opened and the app ends. If it was declined, only result 3 goes on to the
                // session step; with result 2 the state stays at 2.
                case 2:
                    if (ScreenManager.isEmpty()) {
                        if (confirmScreen.isConfirmed()) {
                            UrlLauncher.openUrl("https://play.google.com/store/apps/details?id=com.example.game&feature=search_result");
                            StateController.setTarget(-1, -1);
                        } else if (purchaseResult == 3) {
                            sceneState = 3;
                            statusText = StringTable.getString(262146);
                            if (PurchaseManager.isReady() || ServiceConfig.ready) {
                                startSessionRequest();
                            }
                        }
                    }
                    break;
                // Waits until either PurchaseManager or ServiceConfig reports ready before logging
                // in.
                case 3:
                    if (PurchaseManager.isReady() || ServiceConfig.ready) {
                        startSessionRequest();
                    }
                    break;
                case 4:
                    // A session id starts the world load for that id and moves the bar target to
                    // 49152. A failed login restarts the same request.
                    if (sessionIdRequest.isFinished()) {
                        if (sessionIdRequest.isReady()) {
                            sessionId = sessionIdRequest.value;
                            worldRequest = ServiceConfig.sbvService.loadWorld(sessionId, 30);
                            worldRequest.start();
                            statusText = StringTable.getString(262145);
                            worldLoading = true;
                            sceneState = 6;
                            CurrencyTracker.logEvent("LoadWorld");
                            overlayFader.setTarget(49152);
                        } else {
                            sessionIdRequest.start();
                        }
                    }
                    break;
                case 6:
                    // On success the world is installed as the shared data set and the status
                    // request starts with the same session id. On failure a new world request is
                    // built and started.
                    if (worldLoading && worldRequest.isFinished()) {
                        if (worldRequest.isReady()) {
                            statusText = "";
                            setWorld((ServerResponse) worldRequest.value);
                            ServiceConfig.dataSet = loadedWorld;
                            overlayFader.setTarget(57344);
                            sceneState = 5;
                            // Player status is requested by the session id returned from login.
                            statusRequest = ServiceConfig.sbvService.getResponse(sessionId);
                            statusRequest.start();
                        } else {
                            statusText = StringTable.getString(262145);
                            worldRequest = ServiceConfig.sbvService.loadWorld(sessionId, 30);
                            worldRequest.start();
                        }
                    }
                    break;
                case 5:
                    if (statusRequest.isFinished()) {
                        if (statusRequest.isReady()) {
                            // Score goes into both the user record and playerScore. serverTime
                            // also seeds CurrencyTracker's start time.
                            PlayerStatus status = (PlayerStatus) statusRequest.value;
                            ServiceConfig.dataSet.user.score = status.score;
                            ServiceConfig.dataSet.playerScore = status.score;
                            ServiceConfig.dataSet.currentCrowns = status.crowns;
                            ServiceConfig.dataSet.currentRubies = status.rubies;
                            ServiceConfig.dataSet.numLikes = status.numLikes;
                            ServiceConfig.dataSet.serverTime = status.serverTime;
                            CurrencyTracker.setStartTime(ServiceConfig.dataSet.serverTime);
                            sceneState = 7;
                            worldLoading = false;
                            overlayFader.reset(65536);
                            // While logged in, update does not step the fader. Resetting it to 255
                            // here makes phase 7 hand off on the very next frame, instead of
                            // waiting for phase 6 first.
                            if (ServiceConfig.loggedIn) {
                                fader.reset(255);
                                setPhase(7);
                            }
                            CurrencyTracker.enqueue(ServiceConfig.sbvService.setLanguageId(ServiceConfig.dataSet.sessionId, 4));
                        } else {
                            statusRequest.start();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Points the current ServiceConfig.dataSet at the tables and settings of loadedWorld. Only the
     * array and object references are assigned, so both sides share the same arrays. StartupScreen
     * calls it after swapping in a newly loaded world, so loadedWorld must have been set by
     * setWorld before then.
     */
    public static void copyWorldState() {
        ServiceConfig.dataSet.items = loadedWorld.items;
        ServiceConfig.dataSet.slots = loadedWorld.slots;
        ServiceConfig.dataSet.basisNrOfGuests = loadedWorld.basisNrOfGuests;
        ServiceConfig.dataSet.consumables = loadedWorld.consumables;
        ServiceConfig.dataSet.crownMinigamePrice = loadedWorld.crownMinigamePrice;
        ServiceConfig.dataSet.crownsPerGiftFound = loadedWorld.crownsPerGiftFound;
        ServiceConfig.dataSet.crownsPerGiftReceived = loadedWorld.crownsPerGiftReceived;
        ServiceConfig.dataSet.crownsSpendToIncrementScore = loadedWorld.crownsSpendToIncrementScore;
        ServiceConfig.dataSet.floorNrs = loadedWorld.floorNrs;
        ServiceConfig.dataSet.buildings = loadedWorld.buildings;
        ServiceConfig.dataSet.floors = loadedWorld.floors;
        ServiceConfig.dataSet.guestIncrementPerFloor = loadedWorld.guestIncrementPerFloor;
        ServiceConfig.dataSet.guests = loadedWorld.guests;
        ServiceConfig.dataSet.inviteTableRewards = loadedWorld.inviteTableRewards;
        ServiceConfig.dataSet.itemRewardReasonIds = loadedWorld.itemRewardReasonIds;
        ServiceConfig.dataSet.items = loadedWorld.items;
        ServiceConfig.dataSet.likeRewards = loadedWorld.likeRewards;
        ServiceConfig.dataSet.eventRewards = loadedWorld.eventRewards;
        ServiceConfig.dataSet.maxNrOfFloors = loadedWorld.maxNrOfFloors;
        ServiceConfig.dataSet.maxSapphiresADay = loadedWorld.maxSapphiresADay;
        ServiceConfig.dataSet.maxRubiesADay = loadedWorld.maxRubiesADay;
        ServiceConfig.dataSet.maxCrownsADay = loadedWorld.maxCrownsADay;
        ServiceConfig.dataSet.nrOfDifferentGuests = loadedWorld.nrOfDifferentGuests;
        ServiceConfig.dataSet.petFloors = loadedWorld.petFloors;
        ServiceConfig.dataSet.petQualityMoodTable = loadedWorld.petQualityMoodTable;
        ServiceConfig.dataSet.petRewardTable = loadedWorld.petRewardTable;
        ServiceConfig.dataSet.pets = loadedWorld.pets;
        ServiceConfig.dataSet.petTrophyLevel = loadedWorld.petTrophyLevel;
        ServiceConfig.dataSet.priceToSkip24hBuildTimeFloors = loadedWorld.priceToSkip24hBuildTimeFloors;
        ServiceConfig.dataSet.priceToSkip24hBuildTimeItems = loadedWorld.priceToSkip24hBuildTimeItems;
        ServiceConfig.dataSet.rubiesPerGiftFound = loadedWorld.rubiesPerGiftFound;
        ServiceConfig.dataSet.rubiesPerGiftReceived = loadedWorld.rubiesPerGiftReceived;
        ServiceConfig.dataSet.rubiesSpendToIncrementScore = loadedWorld.rubiesSpendToIncrementScore;
        ServiceConfig.dataSet.sapphiresPerGiftFound = loadedWorld.sapphiresPerGiftFound;
        ServiceConfig.dataSet.sapphiresPerGiftReceived = loadedWorld.sapphiresPerGiftReceived;
        ServiceConfig.dataSet.sapphiresSpendToIncrementScore = loadedWorld.sapphiresSpendToIncrementScore;
        ServiceConfig.dataSet.sapphireBundleAmount = loadedWorld.sapphireBundleAmount;
        ServiceConfig.dataSet.rubyBundleAmount = loadedWorld.rubyBundleAmount;
        ServiceConfig.dataSet.crownBundleAmount = loadedWorld.crownBundleAmount;
        ServiceConfig.dataSet.rubyMinigamePrice = loadedWorld.rubyMinigamePrice;
        ServiceConfig.dataSet.sapphireMinigamePrice = loadedWorld.sapphireMinigamePrice;
        ServiceConfig.dataSet.serverVersion = loadedWorld.serverVersion;
        ServiceConfig.dataSet.slots = loadedWorld.slots;
        ServiceConfig.dataSet.starTable = loadedWorld.starTable;
        ServiceConfig.dataSet.status = loadedWorld.status;
        ServiceConfig.dataSet.typesOfFloors = loadedWorld.typesOfFloors;
        ServiceConfig.dataSet.vendors = loadedWorld.vendors;
        ServiceConfig.dataSet.cafeBuffetTable = loadedWorld.cafeBuffetTable;
        ServiceConfig.dataSet.cafeCookTable = loadedWorld.cafeCookTable;
        ServiceConfig.dataSet.cafeFoodTable = loadedWorld.cafeFoodTable;
        ServiceConfig.dataSet.cafeStoveSlotPriceTable = loadedWorld.cafeStoveSlotPriceTable;
        ServiceConfig.dataSet.cafeStoveTable = loadedWorld.cafeStoveTable;
        ServiceConfig.dataSet.cafeLevelTable = loadedWorld.cafeLevelTable;
        ServiceConfig.dataSet.messageTable = loadedWorld.messageTable;
        ServiceConfig.dataSet.jukeboxSongTable = loadedWorld.jukeboxSongTable;
        ServiceConfig.dataSet.minigames = loadedWorld.minigames;
        ServiceConfig.dataSet.ellaTecSettings = loadedWorld.ellaTecSettings;
        ServiceConfig.dataSet.userDefaultsInitialCrowns = loadedWorld.userDefaultsInitialCrowns;
        ServiceConfig.dataSet.userDefaultsInitialRubies = loadedWorld.userDefaultsInitialRubies;
    }

    /**
     * Moves to the login wait. If a provider is already ready it starts the session request now;
     * otherwise sceneState 3 keeps retrying on later polls.
     */
    private static void awaitNetwork() {
        sceneState = 3;
        statusText = StringTable.getString(262146);
        if (PurchaseManager.isReady() || ServiceConfig.ready) {
            startSessionRequest();
        }
    }

    private static void startSessionRequest() {
        // A new login is built only when none exists yet or the previous one reports isFinished, so
        // an active attempt is not replaced.
        if (sessionIdRequest == null || sessionIdRequest.isFinished()) {
            // The existing base URL is kept only when ServiceConfig is ready and the URL is
            // non-empty. Otherwise the primary device id is stored in its place.
            ServiceConfig.baseUrl = ServiceConfig.ready && ServiceConfig.baseUrl != null && ServiceConfig.baseUrl.length() > 0 ? ServiceConfig.baseUrl : DeviceIdentifier.getPrimaryDeviceId();
            ServiceConfig.namespace = DeviceIdentifier.getBackupDeviceId();
            ServiceConfig.platform = DeviceIdentifier.getFallbackDeviceId();
            // The values are passed as platform, namespace, then baseUrl. sceneState 4 then polls
            // this request.
            sessionIdRequest = ServiceConfig.sbvService.getSessionId(ServiceConfig.platform, ServiceConfig.namespace, ServiceConfig.baseUrl);
            sessionIdRequest.start();
            sceneState = 4;
            statusText = StringTable.getString(262145);
            loadingStarted = true;
            overlayFader.setTarget(24576);
        }
    }
}
