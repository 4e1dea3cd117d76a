/*
 * Empty-hook base for states sharing a ProjectileCaster, RideData and MoveController.
 */
package app.game.actor.ai;

public class SessionStateBase {

    protected ProjectileCaster track;
    protected RideData ride;
    protected MoveController renderer;

    public void enter() {

    }

    public void update() {

    }
}
