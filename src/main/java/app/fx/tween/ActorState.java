/*
 * Static state for twelve slots kept as parallel arrays indexed 0 to 11, plus a working copy (the
 * current* fields) and a backup (the saved* fields) of one slot. restoreSlot loads the entry at
 * slot into both copies. saveSlot later copies the backup over the working copy, so restoreSlot
 * must run first for saveSlot to hand back slot data. reset clears slots and counters.
 * updateReadiness sets ready by checking progress and stepB against the Constants glyph tables.
 */
package app.fx.tween;

public final class ActorState {
   public static byte count;
   public static short savedX;
   public static byte maxCount;
   public static int total;
   public static short savedY;
   public static boolean ready;
   public static byte index;
   public static int extra;
   public static boolean bonusGiven;
   public static byte cursor;
   public static boolean bonusShown;
   public static boolean roundOver;
   public static byte lastIndex;
   public static byte slotIndex;
   public static byte savedFrame;
   public static byte savedDuration;
   public static byte savedProgress;
   public static byte savedStepA;
   public static byte savedStepB;
   public static byte currentFrame;
   public static byte currentDuration;
   public static byte currentProgress;
   public static byte currentStepA;
   public static byte currentStepB;
   public static byte slot;
   public static int lastSlot = -1;
   public static byte mode = 1;
   public static boolean paused = false;
   public static short[] xs = new short[12];
   public static byte[] frames = new byte[12];
   public static byte[] durations = new byte[12];
   public static byte[] progress = new byte[12];
   public static byte[] stepA = new byte[12];
   public static byte[] stepB = new byte[12];

   /**
    * slot must lie in 0 to 11, or the array reads throw. savedY takes xs[slot] and savedX then
    * takes savedY, so both end up equal.
    */
   public static void restoreSlot() {
      slotIndex = -1;
      savedY = xs[slot];
      currentFrame = frames[slot];
      currentDuration = durations[slot];
      currentProgress = progress[slot];
      currentStepA = stepA[slot];
      currentStepB = stepB[slot];
      savedX = savedY;
      savedFrame = currentFrame;
      savedDuration = currentDuration;
      savedProgress = currentProgress;
      savedStepA = currentStepA;
      savedStepB = currentStepB;
   }

   public static boolean isBufferFull() {
      return count >= 12;
   }

   /**
    * Kinds 1, 2 and 3 each end in the same count >= 12 test. Any other kind, including 0 or a
    * negative value, yields true.
    */
   public static boolean checkState(int kind) {
      boolean result;
      switch(kind) {
      case 1:
         result = isBufferFull();
         break;
      case 2:
         result = isBufferReady();
         break;
      case 3:
         result = isBufferDone();
         break;
      default:
         result = true;
      }

      return result;
   }

   public static void saveSlot() {
      savedY = savedX;
      currentFrame = savedFrame;
      currentDuration = savedDuration;
      currentProgress = savedProgress;
      currentStepA = savedStepA;
      currentStepB = savedStepB;
   }

   public static boolean isBufferReady() {
      return count >= 12;
   }

   /**
    * mode, paused and lastSlot keep their values. maxCount restarts at 5, while lastIndex and
    * slotIndex go to -1.
    */
   public static void reset() {
      count = 0;
      slot = 0;
      roundOver = false;
      maxCount = 5;
      index = 0;
      total = 0;
      cursor = 0;

      for(int i = 0; i < 12; ++i) {
         xs[i] = 0;
         frames[i] = 0;
         durations[i] = 0;
         progress[i] = 0;
         stepA[i] = 0;
         stepB[i] = 0;
      }

      extra = 0;
      lastIndex = -1;
      slotIndex = -1;
      savedY = savedX = 0;
      currentFrame = savedFrame = 0;
      currentDuration = savedDuration = 0;
      currentProgress = savedProgress = 0;
      currentStepA = savedStepA = 0;
      currentStepB = savedStepB = 0;
      ready = false;
      bonusShown = bonusGiven = false;
   }

   public static boolean isBufferDone() {
      return count >= 12;
   }

   /**
    * Only the first 12 entries of each 23-entry glyph table are read. ready stays true only when
    * every slot has progress >= glyphWidths[i] and stepB >= glyphOffsets[i]. For example,
    * progress[0] = 6 meets glyphWidths[0] = 6, but stepB[1] = 4 is below glyphOffsets[1] = 5, so
    * ready turns false and the scan stops.
    */
   public static void updateReadiness() {
      ready = true;

      for(int i = 0; i < 12; ++i) {
         if (progress[i] < Constants.glyphWidths[i]) {
            ready = false;
            break;
         }

         if (stepB[i] < Constants.glyphOffsets[i]) {
            ready = false;
            break;
         }
      }

   }
}
