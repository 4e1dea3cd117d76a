/*
 * Runs the cannon's firing cycle from fixedUpdate on two countdowns, each reduced by
 * FrameTimer.tickMs per call. When the first runs out, the view shows the shot frame and
 * model.ready is raised. When the second runs out, the view enters its charging animation, which
 * sets its attacking flag. Once both are spent and that flag is false, the machine returns to
 * idle. Because CannonFsm calls update on the state being left, update clears ready on the way
 * out.
 */
package app.camera.control;

import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;

public final class CannonStateAim extends CannonState {
        private int timer;
            private int holdTimer;

                public CannonStateAim(CannonModel model, CannonView view, CannonFsm fsm) {
                                this.model = model;
                                        this.view = view;
                                                this.fsm = fsm;
                                                    }

                    @Override
                    public void enter() {
                                    view.setMode(CannonView.MODE_AIMING);
                                            // Both countdowns are in milliseconds: 1500 before the
                                            // shot, then 2000 of holding before charging starts.
                                            timer = 500 * 3;
                                                    holdTimer = 500 * 4;
                                                        }
                        
                            @Override
                            public void update() {
                                            // CannonFsm.setState calls this on the outgoing state,
                                            // so leaving the aim state by any route through
                                            // setState clears ready.
                                            model.ready = false;
                                                }

                                    @Override
                                    public void fixedUpdate() {
                                                    if (timer > 0) {
                                                                        timer -= FrameTimer.tickMs;
                                                                                    if (timer <= 0) {
                                                                                                            view.setMode(CannonView.MODE_SHOT);

                                                                                                                                model.ready = true;

                                                                                                                                                    Vec2 bulletPos = model.position;
                                                                                                                                                                    }
                                                                                    }

                                                                            // This block also runs on the same tick the aim
                                                                            // timer runs out, so the hold countdown loses one
                                                                            // tick at once. The check is !(timer > 0) because
                                                                            // the timer may have dropped below zero.
                                                                            if (!(timer > 0) && holdTimer > 0) {
                                                                                                holdTimer -= FrameTimer.tickMs;
                                                                                                                    if (holdTimer <= 0) {
                                                                                                                                            view.setMode(CannonView.MODE_CHARGING);
                                                                                                                                                                }
                                                                                            }

                                                                                // This needs both countdowns spent and the view's
                                                                                // attacking flag false. While the flag stays set,
                                                                                // the check repeats on each fixedUpdate.
                                                                                if (!(timer > 0) && !(holdTimer > 0) && !view.attacking) {
                                                                                                fsm.setState(CannonFsm.STATE_READY);
                                                                                }
                                                }
                            }
