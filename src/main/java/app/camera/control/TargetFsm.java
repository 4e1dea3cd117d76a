/*
 * Holds a swing state and a rise state that share the target model and view, and enters swing on
 * construction. It has no switching method. TargetController.start changes state by writing
 * stateId and current directly, and riseState, STATE_RISE and stateId are package-visible so it
 * can.
 */
package app.camera.control;

public final class TargetFsm {

    // States.
    private static final int    STATE_SWING     = 0;
    static final int            STATE_RISE      = 1;

    public TargetModel model;
    private TargetView view;

    // State objects.
    private TargetStateSwing swingState;
    TargetStateRise riseState;

    int stateId;
    public TargetState current;

    public TargetFsm(TargetModel model, TargetView view) {
        this.model = model;
        this.view = view;

        // Create state objects.
        swingState = new TargetStateSwing(model, view, this);
        riseState = new TargetStateRise(model, view, this);

        // Set starting state.
        stateId = STATE_SWING;
        current = swingState;
        current.enter();
    }
}
