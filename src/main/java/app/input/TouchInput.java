/*
 * Turns Android touch events into key bits and analog callbacks. onTouchEvent scales and offsets
 * each event's coordinates and records it in TouchPointers. Once per frame, dispatchPointers takes
 * a snapshot and feeds each pointer's phase to dispatchRegions, which hit-tests it against the
 * current layout and calls KeyInput or GameState. regionStates remembers, for each region and
 * pointer id, whether that pointer is tracked. setLayout must run before dispatching, since it
 * allocates regionStates.
 */
package app.input;

import android.view.MotionEvent;

import app.display.GameState;
import app.frame.FrameLimiter;
import app.util.EvtaNex;

import dk.torlatro.android.PMOS;
import dk.torlatro.android.PMVersionWrap;

public final class TouchInput {
	private static int[][] regionStates;

	public static int layoutId = -1;
	public static int[] touchRegions;

	public static int apiLevel = PMOS.API_LEVEL;

	public static int offsetX = 0;
	public static int offsetY = 0;

	public static float scale = 1.0f;

	private static int activePointer = 0;

	public static synchronized void resetPointers() {
		TouchPointers.initialize();
	}

	private static void dispatchRegions(final int x, final int y, final int type, final int id) {
		// Ids 0 to 4 match the five pointer slots and the second dimension of regionStates.
		if (id < 0 || id >= 5)
			return;

		// While paused, every touch press and release also drives key bit 1, whatever the layout
		// holds.
		if (FrameLimiter.paused) {
			if (type == TouchPointer.PRESS)
				KeyInput.pressKeys(1);
			if (type == TouchPointer.RELEASE)
				KeyInput.releaseKeys(1);
		}

		if (touchRegions != null && (type == TouchPointer.PRESS || type == TouchPointer.MOVE || type == TouchPointer.RELEASE)) {
			// Coordinates become 16.16 fractions of a 480 by 320 area, the units the layout uses;
			// for example, x = 240 gives 32768, half the width.
			final int sx = (x << 16) / 480;
			final int sy = (y << 16) / 320;

			// Each region takes 7 ints: type, x, y, width, height, keys, unused here.
			for (int i = 0; i < touchRegions.length; i += 7) {
				// The low four bits of a region's first int pick its kind, and kinds other than 0,
				// 2, 3 and 4 do nothing.
				switch (touchRegions[i + 0] & 0xF) {
					case 0: { // button
						final int region = i / 7;
						// A button's keys are released when the finger lifts and also when it
						// slides off the button.
						if (type != TouchPointer.RELEASE && regionContains(sx, sy, i)) {
							if (regionStates[region][id] == 0) {
								KeyInput.pressKeys(touchRegions[i + 5]);
								regionStates[region][id] = 1;
							}
						}
						else if (regionStates[region][id] == 1) {
							KeyInput.releaseKeys(touchRegions[i + 5]);
							regionStates[region][id] = 0;
						}
						break;
					}
					case 2: { // analog
						int eventType = type;
						final int region = i / 7;
						// A pointer outside the region is ignored unless it is tracked, in which
						// case leaving counts as a release.
						if (!regionContains(sx, sy, i)) {
							if (regionStates[region][id] == 0) // no track.
								break;

							eventType = TouchPointer.RELEASE; // moved outside region, fire release.
						}

						final int anax = EvtaNex.divFixed(sx - touchRegions[i + 1], touchRegions[i + 3]);
						final int anay = EvtaNex.divFixed(sy - touchRegions[i + 2], touchRegions[i + 4]);
						final int keys = touchRegions[i + 5];

						// A pointer that slides in without pressing inside the region does not
						// start tracking.
						if (regionStates[region][id] == 0) {
							// no current track.
							if (eventType == TouchPointer.PRESS) {
								GameState.onPress(keys, anax, anay, id);
								regionStates[region][id] = 1;
							}
							break;
						}

						if (eventType == TouchPointer.MOVE) {
							GameState.onMove(keys, anax, anay, id);
						}
						else if (eventType == TouchPointer.RELEASE) {
							if (regionStates[region][id] == 1) {
								// track.
								GameState.onRelease(keys, anax, anay, id);
								regionStates[region][id] = 0;
							}
						}
						break;
					}
					case 3: { // trigger
						if (type == TouchPointer.PRESS && regionContains(sx, sy, i)) {
							KeyInput.pressKeys(touchRegions[i + 5]);
							// Pressing and releasing in one call still gives one frame of down,
							// because KeyInput.updateKeyState copies the pressed bits before
							// clearing the released ones.
							KeyInput.releaseKeys(touchRegions[i + 5]);
						}
						break;
					}
					case 4: { // dynamic region
						// The upper 28 bits hold a 4-bit action mask for each op: 1 is an
						// untracked press inside, 2 a tracked move inside, 3 a tracked release, 4
						// an untracked move inside, and 5 a tracked pointer leaving. Op 0 always
						// reads 0 because the low bits are masked off. Example: a first int of
						// 0xA054 gives op 1 mask 5 (track and press keys) and op 3 mask 0xA
						// (untrack and release keys).
						final int masks = ((touchRegions[i + 0] & ~0xF));

						final boolean contains = regionContains(sx, sy, i);
						final boolean tracked = regionStates[i / 7][id] != 0;

						int op = 0;
						if (tracked && type == TouchPointer.RELEASE)
							op = 3;
						else if (!contains && tracked)
							op = 5;
						else if (contains) {
							if (tracked && type == TouchPointer.MOVE)
								op = 2;
							else if (!tracked && type == TouchPointer.PRESS)
								op = 1;
							else if (!tracked && type == TouchPointer.MOVE)
								op = 4;
						}

						// Each op selects a 4-bit action mask from the region's type word.
						final int mask = (masks >> (op * 4)) & 0xF;

						// Bit 2 is tested after bit 1, so a mask with both leaves the pointer
						// untracked.
						if (mask != 0) {
							if ((mask & 1) > 0) {
								regionStates[i / 7][id] = 1;
							}
							if ((mask & 2) > 0) {
								regionStates[i / 7][id] = 0;
							}
							if ((mask & 4) > 0) {
								KeyInput.pressKeys(touchRegions[i + 5]);
							}
							if ((mask & 8) > 0) {
								KeyInput.releaseKeys(touchRegions[i + 5]);
							}
						}

						break;
					}
				}
			}
		}
	}

	public static void setLayout(final int id, final int[] layout) {
		// The array is allocated once with 50 regions by 5 pointers, so a layout can describe at
		// most 50 regions of 7 ints.
		if (regionStates == null)
			regionStates = new int[50][5];

		// Passing the current id again keeps the old array, even if a different one is given.
		if (layoutId != id) {
			touchRegions = layout;
			layoutId = id;
			clearRegionStates();
		}
	}

	private static boolean regionContains(final int x, final int y, final int n) {
		final int rx = x - touchRegions[n + 1];
		final int ry = y - touchRegions[n + 2];
		// Edges are inclusive, so a region spans width + 1 and height + 1 units.
		return rx >= 0 && ry >= 0 && rx <= touchRegions[n + 3] && ry <= touchRegions[n + 4];
	}

	public static synchronized void onTouchEvent(final MotionEvent evt) {
		// Below API level 5 events carry no pointer ids, so activePointer is used as the id. It
		// moves on to the next of five ids after each up, letting a new touch start while the
		// previous release is still pending in its slot.
		if (apiLevel < 5) {
			switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					TouchPointers.pressPointer(activePointer, (int) (evt.getX() * scale) - offsetX, (int) (evt.getY() * scale)
							- offsetY);
					break;
				case MotionEvent.ACTION_UP:
					TouchPointers.releasePointer(activePointer, (int) (evt.getX() * scale) - offsetX,
							(int) (evt.getY() * scale) - offsetY);
					activePointer = ++activePointer % 5;
					break;
				case MotionEvent.ACTION_MOVE:
					TouchPointers.movePointer(activePointer, (int) (evt.getX() * scale) - offsetX, (int) (evt.getY() * scale)
							- offsetY);
					break;
			}
		}
		else {
			final int rawAction = evt.getAction();

			final int pi = PMVersionWrap.getPointerIndex(rawAction);
			final int pointerId = PMVersionWrap.getPointerId(evt, pi);
			final int action = rawAction & MotionEvent.ACTION_MASK;

			// A move event carries every active pointer, so each one is updated, not only the one
			// at pi.
			if (action == MotionEvent.ACTION_MOVE) {
				for (int j = 0; j < PMVersionWrap.getPointerCount(evt); j++) {
					final int pId = PMVersionWrap.getPointerId(evt, j);
					final int px = (int) (PMVersionWrap.getPointerX(evt, j) * scale - offsetX);
					final int py = (int) (PMVersionWrap.getPointerY(evt, j) * scale - offsetY);
					TouchPointers.movePointer(pId, px, py);
				}
			}
			else {
				final int x = (int) (PMVersionWrap.getPointerX(evt, pi) * scale - offsetX);
				final int y = (int) (PMVersionWrap.getPointerY(evt, pi) * scale - offsetY);

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						TouchPointers.pressPointer(pointerId, x, y);
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						TouchPointers.pressPointer(pointerId, x, y);
						break;
					case MotionEvent.ACTION_UP:
						TouchPointers.releasePointer(pointerId, x, y);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						TouchPointers.releasePointer(pointerId, x, y);
						break;
					// Cancel releases every pointer in the event, so none stays in a pressed
					// state.
					case MotionEvent.ACTION_CANCEL:
						// Release all pointers
						for (int j = 0; j < PMVersionWrap.getPointerCount(evt); j++) {
							final int pId = PMVersionWrap.getPointerId(evt, j);
							final int px = (int) (PMVersionWrap.getPointerX(evt, j) * scale - offsetX);
							final int py = (int) (PMVersionWrap.getPointerY(evt, j) * scale - offsetY);
							TouchPointers.releasePointer(pId, px, py);
						}
						break;
				}
			}
		}
	}

	public static void dispatchPointers() {
		int id;

		// A snapshot QUICK_RELEASE seen here was sent as a press last frame, so its release goes
		// out now, before flushPointers moves the slot to STANDBY. Trace: for a touch pressed and
		// lifted between frames, the slot shows QUICK_RELEASE after the flush and is pressed in
		// the second loop; the next frame releases it in this loop.
		for (id = 0; id < 5; id++) {
			final TouchPointer ptr = TouchPointers.pointerSnapshot[id];
			switch (ptr.state) {
				case TouchPointer.QUICK_RELEASE:
					dispatchRegions(ptr.x, ptr.y, TouchPointer.RELEASE, id);
					break;
			}
		}

		// The flush runs under the same lock as onTouchEvent, so the snapshot is never taken while
		// an event is changing the pointers.
		flushPointers();

		for (id = 0; id < 5; id++) {
			final TouchPointer ptr = TouchPointers.pointerSnapshot[id];

			switch (ptr.state) {
				case TouchPointer.QUICK_RELEASE:
				case TouchPointer.PRESS:
					dispatchRegions(ptr.x, ptr.y, TouchPointer.PRESS, id);
					break;
				case TouchPointer.MOVE:
					// Moves with no position change since the last snapshot are skipped.
					if (ptr.deltaX != 0 || ptr.deltaY != 0)
						dispatchRegions(ptr.x, ptr.y, TouchPointer.MOVE, id);
					break;
				case TouchPointer.RELEASE:
					dispatchRegions(ptr.x, ptr.y, TouchPointer.RELEASE, id);
					break;
			}
		}
	}

	public static void clearRegionStates() {
		if (touchRegions != null) {
			// Zeroes every tracking flag, so all pointers start untracked in the new layout.
			for (int n = 0; n < 50; n++) {
				for (int i = 0; i < 5; i++) {
					regionStates[n][i] = 0;
				}
			}
		}
	}

	private static synchronized void flushPointers() {
		TouchPointers.updatePointers();
	}
}
