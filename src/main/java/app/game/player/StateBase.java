/*
 * Base for player states: it holds the shared player, scroll controller and machine, and has empty
 * enter, exit and update hooks.
 */
package app.game.player;

public class StateBase {
    protected PlayerState player;
    protected ScrollController motion;
    protected StateMachine machine;

    public void enter() {
    }

    public void exit() {
    }

    public void update() {
    }
}
