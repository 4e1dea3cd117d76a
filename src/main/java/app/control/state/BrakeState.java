/*
 * Drives horizontal velocity while braking: without steering vecX falls toward zero by the forward
 * speed and the switcher gets mode 0 once it stops; steering along the facing pushes the car, and
 * steering against it flips car.mode unless the speed check (left/right phase) or the atLimit
 * latch (offset phase) sends the switcher to mode 2.
 */
package app.control.state;

import app.animation2.PlayerData;
import app.animation2.PlayerInput;
import app.game.logic.state.Vec2;
import app.mathutil.EvtaNex;
import c.a.a.a.d.KeyInput;

public final class BrakeState extends BehaviorBase {

	private int limitTicks;
	private boolean atLimit; // hit limit
	private boolean cleared;

	public BrakeState(CarState car, StateMachine menu, BehaviorSwitcher switcherRef) { // constructor
		this.car = car;
		this.menu = menu;
		this.switcherRef = switcherRef;
	}

	@Override
	public final void enter() {
		final Vec2 vel = this.car.getClampedVelocity();
		// Vertical speed is cleared on entry; tick only sets it again in the key or collision exit
		// at its end, and the latch and its tick count are reset here.
		vel.vecY = 0;
		this.menu.setAction(1, false); // ACTION_TURN

		this.atLimit = false;
		this.cleared = false;
		this.limitTicks = 0;
	}

	@Override
	public final void exit() { }

	@Override
	public final void tick() {
		final Vec2 vel = this.car.getClampedVelocity();
		int limit = this.car.getSpeedG();

		if (PlayerData.phase == 1) { // offset input
			final int input = PlayerInput.computeTargetOffset(); // get input value
			// With no input the speed drops by one forward-speed step per tick and clamps at zero,
			// e.g. vecX 3 with step 2 goes 3, 1, then -1 clamped to 0, which switches to mode 0.
			if (input == 0) {
				if (vel.vecX > 0) {
					vel.vecX -= this.car.getForwardSpeed();
					if (vel.vecX <= 0) {
						vel.vecX = 0;
						this.switcherRef.setMode(0);
					}
				} else {
					vel.vecX += this.car.getForwardSpeed();
					if (vel.vecX >= 0) {
						vel.vecX = 0;
						this.switcherRef.setMode(0);
					}
				}
			} else if (this.car.mode == 0) {
				if (input < 0) {
					vel.vecX = EvtaNex.fixedMul(this.car.getSpeedG(), input);
					// Velocity is set straight from the input scaled by speedG, not accumulated;
					// going past speedH latches atLimit, and after that six in-range ticks in a
					// row clear it, because the count must exceed 5.
					if (vel.vecX < -this.car.getSpeedH()) {
						this.atLimit = true;
						this.limitTicks = 0;
					} else if (input < 0 && this.atLimit) {
						this.limitTicks++;
						if (this.limitTicks > 5) {
							this.atLimit = false;
							this.limitTicks = 0;
						}
					}
				} else if (this.atLimit) {
					this.switcherRef.setMode(2);
				} else {
					this.car.mode = 1;
					vel.vecX = EvtaNex.fixedMul(this.car.getSpeedG(), input);
				}
			} else if (input > 0) {
				vel.vecX = EvtaNex.fixedMul(this.car.getSpeedG(), input);
				if (vel.vecX > this.car.getSpeedH()) {
					this.atLimit = true;
					this.limitTicks = 0;
				} else if (input > 0 && this.atLimit) {
					this.limitTicks++;
					if (this.limitTicks > 5) {
						this.atLimit = false;
						this.limitTicks = 0;
					}
				}
			} else if (this.atLimit) {
				this.switcherRef.setMode(2);
			} else {
				this.car.mode = 0;
				vel.vecX = EvtaNex.fixedMul(this.car.getSpeedG(), input);
			}
		} else { // left/right input
			if (!PlayerInput.isLeftActive() && !PlayerInput.isRightActive()) {
				if (vel.vecX > 0) {
					vel.vecX -= this.car.getForwardSpeed();
					if (vel.vecX <= 0) {
						vel.vecX = 0;
						this.switcherRef.setMode(0);
					}
				} else {
					vel.vecX += this.car.getForwardSpeed();
					if (vel.vecX >= 0) {
						vel.vecX = 0;
						this.switcherRef.setMode(0);
					}
				}
			} else if (this.car.mode == 0) {
				if (PlayerInput.isLeftActive()) {
					if (vel.vecX > -limit) {
						vel.vecX -= this.car.getForwardSpeed();
					}
				} else if (PlayerInput.isRightActive()) {
					// Pressing the other way flips the facing only while speed is within speedH;
					// vecX is zeroed on the flip so the new direction starts from rest.
					if (vel.vecX < -this.car.getSpeedH()) {
						this.switcherRef.setMode(2);
					} else {
						this.car.mode = 1;
						vel.vecX = 0;
					}
				}
			} else if (PlayerInput.isRightActive()) {
				if (vel.vecX < limit) {
					vel.vecX += this.car.getForwardSpeed();
				}
			} else if (PlayerInput.isLeftActive()) {
				if (vel.vecX > this.car.getSpeedH()) {
					this.switcherRef.setMode(2);
				} else {
					this.car.mode = 0;
					vel.vecX = 0;
				}
			}
		}

		// Runs after the steering code every tick, so this setMode(3) call comes after any mode
		// change made above, and the vertical speed becomes speedL.
		if (KeyInput.isPressed(1) || KeyInput.isPressed(128) || KeyInput.isPressed(256) || this.car.hitWall || this.car.hitRoad) {
			vel.vecY = this.car.getSpeedL();
			this.switcherRef.setMode(3);
			int stage = this.car.stage;
		}
	}
}
