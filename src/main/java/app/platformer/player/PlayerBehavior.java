/*
 * Base class whose enter and update do nothing; subclasses set the protected record and controller
 * references.
 */
package app.platformer.player;

public class PlayerBehavior {
    protected AttackController terrain;
    protected PlayerRecord player;
    protected MotionController modes;

    public PlayerBehavior() {
    }

    public void enter() {
    }

    public void update() {
    }
}
