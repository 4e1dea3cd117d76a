package app.fx.tween;

import app.input3.TouchDispatcher;
import app.evtanex.EvtaNex;

/**
 * Input zone manager for touch-reactive interactive elements.
 *
 * <p>Tracks 6 rectangular zones and manages their interaction state across touches and releases.
 * State values: 0=untouched, 1=touched, 2=held.
 */
public final class Zone {

    private static int      count;
    private static int[]    regionBounds;
    private static int[]    bounds;
    private static int[]    states;
    public static boolean enabled;
    private static boolean active;

    /**
     * Region sets passed to the TouchDispatcher; set 1 or 2 is chosen by ActorState.mode.
     */
    public static int[][] regionTable = {
            {2, 0,0,0,0, 0,0},
            {2, 0,0,0x7fff,0xffff, 1, 0, 2, 0,0,0xffff,0xffff, 3, 0},
            {0, 0, 0x38e3,0x2800,0x471c,0x80, 0,0,0, 0x7fff,0x2800,0x471c,0x08, 0,0, 0xd7ff,0x38e3,0x2800,0x471c,0x100, 0,0, 0xd7ff,0x7fff,0x2800,0x471c,0x10, 0,2, 0,0,0xffff,0xffff, 3, 0},
    };

    /**
     * Maps a zone instance ID to its index in the active zone array.
     * Scans backwards, returning -1 if the ID is not found.
     */
    private static int indexOf(int id)
    {
        // regionBounds holds the IDs passed to initialize as bounds. count is always 6 once
        // initialize has run.
        for (int i = count; --i >= 0; )
            if (regionBounds[i] == id) return i;
        return -1;
    }

    // =====================
    //  Public API
    // =====================

    /** Clears current and last touch positions. */
    public static void clear()
    {
        setTouch(-1, -1);
        setLastTouch(-1, -1);
    }

    /**
     * Updates all zones for a new touch position.
     * Finds which zone contains the touch point and advances its state from "touched" to "held".
     * If the point is outside a zone, that zone is reset to untouched.
     */
    public static void update(int rawX, int rawY)
    {
        // The same scaling is used in markHit, so both methods test the same rectangles.
        int x = EvtaNex.mul(rawX, Constants.limitXLarge) >> 16;
        int y = EvtaNex.mul(rawY, Constants.limitYLarge) >> 16;
        int j = 0;

        for (int i = 0; i < count; i++, j += 4)
        {
            // Only a zone already in state 1 or 3 moves to 2. A zone at 0 stays 0 even while the
            // point is inside it.
            if (contains(x, y, bounds[j + 0], bounds[j + 1], bounds[j + 2], bounds[j + 3]))
            {
                // Inside zone: advance from state 1 or 3 to "held" (2)
                if (states[i] == 1 || states[i] == 3)
                    states[i] = 2;
            }
            else
            {
                // Outside zone: reset to untouched
                states[i] = 0;
            }
        }
    }

    /**
     * Marks every zone containing the given position as touched.
     */
    public static void markHit(int type, int rawX, int rawY)
    {
        // An event is skipped only when all three hold: x below 0x8000, type 3, and the system
        // active.
        if (rawX >= 0x8000 || type != 3 || !active)
        {
            int x = EvtaNex.mul(rawX, Constants.limitXLarge) >> 16;
            int y = EvtaNex.mul(rawY, Constants.limitYLarge) >> 16;
            int j = 0;

            for (int i = 0; i < count; i++, j += 4)
            {
                if (contains(x, y, bounds[j + 0], bounds[j + 1], bounds[j + 2], bounds[j + 3]))
                    states[i] = 1;
            }
        }
    }

    /**
     * Initializes the zone system with the given zone geometry and IDs.
     *
     * @param mode         unused
     * @param regions      zone rectangles, four values per zone
     * @param bounds       zone instance IDs
     * @param resetAll     whether type 3 touches with x below 0x8000 are skipped
     */
    public static void initialize(int mode, int[] regions, int[] bounds, boolean resetAll)
    {
        // The zone count is fixed at 6, so regions needs at least 24 values and bounds at least 6.
        // The names cross: regions become the rectangles and bounds become the IDs.
        count        = 6;
        Zone.regionBounds = bounds;
        Zone.bounds = regions;
        states       = new int[6];
        active     = resetAll;
        for (int i = 0; i < count; i++)
        {
            states[i] = 0;
        }
        enabled = false;
        // activeSet is cleared before a region set is installed.
        TouchDispatcher.activeSet = -1;

        // Mode 1 selects set 1 and any other mode selects set 2; set 0 is never chosen here.
        if (ActorState.mode == 1)
        {
            TouchDispatcher.setRegions(1, regionTable[1]);
        }
        else
        {
            TouchDispatcher.setRegions(2, regionTable[2]);
        }

        PlayerController.resetDefaults();
    }

    /** Returns whether the given zone is in state 1 or 3. */
    public static boolean isHit(int id)
    {
        int idx = indexOf(id);
        // Unknown IDs give false in all three queries.
        return idx >= 0 && (states[idx] == 1 || states[idx] == 3);
    }

    /** Returns whether the given zone is in the touched state (1). */
    public static boolean isPressed(int id)
    {
        int idx = indexOf(id);
        return idx >= 0 && states[idx] == 1;
    }

    /** Returns whether the given zone is in the held state (2). */
    public static boolean isReleased(int id)
    {
        int idx = indexOf(id);
        return idx >= 0 && states[idx] == 2;
    }

    // =====================
    //  Internal helpers
    // =====================

    private static boolean contains(int x, int y, int minX, int minY, int maxX, int maxY)
    {
        // Edges are inclusive on both axes.
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    /** Stores the current (raw) touch position. */
    public static int touchX = -1, touchY = -1;
    /** Stores the last known touch position. */
    public static int lastX  = -1, lastY  = -1;
    public static void setTouch(int x, int y)
    {
        // Setting the current touch also overwrites the last one.
        touchX = x;
        touchY = y;
        lastX = x;
        lastY = y;
    }
    public static void setLastTouch(int x, int y)
    {
        lastX = x;
        lastY = y;
    }
}
