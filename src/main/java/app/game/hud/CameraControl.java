package app.game.hud;

public final class CameraControl {
    static app.geometry.Point cameraPosition;
    static int angle;
    static app.anim.curve.EasedValue fader;

    /** Set the camera angle in degrees, wrapped modulo 360. */
    public static void setAngle(int degrees) {
        // Java's % keeps the sign, so -450 gives -90; results stay within -359..359.
        angle = degrees % 360;
    }

    /** Set the camera position directly. */
    public static void setPosition(app.geometry.Point pos) {
        // Copies into the existing point, which GameScreen.init must have created first.
        cameraPosition.x = pos.x;
        cameraPosition.y = pos.y;
    }

    /** Eases the fader towards 0 when true, towards 255 when false. */
    public static void setFaded(boolean fade) {
        if (fade) {
            fader.setTarget(0);
        } else {
            fader.setTarget(255);
        }
    }
}
