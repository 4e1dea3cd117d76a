/*
 * Keeps five live touch slots, which onTouchEvent fills between frames, and a snapshot copy that
 * frame code reads. A slot goes to state 1 on press and to 2 once a commit sees it still down. On
 * release it goes to 3, or to 4 if it was still in state 1. It returns to 0 at the commit after
 * the release was published. commit advances these states by comparing each live slot with the
 * snapshot at the same index, then copies live into snapshot.
 */
package app.input3;

public final class TouchSlots {
    private static TouchSlot[] liveSlots = new TouchSlot[5];
    public static TouchSlot[] snapshotSlots = new TouchSlot[5];

    private static TouchSlot findSlot(int pointerId) {
        for (int i = 0; i < 5; ++i) {
            // Free slots (state 0) are skipped, so a pointer id only matches an active slot.
            if ((liveSlots[i].state != 0) && (liveSlots[i].id == pointerId)) {
                return liveSlots[i];
            }
        }
        return null;
    }

    public static void init() {
        for (int i = 0; i < liveSlots.length; ++i) {
            liveSlots[i] = new TouchSlot();
        }
        for (int i = 0; i < snapshotSlots.length; ++i) {
            snapshotSlots[i] = new TouchSlot();
        }
    }

    public static void pressSlot(int pointerId, int x, int y) {
        TouchSlot slot = findSlot(pointerId);
        TouchSlot targetSlot = null;
        // A press is ignored if its pointer id already has an active slot, or if all five slots
        // are busy.
        if (slot == null) {
            for (int i = 0; i < 5; ++i) {
                if (liveSlots[i].state == 0) {
                    targetSlot = liveSlots[i];
                    break;
                }
            }
            if (targetSlot != null) {
                targetSlot.id = pointerId;
                targetSlot.x = x;
                targetSlot.y = y;
                targetSlot.dx = 0;
                targetSlot.dy = 0;
                targetSlot.state = 1;
            }
        }
    }

    public static void commit() {
        for (int i = 0; i < 5; ++i) {
            switch (snapshotSlots[i].state) {
                case 1:
                    if (liveSlots[i].state == 1) {
                        liveSlots[i].state = 2;
                    } else if (liveSlots[i].state == 4) {
                        liveSlots[i].state = 3;
                    }
                    break;
                case 4:
                case 3:
                    if ((liveSlots[i].state == 3) || (liveSlots[i].state == 4)) {
                        liveSlots[i].state = 0;
                    }
            }

            snapshotSlots[i].id = liveSlots[i].id;
            snapshotSlots[i].x = liveSlots[i].x;
            snapshotSlots[i].y = liveSlots[i].y;
            snapshotSlots[i].dx = liveSlots[i].dx;
            snapshotSlots[i].dy = liveSlots[i].dy;
            snapshotSlots[i].state = liveSlots[i].state;

            // Movement is zeroed after copying, so the snapshot carries only the movement since
            // the previous commit.
            if (liveSlots[i].state != 0) {
                liveSlots[i].dx = 0;
                liveSlots[i].dy = 0;
            }
        }
    }

    public static void moveSlot(int pointerId, int x, int y) {
        TouchSlot slot = findSlot(pointerId);
        // Moves are dropped while the slot is still in state 1, that is, until a commit has
        // published the press, so the down position is the one dispatched.
        if ((slot != null) && (slot.state != 1)) {
            slot.dx += x - slot.x;
            slot.dy += y - slot.y;
            slot.x = x;
            slot.y = y;
        }
    }

    public static void releaseSlot(int pointerId, int x, int y) {
        TouchSlot slot = findSlot(pointerId);
        if (slot != null) {
            slot.dx += x - slot.x;
            slot.dy += y - slot.y;
            slot.x = x;
            slot.y = y;
            if (slot.state == 1) {
                slot.state = 4;
            } else {
                slot.state = 3;
            }
        }
    }
}
