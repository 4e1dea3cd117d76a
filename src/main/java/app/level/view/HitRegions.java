/*
 * Builds and queries the three tap areas, three zone buttons and two corner buttons of the level
 * layout. On its first call, init halves the coordinate tables when ServerConfig.tutorialDone is
 * set. It then recreates the rectangles and sprites from those tables on each call. findHitArea
 * and findZoneButton return the first index containing a point, or -1, and LevelController
 * compares the zone index with a lane kind. The remaining methods step and render the sprites, and
 * release empties the arrays.
 */
package app.level.view;

import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.media.Sprite;

public final class HitRegions {
    private static Rect2[] hitAreas;
    private static short[] buttonIdsA = {13292, 13296};
    private static short[] buttonIdsC = {13293, 13295};
    private static Sprite[] zoneButtons;
    private static short[] buttonIdsB = {13294, 13297};
    /**
     * Four numbers per area, passed to Rect2 in this order.
     */
    private static int[][] hitRects = {
            {298, 207, 377, 340},
            {380, 259, 454, 498},
            {737, 208, 895, 524}
    };
    private static int[][] buttonPositions = {
            {401, 210},
            {486, 381},
            {706, 288}
    };
    private static int[][] cornerPositions = {
            {404, 596},
            {978, 592}
    };
    /**
     * Guards the halving: the tables are static and halved in place, so a second pass would shrink
     * them again.
     */
    private static boolean initialized = false;
    private static Sprite[] cornerButtons;

    public static int findZoneButton(int touchX, int touchY) {
        for (int i = 0; i < zoneButtons.length; i++) {
            if (zoneButtons[i].containsPoint(touchX, touchY)) {
                return i;
            }
        }
        return -1;
    }

    public static void init() {
        if (!initialized) {
            initialized = true;
            // Layout is halved once when the flag is set
            if (ServerConfig.tutorialDone) {
                for (int i = 0; i < hitRects.length; i++) {
                    for (int j = 0; j < hitRects[i].length; j++) {
                        int[] rect = hitRects[i];
                        // Integer division rounds down: {298, 207, 377, 340} becomes {149, 103,
                        // 188, 170}.
                        rect[j] /= 2;
                    }
                }
                for (int i = 0; i < buttonPositions.length; i++) {
                    for (int j = 0; j < buttonPositions[i].length; j++) {
                        int[] pos = buttonPositions[i];
                        pos[j] /= 2;
                    }
                }
                for (int i = 0; i < cornerPositions.length; i++) {
                    for (int j = 0; j < cornerPositions[i].length; j++) {
                        int[] pos = cornerPositions[i];
                        pos[j] /= 2;
                    }
                }
            }
        }

        hitAreas = new Rect2[3];
        zoneButtons = new Sprite[3];
        cornerButtons = new Sprite[2];
        zoneButtons[0] = new Sprite(buttonIdsA);
        // Slot 1 uses the B ids and slot 2 uses the C ids.
        zoneButtons[1] = new Sprite(buttonIdsB);
        zoneButtons[2] = new Sprite(buttonIdsC);
        cornerButtons[0] = new Sprite((short) 13291);
        cornerButtons[1] = new Sprite((short) 13291);

        for (int i = 0; i < hitAreas.length; i++) {
            hitAreas[i] = new Rect2(
                    hitRects[i][0], hitRects[i][1],
                    hitRects[i][2], hitRects[i][3]
            );
        }

        for (int i = 0; i < zoneButtons.length; i++) {
            zoneButtons[i].setPosition(
                    buttonPositions[i][0], buttonPositions[i][1]
            );
        }

        for (int i = 0; i < cornerButtons.length; i++) {
            cornerButtons[i].setPosition(
                    cornerPositions[i][0], cornerPositions[i][1]
            );
        }

        // These target and current values are fixed and are not halved with the layout tables.
        zoneButtons[0].setTarget(60, 130);
        zoneButtons[1].setTarget(108, 128);
        zoneButtons[2].setTarget(64, 149);
        zoneButtons[0].setCurrentPosition(15, 65);
        zoneButtons[1].setCurrentPosition(27, 64);
        zoneButtons[2].setCurrentPosition(16, 74);
    }

    public static int findHitArea(int x, int y) {
        for (int i = 0; i < hitAreas.length; i++) {
            if (hitAreas[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public static void release() {
        for (int i = 0; i < hitAreas.length; i++) {
            hitAreas[i] = null;
        }
        for (int i = 0; i < cornerButtons.length; i++) {
            cornerButtons[i] = null;
        }
        for (int i = 0; i < zoneButtons.length; i++) {
            zoneButtons[i] = null;
        }
    }

    public static void drawButtons() {
        // Bounded by hitAreas.length, which equals zoneButtons.length at 3.
        for (int i = 0; i < hitAreas.length; i++) {
            zoneButtons[i].updateTime();
        }
        for (int i = 0; i < cornerButtons.length; i++) {
            cornerButtons[i].updateTime();
        }
    }

    public static void updateZones() {
        for (int i = 0; i < hitAreas.length; i++) {
            zoneButtons[i].render();
        }
    }

    public static void updateCorners() {
        for (int i = 0; i < cornerButtons.length; i++) {
            cornerButtons[i].render();
        }
    }
}
