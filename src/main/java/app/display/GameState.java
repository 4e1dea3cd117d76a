/*
 * Runs the game's shell around the current screen: one-time setup, per-frame updates, touch
 * routing and periodic server sync, all through static state with no instances. initialize must
 * run first; it builds the service endpoints, starts the sign-in request and sets the first screen
 * state. update runs every frame and consumes the sign-in result, pushes pending user data, drives
 * audio and the blocking overlay, and reports score changes. tick keeps looping sound going,
 * resumes audio that onResume paused, and polls a cache-hash request and then a static-data
 * request. Touch handlers hand each event to ScreenManager first, then to the handler for
 * StateController.state.
 */
package app.display;

import android.media.MediaPlayer;
import app.audio.SoundEffectPlayer;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.QueueBridge;
import app.currency.tracking.SaveData;
import app.currency.tracking.ServiceConfig;
import app.currency.tracking.SoundManager;
import app.display.handlers.BannerScreen;
import app.display.handlers.GameScreen;
import app.display.handlers.IslandScene;
import app.display.handlers.MusicScene;
import app.gauge.ChargeGauge;
import app.minigame.MinigameManager;
import app.frame.FrameTimer;
import app.frame.StateController;
import app.bits.AssetReader;
import app.bits.ShortArrayStore;
import app.game.play.GameConstants;
import app.ellatec.soap.ServerResponse;
import app.input.KeyInput;
import app.model.DeviceIdentifier;
import app.model.HighscoreCatalog;
import app.model.PurchaseManager;
import app.render.ScreenRenderer;
import app.render.TextLayout;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.service.AppState;
import app.service.CallAdapter;
import app.service.ItemName;
import app.service.ItemsEndpoint;
import app.service.NotificationsEndpoint;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedLongTask;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.ui.screen.ScreenManager;
import app.ui.screen.TouchTracker;
import app.util.LinearRandom;
import app.util.LocaleSelector;
import app.util.StringTable;
import app.util.TrigTable;

/**
 * Central game state: one-time setup, per-frame update, input dispatch and
 * background server sync. Draws on a 480x320 canvas.
 */
public final class GameState {

    /**
     * Set by onResume and cleared on the next tick, which then sends command 6 to MinigameManager,
     * clears touches and queues a refresh.
     */
    private static boolean resetPending;
    /**
     * Number of ticks onResume waits before restarting the sound it paused.
     */
    private static int defaultCountdown = 50;
    /**
     * Counts down in tick and stops at 0; it starts at 0, so nothing is resumed until onResume
     * sets it.
     */
    private static int countdown;
    /**
     * Ticks since the last refresh was queued; tick compares the value before incrementing, so a
     * refresh is first tried on the 1026th tick after a reset.
     */
    private static int idleTicks;
    /**
     * Sequence id of the outstanding cache-hash request, or -1 when none is pending.
     */
    private static int pendingFetchId;
    /**
     * Last cache stamp seen from the server, or -1 before the first reply.
     */
    private static long lastServerStamp;
    /**
     * Sequence id of the outstanding static-data request, or -1; while it or pendingFetchId is
     * set, queueRefresh queues nothing.
     */
    private static int pendingActionId;
    /**
     * Text shown while paused, and the active time that controls when it is shown.
     */
    private static String overlayText;
    private static long overlayEndTime;
    /**
     * Last score handed to PurchaseManager; it starts at 0, so a score of 0 is never sent.
     */
    private static int lastHighscore = 0;

    /**
     * Copied from CurrencyTracker.processQueue on every update; while true, the touch handlers
     * return early.
     */
    private static boolean paused;
    /**
     * When true and the user is logged in, update sends the three pending fields below once and
     * then clears this flag.
     */
    private static boolean userDataDirty;
    public static String pendingPlayerName;
    public static String pendingEmail;
    public static String pendingPhone;

    /**
     * Sign-in task started by initialize; update reads it on its first active pass and then drops
     * it.
     */
    public static QueuedStringTask request;
    public static String statusText = "";
    /**
     * Passed to MusicPlayer.start together with its length.
     */
    private static short[] payload = {12898};

    public static int frameFlags = 0;

    /** One-time setup -- loads assets, builds caches, seeds RNG. */
    public static void initialize() {
        // Runs before the ServiceConfig.serverUrl calls and the other ServiceConfig reads below.
        ServiceConfig.initServices();
        resetPending = false;
        // The -1 values mark "nothing pending" for tick and queueRefresh.
        pendingActionId = -1;
        pendingFetchId = -1;
        lastServerStamp = -1;
        idleTicks = 0;

        // Sprite blocking ranges
        SpriteCache.addBlockedRange(6263, 687);
        SpriteCache.addBlockedRange(8765, 493);
        SpriteCache.addBlockedRange(1224, 23);
        SpriteCache.addBlockedRange(1247, 20);
        SpriteCache.addBlockedRange(1267, 20);
        SpriteCache.addBlockedRange(1287, 20);
        SpriteCache.addBlockedRange(1307, 20);
        SpriteCache.addBlockedRange(3026, 20);
        SpriteCache.addBlockedRange(3046, 20);
        SpriteCache.addBlockedRange(3066, 20);
        SpriteCache.addBlockedRange(3086, 20);
        SpriteCache.addBlockedRange(3106, 20);
        SpriteCache.addBlockedRange(3126, 20);
        SpriteCache.addBlockedRange(9412, 20);
        SpriteCache.addBlockedRange(5240, 30);
        SpriteCache.addBlockedRange(5270, 30);
        SpriteCache.addBlockedRange(5300, 60);
        SpriteCache.addBlockedRange(5360, 4);
        SpriteCache.addBlockedRange(5364, 6);
        SpriteCache.addBlockedRange(5370, 76);
        SpriteCache.addBlockedRange(5446, 5);
        SpriteCache.addBlockedRange(3147, 79);
        SpriteCache.addBlockedRange(3226, 68);
        SpriteCache.addBlockedRange(3740, 49);
        SpriteCache.addBlockedRange(3789, 125);
        SpriteCache.addBlockedRange(3981, 133);
        SpriteCache.addBlockedRange(4227, 93);
        SpriteCache.addBlockedRange(4320, 37);
        SpriteCache.addBlockedRange(4492, 16);
        SpriteCache.addBlockedRange(4512, 1);
        SpriteCache.addBlockedRange(5731, 7);
        SpriteCache.addBlockedRange(5738, 28);
        SpriteCache.addBlockedRange(5713, 4);
        SpriteCache.addBlockedRange(5717, 14);
        SpriteCache.addBlockedRange(5924, 11);
        SpriteCache.addBlockedRange(2685, 6);
        SpriteCache.addBlockedRange(5808, 22);
        SpriteCache.addBlockedRange(5831, 12);
        SpriteCache.addBlockedRange(5844, 12);
        SpriteCache.addBlockedRange(5857, 12);
        SpriteCache.addBlockedRange(5870, 12);
        SpriteCache.addBlockedRange(5883, 12);
        SpriteCache.addBlockedRange(5896, 12);
        SpriteCache.addBlockedRange(5909, 12);

        String deviceId = DeviceIdentifier.getBackupDeviceId();

        // Endpoints are built only once; a second initialize reuses the ones already in AppState.
        if (AppState.service == null) {
            AppState.service = new ItemsEndpoint("v1.asmx", ServiceConfig.serverUrl("http://service.example/"));
            AppState.notifications = new NotificationsEndpoint("notifications.asmx", ServiceConfig.serverUrl("http://service.example/"));
        }

        // The 480 and 320 match the canvas size. The result is wrapped in a string task through
        // CallAdapter, and update reads it later.
        QueuedObjectTask isiRequest = AppState.service.newSignInRequest(1, deviceId, "android", 480, 320, 1, 23);
        QueuedStringTask asyncOp = new QueuedStringTask();
        asyncOp.setListener(new CallAdapter(isiRequest));
        request = asyncOp;
        if (request != null) {
            request.start();
        }

        paused = false;
        overlayText = "";
        SpriteCache.reset();

        // Seven sound slots. currentSound -1 means no sound, which tick and onResume check before
        // they touch a player.
        SoundEffectPlayer.players = new MediaPlayer[7];
        SoundEffectPlayer.ready = new boolean[7];
        SoundManager.stopPending = false;
        SoundManager.isLooping = false;
        SoundManager.currentSound = -1;

        GameConstants.init();
        CurrencyTracker.setupViewport(0);
        ScreenRenderer.flush();
        LocaleSelector.setLanguage(LocaleSelector.detectLanguage());
        FrameTimer.reset(0);
        LinearRandom.seed = 0;

        LinearRandom.seed = 1;
        AssetReader.loadIndex();
        ShortArrayStore.loadShorts();
        TextureManager.init();

        // Seven font slots, filled by the loadFont calls for indices 0 to 6.
        TextLayout.initFonts(7);
        TextLayout.loadFont(0, (short) 9432, (short) 10510, (byte) 10, (short) 26578, 1, -1, 0);
        TextLayout.loadFont(1, (short) 9433, (short) -24027, (byte) 5, (short) -4871, 1, -1, 0);
        TextLayout.loadFont(2, (short) 9434, (short) 5157, (byte) 5, (short) 23289, 1, -1, 0);
        TextLayout.loadFont(3, (short) 9435, (short) -3613, (byte) 3, (short) -16577, 1, -1, 0);
        TextLayout.loadFont(4, (short) 9436, (short) 18721, (byte) 3, (short) 2045, 1, -1, 0);
        TextLayout.loadFont(5, (short) 9437, (short) -26359, (byte) 3, (short) -10283, 1, -1, 0);
        TextLayout.loadFont(6, (short) 9438, (short) 9666, (byte) 3, (short) 27422, 1, -1, 0);

        ScreenManager.init();

        QueueBridge.load(1331);
        QueueBridge.load(1329);
        QueueBridge.load(1332);
        QueueBridge.load(1330);
        QueueBridge.load(1328);
        QueueBridge.load(1333);
        QueueBridge.load(1338);
        QueueBridge.load(1334);
        QueueBridge.load(1335);
        QueueBridge.load(1320);
        QueueBridge.load(1321);
        QueueBridge.load(1319);
        QueueBridge.load(1317);
        QueueBridge.load(1337);
        QueueBridge.load(1322);
        QueueBridge.load(1326);
        QueueBridge.load(1263);
        QueueBridge.load(1264);
        QueueBridge.load(1262);
        QueueBridge.load(1269);
        QueueBridge.load(1270);
        QueueBridge.load(1268);
        QueueBridge.load(1267);
        QueueBridge.load(1252);
        QueueBridge.load(1251);
        QueueBridge.load(1250);
        QueueBridge.load(1254);
        QueueBridge.load(1258);
        QueueBridge.load(1257);
        QueueBridge.load(1276);
        QueueBridge.load(1274);
        TrigTable.init();

        // Reseeds from the active time, and seeds MersenneTwister from that generator, so random
        // sequences differ from run to run.
        LinearRandom.seed = (int) FrameTimer.getActiveTime();
        MersenneTwister.seed(LinearRandom.nextShort());
        ActionQueue.initialize();

        ChargeGauge.initSlots();

        // State 5 is the state that onPress routes to BannerScreen.
        StateController.setTarget(5, 0);  // BannerScreen
        SaveData.initDefaults();
        SaveData.load();
        ActionQueue.updateValue(ServiceConfig.defaultLimit);

        // Start background music
        MusicPlayer.start(payload.length, payload, -1, 0);
        HudCounters.init();
    }

    /** Requests a session sync and switches to state 0 once the result is ready. */
    public static void syncState(int slot) {
        // Does nothing unless both dataSet and hotelService are set. finish is called before
        // isReady is checked, and the switch to state 0 happens only when the result reports
        // ready.
        if (ServiceConfig.dataSet != null && ServiceConfig.hotelService != null) {
            QueuedObjectTask result = ServiceConfig.sbvService.getResponse(ServiceConfig.dataSet.sessionId);
            result.finish();
            if (result.isReady()) {
                StateController.setTarget(0, 1);
            }
        }
    }

    /** Your finger touched the screen. */
    public static void onPress(int keys, int x, int y, int pointerId) {
        // A paused press is dropped before MusicPlayer.initRandom runs; onRelease and onMove call
        // initRandom first.
        if (paused) return;

        MusicPlayer.initRandom();

        // If ScreenManager consumes the press, the state handler is skipped. Only presses route
        // state 5; any state not listed is ignored.
        if (ScreenManager.handlePress(x, y, pointerId)) return;
        switch (StateController.state) {
            case 0: // GameScreen
            	GameScreen.checkPhaseTimeout();
                break;
            case 1: // IslandScene
            	IslandScene.onPointerDown(x, y, pointerId);
                break;
            case 2: // MusicScene
            	MusicScene.onTouch(keys, x, y, pointerId);
                break;
            case 5: // BannerScreen
            	BannerScreen.handlePointer(x, y, pointerId);
                break;
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    /** Runs once per frame -- lots of housekeeping and state updates. */
    public static void update() {
        // The request is set to null after its first active pass, whether or not it was ready, so
        // BannerScreen.setReady is called once with that outcome.
        if (QueuedTask.isActive(request)) {
            if (request.isReady()) {
                new ItemName(request.value);
            }
            BannerScreen.setReady(ServiceConfig.autoSave && request.isReady());
            request = null;
        }

        SpriteCache.update();
        TouchTracker.commitRelease();

        // The empty-name check must run before userName is overwritten below. It records the
        // initial crowns, rubies and sapphires only for a user who had no name yet.
        if (ServiceConfig.loggedIn && userDataDirty && ServiceConfig.dataSet != null && ServiceConfig.dataSet.user != null) {
            if (ServiceConfig.dataSet.user.userName == null || ServiceConfig.dataSet.user.userName.length() == 0) {
                CurrencyTracker.logSpend(ServiceConfig.dataSet.userDefaultsInitialCrowns, ServiceConfig.dataSet.userDefaultsInitialRubies, ServiceConfig.dataSet.userDefaultsInitialSapphires, "Userdata sent");
            }
            ServiceConfig.dataSet.user.userName = pendingPlayerName;
            ServiceConfig.dataSet.user.phone = pendingPhone;
            ServiceConfig.dataSet.user.email = pendingEmail;

            QueuedIntTask nameTask = null;
            QueuedIntTask dataTask = null;

            // The name is sent only if it is non-empty. Email and phone are sent together only
            // when both are non-empty. Both tasks are built before either is started.
            if (pendingPlayerName != null && pendingPlayerName.length() != 0) {
                nameTask = ServiceConfig.sbvService.setPlayerName(ServiceConfig.dataSet.sessionId, pendingPlayerName);
            }

            if (pendingEmail != null && pendingEmail.length() != 0 && pendingPhone != null && pendingPhone.length() != 0) {
                dataTask = ServiceConfig.sbvService.setPlayerData(ServiceConfig.dataSet.sessionId, pendingEmail, pendingPhone);
            }

            if (nameTask != null) {
                nameTask.start();
            }
            if (dataTask != null) {
                dataTask.start();
            }

            // Cleared even when neither task was sent, so empty fields are not retried.
            userDataDirty = false;
        }

        ActionQueue.update();
        // The value is discarded; this only advances the generator once per frame.
        MersenneTwister.nextInt();

        // Any of these four keys counts as input for MusicPlayer, just like a touch.
        if (KeyInput.isKeyPressed(8) || KeyInput.isKeyPressed(64) || KeyInput.isKeyPressed(16) || KeyInput.isKeyPressed(32)) {
            MusicPlayer.initRandom();
        }
        MusicPlayer.update();
        ChargeGauge.onFrame();
        HudCounters.update();

        // Edge detection: entering the paused state sets the overlay text and an end time 2000
        // after now, and leaving it clears the text.
        boolean wasBlocked = paused;
        paused = CurrencyTracker.processQueue();
        if (!wasBlocked && paused) {
            overlayText = StringTable.getString(262145);
            overlayEndTime = FrameTimer.getActiveTime() + 2000;
        } else if (wasBlocked && !paused) {
            overlayText = "";
        }
        if (paused) {
            // The text is wrapped at 480 and each line gets 18 pixels, anchored to the bottom
            // edge; for example, two lines give a height of 36 drawn from y 284.
            String[] wrappedLines = TextLayout.splitLines(480, overlayText, 1);
            int textHeight = wrappedLines.length * 18;
            // The text is hidden until 500 before the end time. Once the end time passes, it moves
            // 1000 ahead, so the text shows for about 500 and hides for about 500 in turn while
            // paused.
            if (FrameTimer.getActiveTime() > overlayEndTime - 500) {
                ScreenRenderer.drawWrappedText(0, 320 - textHeight, 480, textHeight, overlayText, 1, 0, 65536, true);
            }
            if (FrameTimer.getActiveTime() > overlayEndTime) {
                overlayEndTime = FrameTimer.getActiveTime() + 1000;
            }
        }

        // lastHighscore changes only when grantItem returns a task, so a null result is retried on
        // the next frame.
        if (ServiceConfig.dataSet != null && lastHighscore != ServiceConfig.dataSet.user.score && PurchaseManager.isReady()) {
            QueuedTask grantTask = PurchaseManager.grantItem(HighscoreCatalog.names[0], ServiceConfig.dataSet.user.score);
            if (grantTask != null) {
                grantTask.start();
                lastHighscore = ServiceConfig.dataSet.user.score;
            }
        }
    }

    /** Your finger lifted off the screen. */
    public static void onRelease(int keys, int x, int y, int pointerId) {
        // initRandom runs even while paused, unlike in onPress.
        MusicPlayer.initRandom();
        if (paused) return;
        // States 5 and any unlisted state get no release handling here.
        if (ScreenManager.handleRelease(x, y, pointerId)) return;
        switch (StateController.state) {
            case 0: // GameScreen
            	GameScreen.pause();
                break;
            case 1: // IslandScene
            	IslandScene.onPointerUp(x, y, pointerId);
                break;
            case 2: // MusicScene
            	MusicScene.onRelease(keys, x, y, pointerId);
                break;
        }
    }

    /** Pause hook; does nothing. */
    public static void onPause() {}

    /** Finger moved across the screen. */
    public static void onMove(int keys, int x, int y, int pointerId) {
        MusicPlayer.initRandom();
        if (paused) return;
        // A move consumed by ScreenManager never reaches the state handler.
        if (ScreenManager.handleMove(x, y, pointerId)) return;
        switch (StateController.state) {
            case 0: // GameScreen
            	GameScreen.resume();
                break;
            case 1: // IslandScene
            	IslandScene.onPointerDrag(x, y, pointerId);
                break;
            case 2: // MusicScene
            	MusicScene.onDrag(keys, x, y, pointerId);
                break;
        }
    }

    /** Pauses the current sound, restarts the countdown and arms a reset for the next tick. */
    public static void onResume() {
        // The reset itself is done by the next tick.
        resetPending = true;
        MinigameManager.dispatchCommand(8);
        // Only a sound that is playing and not already held is paused. Its position is saved, and
        // stopPending marks it for tick to restart after the countdown.
        if (!SoundManager.stopPending && SoundManager.currentSound != -1 && SoundManager.isPlaying(SoundManager.currentSound)) {
            SoundManager.savedPosition = SoundEffectPlayer.getPosition(SoundManager.currentSound);
            SoundEffectPlayer.pausePlayer(SoundManager.currentSound);
            SoundManager.stopPending = true;
        }
        // Restarts the wait even if a sound was already held, so calling onResume again delays the
        // restart.
        countdown = defaultCountdown;
        TouchTracker.clearAll();
    }

    /** Per-tick logic -- audio restart, reset handling, timeouts. */
    public static void tick() {
        // Restarts a looping sound from position 0 once it has stopped. This is skipped while
        // stopPending, so a held sound is not restarted early.
        if (!SoundManager.stopPending && SoundManager.isLooping && SoundManager.currentSound != -1 && !SoundManager.isPlaying(SoundManager.currentSound)) {
            SoundEffectPlayer.seekTo(SoundManager.currentSound, 0);
            SoundManager.playSound(SoundManager.currentSound);
        }
        if (resetPending) {
            resetPending = false;
            MinigameManager.dispatchCommand(6);
            TouchTracker.clearAll();
            queueRefresh();
        }
        // Example: onResume sets 50; each tick lowers it while it is above 1, and on the 50th tick
        // it is 1, the held sound resumes at savedPosition, and it drops to 0 and stays there.
        if (countdown <= 1) {
            if (countdown == 1) {
                if (SoundManager.stopPending) {
                    SoundEffectPlayer.seekTo(SoundManager.currentSound, SoundManager.savedPosition);
                    SoundEffectPlayer.startPlayer(SoundManager.currentSound);
                    SoundManager.stopPending = false;
                }
                countdown--;
            }
        } else {
            countdown--;
        }
        // queueRefresh resets idleTicks only when it queues a request, so while a request is
        // outstanding it is tried again on every tick.
        if (idleTicks++ > 1024) {
            queueRefresh();
        }
        if (pendingFetchId >= 0) {
            // Returns null until the request finishes, so this is polled on every tick.
            QueuedTask result = CurrencyTracker.takeCachedRequest(pendingFetchId);
            if (result != null) {
                CurrencyTracker.onRequestFinished(true, pendingFetchId);
                long serverStamp = ((QueuedLongTask) result).value;
                // A value of -1 means there is no stamp yet. The first reply is compared against
                // the settings' cacheHash, so a stamp that already differs at startup still
                // triggers a world fetch. If dataSet is null, the first reply is only stored.
                if (lastServerStamp == -1 && ServiceConfig.dataSet != null) {
                    lastServerStamp = ServiceConfig.dataSet.ellaTecSettings.cacheHash;
                }
                // Example: if the known stamp is 5, a reply of 7 starts a static-data fetch and a
                // reply of 5 does not. The stamp is updated either way, so one change triggers one
                // fetch.
                if (serverStamp != lastServerStamp && lastServerStamp != -1) {
                    // Setting pendingActionId blocks new refreshes until the world has been
                    // applied below.
                    pendingActionId = CurrencyTracker.enqueueWithSequence(ServiceConfig.sbvService.loadStaticData2(ServiceConfig.dataSet.sessionId, 30));
                }
                lastServerStamp = serverStamp;
                pendingFetchId = -1;
            }
        }
        if (pendingActionId >= 0) {
            QueuedTask result = CurrencyTracker.takeCachedRequest(pendingActionId);
            if (result != null) {
                CurrencyTracker.onRequestFinished(true, pendingActionId);
                // The world is set before copyWorldState so the copy reads the new response.
                GameScreen.setWorld((ServerResponse) ((QueuedObjectTask) result).value);
                GameScreen.copyWorldState();
                pendingActionId = -1;
            }
        }
    }

    /** Stop hook; does nothing. */
    public static void onStop() {}

    /** Clears the canvas and resets key input. */
    public static void clearScreen() {
        // Colour 0 is black.
        ScreenRenderer.setColorRgb(0);
        ScreenRenderer.fillRect(0, 0, 480, 320);                                 // 0,0 spanning the full 480x320 canvas
        KeyInput.reset();
    }

    /**
     * Allows only one refresh chain at a time: a cache-hash request, then perhaps a static-data
     * request. Nothing is queued while either is pending.
     */
    private static void queueRefresh() {
        if (pendingActionId < 0 && pendingFetchId < 0) {
            pendingFetchId = CurrencyTracker.enqueueWithSequence(ServiceConfig.sbvService.getCacheHash(30));
            idleTicks = 0;
        }
    }

}
