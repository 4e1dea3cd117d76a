/*
 * Keeps game progress in static fields: twelve-entry per-slot arrays, plus a shown copy and a
 * saved copy of one slot's six values. loadSlot copies the slot at index into both copies. The
 * shown copy can then change, and restoreSaved puts back the values captured by the last loadSlot
 * or reset. reset clears all of this but leaves currentSlot, mode and allowExit as they are.
 * checkSlotsComplete sets complete by comparing the slot arrays with the GameConstants step
 * tables.
 */
package app.game.play;

public final class Progress {
   public static byte level;
   public static short savedState;
   public static byte selected;
   public static int totalScore;
   public static short shownValue;
   public static boolean complete;
   public static byte stage;
   public static int elapsed;
   public static boolean hasBonus;
   public static byte lives;
   public static boolean dirty;
   public static boolean paused;
   public static byte pendingIndex;
   public static byte cursorIndex;
   public static byte savedRank;
   public static byte savedStage;
   public static byte savedLevel;
   public static byte savedLives;
   public static byte savedBonus;
   public static byte rankShown;
   public static byte stageShown;
   public static byte levelShown;
   public static byte livesShown;
   public static byte bonusShown;
   public static byte index;
   public static int currentSlot = -1;
   public static byte mode = 1;
   public static boolean allowExit = false;
   public static short[] slotScores = new short[12];
   public static byte[] slotRanks = new byte[12];
   public static byte[] slotStages = new byte[12];
   public static byte[] slotProgress = new byte[12];
   public static byte[] slotFlags = new byte[12];
   public static byte[] slotBonusProgress = new byte[12];

   public static void loadSlot() {
      // index must lie in 0 to 11 or the array reads throw; each load also clears the cursor.
      cursorIndex = -1;
      shownValue = slotScores[index];
      rankShown = slotRanks[index];
      stageShown = slotStages[index];
      levelShown = slotProgress[index];
      livesShown = slotFlags[index];
      bonusShown = slotBonusProgress[index];
      savedState = shownValue;
      savedRank = rankShown;
      savedStage = stageShown;
      savedLevel = levelShown;
      savedLives = livesShown;
      savedBonus = bonusShown;
   }

   public static boolean isPhaseOne() {
      // isPhaseOne, isPhaseTwo and isPhaseThree all test the same condition: level is 12 or more.
      return level >= 12;
   }

   public static boolean isPhase(int phase) {
      switch (phase) {
         case 1:
            return isPhaseOne();
         case 2:
            return isPhaseTwo();
         case 3:
            return isPhaseThree();
         // Any other phase number, including 0 and negative values, counts as reached.
         default:
            return true;
      }
   }

   public static void restoreSaved() {
      // Only the shown copy is overwritten and the saved copy is kept, so this can be called again
      // and again.
      shownValue = savedState;
      rankShown = savedRank;
      stageShown = savedStage;
      levelShown = savedLevel;
      livesShown = savedLives;
      bonusShown = savedBonus;
   }

   public static boolean isPhaseTwo() {
      return level >= 12;
   }

   public static void reset() {
      level = 0;
      index = 0;
      paused = false;
      selected = 5;
      stage = 0;
      totalScore = 0;
      lives = 0;

      for (int slot = 0; slot < 12; slot++) {
         slotScores[slot] = 0;
         slotRanks[slot] = 0;
         slotStages[slot] = 0;
         slotProgress[slot] = 0;
         slotFlags[slot] = 0;
         slotBonusProgress[slot] = 0;
      }

      elapsed = 0;
      pendingIndex = -1;
      cursorIndex = -1;
      savedState = 0;
      savedRank = 0;
      savedStage = 0;
      savedLevel = 0;
      savedLives = 0;
      savedBonus = 0;
      shownValue = 0;
      rankShown = 0;
      stageShown = 0;
      levelShown = 0;
      livesShown = 0;
      bonusShown = 0;
      complete = false;
      hasBonus = false;
      dirty = false;
   }

   public static boolean isPhaseThree() {
      return level >= 12;
   }

   public static void checkSlotsComplete() {
      // Starts as true and stops at the first slot that falls short of either table. For example,
      // slot 1 needs progress 9 and bonus 5, so progress 9 with bonus 4 makes complete false.
      complete = true;

      for (int slot = 0; slot < 12; slot++) {
         if (slotProgress[slot] < GameConstants.stepCosts[slot]) {
            complete = false;
            break;
         }

         if (slotBonusProgress[slot] < GameConstants.stepBonuses[slot]) {
            complete = false;
            break;
         }
      }
   }
}
