/*
 * Aims and fires the shot on two 500 ms countdowns driven by update. While the first countdown
 * runs, the view shows its aiming frame. When it expires, the view switches to the shot frame and
 * the model's projectile is launched beside the shooter in its facing direction. The second
 * countdown starts on the next update; when it expires the machine returns to idle, which waits
 * for the projectile to stop flying before aiming again.
 */
package app.camera.control;

import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;

public final class ShotStateAim extends ShotState {
        private int timer;
            private int holdTimer;

                public ShotStateAim(ShotModel model, ShotView view, ShotFsm fsm) {
                                this.model = model;
                                        this.view = view;
                                                this.fsm = fsm;
                                                    }

                    @Override
                    public void enter() {
                                    view.setMode(ShotView.MODE_AIMING);
                                            // Both values are milliseconds, reduced by
                                            // FrameTimer.tickMs on each update.
                                            timer = 500;
                                                    holdTimer = 500;
                                                        }
                        
                            @Override
                            public void update() {
                                            // The else branch runs only from the update after the
                                            // shot. Unlike in the cannon's aim state, the hold
                                            // time does not lose a tick at the moment of firing.
                                            if (timer > 0) {
                                                                timer -= FrameTimer.tickMs;
                                                                        if (timer <= 0) {
                                                                                                view.setMode(ShotView.MODE_SHOT);

                                                                                                Vec2 projPos = model.position;
                                                                                                    // fsm.model is the same ShotModel this state holds,
                                                                                                    // because ShotFsm hands its own model to each state
                                                                                                    // it builds.
                                                                                                    Projectile proj = fsm.model.projectile;
                                                                                        
                                                                                            // The projectile starts 8 units ahead of the shooter
                                                                                            // on the facing side and 23 units lower in y, all in
                                                                                            // 16.16. For example, a shooter at x 100<<16 facing
                                                                                            // left launches from x 92<<16 with direction -1. A
                                                                                            // direction other than the two constants launches
                                                                                            // nothing.
                                                                                            switch (fsm.model.direction) {
                                                                                                                    case ShotModel.DIR_LEFT:
                                                                                                                                        proj.launch(-1, projPos.x - (8 << 16), projPos.y - (23 << 16));
                                                                                                                                                            break;

                                                                                                                    case ShotModel.DIR_RIGHT:
                                                                                                                                        proj.launch(1, projPos.x + (8 << 16), projPos.y - (23 << 16));
                                                                                                                                                            break;
                                                                                                                }
                                                                                            }
                                                            } else {
                                                                                holdTimer -= FrameTimer.tickMs;

                                                                                    if (holdTimer <= 0) {
                                                                                                    fsm.setState(ShotFsm.STATE_ACTIVE);
                                                                                    }
                                                            }
                                                }
}
