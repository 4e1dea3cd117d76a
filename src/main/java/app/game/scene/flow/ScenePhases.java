/*
 * Runs a round as a phase machine from 0 to 6, driven by update each frame and by touch, key and
 * camera callbacks. Phases 0 to 2 play intro tracks and advance as each track ends. Phase 3 spawns
 * effects every 750 time units while the combo count lasts. Phases 4 to 6 play an outro, ramp
 * cameraRef back to 0 and mark the round finished. start must run first: it sets up the HUD, the
 * score object, two ActionQueue slots and cameraRef, whose value is sent to both slots whenever it
 * changes. reset releases them.
 */
package app.game.scene.flow;

import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.scene.effect.EffectPool;
import app.game.scene.effect.HudController;
import app.game.scene.effect.PanelEffects;
import app.game.scene.effect.TimerBar;
import app.interpolation.Interpolator;
import app.minigame2.MinigameScore;

public final class ScenePhases
{
    private static int phase;
    private static long elapsedTime;
    /**
     * Score object handed to start; advance adds bonuses to its value.
     */
    private static MinigameScore gameState;
    private static Rect2 clickArea;
    private static Interpolator cameraRef;
    private static boolean pressed;
    private static int comboCount;
    private static long nextPhaseTime;
    /**
     * EffectPool slot being dragged, or -1 when none; pressed records whether that slot was owned
     * when it was picked up.
     */
    private static int activeSlot;
    private static int barSlot;
    private static int hudSlot;
    private static int lastLevel;
    /**
     * comboStart and scoreBonus are indexed by ServerConfig.retries, which must be 0 to 2; e.g.
     * retries 2 starts with a count of 3 and pays 8 per bonus.
     */
    private static int[] comboStart = { 5, 4, 3 };
    private static int[] scoreBonus = { 4, 6, 8 };
    /**
     * Limits track 4 to the first successful drop after each start.
     */
    private static boolean rewardGiven = false;
    private static short[] musicData = {
            13347, 13336, 13337, 13338, 13339, 13340, 13341, 13342, 13343, 13344, 13345, 13346, 13348 };

    public static void reset()
    {
        ActionQueue.releaseSlot(hudSlot);
        ActionQueue.releaseSlot(barSlot);
        HudController.releaseHud();
        cameraRef = null;
        clickArea = null;
    }

    public static void update(int dt)
    {
        elapsedTime += dt;
        int combo = comboCount;

        // Drives the HUD dot row: a combo of 4 targets 1020, which is four full dots.
        TimerBar.timerSprite.setTarget(combo * 255);
        cameraRef.advance();
        // The slots are updated only when the value changes, so a settled cameraRef queues
        // nothing.
        if (lastLevel != cameraRef.value)
        {
            lastLevel = cameraRef.value;
            ActionQueue.scheduleUpdate(barSlot, lastLevel);
            ActionQueue.scheduleUpdate(hudSlot, lastLevel);
        }

        switch (phase)
        {
        case 0:
        case 1:
        case 2:
            // Each intro phase ends once the sequencer goes inactive; when phase 2 hands over to
            // gameplay, the combo count is already set.
            if (!MusicSequencer.isActive())
                enterPhase(phase + 1);
            break;

        case 3:
            // nextPhaseTime serves as the next spawn time here. A spawn also waits for the
            // sequencer to go quiet, so spawns pause while a reaction track plays.
            if (elapsedTime > nextPhaseTime && !MusicSequencer.isActive())
            {
                EffectPool.spawn(MersenneRandom.nextRange(0, 3));
                nextPhaseTime = elapsedTime + 750L;
            }
            // Gameplay ends only when decrementCombo brings the count to 0.
            if (comboCount <= 0)
                enterPhase(4);
            break;

        case 4:
            if (!MusicSequencer.isActive() && elapsedTime > nextPhaseTime)
                enterPhase(5);
            break;

        case 5:
            if (elapsedTime > nextPhaseTime)
                enterPhase(6);
            break;
        }
    }

    public static void handleTouch(int x, int y)
    {
        switch (phase)
        {
        case 0:
        case 1:
        case 2:
        case 4:
            MusicSequencer.fadeOut();
            break;

        case 3:
            // Assigned even on a miss, so when findHitSlot returns a negative index, the later
            // move and release calls do nothing.
            activeSlot = EffectPool.findHitSlot(x, y);
            if (activeSlot >= 0)
            {
                pressed = EffectPool.isOwned(activeSlot);
                break;
            }
            // A touch on the HUD hit sprite instead has a random chance of queuing action 1252.
            if (HudController.containsPoint(x, y) && MersenneRandom.nextRange(0, 3) == 0)
            {
                ActionQueue.registerDefault(1252);
            }
            break;

        default:
            break;
        }
    }

    public static void start(MinigameScore gameState)
    {
        // enterPhase(0) only switches track, so the timer values set after it still apply.
        MusicSequencer.startSequence(musicData.length, musicData, 12, 0, 3);
        enterPhase(0);
        elapsedTime = 0L;
        nextPhaseTime = 1000L;
        // The HUD must exist before the first update, which sets the TimerBar target.
        HudController.initHud();
        clickArea = new Rect2(960, 96, 1280, 672);
        activeSlot = -1;
        rewardGiven = false;
        cameraRef = new Interpolator(0, 15);
        hudSlot = ActionQueue.scheduleWithParam(1317, ActionQueue.defaultLow, 0);
        barSlot = ActionQueue.scheduleWithParam(1267, ActionQueue.defaultLow, 0);
        // cameraRef ramps from 0 toward half the default duration; phase 5 ramps it back to 0.
        cameraRef.setTarget(ServerConfig.defaultDuration / 2);
        lastLevel = 0;
        ScenePhases.gameState = gameState;
        gameState.value = 0;
        ScenePhases.gameState.multiplier = 0;
    }

    public static boolean isFinished()
    {
        return phase == 6;
    }

    public static void advance()
    {
        // The intro fades out in each of its phases, 0 to 2.
        if (phase == 0 || phase == 1 || phase == 2)
            MusicSequencer.fadeOut();
        // A key or board press while a panel trigger is active adds scoreBonus[retries] to the
        // score, e.g. 4 at retries 0.
        if (PanelEffects.triggerActive())
        {
            ActionQueue.registerDefault(1320);
            int bonus = scoreBonus[ServerConfig.retries];
            gameState.value += bonus;
            HudLabels.showScoreLabel(bonus);
        }
    }

    public static void handleMove(int x, int y)
    {
        if (activeSlot >= 0)
        {
            EffectPool.moveActive(x, y);
        }
    }

    /**
     * CameraController calls this when its ramp completes. Action 1251 is always queued; only
     * during gameplay is there a random chance of playing track 5.
     */
    public static void onMissed()
    {
        ActionQueue.registerDefault(1251);
        if (phase == 3 && MersenneRandom.nextRange(0, 3) == 0)
        {
            MusicSequencer.switchTrack(5, 0, true, true);
            MusicSequencer.stopMusic();
        }
    }

    public static void handleRelease(int x, int y)
    {
        if (activeSlot >= 0)
        {
            // Owned slot: dropping it inside clickArea costs one combo point, and dropping it
            // elsewhere costs nothing. The slot is released in both cases.
            if (pressed)
            {
                if (clickArea.contains(x, y))
                {
                    MusicSequencer.switchTrack(7, 0, true, true);
                    MusicSequencer.stopMusic();
                    decrementCombo();
                }
                EffectPool.release();
                activeSlot = -1;
            }
            else
            {
                // Unowned slot: it is moved to the drop point before release. Inside clickArea the
                // drop counts as a success, with queued actions, the hint and a panel effect;
                // outside it costs one combo point.
                EffectPool.moveActive(x, y);
                EffectPool.release();
                activeSlot = -1;
                if (clickArea.contains(x, y))
                {
                    ActionQueue.registerId(1321, ServerConfig.defaultDuration / 2);
                    ActionQueue.registerId(1258, ServerConfig.defaultDuration / 2);
                    HudController.showHudHint();
                    PanelEffects.spawn();
                    if (!rewardGiven)
                    {
                        MusicSequencer.switchTrack(4, 0, true, true);
                        MusicSequencer.stopMusic();
                        rewardGiven = true;
                    }
                }
                else
                {
                    decrementCombo();
                }
            }
        }
    }

    public static void onEscape()
    {
        // Escape costs a combo point only during gameplay; other phases ignore it.
        if (phase == 3)
        {
            MusicSequencer.switchTrack(6, 0, true, true);
            MusicSequencer.stopMusic();
            decrementCombo();
        }
    }

    private static void enterPhase(int next)
    {
        phase = next;
        switch (next)
        {
        case 0:
            MusicSequencer.switchTrack(1, 0, true, true);
            MusicSequencer.stopMusic();
            break;

        case 1:
            MusicSequencer.switchTrack(2, 0, true, true);
            MusicSequencer.stopMusic();
            break;

        case 2:
            MusicSequencer.switchTrack(3, 0, true, true);
            MusicSequencer.stopMusic();
            // The count is seeded before gameplay starts, so phase 3's <= 0 check sees the
            // retry-based start value.
            comboCount = comboStart[ServerConfig.retries];
            break;

        case 3:
            nextPhaseTime = elapsedTime + 750L;
            break;

        case 4:
            MusicSequencer.switchTrack(8, 0, true, true);
            MusicSequencer.stopMusic();
            nextPhaseTime = elapsedTime + 1000L;
            break;

        case 5:
            // update sends each step of this ramp back to 0 to both ActionQueue slots.
            cameraRef.setTarget(0);
            nextPhaseTime = elapsedTime + 1000L;
            break;

        case 6:
            nextPhaseTime = elapsedTime + 1000L;
            break;
        }
    }

    private static void decrementCombo()
    {
        // Clamped so that misses after the count runs out leave it at 0; e.g. 1 goes to 0, then
        // stays 0.
        comboCount = Math.max(0, comboCount - 1);
    }
}
