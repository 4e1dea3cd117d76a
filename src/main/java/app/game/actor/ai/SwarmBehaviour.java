/*
 * Base for swarm behaviours, holding the context, the machine and the shot. The shot is stored in
 * the field named wander.
 */
package app.game.actor.ai;

public class SwarmBehaviour
{
    protected SwarmContext      context;
    protected SwarmStateMachine machine;
    protected SwarmShot         wander;

    public void enter() {}
    public void tick()  {}
}
