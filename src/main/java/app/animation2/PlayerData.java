/*
 * Keeps the player's progress in static fields: twelve slots of position, width, progress, hit
 * count and score in parallel arrays, a working copy of one slot in the slot* fields and a second
 * copy in the saved* fields. loadSlot copies slot slotIndex from the arrays into both copies.
 * saveSlot copies the saved values back into the working fields, not into the arrays. reset clears
 * everything, and checkCompletion tests each slot against the PhysicsConstants tables.
 */
package app.animation2;

public final class PlayerData {

	public static byte phase = 1;
	public static boolean isPaused = false;
	public static int currentLevel = -1;
	public static boolean isComplete;
	public static boolean isDirty;
	public static byte slotIndex;
	public static byte pendingSlot;
	public static byte selectedSlot;
	public static int bestScore;
	public static byte unlockedCount;
	public static boolean enabled;
	public static byte maxLevel;
	public static byte coins;
	public static int totalScore;
	public static byte rank;
	/**
	 * The six slot arrays are indexed together by slotIndex, 0 to 11.
	 */
	public static short[] slotXs = new short[12];
	public static byte[] slotYs = new byte[12];
	public static byte[] slotWidths = new byte[12];
	public static byte[] slotProgresses = new byte[12];
	public static byte[] slotHitCounts = new byte[12];
	public static byte[] slotScores = new byte[12];
	public static short savedX;
	public static byte savedY;
	public static byte savedWidth;
	public static byte savedProgress;
	public static byte savedHits;
	public static byte savedScore;
	public static short slotX;
	public static byte slotY;
	public static byte slotWidth;
	public static byte slotProgress;
	public static byte slotHits;
	public static byte slotScore;

	public static void loadSlot() {
		// Loading clears pendingSlot to -1 before copying. An out-of-range slotIndex throws
		// ArrayIndexOutOfBoundsException.
		pendingSlot = -1;
		slotX = slotXs[slotIndex];
		slotY = slotYs[slotIndex];
		slotWidth = slotWidths[slotIndex];
		slotProgress = slotProgresses[slotIndex];
		slotHits = slotHitCounts[slotIndex];
		slotScore = slotScores[slotIndex];
		savedX = slotX;
		savedY = slotY;
		savedWidth = slotWidth;
		savedProgress = slotProgress;
		savedHits = slotHits;
		savedScore = slotScore;
	}

	public static boolean hasFullUnlocks() {
		return unlockedCount >= 12;
	}

	/**
	 * Indexes 1, 2 and 3 all reduce to unlockedCount >= 12, and any other index, negative ones
	 * included, returns true.
	 */
	public static boolean isUnlocked(int index) {
		switch (index) {
			case 1:
				return hasFullUnlocks();
			case 2:
				return isMaxUnlocked();
			case 3:
				return canAdvance();
			default:
				return true;
		}
	}

	public static void saveSlot() {
		slotX = savedX;
		slotY = savedY;
		slotWidth = savedWidth;
		slotProgress = savedProgress;
		slotHits = savedHits;
		slotScore = savedScore;
	}

	public static boolean isMaxUnlocked() {
		return unlockedCount >= 12;
	}

	public static void reset() {
		unlockedCount = 0;
		slotIndex = 0;
		enabled = false;
		// maxLevel restarts at 5, not 0, and selectedSlot and pendingSlot restart at -1.
		maxLevel = 5;
		coins = 0;
		totalScore = 0;
		rank = 0;
		for (int i = 0; i < 12; ++i) {
			slotXs[i] = 0;
			slotYs[i] = 0;
			slotWidths[i] = 0;
			slotProgresses[i] = 0;
			slotHitCounts[i] = 0;
			slotScores[i] = 0;
		}
		bestScore = 0;
		selectedSlot = -1;
		pendingSlot = -1;
		savedX = 0;
		savedY = 0;
		savedWidth = 0;
		savedProgress = 0;
		savedHits = 0;
		savedScore = 0;
		slotX = 0;
		slotY = 0;
		slotWidth = 0;
		slotProgress = 0;
		slotHits = 0;
		slotScore = 0;
		isComplete = false;
		isDirty = false;
		isNew = false;
	}

	public static boolean canAdvance() {
		return unlockedCount >= 12;
	}

	/**
	 * The flag is set to true first and cleared at the first slot below either minimum. Example:
	 * slot 1 with progress 9 and score 4 fails because requiredOffsets[1] is 5. The values are
	 * signed bytes, so a negative value also fails.
	 */
	public static void checkCompletion() {
		isComplete = true;
		for (int i = 0; i < 12; ++i) {
			if (slotProgresses[i] < PhysicsConstants.requiredCounts[i]) {
				isComplete = false;
				return;
			}
			if (slotScores[i] < PhysicsConstants.requiredOffsets[i]) {
				isComplete = false;
				return;
			}
		}
	}

	/**
	 * Cleared by reset along with the other flags.
	 */
	public static boolean isNew;
}
