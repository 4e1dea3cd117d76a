/*
 * Reads keys through KeyInput and draws the on-screen controls. drawSlider clamps the knob offset
 * offsetX to plus or minus maxOffset pixels, from the gap between the shop cursor and the slider
 * base. computeTargetOffset, isLeftActive and isRightActive read offsetX, so they see the offset
 * from the latest drawControls call. The wrappers each test one key bit, through isPressed,
 * isReleased or isHeld as the code shows, whatever their names.
 */
package app.animation2;

import app.font.Effects;
import c.a.a.a.d.KeyInput;
import app.mathutil.EvtaNex;

public final class PlayerInput {

	public static int baseX = 25;
	public static int baseY = 30;
	public static boolean inputLocked = false;
	public static int drawAlpha;
	public static int offsetX;
	public static int maxOffset = 65;
	public static int moveSpeed = 3;
	public static int idleTimer;

	/**
	 * Key bits 8 and 16 force -1.0 and +1.0 in 16.16 (-65536 and 65536). Otherwise offsetX and
	 * maxOffset are converted to 16.16 and passed to EvtaNex.fixedDiv.
	 */
	public static int computeTargetOffset() {
		return KeyInput.isHeld(8) ? -65536
				: (KeyInput.isHeld(16) ? 65536
						: EvtaNex.fixedDiv((int) (offsetX << 16), (int) (maxOffset << 16)));
	}

	public static void resetDefaults() {
		maxOffset = 65;
		moveSpeed = 3;
		baseX = 25;
		baseY = 30;
		idleTimer = 0;
		offsetX = 0;
		drawAlpha = 255;
	}

	public static void setDrawAlpha(int n) {
		drawAlpha = n;
	}

	private static void drawSlider(int x, int y, int dx, int dy, boolean flag) {
		// Example: dx 100 becomes 65 and dx -80 becomes -65, with the default maxOffset.
		offsetX = Math.min(Math.max(dx, (int) (-1 * maxOffset)), (int) maxOffset);
		idleTimer = 0;
		// Part 1 is drawn at the base point and part 0 is drawn shifted by the clamped offset.
		Effects.drawPart(1, x, y, false, 0, drawAlpha);
		Effects.drawPart(0, x + offsetX, y + 0, false, 0, drawAlpha);
	}

	public static void drawControls(boolean flag) {
		int dx;
		int sliderY;
		int sliderX;
		if (PlayerData.phase == 0) {
			// Both factors are 16.16 values: 83886080 is 1280 << 16 and 49283072 is 752 << 16, the
			// same as PhysicsConstants.screenWidthFixed and screenHeightFixed.
			int part4X = EvtaNex.fixedMul(5120, 83886080) >> 16;
			int part4Y = EvtaNex.fixedMul(23665, 49283072) >> 16;
			Effects.drawPart(4, part4X, part4Y, false, 0, drawAlpha);
			int part5X = EvtaNex.fixedMul(60415, 83886080) >> 16;
			int part5Y = EvtaNex.fixedMul(23665, 49283072) >> 16;
			Effects.drawPart(5, part5X, part5Y, false, 0, drawAlpha);
			int part2X = EvtaNex.fixedMul(5120, 83886080) >> 16;
			int part2Y = EvtaNex.fixedMul(41869, 49283072) >> 16;
			Effects.drawPart(2, part2X, part2Y, false, 0, drawAlpha);
			int part3X = EvtaNex.fixedMul(60415, 83886080) >> 16;
			int part3Y = EvtaNex.fixedMul(41869, 49283072) >> 16;
			Effects.drawPart(3, part3X, part3Y, false, 0, drawAlpha);
			// Zeroing the offset stops a knob position left from an earlier call from counting as
			// left or right.
			offsetX = 0;
			idleTimer = 0;
		} else if (GameState2.shopIndex != -1 && GameState2.shopRow != -1) {
			sliderX = baseX + 124;
			// Y is counted up from 752: with the defaults, sliderX is 149 and sliderY is 752 - 90
			// = 662.
			sliderY = 752 - (baseY + 60);
			dx = (EvtaNex.fixedMul(GameState2.shopIndex, 41943040) >> 16) - sliderX;
			int dy = (EvtaNex.fixedMul(GameState2.shopRow, 49283072) >> 16) - sliderY;
			drawSlider(sliderX, sliderY, dx, dy, true);
		} else {
			sliderX = baseX + 124;
			sliderY = 752 - (baseY + 60);
			dx = 0;
			int dy = 0;
			drawSlider(sliderX, sliderY, dx, dy, true);
		}
	}

	public static boolean isUpHeld() {
		return KeyInput.isPressed(1);
	}

	public static boolean isDownHeld() {
		return KeyInput.isReleased(1);
	}

	public static boolean isLeftHeld() {
		return KeyInput.isReleased(2);
	}

	public static boolean isRightHeld() {
		return KeyInput.isReleased(2048);
	}

	public static boolean isFireHeld() {
		return KeyInput.isPressed(4096);
	}

	public static boolean isLeftActive() {
		// With maxOffset 65 the threshold is 65 >> 3 = 8, so offsetX below -8 counts as left even
		// when no key is held.
		int threshold = -(maxOffset >> 3);
		return KeyInput.isHeld(8) || KeyInput.isHeld(128) || offsetX < threshold;
	}

	public static boolean isRightActive() {
		int threshold = maxOffset >> 3;
		return KeyInput.isHeld(16) || KeyInput.isHeld(256) || offsetX > threshold;
	}

	public static boolean isPauseHeld() {
		return KeyInput.isPressed(32);
	}

	public static boolean isJumpHeld() {
		return KeyInput.isPressed(64);
	}

	public static boolean isPausePressed() {
		return KeyInput.isPressed(16384);
	}

	public static boolean isMenuPressed() {
		return KeyInput.isPressed(32768);
	}

	/**
	 * Input is accepted while unpaused, and always in phase 0.
	 */
	public static boolean isInputReady() {
		return !PlayerData.isPaused || PlayerData.phase == 0;
	}
}
