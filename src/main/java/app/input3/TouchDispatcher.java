/*
 * Turns raw Android touch events into per-slot touch state, then into key presses or game
 * callbacks for rectangular screen regions. onTouchEvent scales and offsets pointer coordinates
 * into TouchSlots. Once per frame, updateRegions commits the slots and runs each snapshot through
 * dispatchRegion. dispatchRegion tests every region of the active set and updates regionFlags, a
 * per-region, per-slot record of which slot holds a region. setRegions swaps in a new region set
 * only when its id changes.
 */
package app.input3;

import android.view.MotionEvent;

import app.evtanex.EvtaNex;
import app.game.core.GameController;
import app.timing.FrameLimiter;

import dk.torlatro.android.PMOS;
import dk.torlatro.android.PMVersionWrap;

public final class TouchDispatcher {
    public static int activeSet = -1;
    // Seven ints per region: type/flags, x, y, width, height, key code, unused
    public static int[] regions;
    /**
     * Indexed [region][slot] and allocated as 50 regions by 5 slots on the first setRegions call.
     */
    private static int[][] regionFlags;
    public static int apiLevel = PMOS.API_LEVEL;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static float scale = 1.0F;
    private static int activePointer = 0;

    public static synchronized void initialize() {
        TouchSlots.init();
    }

    private static void dispatchRegion(int x, int y, int event, int slotIdx) {
        if ((slotIdx < 0) || (slotIdx >= 5)) {
            return;
        }
        // While paused, any touch down or up anywhere drives key bit 1, in addition to the region
        // handling below.
        if (FrameLimiter.paused) {
            if (event == 1) {
                KeyState.pressedKeys |= 1;
            }
            if (event == 3) {
                KeyState.releasedKeys |= 1;
            }
        }
        if ((regions != null) && ((event == 1) || (event == 2) || (event == 3))) {
            // Maps a 960 by 540 screen into the 0..65536 space that region rectangles use. For
            // example, x 480 becomes (480 << 16) / 960 = 32768.
            x = (x << 16) / 960;
            y = (y << 16) / 540;
            for (int i = 0; i < regions.length; i += 7) {
                switch (regions[(i + 0)] & 0xF) {
                    case 0:
                        // Type 0 holds its key while this slot touches inside it and releases the
                        // key when the slot leaves or lifts. The flag stops repeated moves from
                        // pressing the key again.
                        if ((event != 3) && (inRegion(x, y, i))) {
                            if (regionFlags[(i / 7)][slotIdx] == 0) {
                                KeyState.pressKey(regions[(i + 5)]);
                                regionFlags[(i / 7)][slotIdx] = 1;
                            }
                        } else if (regionFlags[(i / 7)][slotIdx] == 1) {
                            KeyState.releaseKey(regions[(i + 5)]);
                            regionFlags[(i / 7)][slotIdx] = 0;
                        }
                        break;
                    case 4:
                        // Type 4 reads a 4-bit action for each transition from the upper nibbles
                        // of the type word: bit 1 sets the hold flag, 2 clears it, 4 presses the
                        // key and 8 releases it. Masking off the type nibble makes transition 0,
                        // where nothing happened, map to no action.
                        int transitions = regions[(i + 0)] & 0xFFFFFFF0;
                        boolean inside = inRegion(x, y, i);
                        int transition = 0;
                        boolean wasInside = regionFlags[(i / 7)][slotIdx] != 0;
                        if ((wasInside) && (event == 3)) {
                            transition = 3;
                        } else if ((!inside) && (wasInside)) {
                            transition = 5;
                        } else if (inside) {
                            if ((wasInside) && (event == 2)) {
                                transition = 2;
                            } else if ((!wasInside) && (event == 1)) {
                                transition = 1;
                            } else if ((!wasInside) && (event == 2)) {
                                transition = 4;
                            }
                        }
                        // For example, a type word of 0x00000054 gives nibble 5 for transition 1,
                        // so a touch down inside sets the flag and presses the key.
                        transition = transitions >> transition * 4 & 0xF;
                        if (transition != 0) {
                            if ((transition & 0x1) > 0) {
                                regionFlags[(i / 7)][slotIdx] = 1;
                            }
                            if ((transition & 0x2) > 0) {
                                regionFlags[(i / 7)][slotIdx] = 0;
                            }
                            if ((transition & 0x4) > 0) {
                                KeyState.pressKey(regions[(i + 5)]);
                            }
                            if ((transition & 0x8) > 0) {
                                KeyState.releaseKey(regions[(i + 5)]);
                            }
                        }
                        break;
                    case 3:
                        // Type 3 presses and releases in the same call. KeyState.advanceFrame
                        // still reports such a key as held for one frame.
                        if ((event == 1) && (inRegion(x, y, i))) {
                            KeyState.pressKey(regions[(i + 5)]);
                            KeyState.releaseKey(regions[(i + 5)]);
                        }
                        break;
                    case 2:
                        // Type 2 ignores touches outside it unless this slot already started
                        // inside. In that case, leaving the region ends the touch.
                        if ((!inRegion(x, y, i)) && (regionFlags[(i / 7)][slotIdx] == 0)) {
                            continue;
                        }
                        int subEvent = event;
                        if (!inRegion(x, y, i)) {
                            subEvent = 3;
                        }
                        // The coordinates passed on are the offset from the region's x and y,
                        // divided by its width and height through EvtaNex.div.
                        int mappedX = EvtaNex.div(x - regions[(i + 1)], regions[(i + 3)]);
                        int mappedY = EvtaNex.div(y - regions[(i + 2)], regions[(i + 4)]);
                        int keyCode = regions[(i + 5)];
                        if (regionFlags[(i / 7)][slotIdx] == 0) {
                            if (subEvent == 1) {
                                GameController.dispatchTouchStart(keyCode, mappedX, mappedY, slotIdx);
                                regionFlags[(i / 7)][slotIdx] = 1;
                            }
                        } else if (subEvent == 2) {
                            GameController.dispatchTouchMove(keyCode, mappedX, mappedY, slotIdx);
                        } else if ((subEvent == 3) && (regionFlags[(i / 7)][slotIdx] == 1)) {
                            GameController.dispatchTouchEnd(keyCode, mappedX, mappedY, slotIdx);
                            regionFlags[(i / 7)][slotIdx] = 0;
                        }
                        break;
                }
            }
        }
    }

    public static void setRegions(int activeSet, int[] regions) {
        if (regionFlags == null) {
            regionFlags = new int[50][5];
        }
        // Passing the same set id again does nothing, even with a different array.
        if (TouchDispatcher.activeSet != activeSet) {
            TouchDispatcher.regions = regions;
            TouchDispatcher.activeSet = activeSet;
            clearRegionFlags();
        }
    }

    public static synchronized void onTouchEvent(MotionEvent event) {
        int pointerId;
        // Below API level 5 only one pointer is reported, so ids are generated, and after each up
        // the id advances modulo 5. A released slot stays active until a commit frees it, and
        // pressSlot ignores an id that has an active slot, so reusing the old id would drop a
        // quick second tap.
        if (apiLevel < 5) {
            switch (event.getAction()) {
                case 0:
                    TouchSlots.pressSlot(activePointer, (int) (event.getX() * scale) - offsetX, (int) (event.getY() * scale) - offsetY);
                    break;
                case 2:
                    TouchSlots.moveSlot(activePointer, (int) (event.getX() * scale) - offsetX, (int) (event.getY() * scale) - offsetY);
                    break;
                case 1:
                    TouchSlots.releaseSlot(activePointer, (int) (event.getX() * scale) - offsetX, (int) (event.getY() * scale) - offsetY);
                    activePointer = ++activePointer % 5;
            }

        } else {
            int pointerIndex = PMVersionWrap.getPointerIndex(event.getAction());
            pointerId = PMVersionWrap.getPointerId(event, pointerIndex);
            // Masking keeps only the low byte of the action and drops the pointer index bits that
            // Android packs above it.
            int eventAction = event.getAction() & 0xFF;
            int px;
            int py;
            // A move event carries every pointer, so each one is updated, not only the action's
            // pointer.
            if (eventAction == 2) {
                for (pointerIndex = 0; pointerIndex < PMVersionWrap.getPointerCount(event); ++pointerIndex) {
                    pointerId = PMVersionWrap.getPointerId(event, pointerIndex);
                    px = (int) (PMVersionWrap.getPointerX(event, pointerIndex) * scale - offsetX);
                    py = (int) (PMVersionWrap.getPointerY(event, pointerIndex) * scale - offsetY);
                    TouchSlots.moveSlot(pointerId, px, py);
                }
                return;
            }
            px = (int) (PMVersionWrap.getPointerX(event, pointerIndex) * scale - offsetX);
            py = (int) (PMVersionWrap.getPointerY(event, pointerIndex) * scale - offsetY);
            switch (eventAction) {
                case 0:
                case 5:
                    TouchSlots.pressSlot(pointerId, px, py);
                    break;
                case 6:
                case 1:
                    TouchSlots.releaseSlot(pointerId, px, py);
                    break;
                case 3:
                    for (pointerIndex = 0; pointerIndex < PMVersionWrap.getPointerCount(event); ++pointerIndex) {
                        pointerId = PMVersionWrap.getPointerId(event, pointerIndex);
                        px = (int) (PMVersionWrap.getPointerX(event, pointerIndex) * scale - offsetX);
                        py = (int) (PMVersionWrap.getPointerY(event, pointerIndex) * scale - offsetY);
                        TouchSlots.releaseSlot(pointerId, px, py);
                    }
            }
        }
    }

    private static boolean inRegion(int x, int y, int offset) {
        x -= regions[(offset + 1)];
        y -= regions[(offset + 2)];
        // Bounds are inclusive, so a point exactly at x + width or y + height counts as inside.
        return (x >= 0) && (y >= 0) && (x <= regions[(offset + 3)]) && (y <= regions[(offset + 4)]);
    }

    public static void updateRegions() {
        // Before the commit, slots whose snapshot was state 4 get their up event. Such a tap had
        // its down dispatched in the previous frame, so the down and the up reach regions in
        // successive frames.
        for (int i = 0; i < 5; ++i) {
            TouchSlot slot = TouchSlots.snapshotSlots[i];
            switch (slot.state) {
                case 4:
                    dispatchRegion(slot.x, slot.y, 3, i);
            }
        }
        // The commit runs under the same class lock that onTouchEvent holds, so touch events
        // cannot change live slots mid-copy.
        commitSlots();
        for (int i = 0; i < 5; ++i) {
            TouchSlot slot = TouchSlots.snapshotSlots[i];
            switch (slot.state) {
                case 1:
                case 4:
                    dispatchRegion(slot.x, slot.y, 1, i);
                    break;
                case 3:
                    dispatchRegion(slot.x, slot.y, 3, i);
                    break;
                case 2:
                    // Held slots that have not moved since the last commit send nothing.
                    if ((slot.dx == 0) && (slot.dy == 0)) {
                        continue;
                    }
                    dispatchRegion(slot.x, slot.y, 2, i);
            }
        }
    }

    public static void clearRegionFlags() {
        if (regions == null) {
            return;
        }
        for (int i = 0; i < 50; ++i) {
            for (int j = 0; j < 5; ++j) {
                regionFlags[i][j] = 0;
            }
        }
    }

    private static synchronized void commitSlots() {
        TouchSlots.commit();
    }
}
