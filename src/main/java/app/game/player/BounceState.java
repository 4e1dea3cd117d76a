package app.game.player;

import app.evtanex.EvtaNex;
import app.fx.tween.ActorState;
import app.fx.tween.PlayerController;
import app.input3.KeyState;
import app.minigame.physics.Vec2;

/** Ground movement state: steering sets the horizontal speed, and without input
 * the speed runs down to zero and state 0 takes over.
 */
public final class BounceState extends StateBase {
	private boolean bouncing;
	private boolean snapPending;
	private int bounceCount;

	public BounceState(PlayerState p, ScrollController m, StateMachine sm) {
		this.player = p;
		this.motion = m;
		this.machine = sm;
	}

	@Override
	public final void enter() {
		// Vertical speed is cleared on entry; only the jump check at the end of update sets it
		// again.
		player.velocityFor().y = 0;
		motion.setTarget(1, false);
		// Reset on every entry so a fast run from an earlier stay cannot turn the first opposite
		// steer into state 2.
		bouncing = false;
		snapPending = false;
		bounceCount = 0;
	}

	@Override
	public final void exit() {
	}

	@Override
	public final void update() {
		// Grabs the current velocity vector and the maximum horizontal speed.
		Vec2 v = player.velocityFor();
		int vMax = player.exit();

		// Branches on the control mode: analog steering or left/right keys.
		if (ActorState.mode == 1) {
			// Signed steering input; zero when idle.
			int steer = PlayerController.getSteerDelta();
			if (steer == 0) {
				// Without input, slow horizontal velocity down until it reaches zero.
				if (v.x > 0) {
					v.x -= player.enter();
					if (v.x <= 0) {
						v.x = 0;
						machine.setState(0);
					}
				} else {
					// Also taken at v.x == 0, so with no speed and no steering this reaches state
					// 0 on the first frame whenever the step from player.enter() is not negative.
					v.x += player.enter();
					if (v.x >= 0) {
						v.x = 0;
						machine.setState(0);
					}
				}
			} else {
				// A fast run sets the flag, which clears after more than five slower frames;
				// steering the other way while it is set changes to state 2.
				if (player.stateKind == 0) {
					if (steer < 0) {
						v.x = EvtaNex.mul(player.exit(), steer);
						// Marks a fast run once the speed passes the threshold.
						if (v.x < -player.update()) {
							bouncing = true;
							bounceCount = 0;
						} else if (steer < 0 && bouncing) {
							bounceCount++;
							// Counts only frames below the threshold while the flag is set; the
							// sixth such frame clears it, so five slower frames still allow state
							// 2.
							if (bounceCount > 5) {
								bouncing = false;
								bounceCount = 0;
							}
						}
					} else {
						if (bouncing) {
							// v.x and stateKind are left unchanged when handing over to state 2.
							machine.setState(2);
						} else {
							player.stateKind = 1;
							// steer is positive here, so the new speed points right at once.
							v.x = EvtaNex.mul(player.exit(), steer);
						}
					}
				} else {
					if (steer > 0) {
						v.x = EvtaNex.mul(player.exit(), steer);
						if (v.x > player.update()) {
							bouncing = true;
							bounceCount = 0;
						} else if (steer > 0 && bouncing) {
							bounceCount++;
							if (bounceCount > 5) {
								bouncing = false;
								bounceCount = 0;
							}
						}
					} else {
						if (bouncing) {
							machine.setState(2);
						} else {
							player.stateKind = 0;
							v.x = EvtaNex.mul(player.exit(), steer);
						}
					}
				}
			}
		} else {
			// Left/right key control.
			if (!PlayerController.isMovingLeft() && !PlayerController.isMovingRight()) {
				if (v.x > 0) {
					v.x -= player.enter();
					if (v.x <= 0) {
						v.x = 0;
						machine.setState(0);
					}
				} else {
					v.x += player.enter();
					if (v.x >= 0) {
						v.x = 0;
						machine.setState(0);
					}
				}
			} else {
				// Holding the facing direction accelerates; the other key turns,
				// or changes to state 2 when the speed is past the threshold.
				if (player.stateKind == 0) {
					// With both keys held, the key for the current facing is checked first and
					// wins, so holding both never turns.
					if (PlayerController.isMovingLeft()) {
						// The bound is checked before the step, so speed can pass vMax by up to
						// one step: with vMax 10 and a step of 3, -9 becomes -12.
						if (v.x > -vMax) {
							v.x -= player.enter();
						}
					} else if (PlayerController.isMovingRight()) {
						if (v.x < -player.update()) {
							machine.setState(2);
						} else {
							player.stateKind = 1;
							// A key turn restarts from zero speed, while an analog turn takes its
							// speed from steer.
							v.x = 0;
						}
					}
				} else {
					if (PlayerController.isMovingRight()) {
						if (v.x < vMax) {
							v.x += player.enter();
						}
					} else if (PlayerController.isMovingLeft()) {
						if (v.x > player.update()) {
							machine.setState(2);
						} else {
							player.stateKind = 0;
							v.x = 0;
						}
					}
				}
			}
		}

		// One of keys 1, 128, 256 or either player flag sets the vertical speed and switches to state 3.
		if (KeyState.wasJustPressed(1) || KeyState.wasJustPressed(128) || KeyState.wasJustPressed(256)
				|| player.hurt || player.stunned) {
			// This runs even if a state switch was already made above this frame; setState(3) is
			// then the last call.
			v.y = player.gravityStep();
			machine.setState(3);
			int mode = player.moveMode;
		}
	}
}
