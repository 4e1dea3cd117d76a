package game.level.track;

import app.ease.Interpolator;
import app.economy.EvtaNex;
import app.economy.ServiceConfig;
import game.level.objects.LaneManager;

/** Scroll controller for the lanes: holds each slot's scroll position, the eased
   scroll speed and the per-difficulty speed (8192/8192/12288). */
public final class PathTimer {

    /** Per-difficulty cruise speed; the [mode] entry is loaded into the easer. */
    private static int[] speedByDifficulty = {8192, 8192, 12288};

    private static int[] lanes;          // allocated per slot, not read
    private static int[] positions;      // 16.16 scroll position per slot
    private static Interpolator timer;   // eased scroll speed
    private static int slotCount, head, currentSpeed = speedByDifficulty[0];

    public static int positionOf(int i) {
        // With laneWidth 160, slot 0 starts at 0 and reports -160, and slot 1 reports 0.
        return EvtaNex.roundShift16(positions[i]) - LaneManager.laneWidth;
    }

    public static void init() {
        slotCount = LaneManager.laneCount;
        currentSpeed = speedByDifficulty[ServiceConfig.mode];
        head = 0;
        lanes = new int[slotCount];
        positions = new int[slotCount];
        timer = new Interpolator(0, 30);
        for (int i = 0; i < positions.length; i++)
            positions[i] = (LaneManager.laneWidth << 16) * i;
    }

    public static void advance(int dt) {
        timer.advance();
        for (int i = 0; i < positions.length; i++)
            positions[i] -= timer.value * dt;
        // At most one slot wraps per call. It jumps 1600 px with ten lanes, landing behind the
        // last slot, and head moves to the next slot.
        if (positions[head] < 0) {
            positions[head] += slotCount * (LaneManager.laneWidth << 16);
            LaneManager.selectLane(head);
            head = (head + 1) % slotCount;
        }
    }

    public static void release() {
        timer = null;
        lanes = null;
        positions = null;
    }

    public static void flush() {
        // Starts the scroll; called just before the running state is entered.
        timer.setTarget(currentSpeed);
    }
}
