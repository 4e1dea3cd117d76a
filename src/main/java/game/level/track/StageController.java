package game.level.track;

import app.animation.SpritePlayer;
import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.minigame4.ScoreData;
import app.viewport2.Camera;
import game.level.objects.Backdrop;
import game.level.objects.BubbleSprites;
import game.level.objects.HealthBar;
import game.level.objects.HitZones;
import game.level.objects.LaneManager;
import game.level.objects.Score;

/** Round controller: builds and releases the round's objects, runs the state
   machine (intro, running, won or time up, finished), counts the time down and
   handles press, hover and release on the lanes and buttons. */
public final class StageController {

    /** Per-difficulty run length in milliseconds. */
    private static int[] timeLimits = {60000, 45000, 30000};
    /** Health-bar value that wins the round. */
    private static int maxBudget = 64225;
    /** Lowest and starting health-bar target. */
    private static int minBudget = 9830;
    /** Points awarded per difficulty on a win. */
    private static int[] coinValues = {60, 100, 140};

    // 0 = intro, 1 = second intro, 2 = running, 3 = won, 4 = time up,
    // 5 = waiting, 6 = finished
    private static int state;
    private static long elapsedMs;    // game clock
    private static long deadline;     // clock value that ends state 5
    // sound handle started in state 2, -1 if none
    private static int musicHandle;
    /**
     * A fraction of 65536. It starts at 9830 (15%), a match adds 6553 (10%) and a mismatch removes
     * 3276 (5%). 64225 (98%) wins, so nine matches without a miss win.
     */
    private static int budget;            // current health-bar target
    // Remaining time in milliseconds.
    private static int countdown;
    /** Interaction state: -1 idle; >= 0 is the lane held by the press. */
    private static int pendingHit = -1;
    /**
     * Set in start; state 3 writes the win points into it, so start must run before a round can
     * reach that state.
     */
    private static ScoreData owner;
    /** Ids passed to MusicPlayer.startTrack. */
    private static short[] spriteIds = {13314, 13300, 13301, 13302, 13303, 13304, 13305, 13306, 13307, 13308, 13309, 13310, 13311, 13312, 13313, 13316, 13315};
    /** Type per frame (same table as LaneManager; not read here). */
    private static int[] spriteTypes = {2, 2, 2, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 2, 0, 2, 2};

    /** Releases the round's objects. */
    public static void dispose() {
        // Only entries are nulled; start must rebuild everything before the next update or draw.
        HitZones.clear();
        LaneManager.clear();
        for (int i = 0; i < BubbleSprites.bubbles.length; i++) BubbleSprites.bubbles[i] = null;
        HealthBar.release();
        Backdrop.background = null;
        Backdrop.overlay = null;
        PathTimer.release();
    }

    /** Advances the state machine by dt milliseconds. */
    public static void update(int dt) {
        elapsedMs += dt;
        // Rounds to the nearest second, before this step's decrement: 44499 ms shows 44 and 44500
        // shows 45. A negative countdown gives zero or less.
        Score.score = ((countdown) + 500) / 1000;
        switch (state) {
            case 0:
                // The intro states move on once MusicPlayer.isNotFading() returns false.
                if (!MusicPlayer.isNotFading()) enterState(1);
                break;
            case 1:
                if (!MusicPlayer.isNotFading()) {
                    // PathTimer advances only in state 2; this sets its target speed first.
                    PathTimer.flush();
                    enterState(2);
                }
                break;
            case 2:
                countdown -= dt;
                PathTimer.advance(dt);
                // Right after setValue the target equals budget, so the win test ignores the bar's
                // easing.
                HealthBar.setValue(budget);
                if (HealthBar.currentValue() >= maxBudget) enterState(3); // health met
                else if (countdown <= 0) enterState(4); // time up
                break;
            case 3:
            case 4:
                if (!MusicPlayer.isNotFading()) enterState(5);
                break;
            case 5:
                // State 5 lasts 1000 ms of accumulated dt after it is entered.
                if (elapsedMs > deadline) enterState(6);
                break;
            case 6:
                break; // absorbing
        }
    }

    /** Press: in the intro and end states skips to the next track; while running,
       picks the lane and the zone under the point. */
    public static void onPress(int x, int y) {
        // A press during the intros or an end state skips the current track; states 5 and 6 ignore
        // presses.
        if (state == 0 || state == 1 || state == 4 || state == 3) MusicPlayer.nextTrack();
        if (state == 2) {
            // This is -1 when no lane sprite is under the point, and release then does nothing.
            pendingHit = LaneManager.findLane(x, y);
            int typeIdx = HitZones.zoneAt(x, y);
            if (typeIdx >= 0) {
                // Track 15 plays with the zone index as the channel 0 parameter.
                MusicPlayer.switchTrack(15, 0, true, true);
                MusicPlayer.setChannelParam(0, typeIdx);
                MusicPlayer.rewind();
            }
        }
    }

    /** Builds the round's objects and starts in state 0. */
    public static void start(ScoreData reward) {
        // All 17 ids are passed together with their count.
        MusicPlayer.startTrack(spriteIds.length, spriteIds, 16, 0, 3);
        enterState(0);
        // Reset after enterState(0), which sets no deadline; each later state sets its own.
        elapsedMs = 0;
        deadline = 1000;
        LaneManager.init();
        Backdrop.screenWidth = 1280;
        Backdrop.screenHeight = 679;
        Backdrop.background = new Camera(1790);
        Backdrop.background.setFocusPosition(640, 384);
        Backdrop.overlay = new Camera(1791);
        Backdrop.overlay.setFocusPosition(640, 384);
        HitZones.init();
        BubbleSprites.bubbles = new SpritePlayer[8];
        for (int i = 0; i < BubbleSprites.bubbles.length; i++) {
            BubbleSprites.bubbles[i] = new SpritePlayer((short) 13290);
            BubbleSprites.bubbles[i].layer = 1;
            BubbleSprites.respawn(i);
        }
        HealthBar.init();
        Score.score = 0;
        PathTimer.init();
        MusicPlayer.switchTrack(1, 0, true, true);
        MusicPlayer.rewind();
        // Each round restarts from the lowest target and the difficulty's time limit.
        budget = minBudget;
        // With -1, the end states skip stopSlot when state 2 was never reached.
        musicHandle = -1;
        countdown = timeLimits[ServiceConfig.mode];
        owner = reward;
        // Points stay 0 unless the round is won.
        reward.points = 0;
        owner.bonus = 0;
    }

    /** True once the round is over. */
    public static boolean isFinished() {
        return state == 6;
    }

    /** Enter a phase and assign the next deadline. */
    private static void enterState(int s) {
        state = s;
        switch (s) {
            case 0:
                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.rewind();
                break;
            case 1:
                MusicPlayer.switchTrack(2, 0, true, true);
                MusicPlayer.rewind();
                break;
            case 2:
                MusicPlayer.switchTrack(4, 0, true, true);
                MusicPlayer.rewind();
                // The handle is kept so that an end state can stop it.
                musicHandle = CommandQueue.enqueueDefault(1319);
                break;
            case 3:
                MusicPlayer.switchTrack(12, 0, true, true);
                MusicPlayer.rewind();
                CommandQueue.releaseSlot(1320);
                // Difficulty picks the reward: mode 0 gives 60 and mode 2 gives 140.
                owner.points = coinValues[ServiceConfig.mode];
                FloatingTextLayer.addText(coinValues[ServiceConfig.mode], 640, 384);
                if (musicHandle != -1) CommandQueue.stopSlot(musicHandle);
                deadline = elapsedMs + 1000;
                break;
            case 4:
                MusicPlayer.switchTrack(13, 0, true, true);
                MusicPlayer.rewind();
                if (musicHandle != -1) CommandQueue.stopSlot(musicHandle);
                deadline = elapsedMs + 1000;
                break;
            case 5:
                deadline = elapsedMs + 1000;
                break;
            case 6:
                deadline = elapsedMs + 1000;
                break;
        }
    }

    /** Hover: moves the cursor while a lane is held. */
    public static void onHover(int x, int y) {
        if (pendingHit >= 0) LaneManager.updateCursor(x, y);
    }

    /** Release: while running, compares the held lane's type with the button under
       the point; a match raises the health target, a mismatch lowers it, no button
       plays a miss. The selection ends either way. */
    public static void onRelease(int x, int y) {
        if (pendingHit >= 0) {
            if (state == 2) {
                // updateCursor moves the held sprite and returns its offset, so the button test
                // uses where the sprite is drawn: 64 above the pointer unless guest.
                int zoneIdx = HitZones.buttonAt(x, y - LaneManager.updateCursor(x, y));
                if (zoneIdx >= 0) {
                    CommandQueue.releaseSlot(1250);
                    if (LaneManager.laneTypeOf(pendingHit) != zoneIdx) {
                        CommandQueue.releaseSlot(1326);
                        // Never drops below the starting 9830.
                        budget = Math.max(minBudget, budget - 3276);
                        // Mismatch tracks are 8 to 10 and match tracks 5 to 7, by button index; a
                        // miss plays track 11.
                        zoneIdx += 8;
                        MusicPlayer.switchTrack(zoneIdx, 0, true, true);
                        MusicPlayer.rewind();
                    } else {
                        // Capped at 65536, the full bar.
                        budget = Math.min(65536, budget + 6553);
                        zoneIdx += 5;
                        MusicPlayer.switchTrack(zoneIdx, 0, true, true);
                        MusicPlayer.rewind();
                    }
                    LaneManager.endSelection(true);
                } else {
                    MusicPlayer.switchTrack(11, 0, true, true);
                    MusicPlayer.rewind();
                    LaneManager.endSelection(false);
                }
            } else {
                LaneManager.endSelection(false);
            }
            // Cleared on every release, so each press scores at most once.
            pendingHit = -1;
        }
    }
}
