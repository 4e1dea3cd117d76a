package app.compass;

import app.economy.ServiceConfig;
import app.geometry2.Point2D;

// LampGroup -- three indicator lamps drawn relative to a shared canvas
// point.
//
// What it does:
// Owns one IndicatorLamp per slot, each with its own color row and
// anchor position. The canvas Y follows the overlay's view origin.
// Pointer hit tests go to every lamp, and every lamp is drawn in turn.
//
// Public surface (this class):
//   init()                        -- set up canvas + IndicatorLamp array
//   reset()                       -- no-op reset hook
//   update(int ms)                -- follow the view origin, then
//                                    advance every lamp
//   touch(int x, int y)           -- dispatch hit-tests to lamp slots
//   draw()                        -- paint every lamp at canvas offset
public final class LampGroup {
    // --- Color row identifiers used by lampOrder ---
    private static int LAMP_LEFT = 0;
    private static int LAMP_MID = 1;
    private static int LAMP_RIGHT = 2;

    // Color row used by each lamp slot.
    private static int[] lampOrder = {
        LAMP_RIGHT, LAMP_LEFT, LAMP_MID
    };

    // Anchor coordinates, one row per slot ([0]=x, [1]=y); halved once
    // in paused mode.
    private static int[][] lampSizes = {
        { 340, 330 },
        { 640, 300 },
        { 900, 350 }
    };

    private static IndicatorLamp[] lamps;
    private static Point2D canvas;

    // One-shot init latch so re-init() doesn't re-halve the anchor
    // coordinates.
    private static boolean initialized = false;

    public static void init() {
        if (initialized == false) {
            initialized = true;

            // The anchors are halved in place with integer division, e.g. {340, 330} becomes {170,
            // 165}. The init latch keeps this from compounding.
            if (ServiceConfig.paused == true) {
                for (int i = 0; i < lampSizes.length; i++) {
                    lampSizes[i][0] /= 2;
                    lampSizes[i][1] /= 2;
                }
            }
        }

        // Every init() call rebuilds canvas and all lamps, which drops any touches the old lamps
        // had latched.
        canvas = new Point2D();
        lamps = new IndicatorLamp[lampSizes.length];

        for (int i = 0; i < lamps.length; i++) {
            lamps[i] = new IndicatorLamp(lampOrder[i],
                lampSizes[i][0], lampSizes[i][1]);
        }
    }

    // Set the canvas Y from the overlay's view origin, then advance
    // every lamp slot.
    public static void update(int ms) {
        // Only canvas.y is written here, so canvas.x keeps the value it got when canvas was
        // created.
        canvas.y = Overlay.viewOrigin.y;

        for (int i = 0; i < lamps.length; i++) {
            lamps[i].advance(ms);
        }
    }

    public static void reset() {
    }

    // Dispatch a screen-space touch to every lamp slot.
    public static void touch(int tx, int ty) {
        // Every lamp is tested, not only the first hit, so one touch can latch several overlapping
        // lamps.
        for (int i = 0; i < lamps.length; i++) {
            lamps[i].hitTest(tx, ty);
        }
    }

    public static void draw() {
        for (int i = 0; i < lamps.length; i++) {
            lamps[i].draw(canvas);
        }
    }
}
