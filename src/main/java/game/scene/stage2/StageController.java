/*
 * Runs the scene as a phase machine advanced by update, with GameScene forwarding taps, drags and
 * releases to handleTap, moveTo and onRelease. During play, a tap picks up a slot from SlotPool.
 * Releasing an unowned slot on the board scores through an effect, while an owned slot released on
 * the board costs a life, and an unowned slot dropped off the board costs a life too. Lives are
 * kept in remaining and copied each update into the lives display at 255 per life, while a
 * separate counter feeds the two HUD commands. Play ends when lives reach zero, and the closing
 * phases then run on 1000-unit deadlines.
 */
package game.scene.stage2;

import app.collision.Rect2;
import app.ease.Interpolator;
import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.effects2.CounterHolder;
import app.effects2.EffectLayer2;
import app.effects2.SlotPool;
import app.effects2.UiController;
import app.minigame4.ScoreData;

/**
 * Runs the scene's phase sequence, its input handling and scoring.
 *
 * <p>Phases 0 to 2 play the opening tracks, phase 3 is play, phase 4 plays
 * the closing track, phase 5 fades the lives display out and phase 6 is finished.</p>
 */
public final class StageController {

    /** Lives at the start of play, indexed by mode. */
    private static int[] levelCounts = new int[]{5, 4, 3};
    /** Current phase, 0 to 6. */
    private static int phase;
    /** Elapsed time since the scene started, the clock for all phase timing. */
    private static long elapsed;
    private static ScoreData stats;
    private static Rect2 board;
    /**
     * Level sent to the two HUD commands. It rises to half of levelLow after init and falls to 0
     * in phase 5.
     */
    private static Interpolator counter;
    private static boolean hovering;
    /**
     * Lives left. The value is set only on entering phase 2 and is clamped at 0 by consumeLife.
     */
    private static int remaining;
    private static long phaseDeadline;
    /**
     * Slot picked by the current press, or -1 when nothing is held.
     */
    private static int pressedIndex;
    private static int hudIconA;
    private static int hudIconB;
    private static int lastValue;
    /** Whether the track for the first successful drop has already played. */
    private static boolean bonusShown = false;
    /** Track ids handed to the music player at start. */
    private static short[] payloadTable = new short[]{13347, 13336, 13337, 13338, 13339, 13340, 13341, 13342, 13343, 13344, 13345, 13346, 13348};
    /** Points per successful action, indexed by mode. */
    private static int[] ticksPerLevel = new int[]{4, 6, 8};

    /**
     * The HUD command slots are stopped before the UI is released.
     */
    public static void release() {
        CommandQueue.stopSlot(hudIconB);
        CommandQueue.stopSlot(hudIconA);
        UiController.release();
        counter = null;
        board = null;
    }

    public static void update(int delta) {
        elapsed += delta;
        int lives = remaining;
        // Copies the lives into the display on each update. For example, 3 lives give a target of
        // 765, which is drawn as three full icons once reached.
        CounterHolder.counter.setTarget(lives * 255);
        counter.advance();
        // The HUD commands are re-sent only when the counter's value changes, not on every update.
        if (lastValue != counter.value) {
            lastValue = counter.value;
            CommandQueue.enqueueTimed(hudIconA, lastValue);
            CommandQueue.enqueueTimed(hudIconB, lastValue);
        }

        switch(phase) {
            case 0:
            case 1:
            case 2:
                // Each opening phase advances, one track per phase, once MusicPlayer.isNotFading()
                // returns false.
                if (!MusicPlayer.isNotFading()) {
                    setPhase(phase + 1);
                }
                break;
            case 3:
                // A new slot spawns every 750 time units of play, and only while isNotFading()
                // returns false.
                if (elapsed > phaseDeadline && !MusicPlayer.isNotFading()) {
                    SlotPool.spawn(MersenneTwister.nextIntInRange(0, 3));
                    phaseDeadline = elapsed + 750L;
                }

                if (remaining <= 0) {
                    setPhase(4);
                }
                break;
            case 4:
                // Phase 4 needs both the track condition and the 1000-unit deadline that was set
                // when the phase began.
                if (!MusicPlayer.isNotFading() && elapsed > phaseDeadline) {
                    setPhase(5);
                }
                break;
            case 5:
                if (elapsed > phaseDeadline) {
                    setPhase(6);
                }
        }

    }

    /**
     * Handles tap events based on the current phase.
     *
     * <p>Phases 0 to 2 and 4 skip to the next track. In phase 3 a tap picks up
     * a slot, or on the start button sometimes plays a sound.</p>
     *
     * @param x the touch x coordinate
     * @param y the touch y coordinate
     */
    public static void handleTap(int x, int y) {
        switch(phase) {
            case 0:
            case 1:
            case 2:
            case 4:
                MusicPlayer.nextTrack();
                return;
            case 3:
                // A tap on a slot records the slot and whether it is owned, and these decide what
                // onRelease does.
                pressedIndex = SlotPool.findActiveSlot(x, y);
                if (pressedIndex >= 0) {
                    hovering = SlotPool.isOwnedBy(pressedIndex);
                    return;
                }

                // When the tap misses every slot, a tap on the start button releases slot 1252 on
                // a random draw of 0 between 0 and 3.
                if (UiController.isHit(x, y) && MersenneTwister.nextIntInRange(0, 3) == 0) {
                    CommandQueue.releaseSlot(1252);
                }
            default:
        }
    }

    /**
     * Initializes the stage controller with the given score data.
     */
    public static void init(ScoreData data) {
        MusicPlayer.startTrack(payloadTable.length, payloadTable, 12, 0, 3);
        // This runs before counter exists and works because case 0 only switches tracks and
        // returns. phaseDeadline is assigned afterwards because setPhase(0) does not set it.
        setPhase(0);
        elapsed = 0L;
        phaseDeadline = 1000L;
        UiController.init();
        board = new Rect2(960, 96, 1280, 672);
        pressedIndex = -1;
        bonusShown = false;
        // update dereferences this counter, so init must finish before the first update.
        counter = new Interpolator(0, 15);
        hudIconB = CommandQueue.enqueueCommand(1317, CommandQueue.defaultLevel, 0);
        hudIconA = CommandQueue.enqueueCommand(1267, CommandQueue.defaultLevel, 0);
        counter.setTarget(ServiceConfig.levelLow / 2);
        lastValue = 0;
        stats = data;
        data.points = 0;
        stats.bonus = 0;
    }

    public static boolean isFinished() {
        return phase == 6;
    }

    public static void updateHud() {
        if (phase == 0 || phase == 1 || phase == 2) {
            MusicPlayer.nextTrack();
        }

        // Each effect that advances scores by mode: 4, 6 or 8 points for modes 0, 1 and 2.
        if (EffectLayer2.advanceEffect()) {
            CommandQueue.releaseSlot(1320);
            int points = ticksPerLevel[ServiceConfig.mode];
            stats.points += points;
            FloatingTextLayer.addScoreText(points);
        }

    }

    /**
     * Called by EffectLayer when a layer has fully faded in. During play it also switches to track
     * 5 on a random draw of 0 between 0 and 3.
     */
    public static void showHint() {
        CommandQueue.releaseSlot(1251);
        if (phase == 3 && MersenneTwister.nextIntInRange(0, 3) == 0) {
            MusicPlayer.switchTrack(5, 0, true, true);
            MusicPlayer.rewind();
        }

    }

    public static void onRelease(int x, int y) {
        if (pressedIndex >= 0) {
            // An owned slot released on the board costs a life and plays track 7. Released off the
            // board, it is simply dropped.
            if (hovering) {
                if (board.contains(x, y)) {
                    MusicPlayer.switchTrack(7, 0, true, true);
                    MusicPlayer.rewind();
                    consumeLife();
                }

                SlotPool.deactivate();
                pressedIndex = -1;
            } else {
                // The slot moves to the release point before deactivation. On the board this
                // counts as a success: one close animation, one new effect and, only the first
                // time, track 4.
                SlotPool.moveActive(x, y);
                SlotPool.deactivate();
                pressedIndex = -1;
                if (board.contains(x, y)) {
                    CommandQueue.reserveSlot(1321, ServiceConfig.levelLow / 2);
                    CommandQueue.reserveSlot(1258, ServiceConfig.levelLow / 2);
                    UiController.requestClose();
                    EffectLayer2.addEffect();
                    if (!bonusShown) {
                        MusicPlayer.switchTrack(4, 0, true, true);
                        MusicPlayer.rewind();
                        bonusShown = true;
                    }
                } else {
                    // Dropping an unowned slot off the board costs a life.
                    consumeLife();
                }

            }
        }
    }

    public static void onMiss() {
        if (phase == 3) {
            MusicPlayer.switchTrack(6, 0, true, true);
            MusicPlayer.rewind();
            consumeLife();
        }

    }

    private static void consumeLife() {
        // Clamps at zero. With 1 life, two misses leave 0, which ends play on the next update.
        remaining = Math.max(0, remaining - 1);
    }

    public static void moveTo(int x, int y) {
        if (pressedIndex >= 0) {
            SlotPool.moveActive(x, y);
        }

    }

    /**
     * Only phases 4, 5 and 6 reach the deadline line below. Phases 0 to 3 return early, and phase
     * 3 sets its own 750-unit deadline.
     */
    private static void setPhase(int newPhase) {
        phase = newPhase;
        switch(newPhase) {
            case 0:
                MusicPlayer.switchTrack(1, 0, true, true);
                MusicPlayer.rewind();
                return;
            case 1:
                MusicPlayer.switchTrack(2, 0, true, true);
                MusicPlayer.rewind();
                return;
            case 2:
                MusicPlayer.switchTrack(3, 0, true, true);
                MusicPlayer.rewind();
                remaining = levelCounts[ServiceConfig.mode];
                return;
            case 3:
                phaseDeadline = elapsed + 750L;
                return;
            case 4:
                MusicPlayer.switchTrack(8, 0, true, true);
                // Falls through into case 5 to share the 1000-unit deadline. The newPhase check
                // keeps the counter fade-out for phase 5 only.
                MusicPlayer.rewind();
            case 5:
                if (newPhase == 5) {
                    counter.setTarget(0);
                }
                break;
            case 6:
                break;
            default:
                return;
        }

        phaseDeadline = elapsed + 1000L;
    }
}
