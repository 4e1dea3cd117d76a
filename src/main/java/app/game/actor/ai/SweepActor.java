/*
 * Builds a sweep actor from a context placed at the start point, an attack renderer and a state
 * machine that starts idle. beginAttack jumps straight to the drop state.
 */
package app.game.actor.ai;

import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class SweepActor
{
    public SweepContext    sweep;
    public SweepAttack     attack;
    public SweepStateMachine machine;

    public SweepActor(GameWorld world, Vec2 startPos)
    {
        sweep = new SweepContext(world);
        sweep.position.copyFrom(startPos);

        attack  = new SweepAttack(sweep);
        machine = new SweepStateMachine(sweep, attack);
    }

    public final void beginAttack() { machine.setState(2); }
}
