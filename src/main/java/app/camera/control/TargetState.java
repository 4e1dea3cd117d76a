package app.camera.control;

/**
 * Subclasses assign model, fsm and view; both hooks default to doing nothing.
 */
public class TargetState {

    // Objects.
    protected TargetModel model;
    protected TargetFsm fsm;
    protected TargetView view;

    // Enter state.
    public void enter() { }
    // Update state.
    public void update() { }
}
