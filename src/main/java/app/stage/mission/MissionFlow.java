/*
 * Runs a stage mission as a small phase machine whose state lives in static fields shared by all
 * callers. StageScreen calls enter once, then update each frame with elapsed milliseconds, and
 * onTouch receives taps relayed by CameraController; resetTimers releases what enter built. Phase
 * 1 requests a value from CurrencyTracker and polls for it. Phase 0 switches the music and spawns
 * an effect, phase 2 waits for touches, and phase 3 runs the timer panel and a possible reward
 * request. The phase field is assigned only in setPhase, which also performs each phase's entry
 * actions.
 */
package app.stage.mission;

import app.animation.SpritePlayer;
import app.animation3.AnimationPlayer;
import app.economy.CurrencyTracker;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.minigame4.ScoreData;
import app.ui.SceneManager;
import app.ui.hotel.ShopScreen;
import app.ui.panel.EffectManager;
import app.ui.panel.PanelRedrawer;
import app.ui.panel.SceneRenderer;
import app.ui.panel.SidebarPanel;
import app.ui.panel.TimerPanel;
import app.viewport2.Camera;
import app.worker.IntResult;
import app.worker.LongResult;
import app.worker.Task;

/**
 * Stage mission state machine.
 */
public final class MissionFlow {
    /**
     * Score object passed to enter, whose points and bonus are zeroed there.
     */
    private static ScoreData owner;
    /**
     * Current phase; update handles 0 to 3, and isFinished reports phase 5.
     */
    private static int phase;
    private static long totalTime;
    /**
     * Value answered by the phase-1 request, compared against CurrencyTracker.playTimeSeconds() to
     * decide music tempo and whether collecting is allowed.
     */
    private static long elapsed;
    /**
     * True from enter until phase 0 is first entered, so only the first answer in phase 1 leads to
     * phase 0 and later answers lead to phase 2.
     */
    private static boolean started;
    /**
     * Id of the outstanding CurrencyTracker request; -1 in phase 3 means no reward request was
     * made.
     */
    private static int pendingId;

    private static short[] resourceIds = {16142, 16138, 16139, 16140, 16143};

    public static long getElapsedTime() {
        return elapsed;
    }

    /**
     * Undoes enter by dropping both cameras and releasing the panels and effects it initialised;
     * StageScreen.release calls this before the base release.
     */
    public static void resetTimers() {
        PanelRedrawer.panelWidgetA = null;
        PanelRedrawer.panelWidgetB = null;
        SceneRenderer.release();
        SidebarPanel.release();
        TimerPanel.release();
        EffectManager.reset();
    }

    public static void update(int dt) {
        totalTime += dt;

        switch (phase) {
            case 0:
                // Phase 0 holds while the music is not fading and issues a fresh request as soon
                // as that turns false.
                if (!MusicPlayer.isNotFading()) {
                    setPhase(1);
                }
                break;

            case 1: {
                // Wait for the requested value
                Task req = CurrencyTracker.takeRetryRequest(pendingId);
                // A null result means the answer has not arrived yet, so the same id is polled
                // again next frame.
                if (req != null) {
                    CurrencyTracker.handleResponse(true, pendingId);
                    elapsed = ((LongResult) req).value;
                    // A zero or negative answer is stored as 1, so elapsed is always positive
                    // after this phase completes.
                    if (elapsed <= 0L) elapsed = 1L;
                    if (started) {
                        setPhase(0);
                    } else {
                        setPhase(2);
                    }
                }
                break;
            }

            case 2:
                // Tempo is 1 while the stored value exceeds play time and 0 once play time catches
                // up, the same comparison setPhase(3) uses to allow collecting.
                MusicPlayer.setTempo(elapsed > CurrencyTracker.playTimeSeconds() ? 1 : 0);
                break;

            case 3: // Collecting earnings
                if (!TimerPanel.isActive()) {
                    // A negative id means setPhase(3) made no reward request, so the panel plays
                    // its false variant and the mission goes straight back to waiting.
                    if (pendingId < 0) {
                        TimerPanel.play(false);
                        setPhase(2);
                    } else {
                        Task req = CurrencyTracker.takeRetryRequest(pendingId);
                        if (req != null) {
                            CurrencyTracker.handleResponse(true, pendingId);
                            // For example, earnings of 25 show a popup at 640,384, log the change
                            // and play the panel with true. Zero earnings skip all three, and both
                            // cases re-enter phase 1 to request a new value.
                            int earnings = ((IntResult) req).value;
                            if (earnings > 0) {
                                if (earnings > 0) {
                                    FloatingTextLayer.addRubyPopup(earnings, 640, 384);
                                    CurrencyTracker.logCurrencyChange(0, earnings, 0, "MGCollector reward");
                                }
                                TimerPanel.play(true);
                            }
                            setPhase(1);
                        }
                    }
                }
                break;
        }

        // Update sidebar mode
        boolean sceneLowQuality = AnimationPlayer.states[0] == 9 || AnimationPlayer.states[1] == 9;
        boolean musicReseeded = MusicPlayer.isNotFading() || MusicPlayer.isFadeTrack();
        SidebarPanel.setLowDetail(sceneLowQuality && musicReseeded);
    }

    public static void onTouch(int cellX, int cellY) {
        if (MusicPlayer.isNotFading()) {
            MusicPlayer.skipTrack();
        }
        switch (phase) {
            case 2: // roaming actor hit test
                RoamingActor hit = EffectManager.findAt(cellX, cellY);
                // A hit actor returns to idle and the music switches; only a touch that misses
                // every actor can start collecting through the timer panel.
                if (hit != null) {
                    hit.reset();
                    MusicPlayer.switchTrack(3, 0, true, true);
                    MusicPlayer.rewind();
                } else if (TimerPanel.contains(cellX, cellY)) {
                    setPhase(3);
                }
                break;
        }
        // The shop opens from the sidebar in any phase, after the phase-specific handling.
        if (SidebarPanel.isHovered(cellX, cellY)) {
            SceneManager.push(new ShopScreen());
        }
    }

    public static void enter(ScoreData score) {
        MusicPlayer.startTrack(resourceIds.length, resourceIds, -1, 0, 3);

        totalTime = 0L;
        // 1280 and 768 match the screen size used by the camera and actors, and 640,384 is its
        // centre; sprite B sits at the bottom edge and sprite A at the top.
        PanelRedrawer.sectionIndexA = 1280;
        PanelRedrawer.sectionIndexB = 768;

        PanelRedrawer.panelWidgetA = new Camera(8011);
        PanelRedrawer.panelWidgetA.setFocusPosition(640, 384);
        PanelRedrawer.panelWidgetB = new Camera(8012);
        PanelRedrawer.panelWidgetB.setFocusPosition(640, 384);

        PanelRedrawer.panelSpriteB = new SpritePlayer((short) 16129);
        PanelRedrawer.panelSpriteB.setPosition(640, 768);
        PanelRedrawer.panelSpriteA = new SpritePlayer((short) 16130);
        PanelRedrawer.panelSpriteA.setPosition(640, 0);

        SceneRenderer.init();
        SidebarPanel.init();
        TimerPanel.init();
        EffectManager.init();

        // Entering phase 1 only issues the request. Its answer is read later in update, so setting
        // started below still makes that first answer lead to phase 0.
        setPhase(1);

        MissionFlow.owner = score;
        // Clears points and bonus so each mission starts from zero.
        score.points = 0;
        MissionFlow.owner.bonus = 0;
        elapsed = 0L;
        started = true;
    }

    public static boolean isFinished() {
        return phase == 5;
    }

    private static void setPhase(int newPhase) {
        phase = newPhase;
        switch (newPhase) {
            case 0: {
                SidebarPanel.setMode(1);
                // The long difference is cast to int before the sign test, so needsContinue is
                // true only when that narrowed value is positive.
                boolean needsContinue = ((int) (elapsed - CurrencyTracker.playTimeSeconds())) > 0;
                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.setChannelParam(0, needsContinue ? 1 : 0);
                MusicPlayer.rewind();
                EffectManager.spawn(true, 0);
                // Clearing started sends later phase-1 answers to phase 2 instead of repeating
                // this entry.
                started = false;
                break;
            }

            case 1:
                // The returned id is polled in update's phase 1 until its LongResult arrives.
                pendingId = CurrencyTracker.levelForExperience(ServiceConfig.collectorService.lookup(ServiceConfig.serviceTable.ellaTecService));
                break;

            case 3: {
                // Collecting needs play time past elapsed and a random draw of 0. Example: elapsed
                // 300 and play time 450 allow it, but a draw of 2 takes the else branch with
                // pendingId -1 and no music change.
                boolean canCollect = CurrencyTracker.playTimeSeconds() > elapsed;
                if (canCollect && MersenneTwister.nextIntInRange(0, 3) == 0) {
                    elapsed = 0L;
                    // The request made with the extra true flag answers with an IntResult, which
                    // update reads in phase 3 once the timer panel stops.
                    pendingId = CurrencyTracker.levelForExperience(ServiceConfig.collectorService.lookup(ServiceConfig.serviceTable.ellaTecService, true));
                } else {
                    if (!canCollect) {
                        MusicPlayer.switchTrack(1, 0, true, true);
                        MusicPlayer.setChannelParam(0, 1);
                        MusicPlayer.rewind();
                    }
                    pendingId = -1;
                }
                // Activated in both branches; update's phase 3 waits for TimerPanel.isActive() to
                // turn false before acting on pendingId.
                TimerPanel.activate();
                break;
            }
        }
    }
}
