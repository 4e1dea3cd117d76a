/*
 * Handles the player in state 3 from takeoff to landing. Entry picks a rising phase 0, which also
 * inherits part of the platform's last movement, or a falling phase 1. Each update steers from
 * analog or digital input, then applies gravity unless a held button is spending energy during the
 * rise. It then asks the world for a platform along the move. A hit attaches the player and
 * returns to a ground state; otherwise wall, ceiling and world-edge probes adjust the new position
 * before it is committed. exit refills energy according to moveMode.
 */
package app.game.player;

import app.flow.ChannelSlot;
import app.flow.ChannelTrack;
import app.flow.LevelWorld;
import app.fx.tween.ActorState;
import app.fx.tween.DirectionInput;
import app.fx.tween.FrameTimer;
import app.evtanex.EvtaNex;
import app.input3.KeyState;
import app.minigame.physics.MathUtil;
import app.minigame.physics.Vec2;
import b.a.a.d.p.geometry.Rect2;

public final class WalkState extends StateBase {
    private Vec2 walkPos;
    private ChannelSlot hit;
    private Rect2 probe;
    private int phase;
    /**
     * True only from a rising takeoff until the first frame with no button held or no energy; once
     * false, the gravity delay cannot resume during this jump.
     */
    private boolean onPlatform;

    public WalkState(PlayerState playerState, ScrollController moveController, StateMachine switcher) {
        this.player = playerState;
        this.motion = moveController;
        this.machine = switcher;
        this.walkPos = new Vec2();
        this.hit = new ChannelSlot();
        this.probe = new Rect2();
    }

    @Override
    public final void enter() {
        Vec2 dv = this.player.velocityFor();
        ChannelTrack p = this.player.platform;
        // A dv.y of zero or more means the player is not moving up, so it starts in the falling
        // phase.
        if (dv.y >= 0) {
            this.motion.setTarget(4, false);
            this.phase = 1;
            this.onPlatform = false;
        } else {
            int cosA = 0;
            int sinA = 0;
            if (p != null) {
                // Half of the platform's last movement carries over. The vertical part carries
                // over only when the platform moved toward negative y, so a sinking platform adds
                // nothing.
                cosA = p.lastDelta.x >> 1;
                if (p.lastDelta.y < 0) {
                    sinA = p.lastDelta.y >> 1;
                }
            }
            dv.x += cosA;
            dv.y += sinA;
            this.motion.setTarget(3, false);
            this.phase = 0;
            this.onPlatform = true;
        }
        if (p != null) {
            // Clears the flag that PlayerState.attachPlatform set.
            p.tickReady = false;
        }
    }

    @Override
    public final void exit() {
        // Energy for the next rise depends on moveMode; any other mode keeps the current energy.
        switch (this.player.moveMode) {
            case 0:
                this.player.energy = 266;
                break;
            case 1:
                this.player.energy = 133;
                break;
            case 2:
                this.player.energy = 266;
                break;
            case 3:
                this.player.energy = 100;
                break;
        }
        this.motion.setTarget(5, false);
    }

    @Override
    public final void update() {
        boolean didBounce;
        Vec2 pos = this.player.position;
        Vec2 prev = this.player.velocity;
        Vec2 dv = this.player.velocityFor();
        Vec2 hitBox = this.player.hitBox;
        // PlayerState.exit() scales maxRun, so speed is this frame's horizontal cap.
        int speed = this.player.exit();
        boolean leftPressed;
        boolean rightPressed;
        int steer;
        if (ActorState.mode == 1) {
            // Analog steering: a zero input brakes by the maxWalk step and stops at zero;
            // otherwise speed is set directly from the cap scaled by steer, and the facing follows
            // its sign.
            steer = DirectionInput.getSteerDelta();
            if (steer == 0) {
                if (dv.x > 0) {
                    dv.x -= this.player.enter();
                    if (dv.x <= 0) {
                        dv.x = 0;
                    }
                } else {
                    dv.x += this.player.enter();
                    if (dv.x >= 0) {
                        dv.x = 0;
                    }
                }
            } else if (this.player.stateKind == 0) {
                if (steer < 0) {
                    dv.x = EvtaNex.mul(this.player.exit(), steer);
                } else {
                    this.player.stateKind = 1;
                    dv.x = EvtaNex.mul(this.player.exit(), steer);
                }
            } else if (steer > 0) {
                dv.x = EvtaNex.mul(this.player.exit(), steer);
            } else {
                this.player.stateKind = 0;
                dv.x = EvtaNex.mul(this.player.exit(), steer);
            }
        } else {
            leftPressed = DirectionInput.isMovingLeft();
            rightPressed = DirectionInput.isMovingRight();
            // Digital input accelerates only while below the cap. With no input, one step is taken
            // toward zero, stopping at zero.
            if (leftPressed) {
                if (dv.x > (-speed)) {
                    dv.x -= this.player.enter();
                }
                this.player.stateKind = 0;
            } else if (rightPressed) {
                if (dv.x < speed) {
                    dv.x += this.player.enter();
                }
                this.player.stateKind = 1;
            } else if (dv.x > 0) {
                dv.x -= this.player.enter();
                if (dv.x < 0) {
                    dv.x = 0;
                }
            } else if (dv.x < 0) {
                dv.x += this.player.enter();
                if (dv.x > 0) {
                    dv.x = 0;
                }
            }
        }
        // Clamps the result of both input paths, so a scaled analog speed never exceeds the cap.
        dv.x = MathUtil.clamp(dv.x, -speed, speed);
        boolean apply;
        if (this.phase == 0) {
            // While rising, holding a button spends energy to delay gravity.
            boolean buttonHeld = KeyState.wasJustPressed(1) || KeyState.isHeld(1) || KeyState.isHeld(128) || KeyState.isHeld(256) || this.player.hurt || this.player.stunned;
            if (buttonHeld && this.player.energy > 0 && this.onPlatform) {
                this.player.energy -= FrameTimer.frameCost;
                apply = false;
            } else {
                this.onPlatform = false;
                apply = true;
            }
            // The rise ends when vertical speed stops being negative; from then on gravity always
            // applies.
            if (dv.y >= 0) {
                this.phase = 1;
                this.motion.setTarget(4, false);
            }
        } else {
            apply = true;
        }
        if (apply) {
            // At frameCost 33 this adds 67878 * 33 >> 6 = 34999 per update.
            dv.y += 67878 * FrameTimer.frameCost >> 6;
            int maxY = this.player.maxY;
            // Vertical speed is capped at 424288.
            if (dv.y > 424288) {
                dv.y = 424288;
            }
        }
        this.walkPos.copyFrom(pos);
        this.walkPos.add(dv);
        this.hit.clear();
        LevelWorld world = this.player.world;
        // Sweeps the move from the current position along dv with half the hitbox width; a
        // non-null track means the player lands this frame.
        world.findHit(pos.x, pos.y, dv.x, dv.y, hitBox.x >> 1, this.hit);
        if (this.hit.track != null) {
            this.player.attachPlatform(this.hit.track, this.hit.offset, this.hit.position);
            // Landing sets pos directly, so walkPos is discarded on this path.
            this.hit.track.computePosition(this.hit.offset, this.hit.position, hitBox.x >> 1, pos);
            if (this.player.moveMode == 3) {
                // In moveMode 3, landing spawns four kind-1 sprites spread across the feet, each
                // with its own velocity.
                world.addSprite(1, pos.x - 131072, pos.y, -262144, -327680);
                world.addSprite(1, pos.x - 65536, pos.y, -131072, -262144);
                world.addSprite(1, pos.x, pos.y, 0, -327680);
                world.addSprite(1, pos.x + 65536, pos.y, 131072, -262144);
            }
            // Landing with no horizontal speed goes to state 0, otherwise to the moving state 1.
            if (dv.x == 0) {
                this.machine.setState(0);
            } else {
                this.machine.setState(1);
            }
        } else {
            didBounce = false;
            // When canMoveTo reports true, probe holds the blocking rectangle. The left edge is
            // tested at the feet, and at half height only if that test misses; a block pushes the
            // player one unit to its right.
            if (world.canMoveTo(this.walkPos.x - (hitBox.x >> 1), this.walkPos.y, this.probe)) {
                this.walkPos.x = (this.probe.right + (hitBox.x >> 1)) + 1;
                dv.x = 0;
                didBounce = true;
            }
            if (!didBounce && world.canMoveTo(this.walkPos.x - (hitBox.x >> 1), this.walkPos.y - (hitBox.y >> 1), this.probe)) {
                this.walkPos.x = (this.probe.right + (hitBox.x >> 1)) + 1;
                dv.x = 0;
            }
            didBounce = false;
            // The same two probes on the right edge place the player one unit left of a block.
            if (world.canMoveTo(this.walkPos.x + (hitBox.x >> 1), this.walkPos.y, this.probe)) {
                this.walkPos.x = (this.probe.left - (hitBox.x >> 1)) - 1;
                dv.x = 0;
                didBounce = true;
            }
            if (!didBounce && world.canMoveTo(this.walkPos.x + (hitBox.x >> 1), this.walkPos.y - (hitBox.y >> 1), this.probe)) {
                this.walkPos.x = (this.probe.left - (hitBox.x >> 1)) - 1;
                dv.x = 0;
            }
            // Head probes run only while rising, at both top corners; a hit puts the head one unit
            // below the block and stops the rise.
            if (this.phase == 0) {
                if (world.canMoveTo(this.walkPos.x + (hitBox.x >> 1), this.walkPos.y - hitBox.y, this.probe)) {
                    this.walkPos.y = (this.probe.bottom + hitBox.y) + 1;
                    dv.y = 0;
                }
                if (world.canMoveTo(this.walkPos.x - (hitBox.x >> 1), this.walkPos.y - hitBox.y, this.probe)) {
                    this.walkPos.y = (this.probe.bottom + hitBox.y) + 1;
                    dv.y = 0;
                }
            }
            // Horizontal world limits: the left bound comes from getWorldWidth() and the right
            // from the terrain, with the whole hitbox kept inside.
            int left = world.getWorldWidth();
            int right = world.terrain.getRightBound();
            if (this.walkPos.x - (hitBox.x >> 1) < left) {
                this.walkPos.x = (hitBox.x >> 1) + left;
                dv.x = 0;
            }
            if (this.walkPos.x + (hitBox.x >> 1) > right) {
                this.walkPos.x = right - (hitBox.x >> 1);
                dv.x = 0;
            }
            // The new position is committed only after all corrections.
            pos.copyFrom(this.walkPos);
        }
    }
}
