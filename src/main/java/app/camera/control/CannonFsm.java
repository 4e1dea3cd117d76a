/*
 * Owns one idle, one aim and one recoil cannon state, which share the same model, view and this
 * machine, and switches between them by id. The constructor enters idle. setState first calls
 * update on the state being left, so update serves as that state's exit hook. It then records the
 * id, swaps the state object and calls enter on the new state.
 */
package app.camera.control;

public final class CannonFsm {

    // States.
    public static final int     STATE_READY     = 0;
    public static final int     STATE_SHOT      = 1;
    public static final int     STATE_RECOIL    = 2;

    private CannonModel model;
    private CannonView view;

    // State objects.
    private CannonStateIdle idleState;
    private CannonStateAim aimState;
    private CannonStateRecoil recoilState;

    private int stateId;
    public CannonState current;

    public CannonFsm(CannonModel model, CannonView view) {
        this.model = model;
        this.view = view;

        // Create state objects.
        idleState = new CannonStateIdle(model, view, this);
        aimState = new CannonStateAim(model, view, this);
        recoilState = new CannonStateRecoil(model, view, this);

        // Set starting state.
        stateId = STATE_READY;
        current = idleState;
        current.enter();
    }

    // Set state.
    public void setState(int id) {
        current.update();

        this.stateId = id;

        // Set new state.
        switch (id) {
            case STATE_READY:
                current = idleState;
                break;

            case STATE_SHOT:
                current = aimState;
                break;

            case STATE_RECOIL:
                current = recoilState;
                break;
        }

        // Enter state.
        current.enter();
    }
}
