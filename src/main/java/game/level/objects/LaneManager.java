package game.level.objects;

import app.ease.Interpolator;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.viewport2.Camera;
import game.level.track.PathTimer;

/** Scrolling lane sprites: selection, cursor tracking, drawing. */
public final class LaneManager {

    /** Y of the lane bases (halved once when ServiceConfig.paused is set). */
    private static int baseY = 574;
    /** Lane spacing in pixels. */
    public static int laneWidth;
    /** Number of lanes: one screen width of lanes plus two. */
    public static int laneCount;
    /** Type of each sprite frame, compared with the button index on release. */
    private static int[] laneTypes = {2, 2, 2, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 2, 0, 2, 2};
    private static Point2D cursor;
    private static Interpolator[] moveTimers, fadeTimers, hitTimers;
    private static int[] laneTargets, spriteFrames;
    private static int selectedLane;
    private static Camera[] laneSprites;
    /** Set once the one-time lane count and baseline setup has run. */
    private static boolean initialized = false;

    public static int laneTypeOf(int index) {
        // currentIndex 0 to 17 indexes the 18-entry type table, one entry per frame id 1792 to
        // 1809.
        int v = laneSprites[index].currentIndex;
        return laneTypes[v];
    }

    public static int findLane(int x, int y) {
        for (int i = 0; i < laneSprites.length; i++)
            if (laneSprites[i].contains(x, y)) {
                // The first sprite in index order that contains the point becomes the held lane.
                selectedLane = i;
                updateCursor(x,y);
                return i;
            }
        return -1;
    }

    public static void init() {
        if (!initialized) {
            initialized = true;
            laneWidth = 160;
            // 1280 / 160 + 2 gives 10 slots, which makes 1600 px of track.
            laneCount = (1280 / laneWidth + 2);
            // Halved only once, under the initialized guard; 574 becomes 287.
            if (ServiceConfig.paused) baseY /= 2;
        }
        selectedLane = -1;
        cursor = new Point2D();
        laneTargets = new int[laneCount];
        moveTimers = new Interpolator[laneCount];
        fadeTimers = new Interpolator[laneCount];
        hitTimers = new Interpolator[laneCount];
        spriteFrames = new int[18];
        for (int i = 0; i < spriteFrames.length; i++) spriteFrames[i] = (i + 1792);
        laneSprites = new Camera[laneCount];
        for (int i = 0; i < laneSprites.length; i++) {
            laneSprites[i] = new Camera(spriteFrames, false);
            // Lanes stay hidden until selectLane shows them as they wrap.
            laneSprites[i].enabled = false;
            moveTimers[i] = new Interpolator(1280, 4);
            fadeTimers[i] = new Interpolator(768, 8);
            hitTimers[i] = new Interpolator(65536, 15);
            laneTargets[i] = -1;
        }
    }

    /** Resets a lane that scrolled back in (unless it is held): even lanes get a
       random frame and become visible, odd lanes stay hidden. */
    public static void selectLane(int index) {
        // A held lane keeps its frame and timers even when its slot wraps.
        if (index != selectedLane) {
            laneSprites[index].enabled = false;
            // Only even slots show a sprite, so visible lanes are 320 px apart.
            if (index % 2 == 0) {
                int v = MersenneTwister.nextIntInRange(0, 17);
                laneSprites[index].selectFrame(v);
                laneSprites[index].enabled = true;
            }
            moveTimers[index].reset(PathTimer.positionOf(index));
            fadeTimers[index].reset(baseY);
            // Resets to full scale, undoing a shrink from an earlier hit.
            hitTimers[index].reset(65536);
        }
    }

    /** Ends the current selection; on a hit the selected sprite shrinks away. */
    public static void endSelection(boolean b) {
        // Needs a held lane; with selectedLane at -1 this index is out of bounds.
        if (b) hitTimers[selectedLane].setTarget(0);
        selectedLane = -1;
    }

    /** Update the preview cursor.
       @return the vertical offset applied (64 unless ServiceConfig.guest) */
    public static int updateCursor(int x, int y) {
        // Subtracts 64 from y unless guest; onRelease hit-tests with the same offset.
        int drop = ServiceConfig.guest ? 0 : 64;
        cursor.set(x, y - drop);
        return drop;
    }

    public static void clear() {
        laneTargets = null;
        spriteFrames = null;
        cursor = null;
        for (int i = 0; i < laneSprites.length; i++) laneSprites[i] = null;
        for (int i = 0; i < moveTimers.length; i++) moveTimers[i] = null;
        for (int i = 0; i < fadeTimers.length; i++) fadeTimers[i] = null;
        for (int i = 0; i < hitTimers.length; i++) hitTimers[i] = null;
    }

    /** Moves each lane sprite toward its slot (or the cursor while held) and advances its timers. */
    public static void updateLanes() {
        for (int i = 0; i < laneSprites.length; i++) {
            // A lane shrinking after a hit, with target 0, keeps its last position until
            // selectLane resets it.
            if (hitTimers[i].target >= 65536) {
                if (i != selectedLane) {
                    moveTimers[i].setTarget(PathTimer.positionOf(i));
                    fadeTimers[i].setTarget(baseY);
                }
                else {
                    // A held lane jumps to the cursor with no easing.
                    moveTimers[i].reset(cursor.x);
                    fadeTimers[i].reset(cursor.y);
                }

            }
                laneSprites[i].updateTime();
                laneSprites[i].setFocusPosition(moveTimers[i].value, fadeTimers[i].value);
                laneSprites[i].scale = hitTimers[i].value;
                moveTimers[i].advance();
                fadeTimers[i].advance();
                hitTimers[i].advance();
        }
    }

    /** Draws each lane's base, then the lane sprites. */
    public static void drawLanes() {
        int originY = baseY;
        for (int i = 0; i < laneSprites.length; i++)
            TileCache.drawAt(1754, PathTimer.positionOf(i) - laneWidth / 2, originY);
        for (int i = 0; i < laneSprites.length; i++) {
            PathTimer.positionOf(i);
            laneSprites[i].drawAtOrigin();
        }
    }
}
