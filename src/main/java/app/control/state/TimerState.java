/*
 * Stops the car, then counts down in the units of FrameTimer.frameRate: from a nonzero stage it
 * shows action 0 and forces action 9 after delay, from stage 0 it forces action 9 at once, and
 * when timeLeft runs out the level starts once the world's command tick returns false.
 */
package app.control.state;

import app.animation2.FrameTimer;
import app.animation2.LevelScreen2;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class TimerState extends BehaviorBase {

	private int phase;
	private int timeLeft;
	private int delay;

	public TimerState(CarState car, StateMachine menu, BehaviorSwitcher switcherRef) {
		this.car = car;
		this.menu = menu;
		this.switcherRef = switcherRef;
	}

	@Override
	public final void enter() {
		final Vec2 vel = this.car.getClampedVelocity();
		vel.vecX = 0;
		vel.vecY = 0;

		if (this.car.stage != 0) {
			this.switcherRef.maybeAddEvent(0);
			this.menu.setAction(0, false); // ACTION_MOVE
			this.phase = 0;
		} else {
			// force true starts action 9 even when the running action cannot be interrupted.
			this.menu.setAction(9, true); // ACTION_STOP
			this.phase = 1;
		}

		this.delay = 500;
		this.timeLeft = 3000;
	}

	@Override
	public final void exit() { } // no-op

	@Override
	public final void tick() {
		switch (this.phase) {
		case 0:
			this.delay -= FrameTimer.frameRate;
			if (this.delay <= 0) {
				this.menu.setAction(9, true); // ACTION_STOP
				this.phase = 1;
			}
			break;

		case 1:
			final GameWorld world = this.car.world;
			this.timeLeft -= FrameTimer.frameRate;
			// timeLeft keeps falling below zero while commands still return true; with frameRate
			// 50, the 3000 budget ends after 60 ticks at the earliest.
			if (this.timeLeft <= 0 && !world.commands.tick()) {
				LevelScreen2.startLevel(true);
			}
			break;
		}
	}
}
