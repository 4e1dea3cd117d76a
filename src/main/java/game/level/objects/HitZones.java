/*
 * Holds the round's three press rectangles, three button sprites and two marker sprites. init
 * builds them from the layout tables, zoneAt tests a press against the rectangles, and buttonAt
 * tests a release against the button sprites. Each returns the first matching index. On each step
 * drawButtons advances the sprites, and updateButtons and updateMarkers draw them during the
 * frame. clear nulls the entries but keeps the arrays, so init must run again before any other
 * call.
 */
package game.level.objects;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.economy.ServiceConfig;

/** Three hit rectangles with their three button sprites, plus two marker sprites,
   built from layout tables. */
public final class HitZones {

    /** Layout tables, halved once when ServiceConfig.paused is set. */
    private static int[][] zoneRects = {{298, 207, 377, 340}, {380, 259, 454, 498}, {737, 208, 895, 524}};
    /**
     * Each row is an x, y pair; zoneRects rows hold the four values passed straight to Rect2.
     */
    private static int[][] buttonPositions = {{401, 210}, {486, 381}, {706, 288}};
    private static int[][] markerPositions = {{404, 596}, {978, 592}};
    /** Set once the one-time layout scaling has run. */
    private static boolean initialized = false;
    /** Frame ids of the three button sprites. */
    private static short[] primaryIds = {13292, 13296};
    private static short[] secondaryIds = {13294, 13297};
    private static short[] tertiaryIds = {13293, 13295};
    private static SpritePlayer[] markers;
    private static Rect2[] hitZones;
    private static SpritePlayer[] buttons;

    /** Hit-test: index of the button containing the point, or -1. */
    public static int buttonAt(int x, int y) {
        // The first match wins, so where buttons overlap the lower index is reported.
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i].contains(x, y)) return i;
        return -1;
    }

    public static void init() {
        // Halving rewrites the static tables in place, so this flag stops a later round from
        // halving them again (298 would fall to 74 instead of 149).
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused)
                for (int i = 0; i < zoneRects.length; i++)
                    for (int j = 0; j < zoneRects[i].length; j++) zoneRects[i][j] /= 2;
            if (ServiceConfig.paused)
                for (int i = 0; i < buttonPositions.length; i++)
                    for (int j = 0; j < buttonPositions[i].length; j++) buttonPositions[i][j] /= 2;
            if (ServiceConfig.paused)
                for (int i = 0; i < markerPositions.length; i++)
                    for (int j = 0; j < markerPositions[i].length; j++) markerPositions[i][j] /= 2;
        }
        // The sprites and rectangles are rebuilt on every call from the tables as they stand,
        // halved or not.
        hitZones = new Rect2[3];
        buttons = new SpritePlayer[3];
        markers = new SpritePlayer[2];
        buttons[0] = new SpritePlayer(primaryIds);
        buttons[1] = new SpritePlayer(secondaryIds);
        buttons[2] = new SpritePlayer(tertiaryIds);
        markers[0] = new SpritePlayer((short) 13291);
        markers[1] = new SpritePlayer((short) 13291);
        for (int i = 0; i < hitZones.length; i++)
            hitZones[i] = new Rect2(zoneRects[i][0], zoneRects[i][1], zoneRects[i][2], zoneRects[i][3]);
        for (int i = 0; i < buttons.length; i++)
            buttons[i].setPosition(buttonPositions[i][0], buttonPositions[i][1]);
        for (int i = 0; i < markers.length; i++)
            markers[i].setPosition(markerPositions[i][0], markerPositions[i][1]);
        // These target and origin offsets are literals and are not halved with the tables.
        buttons[0].setTarget(60, 130);
        buttons[1].setTarget(108, 128);
        buttons[2].setTarget(64, 149);
        buttons[0].setOrigin(15, 65);
        buttons[1].setOrigin(27, 64);
        buttons[2].setOrigin(16, 74);
    }

    /** Hit-test: index of the rectangle containing the point, or -1. */
    public static int zoneAt(int x, int y) {
        // StageController uses this on press to choose which sound plays.
        for (int i = 0; i < hitZones.length; i++)
            if (hitZones[i].contains(x, y)) return i;
        return -1;
    }

    public static void clear() {
        // The arrays keep their length of three with null entries, so the hit-tests and draw loops
        // would dereference null until init runs.
        for (int i = 0; i < hitZones.length; i++) hitZones[i] = null;
        for (int i = 0; i < markers.length; i++) markers[i] = null;
        for (int i = 0; i < buttons.length; i++) buttons[i] = null;
    }

    /** Updates the button and marker sprites. */
    public static void drawButtons() {
        // The loop bound uses hitZones.length, which equals the button count of 3 that init sets.
        for (int i = 0; i < hitZones.length; i++) buttons[i].update();
        for (int i = 0; i < markers.length; i++) markers[i].update();
    }

    /** Draws the button sprites. */
    public static void updateButtons() {
        for (int i = 0; i < hitZones.length; i++) buttons[i].drawAtStart();
    }

    /** Draws the marker sprites. */
    public static void updateMarkers() {
        for (int i = 0; i < markers.length; i++) markers[i].drawAtStart();
    }
}
