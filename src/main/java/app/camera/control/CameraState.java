/*
 * Base for the scene camera states; enter and update do nothing unless a subclass overrides them.
 */
package app.camera.control;

public class CameraState {
    protected SceneModel world;

    protected CameraController controller;
    protected CameraView renderer;

    public void enter() {
    }

    public void update() {
    }
}
