/*
 * Holds screen, view, step and block sizes as static ints, in pixels and in 16.16 fixed point,
 * plus two 23-entry tables that PlayerData.checkCompletion reads per slot. Every size field stays
 * zero until initialize runs. LevelScreen.beginExit reads viewWidthFixed, so initialize must be
 * called before it.
 */
package app.animation2;

public final class PhysicsConstants {

	/**
	 * Minimum slotProgresses value per slot; checkCompletion reads only the first 12 of the 23
	 * entries.
	 */
	public static int[] requiredCounts = new int[] { 6, 9, 8, 9, 5, 8, 8, 8, 9, 7, 7, 9, 8, 8, 6, 8, 7, 5, 7, 8, 7, 10,
			9 };

	/**
	 * Minimum slotScores value per slot, read the same way as requiredCounts.
	 */
	public static int[] requiredOffsets = new int[] { 0, 5, 6, 4, 3, 4, 4, 6, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 3, 3,
			3 };

	public static int screenWidthFixed;
	public static int screenHeightFixed;
	public static int viewWidthFixed;
	public static int viewHeightFixed;
	public static int halfWidth;
	public static int halfHeight;
	public static int halfWidthFixed;
	public static int halfHeightFixed;
	public static int quarterWidthFixed;
	public static int quarterHeightFixed;

	public static int smallStep;
	public static int largeStep;
	public static int smallHalfStep;
	public static int largeHalfStep;
	public static int smallStepFixed;
	public static int smallStepFixedQuad;
	public static int smallStepFixedHalf;
	public static int smallStepFixedQuadHalf;

	public static int bigBlock;
	public static int panelSize;
	public static int bigBlockFixed;
	public static int bigBlockFixedQuad;
	public static int bigBlockFixedHalf;
	public static int bigBlockFixedQuadHalf;

	public static int hitboxSize;
	public static int maxSpeedFixed;
	public static int minSpeedFixed;

	public static void initialize() {
		// Converts an integer pixel coordinate to 16.16 fixed-point: value << 16
		screenWidthFixed = 1280 << 16;
		screenHeightFixed = 752 << 16;
		viewWidthFixed = 640 << 16;
		viewHeightFixed = 376 << 16;
		halfWidth = 320;
		halfHeight = 188;
		halfWidthFixed = halfWidth << 16;
		halfHeightFixed = halfHeight << 16;
		// Halving a fixed-point value halves the pixel value: (320 << 16) >> 1 is 160 << 16.
		quarterWidthFixed = halfWidthFixed >> 1;
		quarterHeightFixed = halfHeightFixed >> 1;
		smallStep = 16;
		largeStep = 64;
		smallHalfStep = smallStep >> 1;
		largeHalfStep = largeStep >> 1;
		smallStepFixed = smallStep << 16;
		// Shifting left by 2 multiplies by four, and >> 0 changes nothing: (16 << 16) << 2 is 64
		// << 16, or 4194304.
		smallStepFixedQuad = smallStepFixed << 2 >> 0;
		smallStepFixedHalf = smallStepFixed >> 1;
		smallStepFixedQuadHalf = smallStepFixedQuad >> 1;
		bigBlock = 64;
		panelSize = 256;
		bigBlockFixed = bigBlock << 16;
		bigBlockFixedQuad = bigBlockFixed << 2 >> 0;
		bigBlockFixedHalf = bigBlockFixed >> 1;
		bigBlockFixedQuadHalf = bigBlockFixedQuad >> 1;
		hitboxSize = 64;
		// In 16.16 these are 64.0 and 32.0.
		maxSpeedFixed = 0x400000;
		minSpeedFixed = 0x200000;
		// Also sets a Timeline value, so calling initialize has an effect outside this class;
		// 0x4000000 is 1024.0 in 16.16.
		Timeline.drawScale = 0x4000000;
	}
}
