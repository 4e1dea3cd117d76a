/*
 * Tracks key state as bit masks, split into physical keys and a separate set of virtual keys that
 * the sign bit of a code selects. Input callbacks OR bits into the pressed and released masks.
 * advanceFrame turns those into the held masks once per frame. The query methods compare the
 * current and previous held masks, so their answers change only when advanceFrame runs.
 */
package app.input3;

import android.view.KeyEvent;

public final class KeyState {
    public static int heldKeys = 0;
    public static int previousHeldKeys = 0;
    public static int pressedKeys = 0;
    public static int releasedKeys = 0;

    private static int heldVirtualKeys = 0;
    private static int prevHeldVirtualKeys = 0;
    private static int pressedVirtualKeys = 0;
    private static int releasedVirtualKeys = 0;

    /**
     * Several Android key codes share one bit. Any code not listed maps to bit 30, which onKeyDown
     * and onKeyUp report as unhandled by returning false.
     */
    private static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case 21:
                return 8;
            case 22:
                return 16;
            case 20:
                return 64;
            case 19:
                return 32;
            case 62:
            case 23:
            case 66:
            case 29:
                return 1;
            case 47:
            case 99:
                return 2;
            case 4:
                return 4;
            case 103:
                return 32768;
            case 102:
                return 16384;
            case 100:
                return 65536;
        }
        return 1 << 30;
    }

    public static synchronized void advanceFrame() {
        previousHeldKeys = heldKeys;
        // A key pressed and released within the same frame still counts as held for this one
        // frame, because held copies pressedKeys before the release bits clear it.
        heldKeys = pressedKeys;
        pressedKeys &= ~releasedKeys;
        releasedKeys = 0;

        prevHeldVirtualKeys = heldVirtualKeys;
        heldVirtualKeys = pressedVirtualKeys;
        pressedVirtualKeys &= ~releasedVirtualKeys;
        releasedVirtualKeys = 0;
    }

    public static synchronized void pressKey(int keyCode) {
        // A set sign bit selects the virtual set using the low 31 bits. For example, 0x80000002
        // presses virtual bit 2 and leaves physical bit 2 alone.
        if ((Integer.MIN_VALUE & keyCode) != 0) {
            pressedVirtualKeys |= 0x7FFFFFFF & keyCode;
        } else {
            pressedKeys |= keyCode;
        }
    }

    public static boolean isHeld(int keyCode) {
        if ((Integer.MIN_VALUE & keyCode) != 0) {
            return ((0x7FFFFFFF & keyCode) & heldVirtualKeys) > 0;
        }
        return (heldKeys & keyCode) != 0;
    }

    public static synchronized boolean onKeyDown(KeyEvent event) {
        int keyCode = mapKeyCode(event.getKeyCode());
        KeyState.pressedKeys |= keyCode;
        return keyCode != (1 << 30);
    }

    public static synchronized void reset() {
        heldKeys = 0;
        previousHeldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;

        heldVirtualKeys = 0;
        prevHeldVirtualKeys = 0;
        pressedVirtualKeys = 0;
        releasedVirtualKeys = 0;
    }

    public static synchronized void releaseKey(int keyCode) {
        if ((Integer.MIN_VALUE & keyCode) != 0) {
            releasedVirtualKeys |= 0x7FFFFFFF & keyCode;
        } else {
            releasedKeys |= keyCode;
        }
    }

    /**
     * True only when the bit is held now but was not held in the previous frame; the virtual set
     * is checked separately.
     */
    public static boolean wasJustPressed(int keyCode) {
        if ((Integer.MIN_VALUE & keyCode) != 0) {
            if (((0x7FFFFFFF & keyCode) & heldVirtualKeys) == 0) {
                return false;
            }
            return (((0x7FFFFFFF & keyCode) & prevHeldVirtualKeys) == 0);
        }

        if ((heldKeys & keyCode) == 0) {
            return false;
        }
        return (previousHeldKeys & keyCode) == 0;
    }

    public static synchronized boolean onKeyUp(KeyEvent event) {
        int keyCode = mapKeyCode(event.getKeyCode());
        KeyState.releasedKeys |= keyCode;
        return keyCode != (1 << 30);
    }

    /**
     * The mirror of wasJustPressed: true when the bit was held in the previous frame and is not
     * held now.
     */
    public static boolean wasJustReleased(int keyCode) {
        if ((Integer.MIN_VALUE & keyCode) != 0) {
            if (((0x7FFFFFFF & keyCode) & prevHeldVirtualKeys) == 0) {
                return false;
            }
            return (((0x7FFFFFFF & keyCode) & heldVirtualKeys) == 0);
        }

        return ((previousHeldKeys & keyCode) != 0) && ((heldKeys & keyCode) == 0);
    }
}
