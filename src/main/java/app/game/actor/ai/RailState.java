package app.game.actor.ai;

import app.collision.Rect2;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;
import app.map.tiles.PathTrack;

/**
 * Moves the actor along a PathTrack. targetX holds the segment index and targetY the offset within
 * it; the first and last segments count as half a body width long, inner ones as
 * track.valueAt(index).
 */
public final class RailState extends CombatBehaviour {

    private Rect2 bounds;

    public RailState(ActorState context, Cursor cursor, MovementController controller) {

        this.state = context;

        this.sensor = cursor;

        this.brain = controller;

        this.bounds = new Rect2();

    }

    @Override
    public final void enter() {

        Vec2 nextPos = this.state.tempPosition;

        // Set velocity to facing dir
        if (this.state.dir == 1) {
            // dir 1 moves toward higher offsets and segments, any other value toward lower ones.
            nextPos.vecX = this.state.getRange();
        } else {
            nextPos.vecX = -this.state.getRange();
        }

        nextPos.vecY = 0;

        sensor.setFrame(0);

    }

    @Override
    public final void tick() {

        Vec2 nextPos = this.state.tempPosition;
        Vec2 pos = this.state.position;
        Vec2 size = this.state.bounds;

        // Safety check
        if (this.state.terrain.visible == false) {

            // Nothing else happens in this tick once the track is not visible.
            brain.setMode(0);

        } else {

            PathTrack track = this.state.terrain;
            int trackIndex = this.state.targetX;
            int trackFract = this.state.targetY;

            // Half the body width
            int half = size.vecX >> 1;

            // Calculate track suggestion
            int nextFract = trackFract + nextPos.vecX;

            // With a single segment this branch always wins, so the last-segment branch is never
            // reached. Going below 0 here switches to walk without setTarget, but the tick still
            // places pos from the track and runs the wall checks below.
            if (trackIndex == 0) {

                // Check to see if we are still on the track
                if (nextFract < 0) {

                    // Tried to move too far
                    brain.setMode(0);

                    // Still on the first segment
                } else if (nextFract <= half) {

                    // Apply data to actor
                    this.state.setTarget(trackIndex, nextFract);

                } else {

                    trackIndex = trackIndex + 1;

                    // Example: half 20, offset 18, step +5 gives 23, so segment 1 at offset 3.
                    nextFract = nextFract - half;

                    // Apply data to actor
                    this.state.setTarget(trackIndex, nextFract);

                }

            } else if (trackIndex == (track.count - 1)) {

                if (nextFract >= 0) {

                    // Still on the last segment
                    if (nextFract <= half) {
                        this.state.setTarget(trackIndex, nextFract);

                    } else {

                        // Fell off area
                        brain.setMode(0);

                    }

                } else {

                    // Move back down a segment
                    trackIndex = trackIndex - 1;
                    // Example: offset -4 on the last segment, with the previous segment 100 long,
                    // becomes offset 96 there.
                    nextFract = nextFract + track.valueAt(trackIndex);

                    this.state.setTarget(trackIndex, nextFract);
                }

            } else {

                // Check to see if we are still on the track
                if (nextFract < 0) {

                    trackIndex = trackIndex - 1;

                    // Stepping back into segment 0: when enabled the actor bounces and keeps the
                    // negative offset on segment 1 for this tick; otherwise half is added, since
                    // segment 0 is half long.
                    if (trackIndex == 0) {

                        if (this.state.enabled == true) {

                            // Undo
                            trackIndex = trackIndex + 1;

                            // Reverse velocity and change direction
                            nextPos.vecX = -nextPos.vecX;
                            this.state.dir = 1;
                        } else {

                            // Adjust fract for half size
                            nextFract = nextFract + half;

                        }

                    } else {
                        nextFract = nextFract + track.valueAt(trackIndex);
                    }

                    // Apply data to actor
                    this.state.setTarget(trackIndex, nextFract);

                    // Check to see if we are still on the track
                } else if (nextFract > (track.valueAt(trackIndex))) {

                    // An offset equal to the length stays on the segment. Example: segment 2 of
                    // length 100, offset 95, step +10 gives 105, so segment 3 at offset 5.
                    trackIndex = trackIndex + 1;

                    // Entering the last segment bounces only when enabled; the offset then stays
                    // past this segment's length for this tick.
                    if (trackIndex == (track.count - 1) && this.state.enabled == true) {

                        // Undo
                        trackIndex = trackIndex - 1;

                        // Reverse velocity and change direction
                        nextPos.vecX = -nextPos.vecX;
                        this.state.dir = 0;
                    } else {
                        nextFract = nextFract - track.valueAt(trackIndex - 1);
                    }

                    // Apply data to actor
                    this.state.setTarget(trackIndex, nextFract);

                } else {

                    // Apply data to actor
                    this.state.setTarget(trackIndex, nextFract);

                }

            }

            // Calculate new pos
            track.pointAt(trackIndex, nextFract, half, pos);

            // Both wall probes sit 10 units below the body's top, at the left and right edges. The
            // second uses pos as moved by the first, so both can fire and reverse twice in one
            // tick.
            GameWorld mapView = this.state.world;

            // Check for collision, make sure we can move to position
            if (mapView.canMoveTo(pos.vecX - half, pos.vecY - size.vecY + 10, this.bounds)) {

                // The overlap in x is added to the offset. Example: left edge 1000 and
                // bounds.right 1040 move the offset by +40.
                nextFract = nextFract + this.bounds.right - (pos.vecX - half);

                this.state.setTarget(trackIndex, nextFract);

                track.pointAt(trackIndex, nextFract, half, pos);

                // Reverse velocity and change direction
                nextPos.vecX = -nextPos.vecX;
                // dir becomes 1 after a left contact and 0 after a right one, matching the
                // reversed velocity.
                this.state.dir = 1;

            }

            // Check for collision, make sure we can move to position
            if (mapView.canMoveTo(pos.vecX + half, pos.vecY - size.vecY + 10, this.bounds)) {

                // Example: right edge 1000 and bounds.left 970 move the offset by -30.
                nextFract = nextFract - (pos.vecX + half - this.bounds.left);

                // Apply data to actor
                this.state.setTarget(trackIndex, nextFract);

                track.pointAt(trackIndex, nextFract, half, pos);

                // Reverse velocity and change direction
                nextPos.vecX = -nextPos.vecX;
                this.state.dir = 0;

            }

        }


    }
}
