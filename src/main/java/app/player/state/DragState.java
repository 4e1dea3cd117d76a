/*
 * Player movement state that sets horizontal velocity from input each frame and hands off to other
 * machine states. In the direct input mode, velocity is set straight from the signed input value.
 * In the other mode, walk acceleration builds it up from sinking or rising input. With no input it
 * brakes to zero and switches to state 0. A fast reversal goes to state 2, and a jump key or the
 * hurt or stunned flag sets jump velocity and state 3.
 */
package app.player.state;

import app.game.play.Player;
import app.game.play.Progress;
import app.game.play.motion.Vec2;
import app.input.KeyInput;
import app.util.EvtaNex;

public final class DragState extends BaseState {
	
	/**
	 * Set while speed exceeds the scaled max fall speed. Reversing while it is set switches to
	 * state 2 instead of turning the player.
	 */
	private boolean overLimit;
	private boolean finished;
	/**
	 * Counts in-range frames after overLimit was set; overLimit clears on the sixth such frame
	 * (holdFrames 6 > 5).
	 */
	private int holdFrames;
	
	public DragState(final PlayerStats stats, final StateMachine2 animator, final StateMachine machine) {
		this.stats = stats;
		this.animator = animator;
		this.stateMachine = machine;
	}
	
	@Override
	public void enter() {
		stats.getVelocity().y = 0;
		animator.handleInput(1, false);
		overLimit = false;
		finished = false;
		holdFrames = 0;
	}
	
	@Override
	public void exit() {}
	
	@Override
	public void update() {
		final Vec2 velocity = stats.getVelocity();
		final int maxSpeed = stats.scaledMaxRunSpeed();
		
		if (Progress.mode == 1) {
			// The local facing is the signed input value from computeSpeed, not stats.facing.
			// stats.facing 0 pairs with negative velocity and 1 with positive.
			final int facing = Player.computeSpeed();
			
			if (facing == 0) {
				// Braking toward zero: a velocity already at 0 takes the else branch, is clamped
				// back to 0 and still switches to state 0.
				if (velocity.x > 0) {
					velocity.x -= stats.scaledWalkAccel();
					if (velocity.x <= 0) {
						velocity.x = 0;
						stateMachine.setState(0);
					}
				} else {
					velocity.x += stats.scaledWalkAccel();
					if (velocity.x >= 0) {
						velocity.x = 0;
						stateMachine.setState(0);
					}
				}
			} else if (stats.facing == 0) {
				if (facing < 0) {
					velocity.x = EvtaNex.mulFixed(stats.scaledMaxRunSpeed(), facing);
					if (velocity.x < -stats.scaledMaxFallSpeed()) {
						overLimit = true;
						holdFrames = 0;
					} else if (facing < 0 && overLimit) {
						holdFrames++;
						if (holdFrames > 5) {
							overLimit = false;
							holdFrames = 0;
						}
					}
				} else if (overLimit) {
					stateMachine.setState(2);
				} else {
					stats.facing = 1;
                    velocity.x = EvtaNex.mulFixed(stats.scaledMaxRunSpeed(), facing);
				}
			} else {
				if (facing > 0) {
					velocity.x = EvtaNex.mulFixed(stats.scaledMaxRunSpeed(), facing);
					if (velocity.x > stats.scaledMaxFallSpeed()) {
						overLimit = true;
						holdFrames = 0;
					} else if (facing > 0 && overLimit) {
						holdFrames++;
						if (holdFrames > 5) {
							overLimit = false;
							holdFrames = 0;
						}
					}
				} else if (overLimit) {
					stateMachine.setState(2);
				} else {
					stats.facing = 0;
					velocity.x = EvtaNex.mulFixed(stats.scaledMaxRunSpeed(), facing);
				}
			}
		} else {
			if (!Player.isSinking() && !Player.isRising()) {
				if (velocity.x > 0) {
					velocity.x -= stats.scaledWalkAccel();
					if (velocity.x <= 0) {
						velocity.x = 0;
						stateMachine.setState(0);
					}
				} else {
					velocity.x += stats.scaledWalkAccel();
					if (velocity.x >= 0) {
						velocity.x = 0;
						stateMachine.setState(0);
					}
				}
			} else if (stats.facing == 0) {
				if (Player.isSinking()) {
					if (velocity.x > -maxSpeed) {
						velocity.x -= stats.scaledWalkAccel();
					}
				} else if (Player.isRising()) {
					if (velocity.x < -stats.scaledMaxFallSpeed()) {
						stateMachine.setState(2);
					} else {
						stats.facing = 1;
						velocity.x = 0;
					}
				}
			} else {
				if (Player.isRising()) {
					if (velocity.x < maxSpeed) {
						velocity.x += stats.scaledWalkAccel();
					}
				} else if (Player.isSinking()) {
					if (velocity.x > stats.scaledMaxFallSpeed()) {
						stateMachine.setState(2);
					} else {
						stats.facing = 0;
						velocity.x = 0;
					}
				}
			}
		}
		
		// This check runs after the movement code, so it can request state 3 in the same frame
		// that movement requested state 0 or 2.
		if (KeyInput.isKeyPressed(1) || KeyInput.isKeyPressed(128) || KeyInput.isKeyPressed(256) || stats.hurt || stats.stunned) {
			velocity.y = stats.scaledJumpBoost();
			stateMachine.setState(3);
			switch (stats.action) {
				case 0:
				default:
			}
		}
	}
}
