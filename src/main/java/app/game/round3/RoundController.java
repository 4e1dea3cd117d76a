/*
 * Runs one round of a slot-swapping puzzle on top of the board. start deranges the order, update
 * steps phases 0 to 5, and selectTile lets the player swap two slots. The order array is handed to
 * the board on every update, and PieceSet keeps that same reference, so swaps made here show there
 * at once. Phase 0 waits before arranging, phases 1 and 3 wait until MusicPlayer.isNotFading()
 * turns false, phase 2 times play until order is the identity, and phase 4 holds a second before
 * phase 5 marks completion.
 */
package app.game.round3;

import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.game.board2.BoardFacade;
import app.game.board2.PieceSet;
import app.minigame4.ScoreData;

public final class RoundController {
   private static ScoreData hud;
   private static long elapsed;
   private static long timeLimit;
   private static long phaseDeadline;
   private static int boardSize;
   private static int pendingIndex;
   private static int[] order;
   private static int pairCount;
   private static int targetSlot;
   private static int[] flipped;
   private static int soundHandle;
   private static boolean firstMove;
   private static boolean firstMismatch;
   private static int phase;
   private static int hintCount;
   private static int maxFlips;
   private static int matchCount;
   private static final int[] timeLimits = new int[]{60, 70, 90};
   private static final int[] shuffleCounts = new int[]{5, 5, 5};
   private static final int[] maxMisses = new int[]{12, 14, 15};
   private static final int[] flipLimits = new int[]{5, 10, 25, 50, 100};
   private static final int[] matchSizes = new int[]{3, 3, 3};
   private static final int[] hintSteps = new int[]{1, 3, 5};
   private static int[] boardSizes = new int[]{12, 16, 24};
   private static int[] startPositions = new int[]{60, 80, 100};
   private static short[] encodedData = new short[]{12933, 12925, 12926, 12927, 12928, 12929, 12930, 12931, 12932, 12934};

   /**
    * From phase 2 on this returns the remaining time, clamped at 0. With timeLimit 60000 and
    * elapsed 12500 it gives 47. Before phase 2 it reports the full limit.
    */
   public static int getRemainingSeconds() {
      if (phase != 0 && phase != 1) {
         return Math.max(0, (int)(timeLimit - elapsed) / 1000);
      } else {
         return (int)timeLimit / 1000;
      }
   }

   public static void reset() {
      CommandQueue.stopSlot(soundHandle);
      order = null;
      BoardFacade.resetAll();
   }

   public static void update(int dt) {
      // dt uses the same unit as timeLimit, which getRemainingSeconds divides by 1000 to get
      // seconds.
      elapsed += dt;
      // Reassigned on every update so the board keeps using this array even after initLevel
      // replaced its own.
      BoardFacade.setOrder(order);
      if (MersenneTwister.nextIntInRange(0, 120) == 0) {
         CommandQueue.reserveSlot(1251, ServiceConfig.levelLow / 6);
      }

      switch (phase) {
         case 0:
            if (elapsed > phaseDeadline) {
               PieceSet.arrange();
               setPhase(1);
            }
            break;
         case 1:
            // Holding elapsed at 0 here makes the time limit count only from phase 2.
            elapsed = 0L;
            if (!MusicPlayer.isNotFading()) {
               setPhase(2);
            }
            break;
         case 2:
            boolean complete = true;
            for (int i = 0; i < order.length; i++) {
               if (order[i] != i) {
                  complete = false;
                  break;
               }
            }
            if (complete) {
               // Phase 4 ends once elapsed passes one second after the solve, which may already be
               // true when the phase 3 wait ends.
               phaseDeadline = elapsed + 1000L;
               setPhase(3);
            }
            break;
         case 3:
            if (!MusicPlayer.isNotFading()) {
               setPhase(4);
            }
            break;
         case 4:
            if (elapsed > phaseDeadline) {
               setPhase(5);
            }
      }
   }

   private static void swap(int i, int j) {
      int tmp = order[i];
      order[i] = order[j];
      order[j] = tmp;
   }

   public static void start(ScoreData hudData) {
      MusicPlayer.startTrack(encodedData.length, encodedData, 9, 0, 3);
      hintCount = shuffleCounts[ServiceConfig.mode];
      // Converts seconds to the unit elapsed uses, so mode 0 gives 60000.
      timeLimit = timeLimits[ServiceConfig.mode] * 1000;
      boardSize = boardSizes[ServiceConfig.mode];
      // setPhase(0) triggers no action, so hud need not be set yet. Phase 3 reads hud, which is
      // assigned before start returns.
      setPhase(0);
      elapsed = 0L;
      phaseDeadline = 1000L;
      pairCount = BoardFacade.getSlotCount();
      targetSlot = MersenneTwister.nextIntInRange(0, pairCount - 1);
      BoardFacade.startLevel(targetSlot);
      maxFlips = flipLimits[ServiceConfig.mode];
      matchCount = matchSizes[ServiceConfig.mode];
      flipped = new int[maxFlips];
      firstMove = true;
      firstMismatch = true;
      order = new int[boardSize];

      for (int i = 0; i < order.length; i++) {
         order[i] = i;
      }

      // shuffle by random swaps until no tile is left in its own slot
      boolean noneInPlace = true;
      int first;
      int second;
      // The first pass always swaps, because the identity puts every tile in place. The loop exits
      // only when every slot holds another slot's tile.
      do {
         noneInPlace = true;
         for (int k = 0; k < order.length; k++) {
            if (order[k] == k) {
               noneInPlace = false;
               break;
            }
         }
         if (noneInPlace) {
            pendingIndex = -1;
            soundHandle = CommandQueue.enqueueCommand(1276, CommandQueue.defaultLevel, ServiceConfig.levelLow / 4);
            hud = hudData;
            hud.points = 0;
            hud.bonus = 0;
            // The miss allowance for the mode goes into the multiplier field.
            hud.multiplier = maxMisses[ServiceConfig.mode];
            return;
         }
         first = MersenneTwister.nextIntInRange(0, order.length - 1);
         // Redraws the second index until it differs from the first, so every swap moves two
         // tiles.
         for (second = MersenneTwister.nextIntInRange(0, order.length - 1); first == second; second = MersenneTwister.nextIntInRange(0, order.length - 1)) {
         }
         swap(first, second);
      } while(true);
   }

   public static boolean isComplete() {
      return phase == 5;
   }

   public static void selectTile(int tileId) {
      // During the phase 1 and 3 waits, a selection only calls MusicPlayer.nextTrack and touches
      // no tiles.
      if (phase == 1 || phase == 3) {
         MusicPlayer.nextTrack();
      }

      // Tiles already in place cannot be picked. The first pick lifts a tile and remembers it; the
      // second either drops it again if it is the same tile or swaps the two slots.
      if (phase == 2 && !PieceSet.isInPlace(tileId)) {
         if (pendingIndex == -1) {
            CommandQueue.releaseSlot(1335);
            if (firstMove) {
               MusicPlayer.switchTrack(3, 0, true, true);
               MusicPlayer.rewind();
            } else if (MersenneTwister.nextIntInRange(0, 99) < 5) {
               MusicPlayer.switchTrack(4, 0, true, true);
               MusicPlayer.rewind();
            }

            firstMove = false;
            pendingIndex = tileId;
            PieceSet.setPieceLifted(tileId, true);
         } else {
            int matchScore = 0;
            // Lift flags are cleared before the swap, while order still maps both slots to the
            // pieces that were lifted.
            PieceSet.setPieceLifted(tileId, false);
            if (tileId == pendingIndex) {
               MusicPlayer.switchTrack(7, 0, true, true);
               MusicPlayer.rewind();
            } else {
               if (firstMismatch) {
                  MusicPlayer.switchTrack(5, 0, true, true);
                  MusicPlayer.rewind();
               } else if (MersenneTwister.nextIntInRange(0, 99) < 5) {
                  MusicPlayer.switchTrack(6, 0, true, true);
                  MusicPlayer.rewind();
               }

               firstMismatch = false;
               PieceSet.setPieceLifted(pendingIndex, false);
               swap(pendingIndex, tileId);
               int neighborCount;
               if (PieceSet.isInPlace(tileId)) {
                  neighborCount = PieceSet.countAdjacentActive(tileId);
                  // neighborCount is 0 to 4, so it always indexes flipLimits; two highlighted
                  // neighbors give 25 + 1 = 26. If both slots land in place, the second result
                  // replaces the first, and only whether the score is positive is used.
                  matchScore = flipLimits[neighborCount] + 1;
               }

               if (PieceSet.isInPlace(pendingIndex)) {
                  neighborCount = PieceSet.countAdjacentActive(pendingIndex);
                  matchScore = flipLimits[neighborCount] + 1;
               }

               if (matchScore > 0) {
                  CommandQueue.releaseSlot(1254);
               }
            }

            pendingIndex = -1;
         }
      }
   }

   private static void setPhase(int phaseNumber) {
      phase = phaseNumber;
      switch (phase) {
         case 1:
            MusicPlayer.switchTrack(1, 0, true, true);
            MusicPlayer.rewind();
            break;
         case 2:
            MusicPlayer.switchTrack(2, 0, true, true);
            MusicPlayer.rewind();
            break;
         case 3:
            MusicPlayer.switchTrack(8, 0, true, true);
            MusicPlayer.rewind();
            CommandQueue.releaseSlot(1320);
            // Phase 3 sets the points for the mode, 60 in mode 0, and shows the same number as
            // floating text.
            hud.points = startPositions[ServiceConfig.mode];
            FloatingTextLayer.addText(startPositions[ServiceConfig.mode], 640, 384);
      }
   }
}
