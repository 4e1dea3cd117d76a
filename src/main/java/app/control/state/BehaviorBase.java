package app.control.state;

/**
 * Base type for a car behavior state.
 */
public class BehaviorBase {
    /**
     * Car state.
     */
    protected CarState car;
    /**
     * Menu ref.
     */
    protected StateMachine menu;
    /**
     * Switcher reference.
     */
    protected BehaviorSwitcher switcherRef;

    /**
     * Executes the enter operation.
     */
    public void enter() {
    }

    /**
     * Executes the exit operation.
     */
    public void exit() {
    }

    /**
     * Executes the tick operation.
     */
    public void tick() {
    }
}
