/*
 * Base movement mode: subclasses set the three shared fields and override the empty start and
 * update.
 */
package app.camera.control;

public class CameraMode {
    protected BoardView map;
    protected CameraState2 state;
    protected ModeController controller;

    public void start() {
    }

    public void update() {
    }
}
