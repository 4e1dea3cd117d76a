/*
 * Runs the minigame's rules as static state driven by GameScene. init starts the music, sets phase
 * 0, builds the HUD and creates two action-queue slots that follow an eased curve; reset cancels
 * those slots and clears the HUD. update moves through phases 0 to 2 as each music step ends, then
 * spawns slots every 750 units in phase 3 until lives reach zero. After that it steps through
 * phases 4 and 5 to the finished phase 6. A tap grabs a slot, a drag moves it, and pointer-up
 * resolves the drop by the slot's ownership and by whether it lands inside bounds.
 */
package app.game.stage;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.fx.pool.Hud;
import app.fx.pool.Overlay;
import app.fx.pool.OverlayScreenFx;
import app.fx.pool.SlotPool;
import app.geom.Rect2;
import app.minigame.ScoreState;

public final class StageController {
  private static int phase;
  private static long elapsedTime;
  private static ScoreState scoreState;
  private static Rect2 bounds;
  private static EasedValue curve;
  private static boolean slotOwned;
  private static int lives;
  private static long nextPhaseTime;
  private static int hitSlot;
  private static int slotB;
  private static int slotA;
  private static int lastValue;
  /**
   * Indexed by ServiceConfig.state, which must be 0 to 2: lives set in phase 2 and the bonus that
   * onMiss adds.
   */
  private static int[] livesByState = new int[]{5, 4, 3};
  private static int[] bonusByState = new int[]{4, 6, 8};
  private static boolean introPlayed = false;
  private static short[] musicData = new short[]{13347, 13336, 13337, 13338, 13339, 13340, 13341, 13342, 13343, 13344, 13345, 13346, 13348};

  public static void reset() {
    ActionQueue.cancelSlot(slotA);
    ActionQueue.cancelSlot(slotB);
    Hud.clear();
    curve = null;
    bounds = null;
  }

  public static void update(int delta) {
    elapsedTime += delta;
    int currentLives = lives;
    // Drives the HUD icon row: 3 lives give a fade target of 765, which is three full icons.
    Overlay.fade.setTarget(currentLives * 255);
    curve.step();
    // Both slots are re-enqueued only when the curve's value changes, not every frame.
    if (lastValue != curve.value) {
      lastValue = curve.value;
      ActionQueue.enqueueTimed(slotB, lastValue);
      ActionQueue.enqueueTimed(slotA, lastValue);
    }

    switch(phase) {
    case 0:
    case 1:
    case 2:
      if (!MusicPlayer.isRunning()) {
        setPhase(phase + 1);
      }
      break;
    case 3:
      // Spawns wait for both the 750-unit interval and a music player that is not running.
      if (elapsedTime > nextPhaseTime && !MusicPlayer.isRunning()) {
        SlotPool.spawn(MersenneTwister.nextRange(0, 3));
        nextPhaseTime = elapsedTime + 750L;
      }

      if (lives <= 0) {
        setPhase(4);
      }
      break;
    case 4:
      if (!MusicPlayer.isRunning() && elapsedTime > nextPhaseTime) {
        setPhase(5);
      }
      break;
    case 5:
      if (elapsedTime > nextPhaseTime) {
        setPhase(6);
      }
      break;
    default:
      break;
    }

  }

  /**
   * In phases 0 to 2 and in phase 4 a tap skips to the next music step. In phase 3 it tries to
   * grab a slot; otherwise a tap on the score bar sometimes schedules action 1252. Other phases
   * ignore taps.
   */
  public static void onTap(int x, int y) {
    switch(phase) {
    case 0:
    case 1:
    case 2:
    case 4:
      MusicPlayer.playNext();
      return;
    case 3:
      hitSlot = SlotPool.findSlotAt(x, y);
      if (hitSlot >= 0) {
        // Ownership decides what onPointerUp does with the drop.
        slotOwned = SlotPool.isOwned(hitSlot);
        return;
      }

      if (Hud.isTapOnScore(x, y) && MersenneTwister.nextRange(0, 3) == 0) {
        ActionQueue.scheduleWithDefault(1252);
        return;
      }
    default:
      return;
    }
  }

  /**
   * Hud.init must run here before update, because update uses Overlay.fade; the curve eases from 0
   * to half of ServiceConfig.defaultDelay and update forwards it to both slots.
   */
  public static void init(ScoreState state) {
    MusicPlayer.startWithLoop(musicData.length, musicData, 12, 0, 3);
    setPhase(0);
    elapsedTime = 0L;
    nextPhaseTime = 1000L;
    Hud.init();
    bounds = new Rect2(480, 48, 640, 336);
    hitSlot = -1;
    introPlayed = false;
    curve = new EasedValue(0, 15);
    slotA = ActionQueue.enqueueRange(1317, ActionQueue.defaultLow, 0);
    slotB = ActionQueue.enqueueRange(1267, ActionQueue.defaultLow, 0);
    curve.setTarget(ServiceConfig.defaultDelay / 2);
    lastValue = 0;
    scoreState = state;
    state.score = 0;
    scoreState.bonus = 0;
  }

  public static boolean isFinished() {
    return phase == 6;
  }

  /**
   * Called for key 1 and for backdrop taps. In phases 0 to 2 it skips music. Whenever
   * OverlayScreenFx reports a pending trigger it schedules action 1320 and adds 4, 6 or 8 points
   * by state to both the score and the HUD counter.
   */
  public static void onMiss() {
    if (phase == 0 || phase == 1 || phase == 2) {
      MusicPlayer.playNext();
    }

    if (OverlayScreenFx.triggerPending()) {
      ActionQueue.scheduleWithDefault(1320);
      int bonus = bonusByState[ServiceConfig.state];
      scoreState.score += bonus;
      HudCounters.addCounter(bonus);
    }

  }

  /**
   * Called by Hero when its scale curve completes; in phase 3 it sometimes switches to track 5.
   */
  public static void onRelease() {
    ActionQueue.scheduleWithDefault(1251);
    if (phase == 3 && MersenneTwister.nextRange(0, 3) == 0) {
      MusicPlayer.switchTrack(5, 0, true, true);
      MusicPlayer.stopAll();
    }

  }

  public static void onDrag(int x, int y) {
    if (hitSlot >= 0) {
      SlotPool.setActivePosition(x, y);
    }

  }

  /**
   * An owned slot is always released but costs a life if dropped inside bounds. An unowned slot is
   * first moved to the drop point. Inside bounds it triggers actions 1321 and 1258, the score
   * animation and an overlay entry; outside bounds it costs a life. Both paths reset hitSlot to -1
   * so onDrag stops moving it.
   */
  public static void onPointerUp(int x, int y) {
    if (hitSlot >= 0) {
      if (slotOwned) {
        if (bounds.contains(x, y)) {
          MusicPlayer.switchTrack(7, 0, true, true);
          MusicPlayer.stopAll();
          loseLife();
        }

        SlotPool.release();
        hitSlot = -1;
      } else {
        SlotPool.setActivePosition(x, y);
        SlotPool.release();
        hitSlot = -1;
        if (bounds.contains(x, y)) {
          ActionQueue.scheduleSlot(1321, ServiceConfig.defaultDelay / 2);
          ActionQueue.scheduleSlot(1258, ServiceConfig.defaultDelay / 2);
          Hud.showScore();
          OverlayScreenFx.spawnEntry();
          // Track 4 plays only for the first successful drop after init.
          if (!introPlayed) {
            MusicPlayer.switchTrack(4, 0, true, true);
            MusicPlayer.stopAll();
            introPlayed = true;
          }
        } else {
          loseLife();
        }

      }
    }
  }

  /**
   * Outside phase 3 a hit has no effect.
   */
  public static void onHit() {
    if (phase == 3) {
      MusicPlayer.switchTrack(6, 0, true, true);
      MusicPlayer.stopAll();
      loseLife();
    }

  }

  /**
   * Phase 2 also sets lives, phase 3 schedules the first spawn 750 units ahead, and phase 5 eases
   * the slot curve back to 0.
   */
  private static void setPhase(int newPhase) {
    phase = newPhase;
    switch(newPhase) {
    case 0:
      MusicPlayer.switchTrack(1, 0, true, true);
      MusicPlayer.stopAll();
      return;
    case 1:
      MusicPlayer.switchTrack(2, 0, true, true);
      MusicPlayer.stopAll();
      return;
    case 2:
      MusicPlayer.switchTrack(3, 0, true, true);
      MusicPlayer.stopAll();
      lives = livesByState[ServiceConfig.state];
      return;
    case 3:
      nextPhaseTime = elapsedTime + 750L;
      return;
    case 4:
      MusicPlayer.switchTrack(8, 0, true, true);
      MusicPlayer.stopAll();
      break;
    case 5:
      curve.setTarget(0);
      break;
    case 6:
      break;
    default:
      return;
    }
    // phases 4 to 6 wait one second before moving on
    nextPhaseTime = elapsedTime + 1000L;
  }

  private static void loseLife() {
    // Clamped at 0 so lives never go negative and the lives <= 0 check in phase 3 still ends play.
    lives = Math.max(0, lives - 1);
  }
}
