package app.camera.control;

/**
 * Per-frame work belongs in fixedUpdate(); update() is the exit step setState calls.
 */
public class CannonState {

    // Objects.
    protected CannonModel model;
    protected CannonFsm fsm;
    protected CannonView view;

    // Enter state.
    public void enter() { }
    // Called on the current state before the state machine switches away from it.
    public void update() { }

    // Update without new frame move.
    public void fixedUpdate() { }
}
