package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.collision.Rect2;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;
import app.map.tiles.TrackRef;

public final class WalkState extends CombatBehaviour {

    /**
     * Candidate position for this tick
     */
    private Vec2 position;

    private TrackRef hit;

    private Rect2 bounds;

    public WalkState(ActorState context, Cursor cursor, MovementController controller) {

        this.state = context;

        this.sensor = cursor;

        this.brain = controller;

        this.position = new Vec2();

        this.hit = new TrackRef();

        this.bounds = new Rect2();

    }

    @Override
    public final void enter() {

        sensor.setFrame(0);

    }

    /**
     * Each tick adds gravity, moves a candidate copy of the position, and commits it only after
     * the rail and wall checks.
     */
    @Override
    public final void tick() {

        Vec2 nextPos = state.tempPosition;
        Vec2 pos = state.position;
        Vec2 size = state.bounds ;

        // Apply gravity
        nextPos.vecY += FrameTimer.budgetA;
        if (nextPos.vecY > FrameTimer.budgetB) {
            nextPos.vecY = FrameTimer.budgetB;
        }

        // Calculate next position
        position.copyFrom(pos);
        position.add(nextPos);

        GameWorld mapView = this.state.world;

        // Look for a rail along the movement
        mapView.findHit(pos.vecX, pos.vecY, nextPos.vecX, nextPos.vecY, (size.vecX >> 1), hit);

        // The probe sweeps from the current position along the velocity, so a rail crossed within
        // this tick is caught.
        if (hit.track != null) {

            this.state.setTerrainTarget(this.hit.track, this.hit.index, this.hit.elapsed);

            // Set new position using what came back
            this.hit.track.pointAt(this.hit.index, this.hit.elapsed, (size.vecX >> 1), pos);

            // The rail state takes over; the candidate position is dropped.
            brain.setMode(1);

        } else {

            // Left side: the foot point is tried first, and the point one body height above only
            // if the foot found no contact.
            boolean setPosX = false;

            // Check for collision, make sure we can move to position
            if (mapView.canMoveTo(position.vecX - (size.vecX >> 1), position.vecY, bounds)) {

                // On contact the left edge is placed at bounds.right and horizontal speed stops;
                // vertical speed is kept.
                position.vecX = bounds.right + (size.vecX >> 1);

                nextPos.vecX = 0;

                setPosX = true;
            }
            // Try once more, but with body size in mind
            if (setPosX == false && mapView.canMoveTo(position.vecX - (size.vecX >> 1), position.vecY - size.vecY, bounds)) {

                position.vecX = bounds.right + (size.vecX >> 1);

                nextPos.vecX = 0;
            }

            // The right side works from position.vecX as already moved by the left checks.
            boolean setPosXRight = false;

            // Check for collision, make sure we can move to position
            if (mapView.canMoveTo(position.vecX + (size.vecX >> 1), position.vecY, bounds)) {

                position.vecX = bounds.left - (size.vecX >> 1);

                nextPos.vecX = 0;

                setPosXRight = true;
            }

            // Try once more, but with body size in mind
            if (setPosXRight == false && mapView.canMoveTo(position.vecX + (size.vecX >> 1), position.vecY - size.vecY, bounds)) {

                position.vecX = bounds.left - (size.vecX >> 1);

                nextPos.vecX = 0;

            }

            // Apply position to real copy
            pos.copyFrom(position);
        }

    }

}
