/*
 * Loads a level's path from the asset reader: a start point, an end point and a closed loop of
 * points, and serves consecutive pairs of the loop points as segments. load must run before the
 * getters. Start and end become 16.16 fixed point relative to the display centre, as PathFollower
 * expects. The loop points stay in pixels and are converted each time getSegment builds a segment.
 */
package app.game.state2;

import app.bits.AssetReader;
import app.currency.tracking.ServiceConfig;
import app.game.hud.DigitDisplay;
import app.geometry.Point;
import app.geometry.heading.AimVector;

public final class PathLoader {
    private static int[] points;
    private static int pointCount;
    private static AimVector scratchSegment;
    private static Point startPoint;
    private static Point endPoint;
    private static int levelIndex;
    /**
     * Asset entry for each level, passed to AssetReader.selectEntry. load accepts levels 0 to 17.
     */
    private static short[] levelTable = new short[] { -27663, -23662, -19533, -15532, -11403, -7402, -3273, 728, 4857, -31531, -27404, -23401, -19274, -15279, -11152, -7149, -3022, 1501 };

    public static int getPointCount() {
        return pointCount;
    }

    public static Point getStartPoint() {
        return startPoint;
    }

    public static AimVector getSegment(int index) {
        // Point index joins index + 1, and the last point joins back to point 0, so the points
        // form a closed loop; with four points, index 3 runs from point 3 to point 0. The same
        // AimVector is reused, so each call overwrites the previous result.
        int x0 = points[index * 2] - DigitDisplay.width / 2;
        int y0 = points[index * 2 + 1] - DigitDisplay.height / 2;
        int x1, y1;
        if (index != pointCount - 1) {
            x1 = points[index * 2 + 2] - DigitDisplay.width / 2;
            y1 = points[index * 2 + 3] - DigitDisplay.height / 2;
        } else {
            x1 = points[0] - DigitDisplay.width / 2;
            y1 = points[1] - DigitDisplay.height / 2;
        }
        scratchSegment.setOriginAndTarget(x0 << 16, y0 << 16, x1 << 16, y1 << 16);
        return scratchSegment;
    }

    public static void release() {
        points = null;
        scratchSegment = null;
        startPoint = null;
        endPoint = null;
    }

    public static void load(int level) {
        AssetReader.selectEntry(levelTable[level]);
        // The stored count includes the start and end points, which are read first, so two are
        // taken off before the loop points are read.
        int count = AssetReader.readInt();
        count -= 2;
        int sx = AssetReader.readInt();
        int sy = AssetReader.readInt();
        startPoint = new Point(sx, sy);
        int ex = AssetReader.readInt();
        int ey = AssetReader.readInt();
        endPoint = new Point(ex, ey);
        points = new int[count * 2];
        for (int i = 0; i < count; i++) {
            int px = AssetReader.readInt();
            int py = AssetReader.readInt();
            points[i * 2] = px;
            points[i * 2 + 1] = py;
        }
        // Halving is done in pixels, before the start and end points are centred and shifted
        // below.
        if (ServiceConfig.pendingSync) {
            startPoint.x = startPoint.x / 2;
            startPoint.y = startPoint.y / 2;
            endPoint.x = endPoint.x / 2;
            endPoint.y = endPoint.y / 2;
            for (int i = 0; i < points.length; i++) {
                points[i] = points[i] / 2;
            }
        }
        AssetReader.reset();
        levelIndex = level;
        scratchSegment = new AimVector();
        pointCount = points.length / 2;
        // Example: a start x of 100 on a 240-wide display becomes (100 - 120) << 16 = -1310720.
        startPoint.x = (startPoint.x - DigitDisplay.width / 2) << 16;
        startPoint.y = (startPoint.y - DigitDisplay.height / 2) << 16;
        endPoint.x = (endPoint.x - DigitDisplay.width / 2) << 16;
        endPoint.y = (endPoint.y - DigitDisplay.height / 2) << 16;
    }

    public static Point getEndPoint() {
        return endPoint;
    }
}
