/*
 * Drives a slot-selection overlay for a battle. The constructor lays out six touch hotspots and
 * registers them with Hotspots, and update() is then called once per frame. Until both fade
 * springs settle, update() only steps them. After that it runs a four-step sub-state machine: it
 * waits for a trigger, ramps stageTimer up, reads a slot choice, then ramps down and hands the
 * chosen slot to the PlayerController. Blink, prompt and lives-indicator timelines also advance
 * each frame in that phase, and startBlink() arms a blink that update() finishes.
 */
package app.battle;

import app.game.play.FrameTimer;
import app.game.play.Hotspots;
import app.game.play.Layout;
import app.game.play.Player;
import app.game.play.Point;
import app.game.play.Progress;
import app.game.play.SparkPool;
import app.game.play.Stage;
import app.game.play.Timeline;
import app.game.play.motion.SpringMotion;
import app.player.state.PlayerController;
import app.player.state.PlayerStats;
import app.util.EvtaNex;
import app.util.TrigTable;

public final class BattleController {
  Point camera;
  /**
   * 0 while the fade springs run and 1 once both have settled; nothing in this class sets it back
   * to 0.
   */
  int phase;
  boolean hasTarget;
  boolean[] buttonHeld;
  private boolean promptShown;
  SpringMotion fadeIn;
  SpringMotion fadeOut;
  /**
   * 0 waits for a trigger, 1 ramps stageTimer up, 2 accepts a slot choice, and 3 ramps down and
   * then applies pendingSlot.
   */
  int subState;
  /**
   * Ramp value where 0x10000 is full; it is pinned to exactly 0x10000 at the top and to 0 at the
   * bottom.
   */
  int stageTimer;
  /**
   * -1 means no slot is waiting to be applied.
   */
  private int pendingSlot;
  int centerX;
  int centerY;
  int selectedSlot;
  int bottomOffset;
  private Timeline prompt;
  Timeline[] blinkers;
  boolean[] blinking;
  PlayerController gauge;
  /**
   * Holds four ints per hotspot (left, top, right, bottom), indexed by 4 * id.
   */
  private int[] hitboxCoords;
  private int[] hitboxIds;
  Timeline readySprite;
  Timeline activeSprite;
  Timeline idleSprite;
  /**
   * 0 waits for lives to appear, 1 plays readySprite, 2 advances activeSprite, and 3 plays
   * idleSprite.
   */
  int animState;

  public BattleController(PlayerController value) {
    centerX = 408;
    centerY = 42;
    selectedSlot = 0;
    // Replaces the 42 set above. The y centre depends on Hotspots.touchY, and it is 277 when that
    // term is zero.
    centerY = 277 - (EvtaNex.mulFixed(Hotspots.touchY, 131072 * 160) >> 16);
    gauge = value;
    phase = 0;
    subState = 0;
    hasTarget = Progress.isPhaseOne();
    stageTimer = 0;
    pendingSlot = -1;
    hitboxCoords = new int[24];
    hitboxIds = new int[6];
    hitboxIds[0] = 0;
    hitboxIds[4] = 4;
    // Slots 0 and 4 get 56 by 56 boxes, one centred on the computed centre and the other on the
    // Layout panel position.
    hitboxCoords[4 * 0 + 0] = centerX - 28;
    hitboxCoords[4 * 0 + 1] = centerY - 28;
    hitboxCoords[4 * 0 + 2] = centerX + 28;
    hitboxCoords[4 * 0 + 3] = centerY + 28;
    hitboxCoords[4 * 4 + 0] = Layout.panelX - 28;
    hitboxCoords[4 * 4 + 1] = Layout.panelY - 28;
    hitboxCoords[4 * 4 + 2] = Layout.panelX + 28;
    hitboxCoords[4 * 4 + 3] = Layout.panelY + 28;
    int x = centerX;
    // Slots 1 to 3 stack upward from the centre. Row 1 sits 57 above it and each later row 52
    // higher, so bottomOffset ends as 57 + 52 + 52 = 161.
    int row1Y = centerY - 57;
    hitboxIds[1] = 1;
    hitboxCoords[4 * 1 + 0] = x - 25;
    hitboxCoords[4 * 1 + 1] = row1Y - 26;
    hitboxCoords[4 * 1 + 2] = x + 25;
    hitboxCoords[4 * 1 + 3] = row1Y + 26;
    int row2Y = row1Y + -52;
    hitboxIds[2] = 2;
    hitboxCoords[4 * 2 + 0] = x - 26;
    hitboxCoords[4 * 2 + 1] = row2Y - 26;
    hitboxCoords[4 * 2 + 2] = x + 26;
    hitboxCoords[4 * 2 + 3] = row2Y + 26;
    int row3Y = row2Y + -52;
    hitboxIds[3] = 3;
    hitboxCoords[4 * 3 + 0] = x - 25;
    hitboxCoords[4 * 3 + 1] = row3Y - 26;
    hitboxCoords[4 * 3 + 2] = x + 25;
    hitboxCoords[4 * 3 + 3] = row3Y + 26;
    bottomOffset = centerY - row3Y;
    hitboxIds[5] = 5;
    // Slot 5 is a fixed 46 by 46 box that does not follow the centre.
    hitboxCoords[4 * 5 + 0] = 417;
    hitboxCoords[4 * 5 + 1] = 9;
    hitboxCoords[4 * 5 + 2] = 463;
    hitboxCoords[4 * 5 + 3] = 55;
    // The ids registered here are the indices that update() later queries with isPressed, isOn and
    // isActive.
    Hotspots.init(6, hitboxCoords, hitboxIds, true);
    buttonHeld = new boolean[6];
    for (int i = 0; i < 6; i++) {
      buttonHeld[i] = false;
    }
    camera = new Point();
    selectedSlot = 0;
    fadeIn = new SpringMotion();
    fadeOut = new SpringMotion();
    int fadeInX = Layout.originX * 65536;
    int fadeOutX = Layout.scoreX * 65536 + Layout.originX * 65536;
    // update() keeps stepping both springs and stays in phase 0 until both report settled.
    fadeIn.setTarget(-151 * 65536, Layout.originX * 65536, fadeInX, Layout.originX * 65536);
    fadeOut.setTarget(-111 * 65536, Layout.originX * 65536, fadeOutX, Layout.originX * 65536);
    prompt = Timeline.load((short) 12885);
    promptShown = false;
    blinkers = new Timeline[3];
    blinking = new boolean[3];
    for (int i = 0; i < blinkers.length; i++) {
      blinkers[i] = Timeline.load((short) 12884);
      blinkers[i].reset();
      blinkers[i].rewind(0);
      blinking[i] = false;
    }
    readySprite = Timeline.load((short) 12888);
    activeSprite = Timeline.load((short) 12889);
    idleSprite = Timeline.load((short) 12890);
    readySprite.reset();
    activeSprite.reset();
    idleSprite.reset();
    readySprite.rewind(0);
    activeSprite.rewind(0);
    idleSprite.rewind(0);
    animState = 0;
  }

  /**
   * Selects the given slot; if Progress allows it, marks it pending, spawns feedback and returns true.
   */
  private boolean tryDirection(int index) {
    selectedSlot = index;
    if (Progress.isPhase(index)) {
      // The slot is not applied here. Sub-state 3 hands pendingSlot to the gauge once the ramp
      // reaches zero.
      pendingSlot = index;
      SparkPool.spawn(1273, 500);
      return true;
    }
    return false;
  }

  /**
   * Runs the fade-in until both motions settle; afterwards handles slot selection input, the blinks,
   * the prompt and the lives indicator animation.
   */
  public final void update() {
    if (phase == 1) {
      PlayerStats stats = gauge.stats;
      // Input is read only when no Stage is active, the stats allow a jump and the gauge's state
      // machine is not in state 5. Blinks and the lives indicator still advance when this check
      // fails.
      if (!Stage.isActive() && stats.canJump() && (gauge.stateMachine.state == 5 ? 1 : 0) == 0) {
        for (int i = 0; i < 6; i++) {
          buttonHeld[i] = Hotspots.isActive(hitboxIds[i]);
        }
        // While the player is idle, hurt follows hotspot 0 being on and stunned follows it being
        // active, and both are refreshed every frame.
        if (Player.isIdle()) {
          if (Hotspots.isOn(0)) {
            stats.hurt = true;
          } else {
            stats.hurt = false;
          }
          if (Hotspots.isActive(0)) {
            stats.stunned = true;
          } else {
            stats.stunned = false;
          }
        }
        int action = stats.action;
        switch (subState) {
          case 0: {
            int triggered;
            if (!hasTarget) {
              triggered = 0;
            } else {
              // The trigger hotspot is 4 while the player is idle and 0 otherwise. A press always
              // triggers, but being on or active triggers only when Progress.allowExit is set.
              int startIdx = Player.isIdle()
                  ? 4
                  : 0;
              if (!hasTarget) {
                triggered = 0;
              } else if (Hotspots.isPressed(startIdx)) {
                triggered = 1;
              } else if (!Progress.allowExit) {
                triggered = 0;
              } else if (!Hotspots.isOn(startIdx) && !Hotspots.isActive(startIdx)) {
                triggered = 0;
              } else {
                triggered = 1;
              }
              if (Player.isRightPressed() && hasTarget) {
                camera.reset();
                selectedSlot = action;
                triggered = 1;
              }
              if (Player.isSelectPressed()) {
                // Select searches forward for the next slot Progress allows and switches to it at
                // once; for example, action 2 checks 3, 0, 1. Start below searches backward, so
                // action 2 checks 1, 0, 3.
                for (int i = 1; i < 4; i++) {
                  int slot = (action + i) % 4;
                  if (Progress.isPhase(slot) && slot != action) {
                    gauge.changeState(slot);
                    selectedSlot = slot;
                    break;
                  }
                }
              }
              if (Player.isStartPressed()) {
                for (int i = 1; i < 4; i++) {
                  int slot = (action + 4 - i) % 4;
                  if (Progress.isPhase(slot) && slot != action) {
                    gauge.changeState(slot);
                    selectedSlot = slot;
                    break;
                  }
                }
              }
            }
            if (triggered != 0) {
              subState = 1;
              stageTimer = 0;
            }
          }
          break;
          case 1: {
            // With tickMs 33 this adds 33 * 9921 >> 6 = 5115 per frame, so the ramp reaches 65536
            // in 13 frames.
            stageTimer += (FrameTimer.tickMs * 9921 >> 6);
            if (stageTimer >= 65536) {
              stageTimer = 0x10000;
              subState = 2;
            }
          }
          break;
          case 2: {
            Point c = camera;
            // camera.y is a 16.16 index kept at or below 359 << 16, so idx stays in 0 to 359.
            // camera.x is 65536 + 3092 plus the cosine term for that index.
            c.y += (FrameTimer.tickMs * 1706666 >> 6);
            while (c.y > 23527424) {
              c.y -= 23527424;
            }
            int idx = c.y >> 16;
            int radius = 3092;
            c.x = 65536 + radius + EvtaNex.mulFixed(TrigTable.cos[idx], radius);
            boolean moved;
            // Hotspot 4 confirms the current selection. Otherwise each of slots 0 to 3 is tried,
            // and because every call overwrites moved and selectedSlot, the highest index that
            // fires decides both.
            if (Hotspots.isPressed(4) || Progress.allowExit
                && (Hotspots.isOn(4) || Hotspots.isActive(4))) {
              moved = tryDirection(selectedSlot);
            } else {
              moved = false;
              for (int i = 0; i < 4; i++) {
                if (Hotspots.isPressed(i) || Progress.allowExit
                    && (Hotspots.isOn(i) || Hotspots.isActive(i))) {
                  moved = tryDirection(i);
                }
              }
            }
            // Left, down or right confirm the current selection. A or select moves to the next
            // slot and B or start to the previous one, wrapping within 0 to 3 and restarting the
            // camera oscillation.
            if (Player.isLeftPressed() || Player.isDownPressed()
                || Player.isRightPressed()) {
              moved = tryDirection(selectedSlot);
            } else if (Player.isAPressed() || Player.isSelectPressed()) {
              selectedSlot++;
              if (selectedSlot >= 4) {
                selectedSlot = 0;
              }
              camera.reset();
            } else if (Player.isBPressed() || Player.isStartPressed()) {
              selectedSlot--;
              if (selectedSlot < 0) {
                selectedSlot = 3;
              }
              camera.reset();
            }
            if (moved) {
              subState = 3;
              stageTimer = 0x10000;
            }
          }
          break;
          case 3: {
            stageTimer -= (FrameTimer.tickMs * 9921 >> 6);
            if (stageTimer <= 0) {
              // pendingSlot is applied once and then cleared, so a later ramp with no new choice
              // changes nothing.
              if (pendingSlot >= 0) {
                gauge.changeState(pendingSlot);
                pendingSlot = -1;
              }
              stageTimer = 0;
              subState = 0;
            }
          }
          break;
        }
      }
      // A blink or the prompt runs until advance reports true; it is then rewound and disarmed for
      // its next start.
      for (int i = 0; i < blinkers.length; i++) {
        if (blinking[i] && blinkers[i].advance(FrameTimer.tickMs)) {
          blinkers[i].rewind(0);
          blinking[i] = false;
        }
      }
      if (promptShown && prompt.advance(FrameTimer.tickMs)) {
        prompt.rewind(0);
        promptShown = false;
      }
      // readySprite plays when lives appear, then activeSprite advances. When livesShown drops to
      // zero, idleSprite plays before the state returns to 0, and lives reappearing during it
      // restart readySprite.
      switch (animState) {
        case 0:
          if (Progress.livesShown > 0) {
            readySprite.rewind(0);
            animState = 1;
          }
          break;
        case 1:
          if (Progress.livesShown <= 0) {
            idleSprite.rewind(0);
            animState = 3;
            break;
          } else if (readySprite.advance(FrameTimer.tickMs)) {
            activeSprite.rewind(0);
            animState = 2;
          }
          break;
        case 2:
          if (Progress.livesShown <= 0) {
            idleSprite.rewind(0);
            animState = 3;
            break;
          } else {
            activeSprite.advance(FrameTimer.tickMs);
          }
          break;
        case 3:
          if (Progress.livesShown > 0) {
            readySprite.rewind(0);
            animState = 1;
          } else if (idleSprite.advance(FrameTimer.tickMs)) {
            animState = 0;
          }
          break;
      }
    } else {
      // Only this branch steps the springs, so their motion stops once phase becomes 1.
      fadeIn.step(FrameTimer.tickMs);
      fadeOut.step(FrameTimer.tickMs);
      if (fadeIn.isSettled() && fadeOut.isSettled()) {
        phase = 1;
      }
    }
  }

  /**
   * Starts the blink for a slot once; update() rewinds it when it finishes.
   */
  public final void startBlink(int i) {
    // An armed blink is not restarted; its timeline was rewound when its last run finished.
    if (!blinking[i]) {
      blinking[i] = true;
    }
  }
}
