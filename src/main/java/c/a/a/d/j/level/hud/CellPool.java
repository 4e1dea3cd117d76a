/*
 * Keeps the level's hidden cells as sprites placed on distinct random slots from slotPositions,
 * each sized by its index in slotSizes. LevelFlow creates them, GameScene updates them and draws
 * them each frame with the view offset, and taps are turned into a cell index by hit-testing.
 * showCell moves a found cell to a frame 12 past the one it was created with and sets its opacity
 * to 0.
 */
package c.a.a.d.j.level.hud;

import app.animation.SpritePlayer;
import app.geometry2.Point2D;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;

public final class CellPool {
    private static SpritePlayer[] cellSprites;

    private static int[] chosenSlots;

    /**
     * There are 25 slot positions. The distinct-slot loop in createCells can finish only when
     * cellCount is 25 or less.
     */
    private static int[][] slotPositions = {{742, 1455}, {868, 998}, {844, 1280}, {1041, 2146}, {1513, 1730}, {1596, 2040},
            {2831, 2014}, {1888, 1654}, {2360, 1260}, {2928, 958}, {2933, 730}, {2121, 916},
            {1824, 1500}, {1407, 621}, {1229, 1094}, {1921, 1098}, {1205, 1471}, {2925, 1499},
            {2660, 1365}, {1501, 1268}, {2409, 997}, {2326, 810}, {2399, 1899}, {1847, 677},
            {2921, 1316}};

    /**
     * Sizes are indexed by the cell's position in the array, not by its slot, so cellCount must
     * not exceed these 12 entries.
     */
    private static int[][] slotSizes = {{89, 110}, {86, 155}, {186, 79}, {62, 171}, {123, 80}, {156, 70},
            {97, 98}, {60, 59}, {77, 131}, {47, 92}, {127, 77}, {191, 78}};

    private static int baseDepth;

    public static short[] cellImageIds = {13231, 13232, 13233, 13234, 13235, 13236, 13237, 13238,
            13239, 13240, 13241, 13242, 13243, 13244, 13245, 13246, 13247, 13248, 13249, 13250, 13251, 13252, 13253, 13254};

    public static int findCellAt(Point2D point) {
        for (int i = 0; i < cellSprites.length; i++) {
            // When sprites overlap, the lowest index that contains the point wins.
            boolean filled = cellSprites[i].containsPoint(point);

            if (filled) {
                return i;
            }
        }
        return -1;
    }

    public static void reset() {
        // Creates empty arrays, so findCellAt returns -1 and the update and draw loops do nothing
        // until createCells runs with a real count.
        createCells(0, 0);
    }

    public static void showCell(int index) {
        // For example, symbol 3 shows frame 15. The 24 image ids cover frames 0 to 23 for symbols
        // 0 to 11.
        cellSprites[index].setFrame(baseDepth + 12);
        cellSprites[index].setOpacity(0);
    }

    public static void createCells(int imageIndex, int cellCount) {
        boolean posTaken;
        int newPos;

        chosenSlots = new int[cellCount];

        // pick a distinct random slot for every cell
        for (int i = 0; i < chosenSlots.length; i++) {
            posTaken = false;

            // Retries until the random slot matches no slot already chosen for an earlier cell.
            while (!posTaken) {
                posTaken = true;
                // Rejection sampling: a slot is drawn and compared with every earlier choice. With
                // {4, 9} already taken, drawing 9 sets posTaken to false and the loop draws again.
                newPos = MersenneTwister.nextIntInRange(0, slotPositions.length - 1);
                for (int j = 0; j < i; j++) {
                    if (chosenSlots[j] == newPos) {
                        posTaken = false;
                        break;
                    }
                }

                if (posTaken == true) {
                    chosenSlots[i] = newPos;
                }
            }
        }

        cellSprites = new SpritePlayer[cellCount];

        for (int i = 0; i < cellCount; i++) {
            cellSprites[i] = new SpritePlayer(cellImageIds);
            cellSprites[i].setPosition(slotPositions[chosenSlots[i]][0], slotPositions[chosenSlots[i]][1]);
            cellSprites[i].setTarget(slotSizes[i][0], slotSizes[i][1]);
            cellSprites[i].setOrigin(slotSizes[i][0] / 2, slotSizes[i][1] / 2);
            cellSprites[i].layer = 1;
            cellSprites[i].setFrame(imageIndex);

            // When ServiceConfig.paused is set, positions, sizes and origins are halved, replacing
            // the values set just above.
            if (ServiceConfig.paused) {
                cellSprites[i].setPosition(slotPositions[chosenSlots[i]][0] / 2, slotPositions[chosenSlots[i]][1] / 2);
                cellSprites[i].setTarget(slotSizes[i][0] / 2, slotSizes[i][1] / 2);
                cellSprites[i].setOrigin(slotSizes[i][0] / 2 / 2, slotSizes[i][1] / 2 / 2);
            }
        }

        // The starting frame is remembered so that showCell can move to the matching frame 12
        // further on.
        baseDepth = imageIndex;
    }

    public static void moveCellsTo(Point2D offset) {
        for (int i = 0; i < cellSprites.length; i++) {
            cellSprites[i].draw(offset, 0);
        }
    }

    public static void release() {
        int i;
        // The null check lets release run before any createCells call, or run twice.
        if (cellSprites != null) {
            for (i = 0; i < cellSprites.length; i++) {
                cellSprites[i] = null;
            }
        }
        cellSprites = null;
    }

    public static void updateCells() {
        for (int i = 0; i < cellSprites.length; i++) {
            cellSprites[i].update();
        }
    }
}
