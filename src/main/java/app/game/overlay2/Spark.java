/*
 * Each instance is one drifting image that moves right by its own speed on each trackView call.
 * randomize picks one of three kinds, then a frame image, a start position and a speed from that
 * kind's ranges. Faster kinds also get a wider vertical range. Positions use a fixed-point scale,
 * which draw converts to pixels and then shifts by the last view origin.
 */
package app.game.overlay2;

import app.economy.MersenneTwister;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;

public final class Spark {
    private Point2D viewOrigin;
    private Point2D position;
    private int speed;
    private int kind;
    private int imageId;
    private static int[] frameIdsA;
    private static int[] frameIdsB;
    private static int[] frameIdsC;

    public final int getSpeed() {
        return speed;
    }

    public Spark() {
        viewOrigin = new Point2D();
        randomize(true);
    }

    public final void reset() {
        randomize(false);
    }

    /**
     * A new spark may start anywhere from half a screen left of the origin to a screen and a half
     * right of it. A reset spark always starts at -32768, half a screen to the left, so it drifts
     * in from the edge.
     */
    private void randomize(boolean startOnScreen) {
        kind = MersenneTwister.nextIntInRange(0, 2);
        switch (kind) {
            case 0:
                imageId = frameIdsA[MersenneTwister.nextIntInRange(0, frameIdsA.length - 1)];
                break;
            case 1:
                imageId = frameIdsB[MersenneTwister.nextIntInRange(0, frameIdsB.length - 1)];
                break;
            case 2:
                imageId = frameIdsC[MersenneTwister.nextIntInRange(0, frameIdsC.length - 1)];
                break;
            default:
                imageId = -1;
                break;
        }

        int startX = (startOnScreen) ? MersenneTwister.nextIntInRange(-32768, 98304) : -32768;

        switch (kind) {
            case 0:
                position = new Point2D(startX, MersenneTwister.nextIntInRange(-8192, 8192));
                speed = MersenneTwister.nextIntInRange(10, 20);
                break;
            case 1:
                position = new Point2D(startX, MersenneTwister.nextIntInRange(-8192, 10922));
                speed = MersenneTwister.nextIntInRange(20, 35);
                break;
            default:
                position = new Point2D(startX, MersenneTwister.nextIntInRange(-8192, 16384));
                speed = MersenneTwister.nextIntInRange(30, 40);
                break;
        }
    }

    public final void trackView(Point2D view) {
        viewOrigin.x = view.x;
        viewOrigin.y = view.y;
        position.x += speed;
    }

    public final boolean isOnScreen() {
        // A spark counts as gone once it passes 131072, which is two screen widths and lies beyond
        // every possible starting x.
        return position.x < 131072;
    }

    public final void draw() {
        // A non-positive imageId skips drawing. As a worked example, position.x 32768 gives
        // 32768*1280>>16 = 640 before the view origin is subtracted.
        if (imageId > 0) {
            // position is fixed-point, 65536 spanning the 1280x768 screen
            int drawX = (position.x * 1280 >> 16) - viewOrigin.x;
            int drawY = (position.y * 768 >> 16) - viewOrigin.y;
            TileCache.drawAt(imageId, drawX, drawY);
        }
    }

    static {
        frameIdsA = new int[]{980, 981};
        frameIdsB = new int[]{982, 983};
        frameIdsC = new int[]{984, 985};
    }
}
