package app.game.actor.ai;

/**
 * The Controller affects the state, usually based on input and updates the view
 * on actions that occur.
 */
public class RideStateBase {

    /**
     * ride, renderer and machine are set by each subclass constructor, not here.
     */
    protected RideState ride;
    protected CharacterRenderer renderer;
    protected StateMachine machine;

    /**
     * Both hooks do nothing by default.
     */
    public void enter() {

    }

    public void update() {

    }
}
