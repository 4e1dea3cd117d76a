/*
 * Builds three tower sprites, two upgrade buttons and three press regions from fixed coordinate
 * tables, and answers which of them a point falls in. StageFlow.hover uses regionAt on a press and
 * touchUp uses towerAt on a release; both return 0..2, the same range as Board.cellColor. init
 * must come before the lookups, refresh and drawing. release only empties the arrays, so init must
 * run again before reuse.
 */
package app.game.stage.scene;

import app.currency.tracking.ServiceConfig;
import app.geom.Rect2;
import app.sprite.AnimatedActor;

public final class TowerPanel {
    private static AnimatedActor[] upgradeButtons;
    private static Rect2[] hitRegions;
    private static AnimatedActor[] towerSprites;

    private static short[] upgradeIconIds = {13292, 13296};
    private static short[] towerIconIds = {13294, 13297};
    private static short[] upgradeIconCount = {13293, 13295};
    private static int[][] hitRegionRects = {
            {298, 207, 377, 340},
            {380, 259, 454, 498},
            {737, 208, 895, 524}
    };

    private static int[][] towerRects = {
            {401, 210},
            {486, 381},
            {706, 288}
    };

    private static int[][] upgradeRects = {
            {404, 596},
            {978, 592}
    };

    private static boolean initialized = false;

    /**
     * Returns the first tower sprite whose area contains the point, so where sprites overlap the
     * lower index wins; -1 when none does.
     */
    public static int towerAt(int x, int y) {
        for (int i = 0; i < towerSprites.length; ++i) {
            if (towerSprites[i].containsPoint(x, y)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The coordinate tables are static and shared, so the pendingSync halving runs only once; the
     * initialized flag stops a later round from halving them again (298 becomes 149 once, never
     * 74). Each call then builds fresh sprites and regions from the tables.
     */
    public static void init() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                for (int i = 0; i < hitRegionRects.length; ++i) {
                    for (int j = 0; j < hitRegionRects[i].length; ++j) {
                        hitRegionRects[i][j] /= 2;
                    }
                }

                for (int i = 0; i < towerRects.length; ++i) {
                    for (int j = 0; j < towerRects[i].length; ++j) {
                        towerRects[i][j] /= 2;
                    }
                }

                for (int i = 0; i < upgradeRects.length; ++i) {
                    for (int j = 0; j < upgradeRects[i].length; ++j) {
                        upgradeRects[i][j] /= 2;
                    }
                }
            }
        }

        hitRegions = new Rect2[3];
        towerSprites = new AnimatedActor[3];
        upgradeButtons = new AnimatedActor[2];
        // Each tower sprite gets a two-id array; both upgrade buttons use the same single id.
        towerSprites[0] = new AnimatedActor(upgradeIconIds);
        towerSprites[1] = new AnimatedActor(towerIconIds);
        towerSprites[2] = new AnimatedActor(upgradeIconCount);
        upgradeButtons[0] = new AnimatedActor((short) 13291);
        upgradeButtons[1] = new AnimatedActor((short) 13291);

        for (int i = 0; i < hitRegions.length; ++i) {
            hitRegions[i] = new Rect2(hitRegionRects[i][0], hitRegionRects[i][1], hitRegionRects[i][2], hitRegionRects[i][3]);
        }

        for (int i = 0; i < towerSprites.length; ++i) {
            towerSprites[i].setWorldPos(towerRects[i][0], towerRects[i][1]);
        }

        for (int i = 0; i < upgradeButtons.length; ++i) {
            upgradeButtons[i].setWorldPos(upgradeRects[i][0], upgradeRects[i][1]);
        }

        towerSprites[0].setTarget(32, 66);
        towerSprites[1].setTarget(56, 65);
        towerSprites[2].setTarget(32, 74);
        towerSprites[0].setOrigin(8, 33);
        towerSprites[1].setOrigin(14, 32);
        towerSprites[2].setOrigin(8, 37);
    }

    /**
     * Same first-match rule as towerAt, but over the press regions rather than the sprites; a hit
     * here triggers the hover track in StageFlow.
     */
    public static int regionAt(int x, int y) {
        for (int i = 0; i < hitRegions.length; ++i) {
            if (hitRegions[i].contains(x, y)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Leaves the arrays allocated with null entries, so init must run again before refresh or
     * drawing.
     */
    public static void release() {
        for (int i = 0; i < hitRegions.length; ++i) {
            hitRegions[i] = null;
        }

        for (int i = 0; i < upgradeButtons.length; ++i) {
            upgradeButtons[i] = null;
        }

        for (int i = 0; i < towerSprites.length; ++i) {
            towerSprites[i] = null;
        }

    }

    /**
     * Called by Stage on every step to animate the towers and buttons.
     */
    public static void refresh() {
        for (int i = 0; i < hitRegions.length; ++i) {
            towerSprites[i].tick();
        }

        for (int i = 0; i < upgradeButtons.length; ++i) {
            upgradeButtons[i].tick();
        }

    }

    /**
     * Towers are painted before the board cells and upgrades after them, following Stage.onPaint's
     * order.
     */
    public static void drawTowers() {
        for (int i = 0; i < hitRegions.length; ++i) {
            towerSprites[i].drawAtOrigin();
        }

    }

    public static void drawUpgrades() {
        for (int i = 0; i < upgradeButtons.length; ++i) {
            upgradeButtons[i].drawAtOrigin();
        }

    }
}
