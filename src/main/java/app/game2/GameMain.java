/*
 * Drives the game's lifecycle as a static hub for the platform layer. initialize sets up tile,
 * font, audio and random-number state, starts a sign-in request and requests mode 5. The touch
 * callbacks first offer each event to SceneManager, then route it by ModeSwitcher.currentMode to
 * the active scene. update runs per frame: it consumes the sign-in result, pushes pending player
 * data, tracks suspension with a blinking overlay and uploads changed highscores. tick resumes
 * music after onHide and runs a two-step server refresh whose pending request handles are kept in
 * static fields.
 */
package app.game2;

import android.media.MediaPlayer;

import app.worker.IntResult;
import app.worker.LongResult;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;
import app.audio3.SoundPlayer;
import app.loader.DeviceIds;
import app.loader.TaskRunner;
import app.service3.AppState;
import app.service3.NotificationEndpoint;
import app.service3.ServiceEndpoint;
import app.service3.SessionStore;
import app.service3.SignInHandler;
import app.animation2.PhysicsConstants;
import app.webservice.GameState;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.SaveData;
import app.economy.ServiceBridge;
import app.economy.ServiceConfig;
import app.economy.TonePlayer;
import app.render.tiles.TileCache;
import app.font.Effects;
import app.font.FontTable;
import app.font.Screen;
import app.zenrivel.FrameTimer;
import app.zenrivel.ModeSwitcher;
import app.game.scene8.BannerScene;
import app.game.scene8.GameStateController;
import app.game.scene8.IslandScene;
import app.game.scene8.SoundtrackScene;
import app.mathutil.Lcg48Random;
import app.mathutil.LocaleChecker;
import app.mathutil.StringTable;
import app.mathutil.TrigTable;
import app.minigame4.MinigameManager;
import rating.SampleAverager;
import app.ui.SceneManager;
import app.ui.TouchInput;
import app.storage2.AssetArchive;
import app.assets.AssetIndex;
import c.a.a.a.d.KeyInput;

public final class GameMain {
    /**
     * Presses are dropped entirely while suspended. SceneManager.onPress returning true consumes
     * the press before any scene sees it. Only modes 0, 1, 2 and 5 have a handler; mode 0 ignores
     * the coordinates and only calls advanceIfDue.
     */
    public static final void onTouchDown(int pointerId, int x, int y, int pressure) {
        if (!suspended) {
            TonePlayer.reseed();
            if (SceneManager.onPress(x, y, pressure)) {
                return;
            }
            switch (ModeSwitcher.currentMode) {
            case 0:
                GameStateController.advanceIfDue();
                break;
            case 1:
                IslandScene.onTouchDown(x, y, pressure);
                break;
            case 2:
                SoundtrackScene.onTouch(pointerId, x, y, pressure);
                break;
            case 5:
                BannerScene.onTouch(x, y, pressure);
                break;
            }
        }
    }

    /**
     * Sets wasHidden so the next tick runs its one-time return handling, which switches the
     * minigame state from 8 to 6. The music position is saved only if a track is playing and not
     * already paused, so a second hide cannot overwrite the saved position. hideCountdown starts
     * at refreshDelay, the number of ticks before tick restarts the music.
     */
    public static final void onHide() {
        wasHidden = true;
        MinigameManager.setGameState(8);
        if (!MusicPlayer.stopRequested && MusicPlayer.currentSound != -1 && MusicPlayer.isPlaying(MusicPlayer.currentSound)) {
            MusicPlayer.currentTrack = SoundPlayer.getPosition(MusicPlayer.currentSound);
            SoundPlayer.pause(MusicPlayer.currentSound);
            MusicPlayer.stopRequested = true;
        }
        hideCountdown = refreshDelay;
        TouchInput.endFrame();
    }

    /**
     * Unlike onTouchDown, this reseeds TonePlayer even while suspended. Moves reach only modes 0
     * to 2, so mode 5 gets no move events.
     */
    public static final void onTouchMove(int pointerId, int x, int y, int pressure) {
        TonePlayer.reseed();
        if (!suspended && !SceneManager.recordTouchMove(x, y, pressure)) {
            switch (ModeSwitcher.currentMode) {
            case 0:
                GameStateController.onResume();
                break;
            case 1:
                IslandScene.onTouchMove(x, y, pressure);
                break;
            case 2:
                SoundtrackScene.drawSprite(pointerId, x, y, pressure);
                break;
            }
        }
    }

    public static final void onResume() {
    }

    public static final void onPause() {
    }

    /**
     * Same routing as onTouchMove: SceneManager.recordTouchUp returning true consumes the release,
     * and only modes 0 to 2 get it.
     */
    public static final void onTouchUp(int pointerId, int x, int y, int pressure) {
        TonePlayer.reseed();
        if (!suspended && !SceneManager.recordTouchUp(x, y, pressure)) {
            switch (ModeSwitcher.currentMode) {
            case 0:
                GameStateController.onPause();
                break;
            case 1:
                IslandScene.onTouchUp(x, y, pressure);
                break;
            case 2:
                SoundtrackScene.drawBackground(pointerId, x, y, pressure);
                break;
            }
        }
    }

    /**
     * Must run before update and tick. Setting both request handles to -1 marks no refresh as
     * pending, and setting lastReportedTime to -1 means tick has no server-time baseline yet.
     */
    public static void initialize() {
        ServiceConfig.reset();
        wasHidden = false;
        serviceHandle = -1;
        serviceResponseHandle = -1;
        lastReportedTime = -1L;
        idleTicks = 0;
        // Register tile ranges as (start, count) pairs.
        TileCache.addRange(6263, 687);
        TileCache.addRange(8765, 493);
        TileCache.addRange(1224, 23);
        TileCache.addRange(1247, 20);
        TileCache.addRange(1267, 20);
        TileCache.addRange(1287, 20);
        TileCache.addRange(1307, 20);
        TileCache.addRange(3026, 20);
        TileCache.addRange(3046, 20);
        TileCache.addRange(3066, 20);
        TileCache.addRange(3086, 20);
        TileCache.addRange(3106, 20);
        TileCache.addRange(3126, 20);
        TileCache.addRange(9412, 20);
        TileCache.addRange(5240, 30);
        TileCache.addRange(5270, 30);
        TileCache.addRange(5300, 60);
        TileCache.addRange(5360, 4);
        TileCache.addRange(5364, 6);
        TileCache.addRange(5370, 76);
        TileCache.addRange(5446, 5);
        TileCache.addRange(3147, 79);
        TileCache.addRange(3226, 68);
        TileCache.addRange(3740, 49);
        TileCache.addRange(3789, 125);
        TileCache.addRange(3981, 133);
        TileCache.addRange(4227, 93);
        TileCache.addRange(4320, 37);
        TileCache.addRange(4492, 16);
        TileCache.addRange(4512, 1);
        TileCache.addRange(5731, 7);
        TileCache.addRange(5738, 28);
        TileCache.addRange(5713, 4);
        TileCache.addRange(5717, 14);
        TileCache.addRange(5924, 11);
        TileCache.addRange(2685, 6);
        TileCache.addRange(5808, 22);
        TileCache.addRange(5831, 12);
        TileCache.addRange(5844, 12);
        TileCache.addRange(5857, 12);
        TileCache.addRange(5870, 12);
        TileCache.addRange(5883, 12);
        TileCache.addRange(5896, 12);
        TileCache.addRange(5909, 12);
        // The install id is passed into the sign-in request built below.
        String installId = DeviceIds.getInstallId();
        // The endpoints are created only once, so calling initialize again reuses the existing
        // ones.
        if (AppState.apiService == null) {
            AppState.apiService = new ServiceEndpoint("v1.asmx", "https://live.host.example/");

            AppState.notifications = new NotificationEndpoint("notifications.asmx", "https://live.host.example/");
        }
        // The 1280 and 752 passed here are the same screen size that resetDisplay clears and that
        // update uses to place the overlay.
        ObjectResult signInRequest = AppState.apiService.createSignInRequest(1, installId, "android", 1280, 752, 1, 23);
        StringResult startup = new StringResult();
        // requestQueue keeps this request so update can pick up its result once Task.isAvailable
        // reports it.
        startup.setListener(new SignInHandler(signInRequest));
        requestQueue = startup;
        if (requestQueue != null) {
            requestQueue.start();
        }
        // Starting unsuspended with an empty overlay lets update detect the first transition into
        // suspension.
        suspended = false;
        overlayText = "";


        TileCache.reset();
        // Seven player slots with matching loaded flags. currentSound -1 means no track, which
        // onHide and tick check before they touch SoundPlayer.
        SoundPlayer.players = new MediaPlayer[7];
        SoundPlayer.loaded = new boolean[7];
        MusicPlayer.stopRequested = false;
        MusicPlayer.looping = false;
        MusicPlayer.currentSound = -1;
        PhysicsConstants.initialize();
        CurrencyTracker.applyViewport(0);
        Screen.flush();
        LocaleChecker.setLocale(LocaleChecker.detectLocaleIndex());
        FrameTimer.reset(0L);
        Lcg48Random.seed = 0;
        Lcg48Random.seed = 1;
        AssetArchive.init();
        AssetIndex.load();
        Effects.reset();
        // Seven font slots are allocated, and the loadFont calls below fill indexes 0 to 6.
        FontTable.allocate(7);
        FontTable.loadFont(0, (short)0x24d8, (short)0x290e, (byte)18, (short)0x67d2, 1, -1, 0);
        FontTable.loadFont(1, (short)0x24d9, (short)0xa225, (byte)10, (short)0xecf9, 1, -1, 0);
        FontTable.loadFont(2, (short)0x24da, (short)0x1425, (byte)5, (short)0x5af9, 1, -1, 0);
        FontTable.loadFont(3, (short)0x24db, (short)0xf1e3, (byte)3, (short)0xbf3f, 1, -1, 0);
        FontTable.loadFont(4, (short)0x24dc, (short)0x4921, (byte)3, (short)0x7fd, 1, -1, 0);
        FontTable.loadFont(5, (short)0x24dd, (short)0x9909, (byte)3, (short)0xd7d5, 1, -1, 0);
        FontTable.loadFont(6, (short)0x24de, (short)0x25c2, (byte)3, (short)0x6b1e, 1, -1, 0);
        SceneManager.init();

        ServiceBridge.load(1331);
        ServiceBridge.load(1329);
        ServiceBridge.load(1332);
        ServiceBridge.load(1330);
        ServiceBridge.load(1328);
        ServiceBridge.load(1333);
        ServiceBridge.load(1338);
        ServiceBridge.load(1334);
        ServiceBridge.load(1335);
        ServiceBridge.load(1320);
        ServiceBridge.load(1321);
        ServiceBridge.load(1319);
        ServiceBridge.load(1317);
        ServiceBridge.load(1337);
        ServiceBridge.load(1322);
        ServiceBridge.load(1326);
        ServiceBridge.load(1263);
        ServiceBridge.load(1264);
        ServiceBridge.load(1262);
        ServiceBridge.load(1269);
        ServiceBridge.load(1270);
        ServiceBridge.load(1268);
        ServiceBridge.load(1267);
        ServiceBridge.load(1252);
        ServiceBridge.load(1251);
        ServiceBridge.load(1250);
        ServiceBridge.load(1254);
        ServiceBridge.load(1258);
        ServiceBridge.load(1257);
        ServiceBridge.load(1276);
        ServiceBridge.load(1274);
        TrigTable.buildTables();
        // Seed the LCG from the current tick, then seed the Mersenne Twister from it.
        Lcg48Random.seed = (int)FrameTimer.getActiveTime();
        MersenneTwister.seed(Lcg48Random.nextShort());
        CommandQueue.reset();
        SampleAverager.reset();
        // Requests mode 5, the mode whose presses onTouchDown sends to BannerScene.
        ModeSwitcher.request(5, 0);
        SaveData.initStore();
        SaveData.readSettings();
        CommandQueue.adjustLevel(ServiceConfig.levelHigh);
        // Plays songBuffer, passing its length, which is 1, along with the array.
        TonePlayer.playTrack(songBuffer.length, songBuffer, -1, 0);
        FloatingTextLayer.init();
    }

    // Sends a status request for the current session and switches to mode 0 when it reports running.
    public static void checkSession(int code) {
        // Does nothing unless both the service table and the session service exist. run is called
        // directly rather than start, and isRunning is read right after it.
        if (ServiceConfig.serviceTable != null && ServiceConfig.sessionService != null) {
            ObjectResult statusRequest = ServiceConfig.sessionService.createStatusRequest(ServiceConfig.serviceTable.sessionId, 0);
            statusRequest.run();
            if (statusRequest.isRunning()) {
                ModeSwitcher.request(0, 1);
            }
        }
    }

    /**
     * Colour 0 is black in RGB, so the whole 1280 by 752 screen is cleared to black before the key
     * state is reset.
     */
    public static final void resetDisplay() {
        Screen.setColorRgb(0);
        Screen.fillRect(0, 0, 1280, 752);

        KeyInput.reset();
    }

    /**
     * Per-frame work. The order matters here: touches are committed before scene logic, and
     * suspension is recomputed before the overlay is drawn.
     */
    public static final void update() {
        IntResult emailUpdateRequest = null;
        // The sign-in result is consumed only once. If it succeeded, a SessionStore is built from
        // its value and the banner may become ready; requestQueue is then nulled so this block
        // stays idle until something assigns a new request.
        if (Task.isAvailable(requestQueue)) {
            if (requestQueue.isRunning()) {
                new SessionStore(requestQueue.value);
            }
            BannerScene.setBannerReady(ServiceConfig.autoSave && requestQueue.isRunning());
            requestQueue = null;
        }
        TileCache.update();
        TouchInput.commitPendingTouch();

        if (ServiceConfig.guest
                && userDataPending // and we have pending user data
                && ServiceConfig.serviceTable != null // and service data exists
                && ServiceConfig.serviceTable.user != null) // and user data exists
        {

            // if no token is stored yet
            if (ServiceConfig.serviceTable.user.token == null
                    || ServiceConfig.serviceTable.user.token.length() == 0) {
                // The initial crowns, rubies and sapphires are logged only when no token has been
                // stored yet, which marks a user who has never sent data before.
                CurrencyTracker.logCurrencyChange(ServiceConfig.serviceTable.userDefaultsInitialCrowns,
                        ServiceConfig.serviceTable.userDefaultsInitialRubies,
                        ServiceConfig.serviceTable.userDefaultsInitialSapphires, "Userdata sent");
            }

            ServiceConfig.serviceTable.user.name = playerName; // update user data
            ServiceConfig.serviceTable.user.email = playerEmail;
            ServiceConfig.serviceTable.user.token = playerToken;

            IntResult nameUpdateRequest = null;
            // The name and email requests are built independently. The email request needs both
            // the token and the email to be non-empty.
            if (playerName != null && playerName.length() != 0) {
                nameUpdateRequest = ServiceConfig.sbvService.sendText(ServiceConfig.serviceTable.sessionId,
                        playerName);
            }
            if (playerToken != null && playerToken.length() != 0 && playerEmail != null && playerEmail.length() != 0) {
                emailUpdateRequest = ServiceConfig.sbvService.sendTextPair(ServiceConfig.serviceTable.sessionId,
                        playerToken, playerEmail);
            }

            // start up services that have data to handle
            if (nameUpdateRequest != null) {
                nameUpdateRequest.start();
            }
            if (emailUpdateRequest != null) {
                emailUpdateRequest.start();
            }

            // only do this once
            userDataPending = false;
        }

        CommandQueue.tick();

        // Draws and discards one number each frame, so the twister's sequence advances with the
        // frame count.
        MersenneTwister.nextInt();

        // Any of these four key codes reseeds TonePlayer, just as touch events do.
        if (KeyInput.isPressed(8) || KeyInput.isPressed(64) || KeyInput.isPressed(16)
                || KeyInput.isPressed(32)) {
            TonePlayer.reseed();
        }
        TonePlayer.tick();
        SampleAverager.tick();
        FloatingTextLayer.update();
        // Edge detection on the suspension flag. Entering suspension sets the overlay text and an
        // expiry 2000 ms ahead; leaving it clears the text.
        boolean wasSuspended = suspended;
        suspended = CurrencyTracker.processResponses();
        if (!wasSuspended && suspended) {
            overlayText = StringTable.getString(262145);
            overlayExpiry = FrameTimer.getActiveTime() + 2000L;
        } else {
            if (wasSuspended && !suspended) {
                overlayText = "";
            }
        }
        if (suspended) {
            // Draw the status text at the bottom of the screen.
            int overlayHeight = FontTable.splitLines(1280, overlayText, 1).length
                    * 36;

            // This makes the overlay blink. Example: suspension starts at t = 10000, so the expiry
            // is 12000 and text shows only after 11500. Past 12000 the expiry moves to t + 1000,
            // about 13000, so the text hides until about 12500 and then shows again, giving 500 ms
            // on and 500 ms off.
            if (FrameTimer.getActiveTime() > overlayExpiry - 500L) {
                Screen.wrapText(0, 752 - overlayHeight, 1280, overlayHeight, overlayText, 1, 0, 65536,
                        true);
            }

            if (FrameTimer.getActiveTime() > overlayExpiry) {
                overlayExpiry = FrameTimer.getActiveTime() + 1000L;
            }
        }

        // lastHighscore is updated only when a task was created, so if createPageTask returns null
        // the upload is retried on a later frame.
        if (ServiceConfig.serviceTable != null // if we have service data
                && lastHighscore != ServiceConfig.serviceTable.user.highscore // and diff from last stored highscore
                && TaskRunner.isReady()) // and the task runner is ready
        {
            Task pageFetchRequest = TaskRunner.createPageTask(
                    "com.kreamedie.uni.pixeline.stjernehotelletDE.Highscore",
                    ServiceConfig.serviceTable.user.highscore);

            if (pageFetchRequest != null) {
                pageFetchRequest.start();
                lastHighscore = ServiceConfig.serviceTable.user.highscore;
            }
        }
    }

    /**
     * Per-tick audio and server housekeeping. It relies on the handles and counters that
     * initialize and onHide set.
     */
    public static final void tick() {
        // Restart the looping track once it is no longer playing.
        if (!MusicPlayer.stopRequested && MusicPlayer.looping
                && MusicPlayer.currentSound != -1 && !MusicPlayer.isPlaying(MusicPlayer.currentSound)) {
            SoundPlayer.seekTo(MusicPlayer.currentSound, 0);
            MusicPlayer.playSound(MusicPlayer.currentSound);
        }

        // Handle the return from onHide once.
        if (wasHidden) {
            wasHidden = false;
            // Moves the minigame state to 6, back from the 8 that onHide set.
            MinigameManager.setGameState(6);
            TouchInput.endFrame();
            scheduleRefresh();
        }

        // Counts down from the refreshDelay set in onHide. Example: from 50, 49 ticks bring it to
        // 1, and on the 50th tick the saved music position is restored and playback restarts. The
        // value then drops to 0 and stays there, since values of 0 or below are left alone.
        if (hideCountdown <= 1) {
            if (hideCountdown == 1) {
                if (MusicPlayer.stopRequested) {
                    SoundPlayer.seekTo(MusicPlayer.currentSound, MusicPlayer.currentTrack);
                    SoundPlayer.start(MusicPlayer.currentSound);
                    MusicPlayer.stopRequested = false;
                }
                hideCountdown -= 1;
            }
        } else {
            hideCountdown -= 1;
        }

        // The comparison uses the value before the increment, so a refresh is attempted on the
        // 1026th tick after a reset. If a request is still pending, scheduleRefresh does not reset
        // the counter, so it retries on every tick.
        if (idleTicks++ > 1024) {
            scheduleRefresh();
        }
        // First refresh step. The response's long value is the server time. The baseline comes
        // from the settings only while lastReportedTime is -1. Example: baseline 100 and response
        // 100 means nothing more is done; a response of 105 submits the level-data request. Either
        // way the handle is cleared so a new refresh can start.
        if (serviceHandle >= 0) {
            Task pending = CurrencyTracker.takeRetryRequest(serviceHandle);
            if (pending != null) {
                CurrencyTracker.handleResponse(true, serviceHandle);
                long serverTime = ((LongResult) pending).value;
                if (lastReportedTime == -1 && ServiceConfig.serviceTable != null) {
                    lastReportedTime = ServiceConfig.serviceTable.ellaTecSettings.serverTime;
                }
                if (serverTime != lastReportedTime && lastReportedTime != -1) {
                    serviceResponseHandle = CurrencyTracker.submitRequest(
                            ServiceConfig.sbvService.createTimedTask(ServiceConfig.serviceTable.sessionId, 30));
                }
                lastReportedTime = serverTime;
                serviceHandle = -1;
            }
        }
        // Second refresh step. The returned GameState is scaled before the level data is applied,
        // and clearing the handle frees scheduleRefresh to start again.
        if (serviceResponseHandle >= 0) {
            Task pending = CurrencyTracker.takeRetryRequest(serviceResponseHandle);
            if (pending != null) {
                CurrencyTracker.handleResponse(true, serviceResponseHandle);
                GameState state = (GameState) ((ObjectResult) pending).value;
                GameStateController.scaleLevelData(state);
                GameStateController.applyLevelData();
                serviceResponseHandle = -1;
            }
        }
    }

    /**
     * Submits only when neither handle is pending, so at most one refresh chain is in flight.
     * idleTicks is reset only when a request is actually sent.
     */
    private static final void scheduleRefresh() {
        if (serviceResponseHandle < 0 && serviceHandle < 0) {
            serviceHandle = CurrencyTracker.submitRequest(
                    ServiceConfig.sbvService.createTask(30));
            idleTicks = 0;
        }
    }

    public static final boolean isSuspended() {
        return suspended;
    }

    /**
     * Recomputed every frame from CurrencyTracker.processResponses. While it is true, touch
     * presses, moves and releases are not dispatched to scenes.
     */
    private static boolean suspended;
    private static String overlayText;
    /**
     * Measured in FrameTimer active-time milliseconds. It controls when the overlay is drawn and
     * when the blink cycle restarts.
     */
    private static long overlayExpiry;

    /**
     * Public and nulled by update once its result has been consumed.
     */
    public static StringResult requestQueue;

    private static boolean wasHidden;
    /**
     * Ticks remaining before the music resumes after onHide. Values of 0 or below mean nothing is
     * pending.
     */
    private static int hideCountdown;
    private static int refreshDelay = 50;
    private static int idleTicks;
    /**
     * Handles returned by CurrencyTracker.submitRequest for the two refresh steps. A value of -1
     * means none is pending.
     */
    private static int serviceHandle;
    private static int serviceResponseHandle;
    private static int lastHighscore = 0;
    /**
     * Last server time seen by tick, or -1 before any baseline exists.
     */
    private static long lastReportedTime;
    /**
     * Cleared after update pushes the player's data once.
     */
    private static boolean userDataPending;

    public static String emptyString = "";
    private static short[] songBuffer = {12898};

    /**
     * Copied into the service user record and sent to the server by update.
     */
    public static String playerName;
    public static String playerToken;
    public static String playerEmail;

    public static int frameTick = 0;
}
