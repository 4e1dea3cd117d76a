/*
 * Runs the Collector round as a static state machine that `update` ticks each frame, `onTap`
 * drives with tile taps, and `setState` enters with side effects. After `start`, state 1 waits for
 * a task result whose end time becomes `targetTime`. The first result goes to state 0, which
 * spawns sprites and clears `canReward`; the state returns to 1 once the music sequencer goes
 * idle, and the next result moves to state 2. In state 2 a tap on the menu panel enters state 3,
 * which may request a reward task before returning to state 1 or 2.
 */
package app.game.round2;

import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.viewport.Viewport;
import app.media.Sprite;
import app.minigame2.MinigameScore;
import app.notes.NoteTable;
import app.scene.panels.HudOverlay;
import app.scene.panels.LayerSwitcher;
import app.scene.panels.MenuPanel;
import app.scene.panels.SpriteList;
import app.scene.panels.TileScene;
import app.screen.ScreenManager;
import app.task.RewardTask;
import app.task.Task;
import app.task.TimedTask;
import app.ui.screen4.ShopScreen;

/**
 * Round state machine for the Collector minigame.
 *
 * <p>Waits for pending task results, reacts to player taps on entities, the
 * menu panel and the HUD button, and reports completion in state 5.
 */
public final class RoundManager {

    private static long elapsed;

    private static app.minigame2.MinigameScore score;

    /**
     * Id of the pending task polled in states 1 and 3; -1 means state 3 made no reward request.
     */
    private static int taskId;

    /**
     * Seconds value compared with `CurrencyLedger.getElapsedSeconds()` to choose music volume,
     * fade level and whether a reward can be requested.
     */
    private static long targetTime;

    private static int state;

    /**
     * True from `start` until state 0 is first entered, so only the first completed request in
     * state 1 leads to state 0.
     */
    private static boolean canReward;

    /**
     * Ids passed to {@code MusicSequencer.startSequence} on start.
     */
    private static short[] frameIds = {
        0x3F0E, 0x3F0A, 0x3F0B, 0x3F0C, 0x3F0F
    };

    /**
     * Returns 0 after `start` or a state-3 reward request, and at least 1 once a timed request has
     * completed.
     */
    public static long getTargetTime() {
        return targetTime;
    }

    /**
     * Releases all allocated graphic resources.
     */
    public static void releaseAll() {
        // Drops the two viewports built in `start`, so this pairs with `start` and should run
        // after it.
        LayerSwitcher.topButton = null;
        LayerSwitcher.bottomButton = null;
        TileScene.release();
        HudOverlay.release();
        MenuPanel.release();
        SpriteList.clear();
    }

    /**
     * Ticks the state machine and updates the HUD highlight.
     */
    public static void update(final int delta) {
        // Accumulates frame time; only `start` resets it.
        elapsed = elapsed + (long) delta;
        final boolean isIntro;
        switch (state) {
            case 0:
                if (!MusicSequencer.isActive()) {
                    setState(1);
                }
                break;
            case 1: {
                // Polls each frame until the result for `taskId` arrives; null means it is still
                // pending.
                final Task request = CurrencyLedger.takePendingRequest(taskId);
                if (request != null) {
                    CurrencyLedger.onRequestFinished(true, taskId);
                    // Clamps a non-positive end time to 1, for example 0 becomes 1, so a completed
                    // request never leaves `targetTime` at 0.
                    if ((targetTime = ((TimedTask) request).endTime) <= 0L) {
                        targetTime = 1L;
                    }
                    if (canReward) {
                        setState(0);
                    } else {
                        setState(2);
                    }
                }
                break;
            }
            case 2:
                // Fades while the end time is still ahead, for example fade 1 when targetTime is
                // 100 and elapsed is 40.
                MusicSequencer.setFadeLevel(targetTime > CurrencyLedger.getElapsedSeconds() ? 1 : 0);
                break;
            case 3:
                // State 3 acts only while the menu panel reports unfinished.
                if (!MenuPanel.isFinished()) {
                    // No reward was requested on entry, so the panel plays its intro with false
                    // and the round returns to state 2.
                    if (taskId < 0) {
                        MenuPanel.playIntro(false);
                        setState(2);
                    } else {
                        final Task request = CurrencyLedger.takePendingRequest(taskId);
                        if (request != null) {
                            CurrencyLedger.onRequestFinished(true, taskId);
                            final int reward = ((RewardTask) request).amount;
                            // Only a positive amount shows a bonus label at screen centre, logs
                            // the currency change and plays the intro with true; any result still
                            // leads to state 1 and a new request.
                            if (reward > 0) {
                                if (reward > 0) {
                                    HudLabels.addBonusLabel(reward, 640, 384);
                                    CurrencyLedger.logCurrencyChange(0, reward, 0, "MGCollector reward");
                                }
                                MenuPanel.playIntro(true);
                            }
                            setState(1);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // The HUD is highlighted only while the sequencer is active or busy and either of the
        // first two note-pool entries is 9.
        isIntro = MusicSequencer.isActive() || MusicSequencer.isBusy();
        boolean initScrollState = false;
        if (NoteTable.entryPool[0] == 9 || NoteTable.entryPool[1] == 9) {
            initScrollState = true;
        }
        HudOverlay.setHighlighted(isIntro && initScrollState);
    }

    /**
     * Handles a tap in the given tile coordinates.
     */
    public static void onTap(final int touchX, final int touchY) {
        // Any tap first returns an active music sequence to its main track, whatever the round
        // state.
        if (MusicSequencer.isActive()) {
            MusicSequencer.returnToMain();
        }
        switch (state) {
            case 2: {
                // An entity under the tap takes priority over the menu panel, so a tap on both
                // resets only the entity.
                RoundController entity = SpriteList.findEntity(touchX, touchY);
                if (entity != null) {
                    entity.reset();
                    MusicSequencer.switchTrack(3, 0, true, true);
                    MusicSequencer.stopMusic();
                } else {
                    if (MenuPanel.hitTest(touchX, touchY)) {
                        setState(3);
                    }
                }
                break;
            }

            default:
                break;
        }
        // The HUD button is checked in every state, so it opens the shop even while a request is
        // pending.
        if (HudOverlay.isButtonHit(touchX, touchY)) {
            ScreenManager.push(new ShopScreen());
        }
    }

    /**
     * Initialises all subsystems and transitions to the load-task state.
     */
    public static void start(final MinigameScore minigameScore) {
        // Starts the intro sequence that state 0 waits on via `MusicSequencer.isActive`.
        MusicSequencer.startSequence(frameIds.length, frameIds, -1, 0, 3);
        elapsed = 0L;
        LayerSwitcher.overlayMode = 1280;
        LayerSwitcher.bottomMode = 768;
        LayerSwitcher.topButton = new Viewport(8011);
        LayerSwitcher.topButton.setPosition(640, 384);
        LayerSwitcher.bottomButton = new Viewport(8012);
        LayerSwitcher.bottomButton.setPosition(640, 384);
        LayerSwitcher.bottomSprite = new Sprite((short) 0x3F01);
        LayerSwitcher.bottomSprite.setPosition(640, 768);
        LayerSwitcher.topSprite = new Sprite((short) 0x3F02);
        LayerSwitcher.topSprite.setPosition(640, 0);
        TileScene.initialize();
        HudOverlay.initialize();
        MenuPanel.initialize();
        SpriteList.initialize();
        // Only assigns `taskId`, so the fields set below are ready before the first `update` reads
        // them.
        setState(1);
        score = minigameScore;
        minigameScore.timedBonus = 0;
        score.delayedBonus = 0;
        targetTime = 0L;
        canReward = true;
    }


    /**
     * Returns true if this round is complete and the minigame is done.
     */
    public static boolean isComplete() {
        return state == 5;
    }

    /**
     * Transitions to a new round state, updating the overlay mode, the music
     * track, the pending task or the menu panel.
     *
     * @param state the new state (0, 1, 2 or 3 have entry actions)
     */
    private static void setState(final int state) {

        RoundManager.state = state;
        switch (state) {
            case 0: {
                HudOverlay.setMode(1);
                // Casts the remaining seconds to int and uses volume 1 while they are positive,
                // for example 100 minus 40 gives 60.
                boolean shouldPlayShort = ((int) (targetTime - CurrencyLedger.getElapsedSeconds())) > 0;
                MusicSequencer.switchTrack(1, 0, true, true);
                MusicSequencer.setCurrentVolume(0, shouldPlayShort ? 1 : 0);
                MusicSequencer.stopMusic();
                // Entering state 0 spawns sprites and clears `canReward`, so this entry happens
                // once per `start`.
                SpriteList.spawn(true, 0);
                canReward = false;
                return;
            }

            case 2: {
                return;
            }

            case 1: {
                RoundManager.taskId = CurrencyLedger.getLevelForXp(ServerConfig.collectorService.lookup(ServerConfig.gameData.entries));
                return;
            }

            case 3: {
                // True once the elapsed seconds have passed `targetTime`.
                final boolean isScam = CurrencyLedger.getElapsedSeconds() > targetTime;

                // Only past the end time and on a random pick does it clear `targetTime` and
                // request a reward task, which `update` polls in state 3.
                if (isScam && MersenneRandom.nextRange(0, 3) == 0) {
                    targetTime = 0L;
                    RoundManager.taskId = CurrencyLedger.getLevelForXp(ServerConfig.collectorService.lookup(ServerConfig.gameData.entries, true));
                } else {
                    if (!isScam) {
                        MusicSequencer.switchTrack(1, 0, true, true);
                        MusicSequencer.setCurrentVolume(0, 1);
                        MusicSequencer.stopMusic();
                    }
                    // Marks that no reward was requested, so `update` returns to state 2 without
                    // polling.
                    RoundManager.taskId = -1;
                }
                // Activation happens on both branches, so state 3 always waits on the menu panel.
                MenuPanel.activate();
                return;
            }
        }
    }
}
