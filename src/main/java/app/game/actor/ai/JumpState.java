/*
 * Throws the movement-controlled actor upward, showing Cursor frame 1, then lets it fall under
 * clamped gravity. Once its top edge passes the map height read at construction, status becomes 2.
 * tempPosition serves as the actor's velocity here, as in the walk and rail states.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;

public final class JumpState extends CombatBehaviour {

    private int maxFallHeight;

    public JumpState(ActorState context, Cursor cursor, MovementController controller) {

        this.state = context;

        this.sensor = cursor;

        this.brain = controller;

        // Set the max fall distance
        maxFallHeight = state.world.mapView.getHeight();

    }

    @Override
    public final void enter() {

        // Launch upwards
        Vec2 nextPos = this.state.tempPosition;

        nextPos.vecX = 0;
        nextPos.vecY = -257575;

        sensor.setFrame(1);

        // Status 1 marks the jump as under way; only tick moves it on to 2.
        state.status = 1;

    }

    @Override
    public final void tick() {

        Vec2 pos = state.position;
        Vec2 nextPos = state.tempPosition;
        Vec2 size = state.bounds;

        // Apply gravity
        nextPos.vecY += FrameTimer.budgetA;

        if (nextPos.vecY > FrameTimer.budgetB) {

            nextPos.vecY = FrameTimer.budgetB;

        }

        pos.add(nextPos);

        // Fell too far
        if (pos.vecY - size.vecY > maxFallHeight) {
            state.status = 2;
        }

    }
}
