/*
 * Keeps one static marker sprite whose frame tracks network readiness. createMarker places it
 * using HudLayout values, and updateMarker animates it and refreshes its frame. The remaining
 * methods draw it or hit-test against it until releaseMarker drops it, so createMarker must run
 * first.
 */
package app.game.board3;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.cooking.NetworkUtils;
import app.geometry2.Point2D;

/**
 * Marker sprite placed relative to the HUD layout; its frame shows whether the network is ready.
 */
public final class TargetMarker {
    private static SpritePlayer markerSprite;
    private static short[] markerFrameData = {15647, 15646};
    private static int inactiveFrame = 0;
    private static int activeFrame = 1;

    public static void createMarker() {
        // The marker is anchored at the layout position for (0, scaleA - 1). It is then shifted by
        // 1.2 times layoutHeight in x and 1.05 times layoutWidth in y.
        Point2D position = HudLayout.positionFor(0, (short) (HudLayout.scaleA - 1));
        position.x += (int) (HudLayout.layoutHeight * 1.2F);
        position.y += (int) (HudLayout.layoutWidth * 1.05F);
        markerSprite = new SpritePlayer(markerFrameData);
        markerSprite.setFrame(NetworkUtils.isNetworkReady() ? activeFrame : inactiveFrame);
        markerSprite.setFromPacked(6251);
        markerSprite.setPosition(position);
    }

    public static void updateMarker(int delta) {
        markerSprite.advance(delta);
        markerSprite.setFrame(NetworkUtils.isNetworkReady() ? activeFrame : inactiveFrame);
    }

    /**
     * Draws the sprite at the given position with argument 0. Nothing is stored.
     */
    public static void setMarkerPosition(Point2D position) {
        markerSprite.draw(position, 0);
    }

    public static boolean isPointOnMarker(Point2D point) {
        // The hit box is a 50-by-50 square centred on the point. For example, the point (100, 100)
        // gives the box (75, 75) to (125, 125).
        Rect2 bounds = new Rect2(point.x - 25, point.y - 25, point.x + 25, point.y + 25);
        return markerSprite.intersects(bounds);
    }

    public static void releaseMarker() {
        markerSprite = null;
    }
}
