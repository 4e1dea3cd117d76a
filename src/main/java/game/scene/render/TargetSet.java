/*
 * Places and draws the hidden targets and answers hit tests for taps. spawn picks distinct entries
 * of spawnPositions and creates one sprite per target at that spot, with a size from targetSizes
 * and the chosen frame. showTarget switches a target to its found frame, and indexAt, moveTo and
 * updateAll loop over whatever spawn last built. reset spawns zero targets, so those loops do
 * nothing until the real spawn; after clear they fail until spawn runs again.
 */
package game.scene.render;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import app.media.Sprite;

/** The hidden targets, placed at distinct random spots of the picture. */
public final class TargetSet {

    /**
     * Frame chosen at spawn. showTarget uses layer + 12, so with 24 sprite ids and layers 0 to 11
     * both frames stay in range.
     */
    private static int layer;
    private static Sprite[] targets;
    private static int[] pickedIndices;

    private static int[][] spawnPositions = {{742, 1455}, {868, 998}, {844, 1280}, {1041, 2146}, {1513, 1730},
            {1596, 2040}, {2831, 2014}, {1888, 1654}, {2360, 1260}, {2928, 958}, {2933, 730}, {2121, 916},
            {1824, 1500}, {1407, 621}, {1229, 1094}, {1921, 1098}, {1205, 1471}, {2925, 1499}, {2660, 1365},
            {1501, 1268}, {2409, 997}, {2326, 810}, {2399, 1899}, {1847, 677}, {2921, 1316}};
    /**
     * Sizes are read by target index, not by position, so count may not exceed these 12 rows.
     */
    private static int[][] targetSizes = {{89, 110}, {86, 155}, {186, 79}, {62, 171}, {123, 80}, {156, 70}, {97, 98},
            {60, 59}, {77, 131}, {47, 92}, {127, 77}, {191, 78}};
    public static short[] spriteIds = {13231, 13232, 13233, 13234, 13235, 13236, 13237, 13238, 13239, 13240,
            13241, 13242, 13243, 13244, 13245, 13246, 13247, 13248, 13249, 13250, 13251, 13252, 13253, 13254};

    /** Hit test over the spawned targets; -1 if none is hit. */
    public static int indexAt(Vector2i point) {
        for (int i = 0; i < targets.length; i++) {
            // Returns the first hit in index order when targets overlap. The point is in picture
            // coordinates.
            if (targets[i].containsPoint(point)) {
                return i;
            }
        }
        return -1;
    }

    public static void reset() {
        spawn(0, 0);
    }

    public static void showTarget(int index) {
        targets[index].setFrame(layer + 12);
        targets[index].setAnimationSpeed(0);
    }

    /** Places [count] targets at distinct random positions. */
    public static void spawn(int baseLayer, int count) {
        pickedIndices = new int[count];
        for (int i = 0; i < pickedIndices.length; i++) {
            boolean accepted = false;
            // Draws again until an unused position turns up, so it only ends while count stays
            // within the 25 positions.
            while (!accepted) {
                accepted = true;
                int candidateIndex = MersenneRandom.nextRange(0, spawnPositions.length - 1);
                for (int k = 0; k < i; k++) {
                    if (pickedIndices[k] == candidateIndex) {
                        accepted = false;
                        break;
                    }
                }
                if (accepted) {
                    pickedIndices[i] = candidateIndex;
                }
            }
        }
        targets = new Sprite[count];
        for (int i = 0; i < count; i++) {
            targets[i] = new Sprite(spriteIds);
            targets[i].setPosition(spawnPositions[pickedIndices[i]][0], spawnPositions[pickedIndices[i]][1]);
            // Example for target 0: {89, 110} gives a target size of 89 by 110 and a current
            // position of 44, 55.
            targets[i].setTarget(targetSizes[i][0], targetSizes[i][1]);
            targets[i].setCurrentPosition(targetSizes[i][0] / 2, targetSizes[i][1] / 2);
            targets[i].layer = 1;
            targets[i].setFrame(baseLayer);
            // In tutorialDone mode the full-size setup is overwritten with halved values. For
            // example, position {742, 1455} becomes 371, 727, and the current position becomes 22,
            // 27.
            if (ServerConfig.tutorialDone) {
                targets[i].setPosition(spawnPositions[pickedIndices[i]][0] / 2, spawnPositions[pickedIndices[i]][1] / 2);
                targets[i].setTarget(targetSizes[i][0] / 2, targetSizes[i][1] / 2);
                targets[i].setCurrentPosition(targetSizes[i][0] / 2 / 2, targetSizes[i][1] / 2 / 2);
            }
        }
        layer = baseLayer;
    }

    /** Draws all targets relative to the given view offset. */
    public static void moveTo(Vector2i position) {
        for (int i = 0; i < targets.length; i++) {
            targets[i].drawLayers(position, 0);
        }
    }

    public static void clear() {
        if (targets != null) {
            for (int i = 0; i < targets.length; i++) {
                targets[i] = null;
            }
        }
        targets = null;
    }

    public static void updateAll() {
        for (int i = 0; i < targets.length; i++) {
            targets[i].updateTime();
        }
    }
}
