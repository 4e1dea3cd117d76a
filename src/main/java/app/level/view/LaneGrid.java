/*
 * Manages the ring of lane cells as Viewports, each with interpolators for x, y and scale. init
 * sizes the arrays from cellCount, and EnemyPath.advance calls select when a cell wraps. drawCells
 * steers each cell toward its path slot, or, while held, snaps it to the pointer position that
 * locate and toLocal store in selector. deselect(true) sends the held cell's scale to 0.
 * getLaneType maps a cell's levelIndex through laneKinds so LevelController can compare it with a
 * zone.
 */
package app.level.view;

import app.interpolation.Interpolator;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import game.fog.FogGrid;
import app.geom2.Vector2i;
import app.viewport.Viewport;

public final class LaneGrid {

    /**
     * One lane kind, 0 to 2, per entry; the 18 entries match the 18 sprite ids.
     */
    private static int[] laneKinds = {2, 2, 2, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 2, 0, 2, 2};
    public static int cellSize;
    private static int selected;
    private static boolean initialized = false;
    private static int spawnY = 574;
    private static Interpolator[] frameC;
    private static Vector2i selector;
    private static int[] sprites;
    public static int cellCount;
    private static Interpolator[] frameB;
    private static Interpolator[] frameA;
    private static int[] lastIndexes;
    private static Viewport[] cells;

    public static int getLaneType(int index) {
        int laneId = cells[index].levelIndex;
        return laneKinds[laneId];
    }

    public static int locate(int x, int y) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].containsPoint(x, y)) {
                selected = i;
                toLocal(x, y);
                return i;
            }
        }
        return -1;
    }

    public static void init() {
        if (!initialized) {
            initialized = true;
            cellSize = 160;
            // With cellSize 160 this gives 1280 / 160 + 2 = 10 cells.
            cellCount = 1280 / cellSize + 2;
            if (ServerConfig.tutorialDone) {
                // Halved once, to 287.
                spawnY /= 2;
            }
        }

        selected = -1;
        selector = new Vector2i();
        lastIndexes = new int[cellCount];
        frameA = new Interpolator[cellCount];
        frameB = new Interpolator[cellCount];
        frameC = new Interpolator[cellCount];
        sprites = new int[18];
        for (int i = 0; i < sprites.length; i++) {
            // Frame ids run from 1792 to 1809.
            sprites[i] = i + 1792;
        }
        cells = new Viewport[cellCount];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Viewport(sprites, false);
            cells[i].active = false;
            frameA[i] = new Interpolator(1280, 4);
            frameB[i] = new Interpolator(768, 8);
            // Scale starts at 65536; drawCells steers a cell only while its scale target is still
            // at least that.
            frameC[i] = new Interpolator(65536, 15);
            lastIndexes[i] = -1;
        }
    }

    public static void select(int index) {
        // The held cell is skipped, so it stays with the pointer when it wraps.
        if (index != selected) {
            cells[index].active = false;
            // Only every other cell gets a random frame and is shown
            if (index % 2 == 0) {
                int frameId = MersenneRandom.nextRange(0, 17);
                Viewport vp = cells[index];
                vp.setFrame(frameId);
                vp.active = true;
            }
            frameA[index].reset(app.level.phase.EnemyPath.getProgress(index));
            frameB[index].reset(spawnY);
            frameC[index].reset(65536);
        }
    }

    public static void deselect(boolean reject) {
        if (reject) {
            // Expects a held cell; LevelController ensures this by checking hitIndex, which came
            // from locate.
            frameC[selected].setTarget(0);
        }
        selected = -1;
    }

    public static int toLocal(int x, int y) {
        int clearance = 0;
        if (!ServerConfig.vibrationOn) {
            // Without vibration, the selector sits 64 above the touch. The offset is returned so
            // callers can apply the same shift.
            clearance = 64;
        }
        selector.setXY(x, y - clearance);
        return clearance;
    }

    public static void release() {
        lastIndexes = null;
        sprites = null;
        selector = null;
        for (int i = 0; i < cells.length; i++) {
            cells[i] = null;
        }
        for (int i = 0; i < frameA.length; i++) {
            frameA[i] = null;
        }
        for (int i = 0; i < frameB.length; i++) {
            frameB[i] = null;
        }
        for (int i = 0; i < frameC.length; i++) {
            frameC[i] = null;
        }
    }

    public static void drawCells() {
        for (int i = 0; i < cells.length; i++) {
            // A cell sent to scale 0 keeps its last targets and shrinks in place until select
            // resets it.
            if (frameC[i].target >= 65536) {
                if (i != selected) {
                    frameA[i].setTarget(app.level.phase.EnemyPath.getProgress(i));
                    frameB[i].setTarget(spawnY);
                } else {
                    // reset rather than setTarget makes the held cell jump to the pointer instead
                    // of easing there.
                    frameA[i].reset(selector.x);
                    frameB[i].reset(selector.y);
                }
            }
            cells[i].tick();
            cells[i].setPosition(frameA[i].value, frameB[i].value);
            cells[i].scale = frameC[i].value;
            frameA[i].advance();
            frameB[i].advance();
            frameC[i].advance();
        }
    }

    public static void drawAll() {
        int y = spawnY;
        for (int i = 0; i < cells.length; i++) {
            // Each cell's backdrop is drawn at spawnY, half a cell left of its progress.
            int x = app.level.phase.EnemyPath.getProgress(i) - cellSize / 2;
            FogGrid.drawAt(1754, x, y);
        }
        for (int i = 0; i < cells.length; i++) {
            int x = app.level.phase.EnemyPath.getProgress(i);
            int size = cellSize;
            cells[i].drawCurrent();
        }
    }
}
