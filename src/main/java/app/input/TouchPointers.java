/*
 * Keeps five live touch slots that event handlers update and five snapshot slots that frame code
 * reads. updatePointers advances each slot's phase and copies it into the snapshot. initialize
 * must run before anything else, because both arrays start with null entries.
 */
package app.input;

public final class TouchPointers {
	private static TouchPointer[] pointers = new TouchPointer[5];

	public static TouchPointer[] pointerSnapshot = new TouchPointer[5];

	private static TouchPointer findPointer(final int pointer) {
		TouchPointer rc = null;

		for (int i = 0; i < 5; i++) {
			// Only slots not in STANDBY match, so a released id can later claim a fresh slot.
			if (pointers[i].state != TouchPointer.STANDBY && pointers[i].id == pointer) {
				rc = pointers[i];
				break;
			}
		}

		return rc;
	}

	public static void initialize() {
		for (int i = 0; i < pointers.length; i++)
			pointers[i] = new TouchPointer();

		for (int i = 0; i < pointerSnapshot.length; i++)
			pointerSnapshot[i] = new TouchPointer();
	}

	public static void pressPointer(final int pointer, final int x, final int y) {
		TouchPointer ptr = findPointer(pointer);
		// A second press for an id that is already active is ignored, and when all five slots are
		// busy the press is dropped.
		if (ptr == null) {
			for (int i = 0; i < 5; i++) {
				if (pointers[i].state == TouchPointer.STANDBY) {
					ptr = pointers[i];
					break;
				}
			}
			if (ptr != null) {
				ptr.id = pointer;
				ptr.x = x;
				ptr.y = y;
				ptr.deltaX = 0;
				ptr.deltaY = 0;
				ptr.state = TouchPointer.PRESS;
			}
		}
	}

	/**
	 * A state seen in the previous snapshot advances here: PRESS becomes MOVE (or RELEASE if it was
	 * released since), and either release becomes STANDBY. Every state is therefore visible for at
	 * least one frame. Deltas reset after copying, so they add up between frames.
	 */
	public static void updatePointers() {
	
		for (int i = 0; i < 5; i++) {
			switch (pointerSnapshot[i].state) {
			case (TouchPointer.PRESS):
				if (pointers[i].state == TouchPointer.PRESS)
					pointers[i].state = TouchPointer.MOVE;
				else if (pointers[i].state == TouchPointer.QUICK_RELEASE)
					pointers[i].state = TouchPointer.RELEASE;
				break;
			case (TouchPointer.RELEASE):
			case (TouchPointer.QUICK_RELEASE):
				if (pointers[i].state == TouchPointer.RELEASE || pointers[i].state == TouchPointer.QUICK_RELEASE)
					pointers[i].state = TouchPointer.STANDBY;
				break;
			}

			pointerSnapshot[i].id = pointers[i].id;
			pointerSnapshot[i].x = pointers[i].x;
			pointerSnapshot[i].y = pointers[i].y;
			pointerSnapshot[i].deltaX = pointers[i].deltaX;
			pointerSnapshot[i].deltaY = pointers[i].deltaY;
			pointerSnapshot[i].state = pointers[i].state;

			// Standby slots keep their last deltas, and pressPointer zeroes them when the slot is
			// reused.
			if (pointers[i].state != TouchPointer.STANDBY) {
				pointers[i].deltaX = 0;
				pointers[i].deltaY = 0;
			}
		}
	}

	public static void movePointer(final int pointer, final int x, final int y) {
		final TouchPointer ptr = findPointer(pointer);
		// Moves are ignored during PRESS, so the position seen in the press frame is where the
		// touch began.
		if (ptr != null && ptr.state != TouchPointer.PRESS) {
			ptr.deltaX += x - ptr.x;
			ptr.deltaY += y - ptr.y;
			ptr.x = x;
			ptr.y = y;
		}
	}

	public static void releasePointer(final int pointer, final int x, final int y) {
		final TouchPointer ptr = findPointer(pointer);
		if (ptr != null) {
			ptr.deltaX += x - ptr.x;
			ptr.deltaY += y - ptr.y;
			ptr.x = x;
			ptr.y = y;
			// A slot released before its press was advanced to MOVE becomes QUICK_RELEASE, so the
			// press can still be seen for one frame.
			if (ptr.state == TouchPointer.PRESS)
				ptr.state = TouchPointer.QUICK_RELEASE;
			else
				ptr.state = TouchPointer.RELEASE;
		}
	}
}
