/*
 * Free-running horizontal control: steering adds speedJ (scaled by the input in offset phase) to
 * vecX while it is under speedG in that direction, no steering multiplies vecX by the car's
 * friction each tick, and a listed key or a wall or road hit switches to mode 3. The holding flag
 * makes the switch between actions 0 and 2 happen only on the tick steering starts or stops.
 */
package app.control.state;

import app.animation2.PlayerData;
import app.animation2.PlayerInput;
import app.game.logic.state.Vec2;
import app.mathutil.EvtaNex;
import c.a.a.a.d.KeyInput;

public final class CruiseState extends BehaviorBase {

	private boolean holding;

	public CruiseState(CarState car, StateMachine menu, BehaviorSwitcher switcherRef) { // constructor
		this.car = car;
		this.menu = menu;
		this.switcherRef = switcherRef;
	}

	@Override
	public final void enter() {
		this.car.getClampedVelocity().vecY = 0;
		this.menu.setAction(0, false);
		this.holding = false;
		this.car.world.queueCommand((byte) 0x10);
	}

	@Override
	public final void exit() { } // no-op

	@Override
	public final void tick() {
		int limit;

		final Vec2 vel = this.car.getClampedVelocity();
		limit = this.car.getSpeedG();

		if (PlayerData.phase == 1) { // offset input
			final int input = PlayerInput.computeTargetOffset(); // get input value
			if (input == 0) {
				vel.vecX = EvtaNex.fixedMul(vel.vecX, this.car.friction);
				if (this.holding) {
					this.menu.setAction(0, false); // ACTION_MOVE
				}
				this.holding = false;
			} else {
				if (!this.holding) {
					this.menu.setAction(2, false); // ACTION_GAS
				}
				this.holding = true;
				// Input against the facing only flips car.mode; vecX keeps its value, and friction
				// is not applied while any input is held.
				if (this.car.mode == 0) {
					if (input < 0) {
						if (vel.vecX > -limit) {
							vel.vecX += EvtaNex.fixedMul(this.car.getSpeedJ(), input);
						}
					} else if (input > 0) {
						this.car.mode = 1;
					}
				} else { // this.car.mode == 1
					if (input > 0) {
						if (vel.vecX < limit) {
							vel.vecX += EvtaNex.fixedMul(this.car.getSpeedJ(), input);
						}
					} else if (input < 0) {
						this.car.mode = 0;
					}
				}
			}
		} else { // left/right input
			if (!PlayerInput.isLeftActive() && !PlayerInput.isRightActive()) {
				vel.vecX = EvtaNex.fixedMul(vel.vecX, this.car.friction);
				if (this.holding) {
					this.menu.setAction(0, false); // ACTION_MOVE
				}
				this.holding = false;
			} else {
				if (!this.holding) {
					this.menu.setAction(2, false); // ACTION_GAS
				}
				this.holding = true;
				if (this.car.mode == 0) {
					if (PlayerInput.isLeftActive()) {
						// The limit is checked before adding, so vecX can pass it by up to one
						// step: limit 10, vecX -9 and speedJ 3 give -12.
						if (vel.vecX > -limit) {
							vel.vecX -= this.car.getSpeedJ();
						}
					} else if (PlayerInput.isRightActive()) {
						this.car.mode = 1;
					}
				} else { // this.car.mode == 1
					if (PlayerInput.isRightActive()) {
						if (vel.vecX < limit) {
							vel.vecX += this.car.getSpeedJ();
						}
					} else if (PlayerInput.isLeftActive()) {
						this.car.mode = 0;
					}
				}
			}
		}

		// Checked after steering each tick; speedL replaces whatever vertical speed the car had.
		if (KeyInput.isPressed(1) || KeyInput.isPressed(128) || KeyInput.isPressed(256) || this.car.hitWall || this.car.hitRoad) {
			vel.vecY = this.car.getSpeedL();
			this.switcherRef.setMode(3);
			int stage = this.car.stage;
		}
	}
}
