/*
 * Player movement state that accelerates horizontally while input is held and scales velocity by
 * stats.jumpForce each frame when it is not. The scrolling flag records held input, so the
 * animator is sent target 2 only when input starts and target 0 only when it stops. Entering the
 * state queues world event 16. A jump key or the hurt or stunned flag sets jump velocity and state
 * 3.
 */
package app.player.state;

import app.game.play.Player;
import app.game.play.Progress;
import app.game.play.motion.Vec2;
import app.input.KeyInput;
import app.util.EvtaNex;

public final class PanState extends BaseState {
	
	private boolean scrolling;
	
	public PanState(final PlayerStats stats, final StateMachine2 animator, final StateMachine machine) {
		this.stats = stats;
		this.animator = animator;
		this.stateMachine = machine;
	}
	
	@Override
	public void enter() {
		stats.getVelocity().y = 0;
		animator.handleInput(0, false);
		scrolling = false;
		stats.world.queueEvent((byte)16);
	}
	
	@Override
	public void exit() {}
	
	@Override
	public void update() {
		final Vec2 velocity = stats.getVelocity();
		final int maxSpeed = stats.scaledMaxRunSpeed();
		
		if (Progress.mode == 1) {
			final int facing = Player.computeSpeed();
			
			if (facing == 0) {
				// With no input, velocity is scaled by jumpForce every frame and no state change
				// is made.
				velocity.x = EvtaNex.mulFixed(velocity.x, stats.jumpForce);
				if (scrolling) {
					animator.handleInput(0, false);
				}
				scrolling = false;
			} else {
				if (!scrolling) {
					animator.handleInput(2, false);
				}
				scrolling = true;
				if (stats.facing == 0) {
					// Pressing against stats.facing only turns the player that frame; velocity
					// changes from the next frame on. Each push adds friction times the input
					// until the speed passes maxSpeed.
					if (facing < 0) {
						if (velocity.x > -maxSpeed) {
							velocity.x += EvtaNex.mulFixed(stats.scaledFriction(), facing);
						}
					} else if (facing > 0) {
						stats.facing = 1;
					}
				} else {
					if (facing > 0) {
						if (velocity.x < maxSpeed) {
							velocity.x += EvtaNex.mulFixed(stats.scaledFriction(), facing);
						}
					} else if (facing < 0) {
						stats.facing = 0;
					}
				}
			}
		} else if (Player.isSinking() || Player.isRising()) {
			if (!scrolling) {
				animator.handleInput(2, false);
			}
			scrolling = true;
			if (stats.facing == 0) {
				if (Player.isSinking()) {
					if (velocity.x > -maxSpeed) {
						velocity.x -= stats.scaledFriction();
					}
				} else if (Player.isRising()) {
					stats.facing = 1;
				}
			} else {
				if (Player.isRising()) {
					if (velocity.x < maxSpeed) {
						velocity.x += stats.scaledFriction();
					}
				} else if (Player.isSinking()) {
					stats.facing = 0;
				}
			}
		} else {
			velocity.x = EvtaNex.mulFixed(velocity.x, stats.jumpForce);
			if (scrolling) {
				animator.handleInput(0, false);
			}
			scrolling = false;
		}
		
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
