/*
 * Runs the game's session lifecycle from a set of static entry points that share one block of
 * static state. init loads services, starts sign-in, and sets up audio, fonts, save data and
 * music. release and updateFrame each do a per-frame share of the work: release handles the
 * sign-in result, queued user-data uploads, the blocked-input overlay and highscore sync, while
 * updateFrame handles sound looping, resume after a pause and a chain of background requests.
 * beginFade prepares a pause that the next updateFrame call undoes. The three touch dispatchers
 * route events by SceneSwitcher.currentState unless input is blocked or ScreenManager consumes
 * them first.
 */
package app.game.core;

import android.media.MediaPlayer;

import app.audio2.SoundEffectPool;
import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.GameBridge;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.SaveStorage;
import app.core.state.ServerConfig;
import app.core.state.SoundPlayer;
import app.evtanex.LanguageDetector;
import app.evtanex.LcgRandom;
import app.evtanex.SineTable;
import app.evtanex.StringTable;
import app.fx.tween.Constants;
import app.game.model.WorldSnapshot;
import app.game.screen2.CrossPromoBanner;
import app.game.screen2.IslandMenuScreen;
import app.game.screen2.LevelThemeScreen;
import app.game.screen2.MainScreen;
import app.graphics.Effects;
import app.graphics.TextLayout;
import app.graphics.TextRenderer;
import app.input3.KeyState;
import app.meter.Meter;
import app.minigame2.MinigameManager;
import app.profile.DeviceIds;
import app.profile.SyncManager;
import app.screen.ScreenManager;
import app.screen.TouchInput;
import app.service2.ApiEndpoint;
import app.service2.NotificationsEndpoint;
import app.service2.SessionHolder;
import app.service2.SignInHandler;
import app.service2.TextHolder;
import app.storage.BfcArchive;
import app.storage.ShortArrayStore;
import app.task.IntTask;
import app.task.LongTask;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.timing.FrameTimer;
import app.timing.SceneSwitcher;
import game.fog.FogGrid;

public final class GameController {
    /**
     * Handle returned by CurrencyLedger.submitRequest for the poll task, or -1 when no poll is
     * outstanding; requestIdleTask sets it and updateFrame clears it once the result is taken.
     */
    private static int pendingTaskId;
    /**
     * Handle of the follow-up request that updateFrame submits when the polled value changes, or
     * -1 when none is outstanding; while it is set, requestIdleTask submits no new poll.
     */
    private static int pendingSoundId;

    /**
     * Sign-in task started by init; release reads its result once it finishes and then sets the
     * field to null, so that result is handled a single time.
     */
    public static StringTask gameSession;

    /**
     * Number of updateFrame calls since the last poll was submitted; once it passes 1024, another
     * poll is requested.
     */
    private static int idleFrames;
    /**
     * When true, release copies the three pending strings into the user record, uploads them, and
     * then clears this flag.
     */
    private static boolean pendingSend;

    /**
     * Set by beginFade and consumed by the next updateFrame call, which signals the resume.
     */
    private static boolean paused;
    /**
     * Countdown of frames before a paused sound resumes; beginFade sets it to MAX_FADE_STEPS and 0
     * means idle.
     */
    private static int fadeSteps;
    private static int MAX_FADE_STEPS;

    public static String pendingUserData;
    public static String pendingText;
    public static String pendingValue;

    /**
     * Last value returned by the poll task, or -1 before one is known; a change in this value
     * triggers the follow-up request.
     */
    private static long lastSelection;
    /**
     * Copy of the last result of CurrencyLedger.processQueue; while it is true, every touch
     * dispatcher ignores its events.
     */
    private static boolean inputBlocked;
    private static String statusText;
    /**
     * Time mark compared with FrameTimer.getElapsed to blink the status text; it is set 2000 ahead
     * when blocking starts and pushed 1000 ahead each time it passes.
     */
    private static long overlayUntil;
    /**
     * Highscore last handed to SyncManager; because it starts at 0, any non-zero highscore gets
     * pushed once it is seen.
     */
    private static int lastHighscore;
    public static String currentMessage;
    private static short[] musicTracks;
    public static int counter;

    static {
        GameController.MAX_FADE_STEPS = 50;
        GameController.lastHighscore = 0;
        GameController.currentMessage = "";
        GameController.musicTracks = new short[] { 12898 };
        GameController.counter = 0;
    }

    /**
     * Order matters in this method: the endpoints must exist before the sign-in request is built,
     * FrameTimer is reset before the random seed is read from it, and SaveStorage is loaded before
     * ActionQueue and music use its values.
     */
    public static void init() {
        ServerConfig.initServices();
        GameController.paused = false;
        GameController.pendingSoundId = -1;
        GameController.pendingTaskId = -1;
        GameController.lastSelection = -1L;
        GameController.idleFrames = 0;
        FogGrid.addRange(6263, 687);
        FogGrid.addRange(8765, 493);
        FogGrid.addRange(1224, 23);
        FogGrid.addRange(1247, 20);
        FogGrid.addRange(1267, 20);
        FogGrid.addRange(1287, 20);
        FogGrid.addRange(1307, 20);
        FogGrid.addRange(3026, 20);
        FogGrid.addRange(3046, 20);
        FogGrid.addRange(3066, 20);
        FogGrid.addRange(3086, 20);
        FogGrid.addRange(3106, 20);
        FogGrid.addRange(3126, 20);
        FogGrid.addRange(9412, 20);
        FogGrid.addRange(5240, 30);
        FogGrid.addRange(5270, 30);
        FogGrid.addRange(5300, 60);
        FogGrid.addRange(5360, 4);
        FogGrid.addRange(5364, 6);
        FogGrid.addRange(5370, 76);
        FogGrid.addRange(5446, 5);
        FogGrid.addRange(3147, 79);
        FogGrid.addRange(3226, 68);
        FogGrid.addRange(3740, 49);
        FogGrid.addRange(3789, 125);
        FogGrid.addRange(3981, 133);
        FogGrid.addRange(4227, 93);
        FogGrid.addRange(4320, 37);
        FogGrid.addRange(4492, 16);
        FogGrid.addRange(4512, 1);
        FogGrid.addRange(5731, 7);
        FogGrid.addRange(5738, 28);
        FogGrid.addRange(5713, 4);
        FogGrid.addRange(5717, 14);
        FogGrid.addRange(5924, 11);
        FogGrid.addRange(2685, 6);
        FogGrid.addRange(5808, 22);
        FogGrid.addRange(5831, 12);
        FogGrid.addRange(5844, 12);
        FogGrid.addRange(5857, 12);
        FogGrid.addRange(5870, 12);
        FogGrid.addRange(5883, 12);
        FogGrid.addRange(5896, 12);
        FogGrid.addRange(5909, 12);
        final String deviceKey = DeviceIds.getDeviceKey();
        // The endpoints are created only when none exist yet, so a repeated init reuses the
        // existing ones.
        if (SessionHolder.api == null) {
            SessionHolder.api = new ApiEndpoint("v1.asmx", "http://live.service.example/");
            SessionHolder.notifications = new NotificationsEndpoint("notifications.asmx", "http://live.service.example/");
        }
        // The 960 and 540 passed here match the screen size that resetViewport and the status
        // overlay use.
        final ObjectTask objectTask = SessionHolder.api.createSignInRequest(1, deviceKey, "android", 960, 540, 1, 23);
        // The sign-in request is wrapped in a StringTask whose listener is a SignInHandler and is
        // started right away; release picks up its result on a later frame.
        final StringTask gameSession = new StringTask();
        gameSession.setListener(new SignInHandler(objectTask));
        GameController.gameSession = gameSession;
        if (GameController.gameSession != null) {
            GameController.gameSession.start3();
        }
        GameController.inputBlocked = false;
        GameController.statusText = "";
        FogGrid.reset();
        // Each init allocates a fresh seven-slot player table and prepared-flag table, which drops
        // any earlier players held in those arrays.
        SoundEffectPool.players = new MediaPlayer[7];
        SoundEffectPool.prepared = new boolean[7];
        SoundPlayer.paused = false;
        SoundPlayer.active = false;
        SoundPlayer.loadedSound = -1;
        Constants.init();
        CurrencyLedger.clearScreen(0);
        TextRenderer.flush();
        LanguageDetector.setLanguage(LanguageDetector.getLanguageIndex());
        // Elapsed time restarts from zero here, so the seed taken later from FrameTimer.getElapsed
        // reflects how long the loading in between took.
        FrameTimer.reset(0L);
        LcgRandom.seed = 0;
        LcgRandom.seed = 1;
        BfcArchive.initialize();
        ShortArrayStore.load();
        Effects.init();
        // Allocates seven font slots, which loadFont fills as indices 0 through 6 just below.
        TextLayout.allocate(7);
        TextLayout.loadFont(0, (short)9432, (short)10510, (byte)18, (short)26578, 1, -1, 0);
        TextLayout.loadFont(1, (short)9433, (short)(-24027), (byte)10, (short)(-4871), 1, -1, 0);
        TextLayout.loadFont(2, (short)9434, (short)5157, (byte)5, (short)23289, 1, -1, 0);
        TextLayout.loadFont(3, (short)9435, (short)(-3613), (byte)3, (short)(-16577), 1, -1, 0);
        TextLayout.loadFont(4, (short)9436, (short)18721, (byte)3, (short)2045, 1, -1, 0);
        TextLayout.loadFont(5, (short)9437, (short)(-26359), (byte)3, (short)(-10283), 1, -1, 0);
        TextLayout.loadFont(6, (short)9438, (short)9666, (byte)3, (short)27422, 1, -1, 0);
        ScreenManager.init();
        GameBridge.load(1331);
        GameBridge.load(1329);
        GameBridge.load(1332);
        GameBridge.load(1330);
        GameBridge.load(1328);
        GameBridge.load(1333);
        GameBridge.load(1338);
        GameBridge.load(1334);
        GameBridge.load(1335);
        GameBridge.load(1320);
        GameBridge.load(1321);
        GameBridge.load(1319);
        GameBridge.load(1317);
        GameBridge.load(1337);
        GameBridge.load(1322);
        GameBridge.load(1326);
        GameBridge.load(1263);
        GameBridge.load(1264);
        GameBridge.load(1262);
        GameBridge.load(1269);
        GameBridge.load(1270);
        GameBridge.load(1268);
        GameBridge.load(1267);
        GameBridge.load(1252);
        GameBridge.load(1251);
        GameBridge.load(1250);
        GameBridge.load(1254);
        GameBridge.load(1258);
        GameBridge.load(1257);
        GameBridge.load(1276);
        GameBridge.load(1274);
        SineTable.initTables();
        // The LCG is reseeded from elapsed time, and its next short then seeds the Mersenne
        // generator, so both depend on how long loading took.
        LcgRandom.seed = (int)FrameTimer.getElapsed();
        MersenneRandom.seed(LcgRandom.nextShort());
        ActionQueue.initialize();
        Meter.reset();
        // The game starts in scene state 5, which the touch-start dispatcher routes to
        // CrossPromoBanner.
        SceneSwitcher.setState(5, 0);
        SaveStorage.initialize();
        SaveStorage.load();
        ActionQueue.updateValue(ServerConfig.thumbWidth);
        // Music starts with the single track in musicTracks and passes -1 and 0 as its remaining
        // arguments.
        MusicSequencer.startMusic(GameController.musicTracks.length, GameController.musicTracks, -1, 0);
        HudLabels.init();
    }

    /**
     * Returns silently unless game data and the hotel service both exist; when the task built from
     * the session id reports success, the scene switches to state 0, the main screen in the touch
     * dispatchers.
     */
    public static void updateSlot(final int n) {
        if (ServerConfig.gameData == null) {
            return;
        }
        if (ServerConfig.hotelService == null) {
            return;
        }
        final ObjectTask objectTask = ServerConfig.hotelService.createObjectTask(ServerConfig.gameData.sessionId, 0);
        objectTask.release();
        if (objectTask.isSucceeded()) {
            SceneSwitcher.setState(0, 1);
        }
    }

    /**
     * A blocked touch returns before MusicSequencer.resetTiming is called, unlike the move and end
     * handlers. ScreenManager gets the first chance at the event, and a true result stops it
     * there. Otherwise the event goes to the handler for the current scene, and states other than
     * 0, 1, 2 and 5 ignore it.
     */
    public static void dispatchTouchStart(int n, final int n2, final int n3, final int n4) {
        if (GameController.inputBlocked) {
            return;
        }
        MusicSequencer.resetTiming();
        if (ScreenManager.touchDown(n2, n3, n4)) {
            return;
        }
        switch (SceneSwitcher.currentState) {
            case 0: {
                MainScreen.advanceIfDue();
                return;
            }
            case 2: {
                LevelThemeScreen.onTouchAt(n, n2, n3, n4);
                return;
            }
            case 1: {
                IslandMenuScreen.onTap(n2, n3, n4);
                return;
            }
            case 5: {
                CrossPromoBanner.onTouch(n2, n3, n4);
                return;
            }
            default: {}
        }
    }

    public static boolean isInputBlocked() {
        return GameController.inputBlocked;
    }

    public static void release() {
        // The banner is made ready only when caching is on and sign-in succeeded; nulling
        // gameSession keeps this block from running again.
        if (Task.isTaskFinished(GameController.gameSession)) {
            if (GameController.gameSession.isSucceeded()) {
                new TextHolder(GameController.gameSession.value);
            }
            CrossPromoBanner.setReady(ServerConfig.cacheEnabled && GameController.gameSession.isSucceeded());
            GameController.gameSession = null;
        }
        FogGrid.update();
        TouchInput.commitPending();
        // Upload runs only when vibrationOn and pendingSend are both set and a user record exists;
        // pendingSend is cleared afterwards even if neither request was built.
        if (ServerConfig.vibrationOn && GameController.pendingSend && ServerConfig.gameData != null && ServerConfig.gameData.user != null) {
            // A user with no userInfo yet gets the default starting crowns, rubies and sapphires
            // logged before the new values overwrite the record.
            if (ServerConfig.gameData.user.userInfo == null || ServerConfig.gameData.user.userInfo.length() == 0) {
                CurrencyLedger.logCurrencyChange(ServerConfig.gameData.userDefaultsInitialCrowns, ServerConfig.gameData.userDefaultsInitialRubies, ServerConfig.gameData.userDefaultsInitialSapphires, "Userdata sent");
            }
            ServerConfig.gameData.user.userToken = GameController.pendingUserData;
            ServerConfig.gameData.user.userName = GameController.pendingValue;
            ServerConfig.gameData.user.userInfo = GameController.pendingText;
            IntTask intTask;
            if (GameController.pendingUserData != null && GameController.pendingUserData.length() != 0) {
                intTask = ServerConfig.sbvService.createIntTask(ServerConfig.gameData.sessionId, GameController.pendingUserData);
            }
            else {
                intTask = null;
            }
            IntTask intTask2 = null;
            // The second request needs both the text and the value to be non-empty; the token
            // request above needs only a non-empty token.
            if (GameController.pendingText != null && GameController.pendingText.length() != 0 && GameController.pendingValue != null && GameController.pendingValue.length() != 0) {
                intTask2 = ServerConfig.sbvService.createIntTask(ServerConfig.gameData.sessionId, GameController.pendingText, GameController.pendingValue);
            }
            if (intTask != null) {
                intTask.start3();
            }
            if (intTask2 != null) {
                intTask2.start3();
            }
            GameController.pendingSend = false;
        }
        ActionQueue.processQueue();
        // The result is discarded; this call only advances the generator by one step each frame.
        MersenneRandom.nextInt();
        // Pressing any of these four keys restarts the music sequencer's timing, in the same way a
        // touch does.
        if (KeyState.wasJustPressed(8) || KeyState.wasJustPressed(64) || KeyState.wasJustPressed(16) || KeyState.wasJustPressed(32)) {
            MusicSequencer.resetTiming();
        }
        MusicSequencer.tick();
        Meter.onTick();
        HudLabels.update();
        // The old value is kept so that only transitions act: entering the blocked state sets the
        // message and a mark 2000 ahead, and leaving it clears the message.
        final boolean inputBlocked = GameController.inputBlocked;
        GameController.inputBlocked = CurrencyLedger.processQueue();
        if (!inputBlocked && GameController.inputBlocked) {
            GameController.statusText = StringTable.getString(262145);
            GameController.overlayUntil = FrameTimer.getElapsed() + 2000L;
        }
        else if (inputBlocked && !GameController.inputBlocked) {
            GameController.statusText = "";
        }
        // While input is blocked, the status text is drawn along the bottom edge of the screen
        if (GameController.inputBlocked) {
            // The overlay is 36 pixels per wrapped line at width 960; for example, two lines give
            // a height of 72, drawn from y = 468 down to the bottom edge at 540.
            final int n = TextLayout.splitLines(960, GameController.statusText, 1).length * 36;
            // Worked timing: blocking at time t gives a mark of t+2000, so the text first shows
            // from t+1500 to t+2000. After that the mark is pushed to now+1000, which hides the
            // text for 500 and then shows it for 500, repeating as a blink.
            if (FrameTimer.getElapsed() > GameController.overlayUntil - 500L) {
                final int y = 540 - n;
                TextRenderer.wrapText(0, y, 960, n, GameController.statusText, 1, 0, 65536, true);
            }
            if (FrameTimer.getElapsed() > GameController.overlayUntil) {
                GameController.overlayUntil = FrameTimer.getElapsed() + 1000L;
            }
        }
        // lastHighscore is updated only when SyncManager returns a task, so a null task means the
        // push is retried on the next frame.
        if (ServerConfig.gameData != null && GameController.lastHighscore != ServerConfig.gameData.user.highscore && SyncManager.isReady()) {
            final Task pullTask = SyncManager.createPullTask("com.kreamedie.uni.pixeline.stjernehotelletDE.Highscore", ServerConfig.gameData.user.highscore);
            if (pullTask != null) {
                pullTask.start3();
                GameController.lastHighscore = ServerConfig.gameData.user.highscore;
            }
        }
    }

    /**
     * Music timing resets even when input is blocked. Scene 5 is not handled here, so the banner
     * only sees touch starts.
     */
    public static void dispatchTouchMove(final int n, final int n2, final int n3, final int n4) {
        MusicSequencer.resetTiming();
        if (GameController.inputBlocked) {
            return;
        }
        if (ScreenManager.touchMove(n2, n3, n4)) {
            return;
        }
        switch (SceneSwitcher.currentState) {
            case 0: {
                MainScreen.onPause();
                return;
            }
            case 2: {
                LevelThemeScreen.onDragMove(n, n2, n3, n4);
                return;
            }
            case 1: {
                IslandMenuScreen.onDrag(n2, n3, n4);
            }
            default: {}
        }
    }

    public static void resetState() {
    }

    /**
     * Mirrors dispatchTouchMove: timing reset first, then the blocked check, then ScreenManager,
     * then the scene handler for states 0, 1 and 2.
     */
    public static void dispatchTouchEnd(final int n, final int n2, final int n3, final int n4) {
        MusicSequencer.resetTiming();
        if (GameController.inputBlocked) {
            return;
        }
        if (ScreenManager.touchUp(n2, n3, n4)) {
            return;
        }
        switch (SceneSwitcher.currentState) {
            case 0: {
                MainScreen.onResume();
                return;
            }
            case 2: {
                LevelThemeScreen.onRelease(n, n2, n3, n4);
                return;
            }
            case 1: {
                IslandMenuScreen.onRelease(n2, n3, n4);
            }
            default: {}
        }
    }

    /**
     * A sound that is playing has its position saved into SoundPlayer.volume and is paused. The
     * countdown is then set so that updateFrame resumes it after MAX_FADE_STEPS frames.
     */
    public static void beginFade() {
        GameController.paused = true;
        MinigameManager.updateGame(8);
        if (!SoundPlayer.paused && SoundPlayer.loadedSound != -1 && SoundPlayer.isPlaying(SoundPlayer.loadedSound)) {
            SoundPlayer.volume = SoundEffectPool.getPosition(SoundPlayer.loadedSound);
            SoundEffectPool.pause2(SoundPlayer.loadedSound);
            SoundPlayer.paused = true;
        }
        GameController.fadeSteps = GameController.MAX_FADE_STEPS;
        TouchInput.clearTouches();
    }

    public static void updateFrame() {
        // An active, unpaused sound that has stopped is rewound to 0 and played again, which makes
        // it loop.
        if (!SoundPlayer.paused && SoundPlayer.active && SoundPlayer.loadedSound != -1 && !SoundPlayer.isPlaying(SoundPlayer.loadedSound)) {
            SoundEffectPool.seekTo3(SoundPlayer.loadedSound, 0);
            SoundPlayer.play(SoundPlayer.loadedSound);
        }
        // The first frame after beginFade signals the minigame, drops stale touches and asks for a
        // poll.
        if (GameController.paused) {
            GameController.paused = false;
            MinigameManager.updateGame(6);
            TouchInput.clearTouches();
            requestIdleTask();
        }
        // The paused sound resumes from its saved position when the countdown reaches its last step
        if (GameController.fadeSteps > 1) {
            --GameController.fadeSteps;
        }
        else if (GameController.fadeSteps == 1) {
            if (SoundPlayer.paused) {
                SoundEffectPool.seekTo3(SoundPlayer.loadedSound, SoundPlayer.volume);
                SoundEffectPool.start4(SoundPlayer.loadedSound);
                SoundPlayer.paused = false;
            }
            --GameController.fadeSteps;
        }
        // The post-increment means the check compares the old value, so this first fires on the
        // 1026th call since the last reset. While a request is still outstanding, requestIdleTask
        // returns without resetting, so the check fires on every frame until it can submit.
        if (GameController.idleFrames++ > 1024) {
            requestIdleTask();
        }
        // takePendingRequest returns null until the poll finishes. On the first result,
        // lastSelection is seeded from the server time so it has a value to compare against. For
        // example, if lastSelection is 100 and the poll returns 105, a follow-up request is
        // submitted and lastSelection becomes 105; a second result of 105 submits nothing.
        if (GameController.pendingTaskId >= 0) {
            final Task pendingRequest = CurrencyLedger.takePendingRequest(GameController.pendingTaskId);
            if (pendingRequest != null) {
                CurrencyLedger.onRequestFinished(true, GameController.pendingTaskId);
                final long value = ((LongTask)pendingRequest).value;
                if (GameController.lastSelection == -1L && ServerConfig.gameData != null) {
                    GameController.lastSelection = ServerConfig.gameData.ellaTecSettings.serverTime;
                }
                if (value != GameController.lastSelection && GameController.lastSelection != -1L) {
                    GameController.pendingSoundId = CurrencyLedger.submitRequest(ServerConfig.sbvService.createRequest(ServerConfig.gameData.sessionId, 30));
                }
                GameController.lastSelection = value;
                GameController.pendingTaskId = -1;
            }
        }
        // The follow-up result is a WorldSnapshot that MainScreen halves and copies in. Clearing
        // the handle lets requestIdleTask submit polls again.
        if (GameController.pendingSoundId >= 0) {
            final Task pendingRequest2 = CurrencyLedger.takePendingRequest(GameController.pendingSoundId);
            if (pendingRequest2 != null) {
                CurrencyLedger.onRequestFinished(true, GameController.pendingSoundId);
                MainScreen.halveWorldCoords((WorldSnapshot)((ObjectTask)pendingRequest2).value);
                MainScreen.copyWorldState();
                GameController.pendingSoundId = -1;
            }
        }
    }

    public static void onStopped() {
    }

    /**
     * Clears the full 960 by 540 screen to color 0 and resets the key state.
     */
    public static void resetViewport() {
        TextRenderer.setColor(0);
        TextRenderer.fillRect(0, 0, 960, 540);
        KeyState.reset();
    }

    /**
     * Keeps at most one of the two requests outstanding: a new poll is submitted only when neither
     * handle is set, and only then does the idle counter restart.
     */
    private static void requestIdleTask() {
        if (GameController.pendingSoundId >= 0) {
            return;
        }
        if (GameController.pendingTaskId >= 0) {
            return;
        }
        GameController.pendingTaskId = CurrencyLedger.submitRequest(ServerConfig.sbvService.createPollTask(30));
        GameController.idleFrames = 0;
    }
}
