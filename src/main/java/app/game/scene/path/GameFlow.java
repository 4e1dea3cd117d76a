/*
 * Runs a minigame as a numbered state machine: enter resets everything and waits for an intro
 * sequence, the player toggles up to three entries, then each chosen entry gets aim, power and
 * spin attempts in every one of nine rounds. update is called each frame with elapsed ticks and
 * polls timers and MusicSequencer to leave waiting states, while handleTouch, stepBack,
 * stepForward and computeStep apply player input. setState runs each state's entry actions, and
 * setPhase queues a track that update starts once StageSet reports solved. All progress is static,
 * so enter must run before the other calls.
 */
package app.game.scene.path;

import app.evtanex.EvtaNex;
import app.evtanex.SineTable;
import app.minigame2.MinigameScore;
import app.game.stage4.ControlPanel;
import app.game.stage4.HudPanel;
import app.game.stage4.HudRenderer;
import app.game.stage4.OverlayState;
import app.game.stage4.ScoreBoard;
import app.game.stage4.StageSet;
import app.game.stage4.ToneBank;
import app.geom2.Vector2i;
import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import b.a.a.d.p.polar.PolarPoint;

public final class GameFlow {
   /**
    * Running sum of the ticks passed to update, reset to zero by enter; every nextEventTime
    * deadline is compared against it.
    */
   private static long elapsedTicks;
   private static MinigameScore viewport;
   private static boolean stageStarted;
   private static boolean[] selected;
   /**
    * Tick deadline that waiting states 2, 7, 8 and 10 must pass; enter sets it to 1000, and later
    * steps push it 1000 or 1500 ticks past elapsedTicks.
    */
   private static long nextEventTime;
   private static boolean phaseStarted;
   private static boolean busy;
   /**
    * Current state, 0 to 11; only setState writes it, and isFinished treats 11 as done.
    */
   private static int state;
   private static boolean redrawFlag;
   /**
    * Direction index for the next move: set by MoveController.rotateTowardTarget, nudged by
    * stepBack and stepForward while aiming, and added to the spin offset when state 6 starts the
    * move.
    */
   private static int resultIndex;
   private static boolean clearFlag;
   private static int scrollPos;
   /**
    * True from setPhase until update hands the queued phase to MusicSequencer; most waiting states
    * hold while it is set.
    */
   private static boolean pendingRedraw;
   private static int scrollValue;
   private static boolean firstRun;
   /**
    * Round number, 0 to 8; reaching 9 ends play. With stepInRound it picks the CellTable cell that
    * receives hitCount.
    */
   private static int round;
   /**
    * Position among the chosen entries for this round, from 0 to selectedCount - 1; computeOffset
    * turns it into an entry index.
    */
   private static int stepInRound;
   /**
    * Index of the selected entry for the current step, set by computeOffset and used for tile
    * ranges and StageSet modes.
    */
   private static int offset;
   /**
    * Attempts at the current step: incremented on entering state 4, stored into CellTable and
    * cleared when the step ends.
    */
   private static int hitCount;
   private static int selectedCount;
   private static int phase;
   private static int frameCounter;
   /**
    * Move distance bounds and spin range share the gauges' fixed-point scale; enter halves all
    * three once when ServerConfig.tutorialDone is set, so 32768 becomes 16384.
    */
   private static int scrollBase = 32768;
   public static int maxScroll = 622592;
   private static int scrollLimit = 1474560;
   /**
    * Tile ids for MusicSequencer.startSequence; the ranges used run from offset+19 to offset+22
    * and from offset+25 to offset+28, so with offset at most 2 the highest position used is 30,
    * the last of these 31 entries.
    */
   private static short[] tileIds = new short[]{13213, 13194, 13195, 13196, 13197, 13198, 13199, 13200, 13201, 13202, 13203, 13204, 13205, 13206, 13207, 13208, 13209, 13210, 13211, 13227, 13226, 13225, 13221, 13220, 13219, 13230, 13229, 13228, 13224, 13223, 13222};
   /**
    * Guards the one-time halving in enter so repeated entries do not keep shrinking the scroll
    * constants.
    */
   private static boolean initialized = false;

   public static int getState() {
      return state;
   }

   /**
    * Nulls each CellTable row before dropping the arrays, clears FontData points and the selection
    * flags and RouteLoader; enter must run again before update or handleTouch use them.
    */
   public static void releaseResources() {
      int i = 0;
      HudRenderer.release();
      MoveController.reset();
      if (CellTable.table != null) {
         for (i = 0; i < CellTable.table.length; i++) {
            CellTable.table[i] = null;
         }
      }

      CellTable.table = null;
      CellTable.selectedIndices = null;
      if (FontData.initialized != null) {
         for (i = 0; i < FontData.initialized.length; i++) {
            FontData.initialized[i] = null;
         }
      }

      FontData.initialized = null;
      FontData.spacing = null;
      FontData.rowWidth = null;
      FontData.shops = null;
      FontData.columnOffsetA = null;
      RouteLoader.clear();
      selected = null;
   }

   public static void update(int ticks) {
      elapsedTicks += (long)ticks;
      // A queued phase starts only once StageSet reports solved; its track, both volume channels
      // and flags go to MusicSequencer together, and clearing the flag makes this run once per
      // setPhase.
      if (pendingRedraw && StageSet.isSolved()) {
         boolean wasBusy = busy;
         MusicSequencer.switchTrack(phase, 0, redrawFlag, clearFlag);
         MusicSequencer.setCurrentVolume(0, offset);
         MusicSequencer.setCurrentVolume(1, frameCounter);
         MusicSequencer.stopMusic();
         pendingRedraw = false;
      }

      switch(state) {
      case 0:
         // State 0 waits for the sequence started by enter to end before selection opens.
         if (!MusicSequencer.isActive() && !pendingRedraw) {
            setState(1);
         }
         break;
      case 1:
         // The highlight mirrors whether at least one entry is chosen, which is also what
         // handleTouch needs to start play.
         if (selectedCount > 0) {
            HudPanel.setSelected(true);
         } else {
            HudPanel.setSelected(false);
         }
         break;
      case 2:
         // After the pause set on entering state 2, presses at the view centre and turns toward
         // the target before aiming starts.
         if (elapsedTicks > nextEventTime && !MusicSequencer.isActive() && !HudRenderer.isBusy() && !pendingRedraw) {
            Vector2i start = MoveController.getViewCenter();
            HudRenderer.pressAt(start.x, start.y);
            resultIndex = MoveController.rotateTowardTarget();
            setState(3);
         }
         break;
      case 3:
         // States 3 to 5 follow the view centre every frame so the touch point and overlay stay on
         // it; they differ only in which computeStep call ends them.
         Vector2i aimCenter = MoveController.getViewCenter();
         HudRenderer.setTouchPosition(aimCenter.x, aimCenter.y);
         OverlayState.setRotation(resultIndex);
         OverlayState.setPosition(aimCenter);
         break;
      case 4:
         Vector2i powerCenter = MoveController.getViewCenter();
         HudRenderer.setTouchPosition(powerCenter.x, powerCenter.y);
         OverlayState.setRotation(resultIndex);
         OverlayState.setPosition(powerCenter);
         break;
      case 5:
         Vector2i spinCenter = MoveController.getViewCenter();
         HudRenderer.setTouchPosition(spinCenter.x, spinCenter.y);
         OverlayState.setRotation(resultIndex);
         OverlayState.setPosition(spinCenter);
         break;
      case 6:
         int distance;
         MusicSequencer.pauseSequence();
         Vector2i center = MoveController.getViewCenter();
         // Steps left in the move, so the look-ahead point shrinks as the move finishes.
         distance = MoveController.getStepsLeft();
         int facing = MoveController.getFacing();
         // look ahead along the facing direction (16.16 fixed point)
         int dx = EvtaNex.mul(distance * 16, SineTable.sinTable[facing]) >> 16;
         int dy = EvtaNex.mul(distance * 16, SineTable.cosTable[facing]) >> 16;
         HudRenderer.setTouchPosition(center.x + dx, center.y + dy);
         MoveController.advance(ticks);
         // A stopped move that arrived ends the step with phase 12 on a first attempt or 11
         // otherwise; one that stopped short plays phase 10 and returns to aiming unless this was
         // the ninth attempt, which ends the step anyway.
         if (!MoveController.isMoving()) {
            if (MoveController.hasArrived()) {
               if (hitCount == 1) {
                  setPhase(12);
               } else {
                  setPhase(11);
               }

               if (MersenneRandom.nextRange(0, 3) < 3) {
                  ActionQueue.registerDefault(1338);
               }

               resultIndex = MoveController.rotateTowardTarget();
               nextEventTime = elapsedTicks + 1000L;
               // Row is the chosen entry and column the round; the second chosen entry in round 4
               // writes table[1][4].
               CellTable.set(stepInRound, round, hitCount);
               hitCount = 0;
               setState(7);
            } else {
               setPhase(10);
               if (hitCount == 9) {
                  resultIndex = MoveController.rotateTowardTarget();
                  nextEventTime = elapsedTicks + 1000L;
                  CellTable.set(stepInRound, round, hitCount);
                  hitCount = 0;
                  setState(7);
               } else {
                  resultIndex = MoveController.rotateTowardTarget();
                  setState(3);
               }
            }
         }
         break;
      case 7:
         // Waits 1500 ticks after entering state 7, then frees the tone bank that loadRound loaded
         // before the results state.
         if (elapsedTicks > nextEventTime && !MusicSequencer.isActive() && !HudRenderer.isBusy() && !pendingRedraw) {
            ToneBank.release();
            setState(8);
         }
         break;
      case 8:
         if (elapsedTicks > nextEventTime && !MusicSequencer.isActive() && !pendingRedraw) {
            ;
         }
         break;
      case 9:
         // Closing states wait for the final sequence, then for nextEventTime, before reaching
         // finished state 11.
         if (!MusicSequencer.isActive() && !pendingRedraw) {
            setState(10);
         }
         break;
      case 10:
         if (elapsedTicks > nextEventTime && !MusicSequencer.isActive()) {
            setState(11);
         }
      }

   }

   /**
    * In states 0, 8 and 9 any touch fades the music out; in state 1 a tap on the view confirms the
    * selection and any other tap toggles the entry HudRenderer maps it to.
    */
   public static void handleTouch(int x, int y) {
      switch(state) {
      case 0:
      case 8:
      case 9:
         MusicSequencer.fadeOut();
         break;
      case 1:
         int index = HudRenderer.mapTouch(x, y);
         if (HudRenderer.hitTestView(x, y)) {
            if (selectedCount > 0) {
               stepInRound = 0;
               boolean[] flags = selected;
               int count = 0;

               int i;
               // Two passes: the first counts chosen entries so selectedIndices is sized exactly,
               // the second fills it in ascending order; flags {true, false, true} give [0, 2].
               for(i = 0; i < flags.length; i++) {
                  if (flags[i]) {
                     ++count;
                  }
               }

               CellTable.selectedIndices = new int[count];
               count = 0;

               for(i = 0; i < flags.length; i++) {
                  if (flags[i]) {
                     CellTable.selectedIndices[count++] = i;
                  }
               }

               // One row per chosen entry and nine columns, one per round, allocated before the
               // first shot in state 2.
               CellTable.table = new int[count][9];
               setPhase(3);
               setState(2);
            }
         } else if (index >= 0 && index < selected.length) {
            // toggle the tapped entry
            selected[index] = !selected[index];
            StageSet.setActive(index, selected[index]);
            if (selected[index]) {
               // selectedCount tracks the flags here, so enter resets it to zero along with them.
               ++selectedCount;
            } else {
               --selectedCount;
            }
         }
      }

   }

   public static void enter(MinigameScore score) {
      if (!initialized) {
         initialized = true;
         // Halving happens once; maxScroll 622592 becomes 311296, and the initialized flag stops
         // later calls from halving again.
         if (ServerConfig.tutorialDone) {
            scrollBase /= 2;
            maxScroll /= 2;
            scrollLimit /= 2;
         }
      }

      MusicSequencer.startSequence(tileIds.length, tileIds, 18, 0, 3);
      nextEventTime = 1000L;
      elapsedTicks = 0L;
      scrollPos = 0;
      scrollValue = 0;
      resultIndex = 0;
      selectedCount = 0;
      round = 0;
      offset = 0;
      stepInRound = 0;
      hitCount = 0;
      HudRenderer.init();
      // Round 0 data is loaded before selection so state 2 can aim at once; the fresh selection
      // array starts with all three flags false.
      loadRound(round);
      selected = new boolean[3];

      for(int i = 0; i < selected.length; i++) {
         selected[i] = false;
      }

      stageStarted = false;
      phaseStarted = false;
      pendingRedraw = false;
      firstRun = true;
      setPhase(1);
      // Kept so state 9 can write the final value into the same score object.
      viewport = score;
      score.value = 0;
      viewport.multiplier = 0;
      setState(0);
   }

   public static boolean isFinished() {
      return state == 11;
   }

   /**
    * Only aiming state 3 reacts; the changed resultIndex becomes part of the direction when state
    * 6 starts the move.
    */
   public static void stepBack() {
      if (state == 3) {
         --resultIndex;
      }

   }

   /**
    * Records the phase and raises the flags update forwards to MusicSequencer.switchTrack;
    * frameCounter restarts at zero and is also passed as a volume.
    */
   private static void setPhase(int newPhase) {
      phase = newPhase;
      frameCounter = 0;
      busy = false;
      redrawFlag = true;
      clearFlag = true;
      pendingRedraw = true;
   }

   public static void setScroll(int x, int y) {
      // Scales x by 3 and y by 2, so (10, 10) becomes (30, 20).
      HudRenderer.setTouchPosition(x * 3, y * 2);
   }

   public static void stepForward() {
      if (state == 3) {
         ++resultIndex;
      }

   }

   private static void loadRound(int roundIndex) {
      int i = 0;
      // Retries shift which data set loads: retries 1 adds 6 and retries 2 adds 9, so round 2 on a
      // second retry loads set 11.
      if (ServerConfig.retries == 1) {
         roundIndex += 6;
      }

      if (ServerConfig.retries == 2) {
         roundIndex += 9;
      }

      ToneBank.load(roundIndex);
      HudRenderer.layoutMessage();
      FontData.spacing = new PolarPoint();
      FontData.columnOffsetA = new PolarPoint();
      FontData.spacing.radius = 524288;
      FontData.rowWidth = new PolarPoint();
      FontData.shops = new Vector2i();
      // RouteLoader must load before getPointCount sizes the array; each point is built from its
      // route segment, then given the same radius as spacing.
      RouteLoader.load(roundIndex);
      FontData.initialized = new PolarPoint[RouteLoader.getPointCount()];

      for(i = 0; i < FontData.initialized.length; i++) {
         FontData.initialized[i] = new PolarPoint(RouteLoader.getRouteSegment(i));
      }

      for(i = 0; i < FontData.initialized.length; i++) {
         FontData.initialized[i].radius = 524288;
      }
      // MoveController.init runs only after every route point exists.
      MoveController.init();
   }

   /**
    * Confirm input: moves aiming to power, power to spin and spin to the move; in state 8 advances
    * to the next chosen entry or round.
    */
   public static void computeStep() {
      switch(state) {
      case 3:
         setState(4);
         break;
      case 4:
         ControlPanel.getGaugeValue();
         setState(5);
         break;
      case 5:
         setState(6);
         break;
      case 6:
      case 7:
      default:
         break;
      case 8:
         if (!HudRenderer.isBusy() && !pendingRedraw) {
            ++stepInRound;
            // With two chosen entries stepInRound goes 0, 1, then wraps to 0 and round increases;
            // round 9 means all nine rounds were played.
            if (stepInRound >= selectedCount) {
               stepInRound = 0;
               ++round;
            }

            if (round >= 9) {
               setState(9);
            } else {
               loadRound(round);
               resultIndex = MoveController.rotateTowardTarget();
               setState(2);
            }
         }
      }

   }

   private static void setState(int newState) {
      state = newState;
      // Entry actions per state; states 1, 10 and 11 have none.
      switch(newState) {
      case 0:
         StageSet.setMode(0, offset);
         break;
      case 1:
      default:
         break;
      case 2:
         HudPanel.setSelected(false);
         MusicSequencer.returnToMain();
         MusicSequencer.tick();
         computeOffset();
         // Plays the four tiles for this entry and queues phase 4 on the very first shot or, at
         // random, phase 2 later.
         int startTile = GameFlow.offset + 19;
         int endTile = GameFlow.offset + 22;
         MusicSequencer.startSequence(tileIds.length, tileIds, startTile, endTile, 3);
         if (firstRun) {
            setPhase(4);
            firstRun = false;
         } else if (MersenneRandom.nextRange(0, 3) == 0) {
            setPhase(2);
         }

         GameFlow.nextEventTime = GameFlow.elapsedTicks + 1500L;
         HudRenderer.setView(1);
         ControlPanel.setMode(0);
         OverlayState.setVisible(false);
         StageSet.setMode(1, GameFlow.offset);
         break;
      case 3:
         if (!GameFlow.stageStarted) {
            setPhase(6);
            GameFlow.stageStarted = true;
         }

         HudRenderer.setView(2);
         ControlPanel.setMode(0);
         ScoreBoard.setVisible(false);
         OverlayState.setVisible(false);
         break;
      case 4:
         if (MersenneRandom.nextRange(0, 4) == 0) {
            setPhase(7);
         }

         // Each entry to state 4 counts as one attempt at the current step.
         ++GameFlow.hitCount;
         ControlPanel.setMode(1);
         break;
      case 5:
         if (MersenneRandom.nextRange(0, 4) == 0) {
            setPhase(8);
         }

         // Power confirm captures the gauge reading into scrollPos; state 6 then captures the next
         // reading into scrollValue.
         GameFlow.scrollPos = ControlPanel.getGaugeValue();
         ControlPanel.setMode(2);
         break;
      case 6:
         if (!GameFlow.phaseStarted) {
            setPhase(9);
            GameFlow.phaseStarted = true;
         }

         GameFlow.scrollValue = ControlPanel.getGaugeValue();
         ControlPanel.setMode(0);
         OverlayState.setVisible(true);
         // gauge values are 16.16 fixed point centred on 0.5
         int spinOffset = EvtaNex.mul(GameFlow.scrollLimit, GameFlow.scrollPos - 32768) >> 16;
         // Distance runs from scrollBase toward maxScroll with scrollValue, and direction is
         // resultIndex shifted by the spin offset derived from scrollPos.
         MoveController.startMove(GameFlow.scrollBase + EvtaNex.mul(GameFlow.maxScroll - GameFlow.scrollBase, GameFlow.scrollValue), spinOffset + GameFlow.resultIndex);
         MoveController.requestRecenter(true);
         break;
      case 7:
         // Clearing phaseStarted lets the next move queue phase 9 again.
         GameFlow.phaseStarted = false;
         GameFlow.nextEventTime = GameFlow.elapsedTicks + 1500L;
         HudRenderer.setView(1);
         ControlPanel.setMode(0);
         break;
      case 8:
         MusicSequencer.returnToMain();
         MusicSequencer.tick();
         computeOffset();
         // Results use the tile range offset+25 to offset+28.
         startTile = GameFlow.offset + 25;
         endTile = GameFlow.offset + 28;
         MusicSequencer.startSequence(tileIds.length, tileIds, startTile, endTile, 3);
         setPhase(14);
         HudRenderer.setView(3);
         ScoreBoard.setVisible(true);
         StageSet.setMode(2, GameFlow.offset);
         break;
      case 9:
         StageSet.setMode(3, GameFlow.offset);
         HudRenderer.setView(0);
         ActionQueue.registerDefault(1320);
         // Writes a fixed value of 2000 into the kept score object and adds a 1000 label.
         GameFlow.viewport.value = 2000;
         HudLabels.addScoreLabel(1000, 640, 384);
         setPhase(17);
      }

   }

   /**
    * Finds the index of the stepInRound-th selected entry, counting from zero; with flags {true,
    * false, true} and stepInRound 1, entry 0 drops offset to 0 and entry 2 is returned.
    */
   private static void computeOffset() {
      offset = stepInRound;

      for(int i = 0; i < selected.length; i++) {
         if (selected[i]) {
            if (offset == 0) {
               offset = i;
               break;
            }

            --offset;
         }
      }

   }
}
