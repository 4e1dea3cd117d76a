/*
 * Empty base for combat behaviours, holding the state, controller and sensor that subclasses use
 * from their enter and tick hooks.
 */
package app.game.actor.ai;

public class CombatBehaviour
{
    protected ActorState          state;
    protected MovementController brain;
    protected Cursor             sensor;

    public void enter() {}
    public void tick()  {}
}
