/*
 * Drives the car while airborne, sharing one velocity vector with the other behaviors through
 * getClampedVelocity. On entry it picks a rising or falling phase from the sign of vertical speed.
 * Each tick first applies horizontal input, which is analog when PlayerData.phase is 1 and
 * left/right keys otherwise, then gravity (held off while the jump boost lasts), then looks for a
 * track along the move. A track hit attaches the car and switches to mode 0 or 1, whose setMode
 * call runs exit and refills boostTimer; otherwise block and map-edge collisions are resolved and
 * the new position is stored.
 */
package app.control.state;

import c.a.a.a.d.KeyInput;
import app.collision.Rect2;
import app.animation2.FrameTimer;
import app.animation2.PlayerData;
import app.animation2.PlayerInput;
import app.game.core.play.logic.state.math.EvtaNex;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;
import app.map.tiles.PathTrack;
import app.map.tiles.TrackRef;

/**
 * Airborne behavior combining physics and animation.
 */
public final class DriveBehavior extends BehaviorBase {

    /**
     * Airborne phase: 0 while rising, 1 once falling.
     */
    private int phase;
    /**
     * Whether the jump-hold boost is still available.
     */
    private boolean wasAirborne;

    /**
     * Candidate position.
     */
    private Vec2 position;
    /**
     * Track hit result.
     */
    private TrackRef moveResult;
    /**
     * Block hit result.
     */
    private Rect2 hitResult;

    /**
     * Creates the behavior.
     *
     * @param parent   car state
     * @param machine  behavior manager
     * @param switcher behavior switcher
     */
    public DriveBehavior(final CarState parent, final StateMachine machine,
            final BehaviorSwitcher switcher) {
        car = parent;
        menu = machine;
        switcherRef = switcher;

        position = new Vec2();
        moveResult = new TrackRef();
        hitResult = new Rect2();
    }

    /**
     * Executes the enter operation.
     */
    @Override
    public final void enter() {
        // getClampedVelocity returns the car's shared speed vector with X already clamped, so
        // every write to vel changes the car's state directly.
        Vec2 vel = car.getClampedVelocity();

        PathTrack t = car.collisionTarget;

        // Zero or downward vertical speed starts in the falling phase with no boost; negative
        // speed means a jump is under way.
        if (vel.vecY >= 0) {
            menu.setAction(4, false);
            phase = 1;
            wasAirborne = false;
        } else {
            int dy = 0;
            int dx = 0;
            if (t != null) {
                // Half the track's last movement carries over into the jump, but its Y part only
                // when the track moved up, so a rising track lifts the car and a sinking one never
                // drags it. Example: lastDelta (40000, -20000) adds 20000 to X and -10000 to Y.
                Vec2 delta = t.lastDelta;
                dx = delta.vecX >> 1;
                if (delta.vecY < 0) {
                    dy = delta.vecY >> 1;
                }
            }

            vel.vecX = vel.vecX + dx;
            vel.vecY = vel.vecY + dy;

            menu.setAction(3, false);
            phase = 0;
            wasAirborne = true;
        }

        // attachTo sets this flag again when the car lands on a track.
        if (t != null) {
            t.triggered = false;
        }
    }

    /**
     * Executes the exit operation.
     */
    @Override
    public final void exit() {
        CarState carState = car;

        // Refills the boost for the next jump per stage: 133 for stage 1, 100 for stage 3, 266 for
        // stages 0 and 2; any other stage keeps the current value.
        switch (carState.stage) {
        case 0:
            carState.boostTimer = 266;
            break;
        case 1:
            carState.boostTimer = 133;
            break;
        case 2:
            carState.boostTimer = 266;
            break;
        case 3:
            carState.boostTimer = 100;
            break;
        default:
            break;
        }
        menu.setAction(5, false);
    }

    /**
     * Executes the tick operation.
     */
    @Override
    public final void tick() {

        Vec2 carPos = car.position;
        Vec2 carVelocity = car.velocity;
        Vec2 vel = car.getClampedVelocity();
        Vec2 bounds = car.bounds;

        int maxSpeed = car.getSpeedG();

        boolean applyGravity = true;
        // Analog input: a zero proportion eases X speed toward zero, stopping at zero; a nonzero
        // one sets X speed to max speed scaled by the proportion and sets car.mode to 1 for
        // positive and 0 for negative values.
        if (PlayerData.phase == 1) {
            int proportion = PlayerInput.computeTargetOffset();
            if (proportion == 0) {
                if (vel.vecX > 0) {
                    vel.vecX -= car.getForwardSpeed();
                    if (vel.vecX <= 0) {
                        vel.vecX = 0;
                    }
                } else {
                    vel.vecX += car.getForwardSpeed();
                    if (vel.vecX >= 0) {
                        vel.vecX = 0;
                    }
                }
            } else {
                if (car.mode == 0) {
                    if (proportion < 0) {
                        vel.vecX = app.game.core.platform.mathutil.EvtaNex.fixedMul(
                                car.getSpeedG(),
                                proportion);
                    } else {
                        car.mode = 1;

                        vel.vecX = app.game.core.platform.mathutil.EvtaNex.fixedMul(
                                car.getSpeedG(),
                                proportion);
                    }
                } else {
                    if (proportion > 0) {
                        vel.vecX = app.game.core.platform.mathutil.EvtaNex.fixedMul(
                                car.getSpeedG(),
                                proportion);
                    } else {
                        car.mode = 0;
                        vel.vecX = app.game.core.platform.mathutil.EvtaNex.fixedMul(
                                car.getSpeedG(),
                                proportion);
                    }
                }
            }
        } else {
            // Key input adds acceleration only while below max speed, which can overshoot by one
            // step; the clamp after this block trims it. With no key held, speed decays toward
            // zero and stops there without changing sign.
            boolean left = PlayerInput.isLeftActive();
            boolean right = PlayerInput.isRightActive();
            if (left) {
                if (vel.vecX > -maxSpeed) {
                    vel.vecX -= car.getForwardSpeed();
                }
                car.mode = 0;
            } else if (right) {
                if (vel.vecX < maxSpeed) {
                    vel.vecX += car.getForwardSpeed();
                }
                car.mode = 1;
            } else {
                if (vel.vecX > 0) {
                    vel.vecX -= car.getForwardSpeed();
                    if (vel.vecX < 0) {
                        vel.vecX = 0;
                    }
                } else if (vel.vecX < 0) {
                    vel.vecX += car.getForwardSpeed();
                    if (vel.vecX > 0) {
                        vel.vecX = 0;
                    }
                }
            }
        }
        // Example: with X speed one unit under max and left/right pressed, adding getForwardSpeed
        // passes max and is cut back to exactly max.
        vel.vecX = EvtaNex.clamp(vel.vecX, -maxSpeed, maxSpeed);

        // Boost works only in the rising phase; once the keys are released or the timer runs out,
        // wasAirborne turns false and the boost cannot resume during this jump.
        if (phase == 0) {
            // Holding jump while boost time remains suspends gravity.
            if ((KeyInput.isPressed(1)
                    || KeyInput.isHeld(1)
                    || KeyInput.isHeld(128)
                    || KeyInput.isHeld(256)
                    || car.hitWall || car.hitRoad)
                    && car.boostTimer > 0 && wasAirborne) {
                // The boost drains by the frame time, so its length does not depend on tick count.
                car.boostTimer -= FrameTimer.frameRate;
                applyGravity = false;
            } else {
                wasAirborne = false;
            }

            // Reaching zero or downward vertical speed ends the rise for good.
            if (vel.vecY >= 0) {
                phase = 1;
                menu.setAction(4, false);
            }
        }

        if (applyGravity) {
            // Multiplication binds before the shift, so gravity adds 67878 * frameRate / 64 per
            // tick; at frameRate 64 it adds exactly 67878. Falling speed is capped at 424288.
            vel.vecY = (67878 * FrameTimer.frameRate >> 6) + vel.vecY;

            int unitScale = car.unitScale;
            if (vel.vecY > 424288) {
                vel.vecY = 424288;
            }
        }

        // The candidate position is the current one plus velocity; findHit separately tests the
        // swept move from the current position using half the car width.
        position.copyFrom(carPos);
        position.add(vel);

        moveResult.reset();
        GameWorld world = car.world;
        world.findHit(carPos.vecX, carPos.vecY, vel.vecX, vel.vecY,
                bounds.vecX >> 1, moveResult);

        // On a track hit the car snaps to the track point in carPos; the candidate position is
        // dropped.
        if (moveResult.track != null) {
            car.attachTo(moveResult.track, moveResult.index,
                    moveResult.elapsed);
            moveResult.track.pointAt(moveResult.index, moveResult.elapsed,
                    bounds.vecX >> 1, carPos);

            // Stage 3 sprays four kind-1 effects around the landing point with upward, outward
            // speeds; in EffectPool kind 1 then falls under gravity.
            if (car.stage == 3) {
                world.addEffect(1,
                        carPos.vecX - 131072,
                        carPos.vecY,
                        -262144,
                        -327680);
                world.addEffect(1,
                        carPos.vecX - 65536, carPos.vecY,
                        -131072,
                        -262144);

                world.addEffect(1, carPos.vecX,
                        carPos.vecY,
                        0, -327680);

                world.addEffect(1,
                        carPos.vecX + 65536, carPos.vecY,
                        131072,
                        -262144);
            }

            // Landing with no sideways speed idles in mode 0; any sideways speed continues in mode
            // 1.
            if (vel.vecX == 0) {
                switcherRef.setMode(0);
            } else {
                switcherRef.setMode(1);
            }
        } else {

            // The left side is tested at the feet, then at mid-height only if the feet were clear;
            // a hit puts the car one unit right of the block's right edge and stops X motion. The
            // right side below does the same against the block's left edge.
            boolean horizontalBlocked = false;
            if (world.canMoveTo(position.vecX - (bounds.vecX >> 1),
                    position.vecY, hitResult)) {

                position.vecX = hitResult.right + (bounds.vecX >> 1) + 1;
                vel.vecX = 0;
                horizontalBlocked = true;
            }
            if (!horizontalBlocked && world.canMoveTo(
                    position.vecX - (bounds.vecX >> 1),
                    position.vecY - (bounds.vecY >> 1),
                    hitResult)) {
                position.vecX = hitResult.right + (bounds.vecX >> 1) + 1;
                vel.vecX = 0;
            }

            boolean rightBlocked = false;
            if (world.canMoveTo(position.vecX + (bounds.vecX >> 1),
                    position.vecY,
                    hitResult)) {
                position.vecX = hitResult.left - (bounds.vecX >> 1) - 1;
                vel.vecX = 0;
                rightBlocked = true;
            }

            if (!rightBlocked && world.canMoveTo(
                    position.vecX + (bounds.vecX >> 1),
                    position.vecY - (bounds.vecY >> 1),
                    hitResult)) {
                position.vecX = hitResult.left - (bounds.vecX >> 1) - 1;
                vel.vecX = 0;
            }

            // Head checks run only while rising: both top corners sit a full car height above
            // position, and a hit moves the car below the block's bottom and stops vertical
            // motion.
            if (phase == 0) {

                if (world.canMoveTo(position.vecX + (bounds.vecX >> 1),
                        position.vecY - (bounds.vecY),
                        hitResult)) {

                    position.vecY = hitResult.bottom + (bounds.vecY) + 1;

                    vel.vecY = 0;
                }
                if (world.canMoveTo(
                        position.vecX - (bounds.vecX >> 1),
                        position.vecY - (bounds.vecY),
                        hitResult)) {
                    position.vecY = hitResult.bottom + (bounds.vecY) + 1;

                    vel.vecY = 0;
                }
            }

            // Keeps the car's half-width inside getMapWidth on the left and the map view's right
            // bound on the right, stopping X motion when clamped.
            int leftBound = world.getMapWidth();
            int rightBound = world.mapView.getRightBound();
            if (position.vecX - (bounds.vecX >> 1) < leftBound) {
                position.vecX = leftBound + (bounds.vecX >> 1);
                vel.vecX = 0;
            }
            if (position.vecX + (bounds.vecX >> 1) > rightBound) {
                position.vecX = rightBound - (bounds.vecX >> 1);
                vel.vecX = 0;
            }

            // Only the no-track path stores the candidate position; the track path already moved
            // carPos through pointAt.
            carPos.copyFrom(position);
        }
    }

}
