/*
 * Holds one idle, one aim and one fly state, which share the same model, view and this machine,
 * and starts in idle. setState maps the id to its state object and calls enter on it. Unlike the
 * cannon machine, it calls nothing on the state being left, so ShotState.update serves as a
 * per-tick hook here rather than an exit hook.
 */
package app.camera.control;

public final class ShotFsm {

    public static final int    STATE_ACTIVE      = 0;
    public static final int    STATE_AIMING      = 1;
    public static final int    STATE_SHOT        = 2;

    // Main.
    ShotModel model;
    private ShotView view;

    // State objects.
    private ShotStateIdle idleState;
    private ShotStateAim aimState;
    private ShotStateFly flyState;

    private int stateId;
    public ShotState current;

    public ShotFsm(ShotModel model, ShotView view) {
        this.model = model;
        this.view = view;

        // Create state objects.
        idleState = new ShotStateIdle(model, view, this);
        aimState = new ShotStateAim(model, view, this);
        flyState = new ShotStateFly(model, view, this);

        // Set starting state.
        stateId = STATE_ACTIVE;
        current = idleState;
        current.enter();
    }

    // Set shot state.
    public void setState(int id) {
        ShotState previous = current;
        this.stateId = id;

        // Set new state.
        switch (id) {
            case STATE_ACTIVE:
                current = idleState;
                break;

            case STATE_AIMING:
                current = aimState;
                break;

            case STATE_SHOT:
                current = flyState;
                break;
        }

        // Enter state.
        current.enter();
    }
}
