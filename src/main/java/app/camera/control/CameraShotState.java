/*
 * Base for the shot camera states; enter and update do nothing unless a subclass overrides them.
 */
package app.camera.control;

public class CameraShotState {
    protected CameraContext context;

    protected ShotStateMachine machine;
    protected CameraSprites renderer;

    public void enter() {
    }

    public void update() {
    }

}
