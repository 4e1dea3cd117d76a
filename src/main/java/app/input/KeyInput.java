/*
 * Tracks key input as bitmasks, one frame at a time. onKeyDown, onKeyUp, pressKeys and releaseKeys
 * collect bits between frames. updateKeyState, called once per frame, turns them into the frame's
 * down set and keeps the previous one. isKeyHeld, isKeyPressed and isKeyReleased compare those two
 * sets, so their answers change only at updateKeyState. A key argument with the top bit set
 * addresses a separate system set, with that bit stripped.
 */
package app.input;

import android.view.KeyEvent;

public final class KeyInput {
	public static int keysDownPrev = 0;
	public static int keysDown = 0;
	public static int keysPressed = 0;
	public static int keysReleased = 0;

	private static int sysKeysDownPrev = 0;
	private static int sysKeysDown = 0;
	private static int sysKeysPressed = 0;
	private static int sysKeysReleased = 0;

	/**
	 * Each mapped key gets its own bit, several key codes share bits 1 and 2, and any other code
	 * gets bit 0x40000000.
	 */
	private static int convertKey(final int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return 4;
			case KeyEvent.KEYCODE_DPAD_UP:
				return 32;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return 64;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return 8;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return 16;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_A:
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_ENTER:
				return 1;
			case KeyEvent.KEYCODE_S:
			case KeyEvent.KEYCODE_BUTTON_X:
				return 2;
			case KeyEvent.KEYCODE_BUTTON_Y:
				return 65536;
			case KeyEvent.KEYCODE_BUTTON_L1:
				return 16384;
			case KeyEvent.KEYCODE_BUTTON_R1:
				return 32768;
			default:
				return 0x40000000; // Unmapped key.
		}
	}

	public static synchronized void updateKeyState() {
		keysDownPrev = keysDown;
		keysDown = keysPressed;
		// Released bits are removed only after the copy, so a key pressed and released within one
		// frame still shows as down for exactly one frame.
		keysPressed &= ~keysReleased;
		keysReleased = 0;

		sysKeysDownPrev = sysKeysDown;
		sysKeysDown = sysKeysPressed;
		sysKeysPressed &= ~sysKeysReleased;
		sysKeysReleased = 0;
	}

	public static synchronized void pressKeys(final int keys) {
		// Example: 0x80000004 sets bit 4 in the system set, while plain 4 sets bit 4 in the
		// internal set.
		if ((keys & 0x80000000) != 0) {
			// sys key.
			sysKeysPressed |= (keys & 0x7FFFFFFF);
		}
		else {
			// internal key.
			keysPressed |= keys;
		}
	}

	public static boolean isKeyHeld(final int key) {
		boolean rc = true;
		if ((key & 0x80000000) != 0) {
			// sys key.
			if (((key & 0x7FFFFFFF) & sysKeysDown) <= 0)
				rc = false;
		}
		else {
			// internal key.
			if ((keysDown & key) == 0)
				rc = false;
		}
		return rc;
	}

	public static synchronized boolean onKeyDown(final KeyEvent event) {
		final int keyBit = convertKey(event.getKeyCode());

		// Unmapped keys still set bit 0x40000000, but the return value is true only for mapped
		// keys.
		keysPressed |= keyBit;
		return keyBit == 0x40000000 ? false : true;
	}

	public static synchronized void reset() {
		keysDown = 0;
		keysDownPrev = 0;
		keysPressed = 0;
		keysReleased = 0;

		sysKeysDown = 0;
		sysKeysDownPrev = 0;
		sysKeysPressed = 0;
		sysKeysReleased = 0;
	}

	public static synchronized void releaseKeys(final int keys) {
		if ((keys & 0x80000000) != 0) {
			// sys key.
			sysKeysReleased |= (keys & 0x7FFFFFFF);
		}
		else {
			// internal key.
			keysReleased |= keys;
		}
	}

	public static boolean isKeyPressed(final int key) {
		boolean rc = true;
		if ((key & 0x80000000) != 0) {
			// sys key.
			final int keyBit = (key & 0x7FFFFFFF);
			// Pressed means down this frame but not the last one, while isKeyHeld only checks this
			// frame.
			if ((sysKeysDown & keyBit) == 0 || (keyBit & sysKeysDownPrev) != 0)
				rc = false;
		}
		else {
			// internal key.
			if ((keysDown & key) == 0 || (keysDownPrev & key) != 0)
				rc = false;
		}
		return rc;
	}

	public static synchronized boolean onKeyUp(final KeyEvent event) {
		final int keyBit = convertKey(event.getKeyCode());

		keysReleased |= keyBit;
		return keyBit == 0x40000000 ? false : true;
	}

	public static boolean isKeyReleased(final int key) {
		boolean rc = true;
		if ((key & 0x80000000) != 0) { // sys key.
			final int keyBit = (key & 0x7FFFFFFF);
			if ((sysKeysDownPrev & keyBit) == 0 || (keyBit & sysKeysDown) != 0)
				rc = false;
		}
		else { // internal key.
			// Released means down last frame and up now, the mirror of isKeyPressed.
			if ((keysDownPrev & key) == 0 || (keysDown & key) != 0)
				rc = false;
		}
		return rc;
	}
}
