/*
 * Drives the startup loading screen with two state machines held in static fields and advanced
 * from updateAndDraw on each frame. The splash sequence is keyed by state and moves 1, 2, 5, 6, 7.
 * The network sequence is keyed by loadPhase and moves from 0 through the version check, an
 * optional options screen, login, world download and player download to 7. Phase 7 is what lets
 * the splash sequence finish and request the next mode. initialize must run first, because later
 * steps dereference the interpolators, the sprite and the requests it creates. Downloaded world
 * data may be halved and is installed into ServiceConfig.serviceTable.
 */
package app.game.scene8;

import app.economy.AudioMode;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ScreenTransition;
import app.economy.ServiceConfig;
import app.font.FontTable;
import app.font.Screen;
import app.zenrivel.FramePacer;
import app.zenrivel.FrameTimer;
import app.zenrivel.ModeSwitcher;
import app.game2.GameMain;
import app.loader.DeviceIds;
import app.loader.TaskRunner;
import app.mathutil.StringTable;
import app.animation.SpritePlayer;
import app.ease.Interpolator;
import app.render.tiles.TileCache;
import app.ui.SceneManager;
import app.ui.hotel.OptionsScreen;
import app.webservice.GameState;
import app.webservice.PlayerState;
import app.worker.IntResult;
import app.worker.ObjectResult;
import app.worker.StringResult;
import c.a.a.a.http.UiHelper;
import c.a.a.a.d.KeyInput;
import rating.SampleAverager;

public final class GameStateController {

    /**
     * Splash sequence state (1, 2, 5, 6 or 7) read by setState and the switch in updateAndDraw. It
     * is separate from loadPhase, which tracks network progress.
     */
    private static int state = 1;
    private static SpritePlayer splashSprite;

    /**
     * Index passed to splashSprite.setFrame when state 1 or 5 is entered. Entering state 2 or 7
     * increments it.
     */
    private static int spriteFrame = 0;

    /**
     * Active time at which the loadPhase switch next runs. It starts at introEndTime and is then
     * pushed 2000 ahead on each poll.
     */
    private static long nextPollTime;
    private static long introEndTime;
    private static Interpolator fade;
    private static Interpolator loadProgress;
    /**
     * baseProgress and loadProgress are summed to size the progress bar. Their targets are
     * fractions of 65536, so 16384 is a quarter of the width.
     */
    private static Interpolator baseProgress;
    private static String statusText;
    private static IntResult versionRequest;
    private static IntResult profileRequest;
    private static int versionStatus;
    private static StringResult loginRequest;
    private static ObjectResult worldRequest;
    private static String loginToken;
    private static OptionsScreen optionsScreen;

    private static ObjectResult playerRequest = null;
    private static boolean loginStarted = false;
    private static boolean worldLoading = false;
    private static boolean canExit = false;
    private static boolean holdStartup = false;
    private static GameState levelData;
    private static boolean reservedFlag = false;
    /**
     * Network phase: 0 waits for holdStartup, 1 checks version and profile, 2 waits on the options
     * screen, 3 waits to log in, 4 waits for login, 6 waits for the world, 5 waits for the player,
     * 7 is done.
     */
    private static int loadPhase = 1;

    private static short[] splashFrames = new short[]{12899, 12901};

    public static void initialize() {
        // Sets up timing, progress, requests and the splash sprite. At the end, state is 1,
        // loadPhase is 0, and the first poll is due 250 after the current active time.
        CurrencyTracker.beginRequest();
        canExit = false;
        baseProgress = new Interpolator(0, 400);
        baseProgress.setTarget(8192);
        loadProgress = new Interpolator(0, 40);
        loadProgress.setTarget(16384);
        versionRequest = ServiceConfig.checkinService.request("Google/PM-Android_Landscape_1280x752", "30");
        versionRequest.start();
        profileRequest = ServiceConfig.sbvService.requestProfile();
        profileRequest.start();
        // Status text shown above the progress bar until a later phase replaces it.
        statusText = StringTable.getString(262145);
        loadPhase = 0;
        StringTable.getString(3604493);
        StringTable.getString(3604492);
        StringTable.getString(3604494);
        StringTable.getString(3604496);
        holdStartup = false;
        ScreenTransition.setup(15, 3, false);
        // fade and splashSprite must exist before setState(1) below, because setState dereferences
        // both.
        fade = new Interpolator(0, 15);
        splashSprite = new SpritePlayer(splashFrames);
        splashSprite.setPosition(640, 384);
        splashSprite.layer = 2;
        setState(1);
        spriteFrame = 0;
        AudioMode.setMode(1);
        // The first loadPhase poll is tied to the end of the intro delay, so no network phase
        // advances during the first 250 of active time.
        introEndTime = FrameTimer.getActiveTime() + 250;
        nextPollTime = introEndTime;
    }

    /**
     * Stores the new state and applies its entry actions. States 1 and 5 reset the sprite, show
     * frame spriteFrame at opacity 0, aim the fade at 0 and restart the intro timer. States 2 and
     * 7 aim the fade at 255 and move to the next frame. Any other value is only stored.
     */
    private static void setState(int i) {
        state = i;
        switch(state) {
        case 1:
        case 5:
            splashSprite.refresh();
            fade.setTarget(0);
            splashSprite.setFrame(spriteFrame);
            splashSprite.setOpacity(0);
            introEndTime = FrameTimer.getActiveTime() + 250;
            break;
        case 7:
            fade.setTarget(255);
            spriteFrame++;
            break;
        case 2:
            fade.setTarget(255);
            spriteFrame++;
        default:
            break;
        }
    }

    /**
     * Keeps a reference to data in levelData. When ServiceConfig.paused is set, it halves
     * primaryValue and secondaryValue of every slot and vendor in place, using int division that
     * truncates toward zero: 7 becomes 3 and -7 becomes -3. Calling it twice on the same object
     * halves the values again.
     */
    public static void scaleLevelData(GameState data) {
        int i;
        GameState gameState;
        int i2;
        levelData = data;
        if (ServiceConfig.paused) {
            for (int i3 = 0; i3 < levelData.slots.length; i3++) {
                gameState = levelData;
                gameState.slots[i3].primaryValue /= 2;
                gameState = levelData;
                gameState.slots[i3].secondaryValue /= 2;
            }
            // Same halving as the slot loop, applied to each vendor from index 0 up to
            // vendors.length - 1.
            i2 = 0;
            while (true) {
                i = i2;
                if (i >= levelData.vendors.length) {
                    break;
                }
                gameState = levelData;
                gameState.vendors[i2].primaryValue /= 2;
                gameState = levelData;
                gameState.vendors[i2].secondaryValue /= 2;
                i2 = i + 1;
            }
        }
    }

    /**
     * Clears fade and splashSprite. After this, updateAndDraw and setState would dereference null
     * unless initialize runs again.
     */
    public static void release() {
        SampleAverager.addSample(0, 0);
        fade = null;
        splashSprite = null;
    }

    /**
     * A second way out of state 1: once the intro time has passed, it moves to state 2 even if the
     * splash frames have not finished.
     */
    public static void tickState() {
        if (introEndTime <= FrameTimer.getActiveTime() && state == 1) {
            setState(state + 1);
        }
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    /**
     * Runs one frame in this order: tick shared systems, draw the splash (unless guest), draw the
     * progress bar and status text, run the scene stack, advance the splash state, check the exit
     * key, and finally poll the network phase if it is due.
     */
    public static void updateAndDraw() {
        GameMain.tick();
        MusicPlayer.reseed();
        ScreenTransition.updateAndCheckDone();
        loadProgress.advance();
        baseProgress.advance();
        // Guest sessions skip the fade, sprite and feedback drawing entirely. Only the progress
        // bar, the status text and the scene stack are drawn.
        if (ServiceConfig.guest) {
            CurrencyTracker.applyViewport(0);
        } else {
            CurrencyTracker.applyViewport(0xFFFFFF);
            fade.advance();
            splashSprite.update();
            // The sprite is drawn only while the fade is below 255.
            if (fade.value < 255) {
                splashSprite.drawAtStart();
            }
            SampleAverager.addSample(0, fade.value);
            ScreenTransition.drawFrame();
            SampleAverager.showFeedback();
        }
        // Progress values are 16.16 fixed point; scale to the screen width
        int loadBarWidth = (baseProgress.value + loadProgress.value) * 1280 / 65536;
        Screen.setColorRgb(0x000000);
        // The bar is a 6-pixel strip at the bottom of a 752-pixel-high layout. The blue fill is
        // inset by 2 pixels on each side, hence the width of loadBarWidth - 4.
        Screen.fillRect(0, 746, 1280, 6);
        Screen.setColorRgb(0x303060);
        Screen.drawRect(0, 746, 1279, 5);
        Screen.setColorRgb(0x5555FF);
        Screen.fillRect(2, 748, loadBarWidth - 4, 2);
        // The text is wrapped to 1280 pixels and given 36 pixels per line, with its block ending
        // at y 752. For example, two lines are drawn from y 680 with a height of 72.
        int lineCount = FontTable.splitLines(1280, statusText, 1).length;
        Screen.drawSprite(0, 752 - 36 * lineCount, 1280, 36 * lineCount, statusText, 1, 0, 65536, true);
        SceneManager.tick();
        SceneManager.draw();
        TileCache.flush();
        FramePacer.pace();
        switch(state) {
        case 1:
            if (splashSprite.frames.isFinished()) {
                setState(state + 1);
            }
            break;
        // Once the fade-out of the first splash frame completes, state 5 starts the next frame,
        // since setState(2) already incremented spriteFrame.
        case 2:
            if (fade.value == 255) {
                setState(5);
            }
            break;
        case 5:
            // States 5 and 6 hold the splash until loadPhase reaches 7. State 5 also waits for
            // TaskRunner.isReady.
            if (loadPhase == 7) {
                if (TaskRunner.isReady()) {
                    setState(state + 1);
                }
            }
            break;
        case 6:
            if (loadPhase == 7) {
                setState(7);
            }
            break;
        case 7:
            // While the final fade is at 255, a switch to mode 2 is requested on each frame that
            // reaches here.
            if (fade.value == 255) {
                splashSprite.refresh();
                ModeSwitcher.request(2, 0);
            }
            break;
        default:
            break;
        }
        // canExit only becomes true after a version or profile request has been restarted in phase
        // 1. Key 4 then requests mode -1.
        if (canExit && KeyInput.isPressed(4)) {
            ModeSwitcher.request(-1, -1);
        }
        // The loading phases are polled every two seconds
        if (FrameTimer.getActiveTime() >= nextPollTime) {
            nextPollTime = FrameTimer.getActiveTime() + 2000;
            switch(loadPhase) {
            case 0:
                if (!holdStartup) {
                    loadPhase = 1;
                    break;
                }
                break;
            case 1:
                // Nothing happens until both requests report isReady. A request whose isRunning is
                // false is restarted, version first, with a retry message shown. Only when both
                // report isRunning are their values read.
                if (versionRequest.isReady() && profileRequest.isReady()) {
                    if (!versionRequest.isRunning()) {
                        statusText = StringTable.getString(131078);
                        versionRequest.start();
                        canExit = true;
                    } else if (!profileRequest.isRunning()) {
                        statusText = StringTable.getString(131078);
                        profileRequest.start();
                        canExit = true;
                    } else {
                        versionStatus = versionRequest.value;
                        ServiceConfig.errorCount = profileRequest.value;
                        // The version status picks the route. 0 logs in. 1 logs in only when
                        // verbose and retries otherwise. 2 and 3 log in directly for guests and
                        // otherwise push an OptionsScreen and move to phase 2. Any other value
                        // retries.
                        switch(versionStatus) {
                        case 0:
                            beginLogin();
                            break;

                        case 1:
                            if (ServiceConfig.verbose) {
                                beginLogin();
                            } else {
                                statusText = StringTable.getString(262149);
                                versionRequest.start();
                            }
                            break;

                        case 2:
                            if (ServiceConfig.guest) {
                                beginLogin();
                            } else {
                                statusText = StringTable.getString(262150);
                                // Status 2 builds the screen with true and status 3 builds it with
                                // false. Phase 2 later reads versionStatus to tell them apart.
                                optionsScreen = new OptionsScreen(true);
                                SceneManager.push(optionsScreen);
                                loadPhase = 2;
                            }
                            break;

                        case 3:
                            if (ServiceConfig.guest) {
                                beginLogin();
                            } else {
                                statusText = "";
                                optionsScreen = new OptionsScreen(false);
                                SceneManager.push(optionsScreen);
                                loadPhase = 2;
                            }
                            break;

                        default:
                            versionRequest.start();
                            break;
                        }
                    }
                }
                break;

            case 2:
                // Acts only once the pushed options screen has left the stack. If the screen
                // reports isReady, the store page is opened and mode -1 is requested. Otherwise,
                // only status 3 goes on to login; status 2 remains in phase 2 on later polls.
                if (SceneManager.isEmpty()) {
                    if (optionsScreen.isReady()) {
                        UiHelper.openUrlOnUiThread("https://play.google.com/store/apps/details?id=com.example.game.de&feature=search_result");
                        ModeSwitcher.request(-1, -1);
                    } else if (versionStatus == 3) {
                        loadPhase = 3;
                        statusText = StringTable.getString(262146);
                        // Same steps as beginLogin. If the task runner is not ready and offline
                        // mode is off, phase 3 retries submitLogin on each later poll.
                        if (TaskRunner.isReady() || ServiceConfig.offlineMode) {
                            submitLogin();
                        }
                    }
                }
                break;

            case 3:
                if (TaskRunner.isReady() || ServiceConfig.offlineMode) {
                    submitLogin();
                }
                break;

            case 4:
                // A ready login whose isRunning is true yields the token used for both the world
                // and player requests. Any other ready result restarts the same request.
                if (loginRequest.isReady()) {
                    if (loginRequest.isRunning()) {
                        loginToken = loginRequest.value;
                        worldRequest = ServiceConfig.sbvService.requestWorld(loginToken, 30);
                        worldRequest.start();
                        statusText = StringTable.getString(262145);
                        worldLoading = true;
                        // Phase 6 handles the world result before phase 5 handles the player, so
                        // the numbers run out of order here.
                        loadPhase = 6;
                        CurrencyTracker.logEvent("LoadWorld");
                        loadProgress.setTarget(49152);
                    } else {
                        loginRequest.start();
                    }
                }
                break;

            case 5:
                // Copies the player's score, currencies, likes and server time into the installed
                // service table. Phase 6 must already have set serviceTable to levelData.
                if (playerRequest.isReady()) {
                    if (playerRequest.isRunning()) {
                        PlayerState player = (PlayerState) playerRequest.value;
                        ServiceConfig.serviceTable.user.score = player.score;
                        ServiceConfig.serviceTable.playerScore = player.score;
                        ServiceConfig.serviceTable.currentCrowns = player.currentCrowns;
                        ServiceConfig.serviceTable.currentRubies = player.currentRubies;
                        ServiceConfig.serviceTable.numLikes = player.currentNumLikes;
                        ServiceConfig.serviceTable.serverTime = player.serverTime;
                        CurrencyTracker.sanitize(ServiceConfig.serviceTable.serverTime);
                        loadPhase = 7;
                        worldLoading = false;
                        // reset jumps the bar straight to full width instead of easing toward a
                        // target.
                        loadProgress.reset(65536);
                        if (ServiceConfig.guest) {
                            // Guests skip the splash drawing, so the fade is forced to 255 and
                            // state 7 is entered at once. The next frame then requests mode 2.
                            fade.reset(255);
                            setState(7);
                        }
                        CurrencyTracker.submitUrgentRequest(ServiceConfig.sbvService.requestScene(ServiceConfig.serviceTable.sessionId, 4));
                    } else {
                        playerRequest.start();
                    }
                }
                break;

            case 6:
                // worldLoading is only set in phase 4, so phase 6 ignores the world request until
                // login has produced one.
                if (worldLoading && worldRequest.isReady()) {
                    if (worldRequest.isRunning()) {
                        statusText = "";
                        // The world data is halved when paused, then becomes the service table
                        // itself, not a copy.
                        scaleLevelData((GameState) worldRequest.value);
                        ServiceConfig.serviceTable = levelData;
                        loadProgress.setTarget(57344);
                        loadPhase = 5;
                        playerRequest = ServiceConfig.sbvService.loadWorld(loginToken);
                        playerRequest.start();
                    } else {
                        statusText = StringTable.getString(262145);
                        // A ready world result whose isRunning is false is replaced by a fresh
                        // request with the same token and argument.
                        worldRequest = ServiceConfig.sbvService.requestWorld(loginToken, 30);
                        worldRequest.start();
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Assigns each listed field of levelData to ServiceConfig.serviceTable by reference, so arrays
     * and tables are shared rather than copied. levelData must already have been set through
     * scaleLevelData.
     */
    public static void applyLevelData() {
        ServiceConfig.serviceTable.items = levelData.items;
        ServiceConfig.serviceTable.slots = levelData.slots;
        ServiceConfig.serviceTable.basisNrOfGuests = levelData.basisNrOfGuests;
        ServiceConfig.serviceTable.consumables = levelData.consumables;
        ServiceConfig.serviceTable.crownMinigamePrice = levelData.crownMinigamePrice;
        ServiceConfig.serviceTable.crownsPerGiftFound = levelData.crownsPerGiftFound;
        ServiceConfig.serviceTable.crownsPerGiftReceived = levelData.crownsPerGiftReceived;
        ServiceConfig.serviceTable.crownsSpendToIncrementScore = levelData.crownsSpendToIncrementScore;
        ServiceConfig.serviceTable.floorNrs = levelData.floorNrs;
        ServiceConfig.serviceTable.buildings = levelData.buildings;
        ServiceConfig.serviceTable.floors = levelData.floors;
        ServiceConfig.serviceTable.guestIncrementPerFloor = levelData.guestIncrementPerFloor;
        ServiceConfig.serviceTable.guests = levelData.guests;
        ServiceConfig.serviceTable.inviteTableRewards = levelData.inviteTableRewards;
        ServiceConfig.serviceTable.itemRewardReasonIds = levelData.itemRewardReasonIds;
        ServiceConfig.serviceTable.items = levelData.items;
        ServiceConfig.serviceTable.likeRewards = levelData.likeRewards;
        ServiceConfig.serviceTable.eventRewards = levelData.eventRewards;
        ServiceConfig.serviceTable.maxNrOfFloors = levelData.maxNrOfFloors;
        ServiceConfig.serviceTable.maxSapphiresADay = levelData.maxSapphiresADay;
        ServiceConfig.serviceTable.maxRubiesADay = levelData.maxRubiesADay;
        ServiceConfig.serviceTable.maxCrownsADay = levelData.maxCrownsADay;
        ServiceConfig.serviceTable.nrOfDifferentGuests = levelData.nrOfDifferentGuests;
        ServiceConfig.serviceTable.petFloors = levelData.petFloors;
        ServiceConfig.serviceTable.petQualityMoodTable = levelData.petQualityMoodTable;
        ServiceConfig.serviceTable.petRewardTable = levelData.petRewardTable;
        ServiceConfig.serviceTable.pets = levelData.pets;
        ServiceConfig.serviceTable.petTrophyLevel = levelData.petTrophyLevel;
        ServiceConfig.serviceTable.priceToSkip24hBuildTimeFloors = levelData.priceToSkip24hBuildTimeFloors;
        ServiceConfig.serviceTable.priceToSkip24hBuildTimeItems = levelData.priceToSkip24hBuildTimeItems;
        ServiceConfig.serviceTable.rubiesPerGiftFound = levelData.rubiesPerGiftFound;
        ServiceConfig.serviceTable.rubiesPerGiftReceived = levelData.rubiesPerGiftReceived;
        ServiceConfig.serviceTable.rubiesSpendToIncrementScore = levelData.rubiesSpendToIncrementScore;
        ServiceConfig.serviceTable.sapphiresPerGiftFound = levelData.sapphiresPerGiftFound;
        ServiceConfig.serviceTable.sapphiresPerGiftReceived = levelData.sapphiresPerGiftReceived;
        ServiceConfig.serviceTable.sapphiresSpendToIncrementScore = levelData.sapphiresSpendToIncrementScore;
        ServiceConfig.serviceTable.sapphireBundleAmount = levelData.sapphireBundleAmount;
        ServiceConfig.serviceTable.rubyBundleAmount = levelData.rubyBundleAmount;
        ServiceConfig.serviceTable.crownBundleAmount = levelData.crownBundleAmount;
        ServiceConfig.serviceTable.rubyMinigamePrice = levelData.rubyMinigamePrice;
        ServiceConfig.serviceTable.sapphireMinigamePrice = levelData.sapphireMinigamePrice;
        ServiceConfig.serviceTable.serverVersion = levelData.serverVersion;
        ServiceConfig.serviceTable.slots = levelData.slots;
        ServiceConfig.serviceTable.starTable = levelData.starTable;
        ServiceConfig.serviceTable.status = levelData.status;
        ServiceConfig.serviceTable.typesOfFloors = levelData.typesOfFloors;
        ServiceConfig.serviceTable.vendors = levelData.vendors;
        ServiceConfig.serviceTable.cafeBuffetTable = levelData.cafeBuffetTable;
        ServiceConfig.serviceTable.cafeCookTable = levelData.cafeCookTable;
        ServiceConfig.serviceTable.cafeFoodTable = levelData.cafeFoodTable;
        ServiceConfig.serviceTable.cafeStoveSlotPriceTable = levelData.cafeStoveSlotPriceTable;
        ServiceConfig.serviceTable.cafeStoveTable = levelData.cafeStoveTable;
        ServiceConfig.serviceTable.cafeLevelTable = levelData.cafeLevelTable;
        ServiceConfig.serviceTable.messages = levelData.messages;
        ServiceConfig.serviceTable.jukeboxSongs = levelData.jukeboxSongs;
        ServiceConfig.serviceTable.minigames = levelData.minigames;
        ServiceConfig.serviceTable.ellaTecSettings = levelData.ellaTecSettings;
        ServiceConfig.serviceTable.userDefaultsInitialCrowns = levelData.userDefaultsInitialCrowns;
        ServiceConfig.serviceTable.userDefaultsInitialRubies = levelData.userDefaultsInitialRubies;
    }

    /**
     * Enters phase 3 and submits the login at once when the task runner is ready or offline mode
     * is on. Otherwise the phase 3 poll keeps retrying.
     */
    private static void beginLogin() {
        loadPhase = 3;
        statusText = StringTable.getString(262146);
        if (TaskRunner.isReady() || ServiceConfig.offlineMode) {
            submitLogin();
        }
    }

    private static void submitLogin() {
        // Only one login request may be in flight at a time
        if (loginRequest == null || loginRequest.isReady()) {
            // A non-empty baseUrl is kept only in offline mode. In every other case it is replaced
            // by the device id before being passed to login.
            ServiceConfig.baseUrl = ServiceConfig.offlineMode && ServiceConfig.baseUrl != null && ServiceConfig.baseUrl.length() > 0 ? ServiceConfig.baseUrl : DeviceIds.getDeviceId();
            ServiceConfig.adsId = DeviceIds.getInstallId();
            ServiceConfig.fallbackId = DeviceIds.getFallbackId();
            loginRequest = ServiceConfig.sbvService.login(ServiceConfig.fallbackId, ServiceConfig.adsId, ServiceConfig.baseUrl);
            loginRequest.start();
            // Moves to phase 4 so that later polls wait on this login request.
            loadPhase = 4;
            statusText = StringTable.getString(262145);
            loginStarted = true;
            loadProgress.setTarget(24576);
        }
    }
}
