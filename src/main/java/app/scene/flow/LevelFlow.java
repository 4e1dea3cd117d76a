/*
 * Runs one round of a tile-swapping puzzle. start shuffles order so that no tile is home, loads a
 * random stage and queues actions; it must run before update or onTileSelected. update hands order
 * to the actor pool each frame and advances the phases: 0 is a 1 s intro, 1 calls beginPlay and
 * waits for the music to stop, 2 is play until order is the identity, 3 waits for the music, 4
 * waits 1 s, and 5 is finished. onTileSelected applies two-tap swaps to the same array the pool
 * reads.
 */
package app.scene.flow;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.minigame.ScoreState;
import app.scene.entity.ActorPool;
import app.scene.entity.StageManager;

public final class LevelFlow {

    private static ScoreState hud;
    private static int tileCount;
    private static boolean firstMove;
    private static int stepLimit;
    private static int[] order;
    private static int pairCount;
    private static int groupSize;
    private static int pendingIndex;
    private static int maxFlips;
    private static int startIndex;
    private static int[] flipCounts;
    private static boolean firstPick;
    private static int phase;
    private static long elapsed;
    private static long deadline;
    private static long timeLimit;
    private static int timerId;
    private static int[] tileCounts = {12, 16, 24};
    private static final int[] timeLimits = {60, 70, 90};
    private static final int[] moveLimits = {5, 5, 5};
    private static final int[] scoreSteps = {12, 14, 15};
    private static final int[] groupSizes = {5, 10, 25, 50, 100};
    private static final int[] maxFlipsLevels = {3, 3, 3};
    private static final int[] bonusLevels = {1, 3, 5};
    private static int[] fadeValues = {60, 80, 100};
    private static short[] encodedData = {
            12933, 12925, 12926, 12927, 12928, 12929, 12930, 12931, 12932, 12934
    };

    public static int getRemainingSeconds() {
        if (phase == 0) {
            return (int) timeLimit / 1000;
        }
        if (phase == 1) {
            return (int) timeLimit / 1000;
        }
        // The full limit is shown until play starts; after that it counts down and is clamped at
        // zero. For example, 60000 − 12500 ms gives 47.
        return Math.max(0, (int) (timeLimit - elapsed) / 1000);
    }

    public static void dispose() {
        // timerId is the handle returned by enqueueRange in start.
        ActionQueue.cancelSlot(timerId);
        order = null;
        StageManager.clearStage();
    }

    public static void update(int delta) {
        elapsed += delta;
        // The pool keeps this same array reference, so swaps made in onTileSelected show up in its
        // next update.
        StageManager.setOrder(order);
        int chance = MersenneTwister.nextRange(0, 120);
        if (chance == 0) {
            ActionQueue.scheduleSlot(1251, ServiceConfig.defaultDelay / 6);
        }
        switch (phase) {
            case 0:
                if (elapsed > deadline) {
                    ActorPool.beginPlay();
                    setPhase(1);
                }
                break;
            case 1:
                // elapsed is held at 0 during phase 1 so the countdown measures play time from
                // phase 2 on.
                elapsed = 0;
                if (!MusicPlayer.isRunning()) {
                    setPhase(2);
                }
                break;
            case 2:
                boolean done = true;
                for (int i = 0; i < order.length; i++) {
                    if (order[i] != i) {
                        done = false;
                        break;
                    }
                }
                if (done) {
                    // Phase 4 fires 1000 ms after the solve, but only once phase 3's music has
                    // stopped.
                    deadline = elapsed + 1000;
                    setPhase(3);
                }
                break;
            case 3:
                if (!MusicPlayer.isRunning()) {
                    setPhase(4);
                }
                break;
            case 4:
                if (elapsed > deadline) {
                    setPhase(5);
                }
                break;
        }
    }

    private static void swap(int a, int b) {
        int tmp = order[a];
        order[a] = order[b];
        order[b] = tmp;
    }

    public static void start(ScoreState state) {
        MusicPlayer.startWithLoop(encodedData.length, encodedData, 9, 0, 3);
        stepLimit = moveLimits[ServiceConfig.state];
        timeLimit = timeLimits[ServiceConfig.state] * 1000;
        tileCount = tileCounts[ServiceConfig.state];
        setPhase(0);
        elapsed = 0;
        deadline = 1000;
        pairCount = StageManager.getStageCount();
        int stage = MersenneTwister.nextRange(0, pairCount - 1);
        startIndex = stage;
        StageManager.loadStage(startIndex);
        groupSize = groupSizes[ServiceConfig.state];
        maxFlips = maxFlipsLevels[ServiceConfig.state];
        // The length comes from groupSizes, 5 to 100.
        flipCounts = new int[groupSize];
        firstMove = true;
        firstPick = true;
        order = new int[tileCount];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Keep swapping random pairs until no tile sits in its home slot.
        boolean satisfied = false;
        // A swap can also move tiles back home, so the scan repeats after every swap until a full
        // pass finds no fixed point.
        while (!satisfied) {
            satisfied = true;
            for (int i = 0; i < order.length; i++) {
                if (order[i] == i) {
                    satisfied = false;
                    break;
                }
            }
            if (satisfied) {
                break;
            }
            int a = MersenneTwister.nextRange(0, order.length - 1);
            int b = MersenneTwister.nextRange(0, order.length - 1);
            while (a == b) {
                b = MersenneTwister.nextRange(0, order.length - 1);
            }
            swap(a, b);
        }
        pendingIndex = -1;
        // The handle is kept so dispose can cancel it.
        timerId = ActionQueue.enqueueRange(1276, ActionQueue.defaultLow, ServiceConfig.defaultDelay / 4);
        hud = state;
        hud.score = 0;
        hud.bonus = 0;
        hud.combo = scoreSteps[ServiceConfig.state];
    }

    public static boolean isFinished() {
        return phase == 5;
    }

    public static void onTileSelected(int index) {
        int rewardDelay = 0;
        // Taps in phases 1 and 3 only advance the music; tiles react only in phase 2.
        if (phase == 1) {
            MusicPlayer.playNext();
        }
        if (phase == 3) {
            MusicPlayer.playNext();
        }
        if (phase != 2) {
            return;
        }
        // Tiles already home ignore taps, so the pending tile is never home.
        if (ActorPool.isSlotInPlace(index)) {
            return;
        }
        // First tap: remember and highlight the tile. Track 3 plays on the very first move, and
        // afterwards track 4 plays only when the roll is under 5.
        if (pendingIndex == -1) {
            ActionQueue.scheduleWithDefault(1335);
            if (firstMove) {
                MusicPlayer.switchTrack(3, 0, true, true);
                MusicPlayer.stopAll();
            } else {
                int roll = MersenneTwister.nextRange(0, 99);
                if (roll < 5) {
                    MusicPlayer.switchTrack(4, 0, true, true);
                    MusicPlayer.stopAll();
                }
            }
            firstMove = false;
            pendingIndex = index;
            ActorPool.setActorHighlighted(index, true);
            return;
        }
        ActorPool.setActorHighlighted(index, false);
        // Tapping the pending tile again cancels the selection with track 7 and makes no swap.
        if (index == pendingIndex) {
            MusicPlayer.switchTrack(7, 0, true, true);
            MusicPlayer.stopAll();
        } else {
            if (firstPick) {
                MusicPlayer.switchTrack(5, 0, true, true);
                MusicPlayer.stopAll();
            } else {
                int roll = MersenneTwister.nextRange(0, 99);
                if (roll < 5) {
                    MusicPlayer.switchTrack(6, 0, true, true);
                    MusicPlayer.stopAll();
                }
            }
            firstPick = false;
            ActorPool.setActorHighlighted(pendingIndex, false);
            // After the swap, either touched slot may now hold its own index.
            swap(pendingIndex, index);
            if (ActorPool.isSlotInPlace(index)) {
                int flashingNeighbors = ActorPool.countFlashingNeighbors(index);
                // The index 0–4 always fits groupSizes: two flashing neighbours give 25 + 1 = 26.
                // A later match overwrites an earlier one.
                rewardDelay = groupSizes[flashingNeighbors] + 1;
            }
            if (ActorPool.isSlotInPlace(pendingIndex)) {
                int flashingNeighbors = ActorPool.countFlashingNeighbors(pendingIndex);
                rewardDelay = groupSizes[flashingNeighbors] + 1;
            }
            // Any positive value means at least one swapped tile landed home.
            if (rewardDelay > 0) {
                ActionQueue.scheduleWithDefault(1254);
            }
        }
        // The selection is cleared after every second tap, whether a swap happened or not.
        pendingIndex = -1;
    }

    /**
     * Phases 1, 2 and 3 switch music; phase 3 also queues an action, sets the score from
     * fadeValues and shows it at (320, 192). Other phases are only recorded.
     */
    private static void setPhase(int state) {
        phase = state;
        switch (state) {
            case 1:
                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.stopAll();
                break;
            case 2:
                MusicPlayer.switchTrack(2, 0, true, true);
                MusicPlayer.stopAll();
                break;
            case 3:
                MusicPlayer.switchTrack(8, 0, true, true);
                MusicPlayer.stopAll();
                ActionQueue.scheduleWithDefault(1320);
                hud.score = fadeValues[ServiceConfig.state];
                HudCounters.addLabel(fadeValues[ServiceConfig.state], 320, 192);
                break;
        }
    }
}
