/*
 * Runs one round as a static state machine. Stage calls enter once, tick on each fixed step,
 * hover, touchDown and touchUp from pointer events, isComplete to detect the end, and reset when
 * releasing. Every phase change goes through setPhase, which starts that phase's MusicPlayer track
 * and, from phase 3 on, sets a one-second deadline; tick decides when to leave each phase. During
 * play the budget rises on correct drops and falls on wrong ones, and it is pushed to TimerHud
 * every step. Reaching budgetCap ends play with the win score; otherwise the clock runs out.
 */
package app.game.stage.flow;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.stage.scene.Backdrops;
import app.game.stage.scene.Board;
import app.game.stage.scene.Effects;
import app.game.stage.scene.Score;
import app.game.stage.scene.TimerHud;
import app.game.stage.scene.TowerPanel;
import app.minigame.ScoreState;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

/*
 * Drives the round: intro cues (phases 0 and 1), play (2), filled bar (3)
 * or time out (4), a short delay (5), and finally completion (6).
 */
public final class StageFlow {

    /** Milliseconds left in the round. */
    private static int stageTime;

    /** Accumulated elapsed milliseconds since enter (for delay checks). */
    private static long elapsed;

    /** Shared score display state. */
    private static ScoreState view;

    /** Deadline timestamp for timed phases. */
    private static long deadline;

    /** Current flow phase index. */
    private static int phase;

    /** Fixed-point value fed to the timer bar each frame. */
    private static int budget;

    /** Board cell picked up by the pointer, or -1. */
    private static int pendingTower = -1;

    /** Handle of the cue queued in ActionQueue, or -1. */
    private static int musicTrack;

    /**
     * Round length in ms and win score, both indexed by ServiceConfig.state, so that value must be
     * 0, 1 or 2; state 1 gives 45000 ms and a score of 100.
     */
    private static int[] phaseTimes = {60000, 45000, 30000};
    private static int[] waveIds = {60, 100, 140};

    /** Initial and minimum budget (fixed-point). */
    private static int startBudget = 9830;

    /** Win-condition budget cap (fixed-point). */
    private static int budgetCap = 64225;

    /** Ids handed to the MusicPlayer on entry. */
    private static short[] spriteIds = {13314, 13300, 13301, 13302, 13303, 13304,
            13305, 13306, 13307, 13308, 13309, 13310, 13311, 13312, 13313, 13316, 13315};

    private static int[] costs = {2, 2, 2, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 2, 0, 2, 2};

    /**
     * Tears down what enter built. It loops over arrays that only exist after enter and the init
     * calls it makes, so it must follow a completed enter.
     */
    public static void reset() {
        TowerPanel.release();
        Board.clear();

        for (int i = 0; i < Effects.sprites.length; ++i) {
            Effects.sprites[i] = null;
        }

        TimerHud.clear();
        Backdrops.backdropImage = null;
        Backdrops.overlayImage = null;
        TickBuffer.clear();
    }

    /**
     * dt is the frame's milliseconds. secondsLeft rounds to the nearest second: 1499 ms shows 1
     * and 1500 shows 2, while anything under 500 shows 0, which Stage treats as nothing to draw.
     */
    public static void tick(int dt) {
        elapsed += dt;
        Score.secondsLeft = (stageTime + 500) / 1000;

        switch(phase) {
            case 0:
                // Phases 0 and 1 each wait for the cue that setPhase started to stop playing.
                if (!MusicPlayer.isRunning()) {
                    setPhase(1);
                }
                break;
            case 1:
                if (!MusicPlayer.isRunning()) {
                    // The scroll ticker gets its target speed only here, so the columns start
                    // moving only as play begins.
                    TickBuffer.flush();
                    setPhase(2);
                }
                break;
            case 2:
                // Each play step lowers the clock, scrolls the columns and makes the current
                // budget the bar's target. Because getCount returns that target, the bar counts as
                // full as soon as budget reaches 64225, even while the drawn bar is still easing
                // up.
                stageTime -= dt;
                TickBuffer.advance(dt);
                TimerHud.addCount(budget);
                if (TimerHud.getCount() >= budgetCap) {
                    setPhase(3);
                } else if (stageTime <= 0) {
                    // Checked only when the bar is not full, so if both happen on one tick the
                    // phase ends as 3.
                    setPhase(4);
                }
                break;
            case 3:
            case 4:
                // Both end phases wait for their result track to finish before the delay phase.
                if (!MusicPlayer.isRunning()) {
                    setPhase(5);
                }
                break;
            case 5:
                // deadline was set to elapsed + 1000 on entering phase 5, so completion follows
                // about one second of accumulated ticks.
                if (elapsed > deadline) {
                    setPhase(6);
                }
                break;
            case 6:
        }

    }

    /**
     * Handles a pointer press. Outside play the press only calls MusicPlayer.playNext. In play it
     * records the board cell under the pointer as pendingTower (-1 if none), and a press inside
     * one of the three panel regions switches to track 15 with the region index as channel
     * parameter 0.
     */
    public static void hover(int index, int slot) {
        if (phase == 0 || phase == 1 || phase == 4 || phase == 3) {
            MusicPlayer.playNext();
        }

        if (phase == 2) {
            pendingTower = Board.cellAt(index, slot);
            int tower = TowerPanel.regionAt(index, slot);
            if (tower >= 0) {
                MusicPlayer.switchTrack(15, 0, true, true);
                MusicPlayer.setChannelParam(0, tower);
                MusicPlayer.stopAll();
            }
        }

    }

    /**
     * Board.init must run before TickBuffer.reset, which sizes its arrays from Board.columns.
     * musicTrack is cleared so a handle from an earlier round is not cancelled in phase 3 or 4.
     * The given state's score and bonus start at zero, and the state is kept as view for the win
     * score.
     */
    public static void enter(ScoreState state) {
        MusicPlayer.startWithLoop(spriteIds.length, spriteIds, 16, 0, 3);
        setPhase(0);
        elapsed = 0L;
        deadline = 1000L;
        Board.init();
        Backdrops.backdropX = 640;
        Backdrops.backdropY = 340;
        Backdrops.backdropImage = new Viewport(1790);
        Backdrops.backdropImage.setPosition(320, 192);
        Backdrops.overlayImage = new Viewport(1791);
        Backdrops.overlayImage.setPosition(320, 192);
        TowerPanel.init();
        Effects.sprites = new AnimatedActor[8];

        for (int i = 0; i < Effects.sprites.length; ++i) {
            Effects.sprites[i] = new AnimatedActor((short) 13290);
            Effects.sprites[i].state = 1;
            Effects.placeSprite(i);
        }

        TimerHud.initialize();
        Score.secondsLeft = 0;
        TickBuffer.reset();
        MusicPlayer.switchTrack(1, 0, true, true);
        MusicPlayer.stopAll();
        budget = startBudget;
        musicTrack = -1;
        stageTime = phaseTimes[ServiceConfig.state];
        view = state;
        state.score = 0;
        view.bonus = 0;
    }

    public static boolean isComplete() {
        return phase == 6;
    }

    /**
     * Single place where the phase changes; it stores the phase, then runs that phase's entry
     * actions. Phase 2 keeps the queued cue's handle so phases 3 and 4 can cancel it. Phase 3 also
     * writes the win score for the current ServiceConfig.state into view and shows it as a label
     * at 320,192.
     */
    private static void setPhase(int next) {
        phase = next;
        switch(next) {
            case 0:
                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.stopAll();
                break;
            case 1:
                MusicPlayer.switchTrack(2, 0, true, true);
                MusicPlayer.stopAll();
                break;
            case 2:
                MusicPlayer.switchTrack(4, 0, true, true);
                MusicPlayer.stopAll();
                musicTrack = ActionQueue.enqueueDefault(1319);
                break;
            case 3:
                MusicPlayer.switchTrack(12, 0, true, true);
                MusicPlayer.stopAll();
                ActionQueue.scheduleWithDefault(1320);
                view.score = waveIds[ServiceConfig.state];
                HudCounters.addLabel(waveIds[ServiceConfig.state], 320, 192);
                if (musicTrack != -1) {
                    ActionQueue.cancelSlot(musicTrack);
                }

                deadline = elapsed + 1000L;
                break;
            case 4:
                MusicPlayer.switchTrack(13, 0, true, true);
                MusicPlayer.stopAll();
                if (musicTrack != -1) {
                    ActionQueue.cancelSlot(musicTrack);
                }

                deadline = elapsed + 1000L;
                break;
            case 5:
                deadline = elapsed + 1000L;
                break;
            case 6:
                deadline = elapsed + 1000L;
        }

    }

    /**
     * Called on pointer moves. While a cell is held, hitOffset moves Board's pointer point, and
     * updateCells uses that point to keep the held cell under the pointer.
     */
    public static void touchDown(int index, int slot) {
        if (pendingTower >= 0) {
            Board.hitOffset(index, slot);
        }

    }

    /**
     * The drop point is tested with the same upward shift that hitOffset applies to the held cell.
     * A drop on the tower whose index equals the cell's color adds 6553 to budget (capped at
     * 65536) and plays track 5 + tower. A wrong tower subtracts 3276 (floor startBudget) and plays
     * 8 + tower, and no tower plays 11. From 9830, eight correct drops give 62254, still below
     * 64225, and the ninth caps at 65536 and ends play.
     */
    public static void touchUp(int index, int slot) {
        int tower;
        if (pendingTower >= 0) {
            if (phase == 2) {
                tower = TowerPanel.towerAt(index, slot - Board.hitOffset(index, slot));
                if (tower >= 0) {
                    ActionQueue.scheduleWithDefault(1250);
                    if (Board.cellColor(pendingTower) != tower) {
                        ActionQueue.scheduleWithDefault(1326);
                        budget = Math.max(startBudget, budget - 3276);
                        tower += 8;
                        MusicPlayer.switchTrack(tower, 0, true, true);
                        MusicPlayer.stopAll();
                    } else {
                        budget = Math.min(65536, budget + 6553);
                        tower += 5;
                        MusicPlayer.switchTrack(tower, 0, true, true);
                        MusicPlayer.stopAll();
                    }

                    Board.endSelection(true);
                } else {
                    MusicPlayer.switchTrack(11, 0, true, true);
                    MusicPlayer.stopAll();
                    Board.endSelection(false);
                }
            } else {
                Board.endSelection(false);
            }

            // Cleared on every release so the next press starts a fresh hold.
            pendingTower = -1;
        }

    }
}
