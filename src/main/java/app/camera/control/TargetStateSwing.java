/*
 * Moves the target back and forth along an arc and keeps its facing in the model up to date. A
 * ramp value, swingAmount, climbs from 0 to 65536 and back at a speed scaled by FrameTimer.tickMs.
 * Each update turns the ramp and the model's angle limit into an angle through MotionMath.dampen.
 * It then moves the position by the change in center-based offsets between the previous angle and
 * the new one. Since only that change is applied, the summed moves equal the offset at the latest
 * angle minus the offset at angle zero. The view stays in swing mode throughout.
 */
package app.camera.control;

import app.game.play.FrameTimer;
import app.game.play.motion.MotionMath;
import app.game.play.motion.Vec2;
import app.util.EvtaNex;

public final class TargetStateSwing extends TargetState {
        /**
         * lastAngle and angle belong to this state. model.angle is only read, as the limit passed
         * to dampen.
         */
        private int lastAngle;
            private int angle;
                /**
                 * The ramp stays within 0 to 65536 for a non-negative speed, and swingUp tells
                 * which way it is moving.
                 */
                private int swingAmount;
                    private boolean swingUp;

                        // Constructor.
                            public TargetStateSwing(TargetModel model, TargetView view, TargetFsm fsm) {
                                            this.model = model;
                                                this.view = view;
                                                        this.fsm = fsm;
                                                            }

                                    // Enter state.
                                        @Override
                                        public void enter() {
                                                        // Set mode.
                                                                view.setMode(TargetView.MODE_SWING);

                                                                        // Each entry restarts the ramp at zero moving up and
                                                                        // zeroes both angles. The first update's move is
                                                                        // then measured from angle zero, not from where an
                                                                        // earlier swing stopped.
                                                                        swingUp = true;
                                                                                swingAmount = 0;
                                                                                        lastAngle = 0;
                                                                                                angle = 0;
                                                                                                    }

                                                        // Update state.
                                                            @Override
                                                            public void update() {
                                                                            // Set positions.
                                                                                    Vec2 position = model.position;
                                                                                            Vec2 center = model.center;

                                                                    // Change angle.
                                                                            int speed = model.swingSpeed * FrameTimer.tickMs >> 6;
                                                                                    // speed, computed just above, is swingSpeed times
                                                                                    // the tick length shifted right by 6. For example,
                                                                                    // swingSpeed 1024 with a 16 ms tick gives 1024 * 16
                                                                                    // >> 6 = 256 per update, so one sweep from 0 to
                                                                                    // 65536 takes 256 updates.
                                                                                    int maxAngle = model.angle;
                                                                                            if (swingUp) {
                                                                                                            // Go up.
                                                                                                                    swingAmount += speed;
                                                                                                                            // An overshoot is clamped to exactly 65536 and the
                                                                                                                            // direction flips on the same update, so the ramp
                                                                                                                            // touches its end before the next update starts
                                                                                                                            // down. For example, 65400 + 256 = 65656 becomes
                                                                                                                            // 65536.
                                                                                                                            if (swingAmount > 65536) {
                                                                                                                                                swingAmount = 65536;
                                                                                                                                                                    swingUp = false;
                                                                                                                                                                                    }
                                                                                                                                
                                                                                                                                            } else {
                                                                                                                                                            // Go down.
                                                                                                                                                                    swingAmount -= speed;
                                                                                                                                                                            // The lower end mirrors the upper: a value below
                                                                                                                                                                            // zero is clamped to 0 and the ramp turns upward
                                                                                                                                                                            // again.
                                                                                                                                                                            if (swingAmount < 0) {
                                                                                                                                                                                                swingAmount = 0;
                                                                                                                                                                                                                    swingUp = true;
                                                                                                                                                                                                                                    }
                                                                                                                                                                
                                                                                                                                                                        }

                                                                                                                                                // Update angle.
                                                                                                                                                        lastAngle = angle;
                                                                                                                                                                // lastAngle keeps the previous result so the move
                                                                                                                                                                // below can be taken as a difference.
                                                                                                                                                                angle = MotionMath.dampen(swingAmount, maxAngle);

                                                                                                                                                                        // Calculate velocity.
                                                                                                                                                                                int oldX = position.x;

                                                                                                                                                                                        // For each axis the step is the new offset minus the
                                                                                                                                                                                        // old one, both computed by EvtaNex.mulFixed from
                                                                                                                                                                                        // model.center. Summed over updates these steps
                                                                                                                                                                                        // telescope, as long as mulFixed returns the same
                                                                                                                                                                                        // result for the same arguments. The position has
                                                                                                                                                                                        // then moved by the offset at the current angle
                                                                                                                                                                                        // minus the offset at angle zero.
                                                                                                                                                                                        int velX = EvtaNex.mulFixed(center.x, angle) - EvtaNex.mulFixed(center.x, lastAngle);
                                                                                                                                                                                                int velY = EvtaNex.mulFixed(center.y, angle) - EvtaNex.mulFixed(center.y, lastAngle);
                                                                                                                                                                                                        position.x += velX;
                                                                                                                                                                                                                position.y += velY;

                                                                                                                                                                                                                        // A step with no horizontal change, such as an
                                                                                                                                                                                                                        // update where the angle stays the same, falls to
                                                                                                                                                                                                                        // the else branch and sets the facing to left.
                                                                                                                                                                                                                        if (oldX < position.x) {
                                                                                                                                                                                                                                        model.facing = TargetModel.DIR_RIGHT;
                                                                                                                                                                                                                                                } else {
                                                                                                                                                                                                                                                                model.facing = TargetModel.DIR_LEFT;
                                                                                                                                                                                                                                                                        }
                                                                                                                                            }
}
