/*
 * Keeps a pool of six effect slots spread over four parallel arrays: a Viewport, a fade ramp, a
 * scale ramp and a horizontal offset. init allocates those arrays and must run before any other
 * call; clear nulls them again. spawn fills a free slot and re-sorts the pool, and update moves
 * each untouched slot along its ramp, freeing it when the ramp stops. A touched slot becomes
 * activeIndex: moveActive drags it, update skips its placement and release drops it.
 */
package app.game.scene.effect;

import app.core.state.EvtaNex;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.game.scene.flow.ScenePhases;
import app.interpolation.Interpolator;
import app.viewport.Viewport;

public final class EffectPool {
	public static int ownerId;

	private static int slotCount = 0x6;
	private static Viewport[] effects;
	private static Interpolator[] scaleRamps;
	private static Interpolator[] fadeSlots;
	// Horizontal spawn offset per slot.
	private static int[] offsets;
	private static int baseRate;

	// The slot currently tracking the touch.
	private static int activeIndex;

	// Vertical spawn position, divided by the slot's ramp value when placed.
	private static int clipLimit;
	/**
	 * Guards the one-time halving of centerX, so repeated init calls do not halve it again.
	 */
	private static boolean initialized = false;

	private static int[] heightLevels = { 0xa0, 0x82, 0x5a };
	private static int startLevel = 0x5a, endLevel = 0xb4;
	private static int centerX = 0x218;
	private static int[] frameIds = { 0x71d, 0x71e, 0x71f, 0x720 };

	// Horizontal spawn positions; one is picked at random per effect.
	private static int[] swayOffsets = { -0x32 << 8, 0 << 8, 0x32 << 8 };

	/**
	 * Returns the topmost slot containing the point and makes it active, or -1 with activeIndex
	 * unchanged when no slot contains it.
	 */
	public static int findHitSlot(int touchX, int touchY) {
		// Iterate from the last slot, which is drawn on top, down to the first.
		for (int i = effects.length - 1; i >= 0; i--) {
			if (effects[i] != null && effects[i].containsPoint(touchX, touchY)) {
				activeIndex = i;
				return i;
			}
		}
		return -1;
	}

	public static void init() {
		if (!initialized) {
			initialized = true;
			clipLimit = 0x12c << 8;

			if (ServerConfig.tutorialDone) {
				centerX = centerX / 2;
			}
		}

		// ServerConfig.retries indexes heightLevels, so it must be 0 to 2 or this lookup throws.
		baseRate = heightLevels[ServerConfig.retries];

		fadeSlots = new Interpolator[slotCount];
		scaleRamps = new Interpolator[slotCount];
		offsets = new int[slotCount];

		// Initial scale as 16.16 fixed
		int initialVal = startLevel << 16;

		for (int i = 0; i < scaleRamps.length; i++) {
			fadeSlots[i] = new Interpolator(65536, baseRate, 1);
			scaleRamps[i] = new Interpolator(initialVal, baseRate, 1);
		}

		effects = new Viewport[slotCount];

		for (int i = 0; i < effects.length; i++) {
			effects[i] = null;
		}

		activeIndex = -1;
	}

	public static void update(int timer) {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] == null)
				continue;

			// The active slot still advances here; only its placement and retirement below are
			// skipped, so update never frees it.
			effects[i].advance();
			fadeSlots[i].advance();
			scaleRamps[i].advance();

			// Skip the live-tracked slot
			if (i == activeIndex) {
				continue;
			}

			// Convert 16.16 scale to integer for position math
			int scaleInt = EvtaNex.roundFixed(scaleRamps[i].value);
			// Positions shrink as the ramp grows: with an integer scale of 90, an offset of 12800
			// gives centerX+142 and clipLimit (76800) gives 853.
			effects[i].setPosition(centerX + offsets[i] / scaleInt, clipLimit / scaleInt);
			effects[i].scale = fadeSlots[i].value;

			// Once the ramp reaches its target the slot is freed, after the escape callback for
			// effects whose levelIndex is not ownerId.
			if (!scaleRamps[i].isMoving()) {
				if (effects[i].levelIndex != ownerId) {
					ScenePhases.onEscape();
				}
				effects[i] = null;
			}
		}
	}

	public static void moveActive(int x, int y) {
		// Requires an active slot; the effect is placed 0x40 (64) units above the touch point.
		effects[activeIndex].setPosition(x, y - 0x40);
	}

	public static boolean isOwned(int i) {
		return effects[i].levelIndex == ownerId;
	}

	public static void clear() {
		for (int i = 0; i < fadeSlots.length; i++) {
			fadeSlots[i] = null;
		}

		for (int i = 0; i < scaleRamps.length; i++) {
			scaleRamps[i] = null;
		}

		for (int i = 0; i < effects.length; i++) {
			effects[i] = null;
		}

		offsets = null;
	}

	/**
	 * Takes the first free slot and does nothing when all six are full; colorIdx is passed to
	 * setFrame on the new Viewport.
	 */
	public static void spawn(int colorIdx) {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] != null)
				continue;

			effects[i] = new Viewport(frameIds, false);
			effects[i].frameCounter = 1;
			effects[i].setFrame(colorIdx);

			// Ramps from 1.0 to 0.5 (16.16 fixed)
			fadeSlots[i] = new Interpolator(65536, baseRate, 1);
			fadeSlots[i].setTarget(32768);

			// Scale-up: start level to end level (in 16.16 fixed)
			scaleRamps[i] = new Interpolator(startLevel << 16, baseRate, 1);
			scaleRamps[i].setTarget(endLevel << 16);

			offsets[i] = swayOffsets[MersenneRandom.nextRange(0, 2)];
			effects[i].setPosition(offsets[i], clipLimit);

			// Keep occupied slots first, ordered by descending ramp value;
			// later slots are drawn on top
			for (int j = effects.length - 1; j > 0; j--) {
				if (effects[j] != null && effects[j - 1] == null) {
					swapSlots(j - 1, j);
					j = effects.length;
				} else if (effects[j] != null && effects[j - 1] != null && scaleRamps[j - 1].value < scaleRamps[j].value) {
					swapSlots(j - 1, j);
					j = effects.length;
				}
			}

			break;
		}
	}

	/**
	 * Swaps all four arrays together so each slot's parts stay aligned, and moves activeIndex with
	 * its effect.
	 */
	private static void swapSlots(int first, int second) {
		Interpolator tmpRamp = scaleRamps[first];
		scaleRamps[first] = scaleRamps[second];
		scaleRamps[second] = tmpRamp;

		Interpolator tmpFade = fadeSlots[first];
		fadeSlots[first] = fadeSlots[second];
		fadeSlots[second] = tmpFade;

		Viewport tmpEffect = effects[first];
		effects[first] = effects[second];
		effects[second] = tmpEffect;

		int tmpOffset = offsets[first];
		offsets[first] = offsets[second];
		offsets[second] = tmpOffset;

		// Maintain the live-tracked pointer
		if (first == activeIndex) {
			activeIndex = second;
		} else if (second == activeIndex) {
			activeIndex = first;
		}
	}

	public static void draw() {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] != null) {
				effects[i].drawCurrent();
			}
		}

		if (activeIndex >= 0) {
			effects[activeIndex].drawCurrent();
		}
	}

	/**
	 * Drops the active effect without the ownership check update applies.
	 */
	public static void release() {
		if (activeIndex >= 0) {
			effects[activeIndex] = null;
		}

		activeIndex = -1;
	}
}
