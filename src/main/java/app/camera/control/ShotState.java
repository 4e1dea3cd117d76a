package app.camera.control;

/**
 * Subclasses assign model, fsm and view themselves; both hooks default to doing nothing.
 */
public class ShotState {

    // Objects.
    protected ShotModel model;
    protected ShotFsm fsm;
    protected ShotView view;

    // Enter state.
    public void enter() { }
    // Update state.
    public void update() { }
}
