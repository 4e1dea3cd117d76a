/*
 * Throws the target upward and lets it fall under a per-update gravity step until it is a set
 * distance below its start position. enter gives the shared model velocity an upward kick of
 * -250000 in 16.16, about 3.8 units per update, and switches the view to its static rise frame.
 * update adds FrameTimer.baseSpeed to the vertical speed and caps it at FrameTimer.baseAccel. It
 * then applies the velocity to the position and marks the model finished past the threshold, after
 * which isAlive is false.
 */
package app.camera.control;

import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;

public final class TargetStateRise extends TargetState {
        // Height limit below the start position.
        private int riseHeight;

            // Constructor.
                public TargetStateRise(TargetModel model, TargetView view, TargetFsm fsm) {
                                this.model = model;
                                        this.view = view;
                                                // riseHeight is copied from the terrain once here,
                                                // so the threshold does not follow later terrain
                                                // changes.
                                                this.fsm = fsm;

                                                    // Height limit.
                                                        riseHeight = this.model.board.terrain.getPixelHeight();
                                                            }

                            // Enter state.
                                @Override
                                public void enter() {
                                                // Standard rising.
                                                        Vec2 velocity = model.velocity;
                                                                // x is zeroed because update adds the whole velocity
                                                                // vector to the position. Any sideways value left in
                                                                // the shared model velocity would otherwise carry
                                                                // into the fall.
                                                                velocity.x = 0;
                                                                        // Negative y is upward here. The speed starts at
                                                                        // -250000 and grows by baseSpeed each update, so the
                                                                        // target climbs while the speed is negative and
                                                                        // falls once it passes zero. For example, if
                                                                        // baseSpeed were 25000, the climb would last 10
                                                                        // updates.
                                                                        velocity.y = -250000;

                                                                                                                                            // Set mode.
                                                                                                                                                        view.setMode(TargetView.MODE_RISE);

                                                                                                                                                                    // Set state.
                                                                                                                                                                                model.state = TargetModel.STATE_RISE;
                                                                                                                                                                                                                                                                }

                                                                    // Update state.
                                                                        @Override
                                                                        public void update() {
                                                                                        // Set positions.
                                                                                                Vec2 position = model.position;
                                                                                                        // The velocity is kept in the model between updates.
                                                                                                        Vec2 moveSpeed = model.velocity;
                                                                                                                // The threshold is measured from startPosition, the
                                                                                                                // fixed (15, 10) point set in the model constructor,
                                                                                                                // not from where the rise began or from
                                                                                                                // restPosition.
                                                                                                                Vec2 startPos = model.startPosition;

                                                                                                                                                                                                    moveSpeed.y += FrameTimer.baseSpeed;
                                                                                                                                                                                                            // baseAccel acts as a terminal falling speed: once
                                                                                                                                                                                                            // the speed would exceed it, it is held there and
                                                                                                                                                                                                            // the fall becomes linear.
                                                                                                                                                                                                            if (moveSpeed.y > FrameTimer.baseAccel) {
                                                                                                                                                                                                                                moveSpeed.y = FrameTimer.baseAccel;
                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                
                                                                                                                                                                                                                                        // The velocity is applied after the cap, so the cap
                                                                                                                                                                                                                                        // also limits this update's step.
                                                                                                                                                                                                                                        position.add(moveSpeed);
                                                                                                                                                                                                                                                // Only the model state changes here. The motion
                                                                                                                                                                                                                                                // above continues on each later update call.
                                                                                                                                                                                                                                                if ((position.y - startPos.y) > riseHeight) {
                                                                                                                                                                                                                                                                        // Set state.
                                                                                                                                                                                                                                                                                    model.state = TargetModel.STATE_FINISH;
                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                        }
}
