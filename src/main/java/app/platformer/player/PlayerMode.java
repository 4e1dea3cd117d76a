/*
 * Base class for ModeMachine modes: enter runs on each switch and update advances the mode, and
 * both do nothing by default.
 */
package app.platformer.player;

public class PlayerMode {
    protected PlayerState player;
    protected ModeMachine machine;
    protected PlayerSprites sprites;

    public PlayerMode() {
    }

    public void enter() {
    }

    public void update() {
    }
}
