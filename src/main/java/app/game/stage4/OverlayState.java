/*
 * Holds one shared overlay's position, rotation and opacity interpolator, which HudRenderer
 * creates, advances and draws.
 */
package app.game.stage4;

public final class OverlayState {
    static int rotation;

    static app.geom2.Vector2i position;

    static app.interpolation.Interpolator opacity;

    public static void setRotation(int degrees) {
        // Java's remainder keeps the sign: 400 gives 40, and -30 stays -30.
        OverlayState.rotation = degrees %360;
    }

    public static void setPosition(app.geom2.Vector2i point) {
        OverlayState.position.x = point.x;
        OverlayState.position.y = point.y;
    }

    public static void setVisible(boolean visible) {
        if (visible) {
            OverlayState.opacity.setTarget(0);
        } else {
            OverlayState.opacity.setTarget(255);
        }
    }
}
