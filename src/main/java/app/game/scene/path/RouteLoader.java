package app.game.scene.path;

import app.core.data.DataIO;
import app.game.stage4.ToneBank;
import app.geom2.Vector2i;
import app.core.state.ServerConfig;
import b.a.a.d.p.polar.PolarPoint;

/**
 * Puzzle level data provider.
 *
 * <p>Each level holds a count, the start point, the end point and then
 * (count - 2) (x, y) route points; consecutive route points form the segments,
 * the last one connecting back to the first.
 */
public final class RouteLoader {

    // --- Level navigation state ---

    private static int levelIndex;

    // --- Route data ---

    /** Interleaved (x, y) coordinate pairs for all waypoints. */
    private static int[] routePoints;
    /** Route start point. */
    private static Vector2i startPoint;
    /** Route end point. */
    private static Vector2i endPoint;
    /** Number of route point pairs. */
    private static int pointCount;

    // --- Reusable segment holder ---

    private static PolarPoint segment;

    // --- Level data lookup ---

    /** Data keys, indexed by level number. */
    private static short[] levelOffsets = {-27663, -23662,
            -19533, -15532, -11403, -7402, -3273, 728, 4857, -31531, -27404, -23401, -19274,
            -15279, -11152, -7149, -3022, 1501};

    // --- Reset ---

    public static void clear() {
        // After clearing, load must run again before getRouteSegment or the getters are used.
        routePoints = null;
        segment = null;
        startPoint = null;
        endPoint = null;
    }

    // --- Level lookup ---

    /**
     * Load a level's route data from the data archive.
     *
     * <p>Format: a count, the start (x, y), the end (x, y), then (count - 2)
     * (x, y) route points.
     *
     * @param levelNum level index in the level-offset table
     */
    public static void load(int levelNum) {
        // levelNum must lie in 0..17, the range of the table.
        DataIO.load(levelOffsets[levelNum]);
        // The stored count includes start and end, so a count below 2 gives a negative array size.
        int waypointCount = DataIO.readIntStream() - 2;
        startPoint = new Vector2i(DataIO.readIntStream(), DataIO.readIntStream());
        endPoint = new Vector2i(DataIO.readIntStream(), DataIO.readIntStream());
        routePoints = new int[waypointCount * 2];
        for (int i = 0; i < waypointCount; i++) {
            int x = DataIO.readIntStream();
            int y = DataIO.readIntStream();
            routePoints[i * 2] = x;
            routePoints[i * 2 + 1] = y;
        }
        // Halving truncates toward zero, so 101 becomes 50.
        if (ServerConfig.tutorialDone) {
            startPoint.x /= 2;
            startPoint.y /= 2;
            endPoint.x /= 2;
            endPoint.y /= 2;
            for (int i = 0; i < routePoints.length; i++) {
                routePoints[i] /= 2;
            }
        }
        DataIO.clearIndexedResource();
        levelIndex = levelNum;
        segment = new PolarPoint();
        // pointCount equals the stored count minus 2.
        pointCount = routePoints.length / 2;
        // Center on the grid and convert to 16.16 fixed point.
        startPoint.x = startPoint.x - ToneBank.currentFrequency / 2 << 16;
        startPoint.y = startPoint.y - ToneBank.currentLevel / 2 << 16;
        endPoint.x = endPoint.x - ToneBank.currentFrequency / 2 << 16;
        endPoint.y = endPoint.y - ToneBank.currentLevel / 2 << 16;
    }

    public static int getPointCount() {
        return pointCount;
    }

    public static Vector2i getStartPoint() {
        return startPoint;
    }

    public static Vector2i getEndPoint() {
        return endPoint;
    }

    /**
     * Returns a segment connecting consecutive route waypoints.
     *
     * @param index 0-based segment index
     * @return reusable PolarPoint holding the two endpoints of this segment
     */
    public static PolarPoint getRouteSegment(int index) {
        // Route points stay in raw grid units, so each call centers and shifts them itself. Index
        // must be 0..pointCount-1, and the last index wraps back to point 0. The returned object
        // is shared and is overwritten by the next call.
        int routePointX = routePoints[index * 2 + 0] - ToneBank.currentFrequency / 2;
        int startVertexY = routePoints[index * 2 + 1] - ToneBank.currentLevel / 2;
        int nextVertexX;
        int endPointY;
        if (index != pointCount - 1) {
            nextVertexX = routePoints[index * 2 + 2] - ToneBank.currentFrequency / 2;
            endPointY = routePoints[index * 2 + 3] - ToneBank.currentLevel / 2;
        } else {
            nextVertexX = routePoints[0] - ToneBank.currentFrequency / 2;
            endPointY = routePoints[0 + 1] - ToneBank.currentLevel / 2;
        }
        segment.setOriginAndTarget(routePointX << 16, startVertexY << 16, nextVertexX << 16, endPointY << 16);
        return segment;
    }
}
