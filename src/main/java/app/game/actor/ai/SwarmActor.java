/*
 * Builds a swarm actor from a context placed at the start point, with its velocity copied from the
 * same point, a shot renderer and a state machine that starts in wander. reset forces the machine
 * into launch.
 */
package app.game.actor.ai;

import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class SwarmActor
{
    public SwarmContext     actor;
    public SwarmShot        attack;
    public SwarmStateMachine machine;

    public SwarmActor(GameWorld world, Vec2 startPos)
    {
        actor = new SwarmContext(world);
        actor.position.copyFrom(startPos);
        actor.setVelocity(startPos);

        attack  = new SwarmShot(actor);
        machine = new SwarmStateMachine(actor, attack);
    }

    public final void reset()
    {
        // The machine has no setState, so reset sets the phase, swaps current to launch and calls
        // enter itself; launch's enter sets the shot to mode 1 and status to 1.
        machine.phase   = 1;
        machine.current = machine.launch;
        machine.current.enter();
    }
}
