package app.game.player;

import app.evtanex.EvtaNex;
import app.fx.tween.ActorState;
import app.fx.tween.PlayerController;
import app.input3.KeyState;
import app.minigame.physics.Vec2;

/**
 * Player state with damped horizontal movement: steering accelerates up to the
 * maximum speed, and without input the speed is scaled down each frame.
 */
public final class DragState extends StateBase {
	private boolean dragging;

	public DragState(PlayerState p, ScrollController m, StateMachine sm) {
		this.player = p;
		this.motion = m;
		this.machine = sm;
	}

	@Override
	public final void enter() {
		player.velocityFor().y = 0;
		motion.setTarget(0, false);
		// Cleared so that the first steering frame sends target 2.
		dragging = false;
		player.world.sendEvent((byte) 16);
	}

	@Override
	public final void exit() {
	}

	@Override
	public final void update() {
		Vec2 v = player.velocityFor();
		int vMax = player.exit();

		// Check game control mode setting.
		if (ActorState.mode == 1) {
			// Horizontal steering input; without it the speed is damped.
			int steer = PlayerController.getSteerDelta();
			if (steer == 0) {
				// Idle frames scale the speed by dashSpeed instead of subtracting a step, and
				// never switch state, even at zero speed.
				v.x = EvtaNex.mul(v.x, player.dashSpeed);
				// Targets go to the axis only when switching between idle and steering, not on
				// every frame.
				if (dragging) {
					motion.setTarget(0, false);
				}
				dragging = false;
			} else {
				if (!dragging) {
					motion.setTarget(2, false);
				}
				dragging = true;
				// Accelerate towards the facing side, or turn when steering the other way.
				if (player.stateKind == 0) {
					if (steer < 0) {
						if (v.x > -vMax) {
							// The step is proportional to the steering value, so a small
							// deflection gives a small step.
							v.x += EvtaNex.mul(player.fallStep(), steer);
						}
					} else {
						// Always true here because steer is non-zero; the turn flips facing only
						// and keeps v.x, so the old speed is worked off by the other side's steps.
						if (steer > 0) {
							player.stateKind = 1;
						}
					}
				} else {
					if (steer > 0) {
						if (v.x < vMax) {
							v.x += EvtaNex.mul(player.fallStep(), steer);
						}
					} else {
						if (steer < 0) {
							player.stateKind = 0;
						}
					}
				}
			}
		} else {
			if (!PlayerController.isMovingLeft() && !PlayerController.isMovingRight()) {
				v.x = EvtaNex.mul(v.x, player.dashSpeed);
				if (dragging) {
					motion.setTarget(0, false);
				}
				dragging = false;
			} else {
				if (!dragging) {
					motion.setTarget(2, false);
				}
				dragging = true;
				// Accelerate towards the facing side, or turn on the other key.
				if (player.stateKind == 0) {
					if (PlayerController.isMovingLeft()) {
						if (v.x > -vMax) {
							// One step can carry the speed past -vMax, since the bound is checked
							// before subtracting.
							v.x -= player.fallStep();
						}
					} else {
						if (PlayerController.isMovingRight()) {
							player.stateKind = 1;
						}
					}
				} else {
					if (PlayerController.isMovingRight()) {
						if (v.x < vMax) {
							v.x += player.fallStep();
						}
					} else {
						if (PlayerController.isMovingLeft()) {
							player.stateKind = 0;
						}
					}
				}
			}
		}

		// One of keys 1, 128, 256 or either player flag sets the vertical speed and switches to state 3.
		if (KeyState.wasJustPressed(1) || KeyState.wasJustPressed(128) || KeyState.wasJustPressed(256)
				|| player.hurt || player.stunned) {
			v.y = player.gravityStep();
			machine.setState(3);
			int mode = player.moveMode;
		}
	}
}
