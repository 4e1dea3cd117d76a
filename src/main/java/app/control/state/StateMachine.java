/*
 * Front end for a car's animation: it builds both animation states and two effect sequencers,
 * starts with slideState as the current state, and passes setAction and isAtLeast to it. update
 * draws the current state while updating is set, then draws the lines timeline at lastPos when
 * tracking is on.
 */
package app.control.state;

import app.game.logic.state.Vec2;
import app.animation2.Timeline;

public final class StateMachine {
	public CarState owner;
	public SlideState slideState;
	public DriveState driveState;
	public EffectSequencer cruiseState;
	public DualEffectSequencer timerState;
	public BaseState currentState;
	public Timeline lines;
	public Vec2 lastPos;
	public boolean tracking;
	public boolean forced;
	public boolean updating;
	public int lastAction;
	public int savedAction;

	public StateMachine(CarState owner) {
		this.owner = owner;
		this.slideState = new SlideState(this.owner);
		this.driveState = new DriveState(this.owner);

		this.cruiseState = new EffectSequencer(this.owner);
		this.timerState = new DualEffectSequencer(this.owner);

		this.currentState = this.slideState;
		this.currentState.reset();

		this.lines = Timeline.load((short) 12800);
		this.lines.stopEffects();
		this.lastPos = new Vec2();
		this.tracking = false;
		this.forced = false;
		this.updating = true;
		this.lastAction = 0;
		this.savedAction = 0;
	}

	public final void setAction(int action, boolean force) {
		this.currentState.setAction(action, force);
	}

	public final void update(Vec2 target) {
		if (this.updating) {
			this.currentState.update(target);
		}
		if (this.tracking) {
			// Unlike the states, this shifts to whole units before multiplying by 4: lastPos x
			// 10<<16 and target x 4<<16 give (10 - 4) * 4 = 24.
			final int dx = (this.lastPos.vecX >> 16) - (target.vecX >> 16);
			final int dy = (this.lastPos.vecY >> 16) - (target.vecY >> 16);
			this.lines.draw(dx * 4 >> 0, dy * 4 >> 0);
		}
	}

	/**
	 * Only records the flag and action and turns updating back on; currentState and its action are
	 * left unchanged.
	 */
	public final void setState(boolean force, int action) {
		this.forced = force;
		this.updating = true;
		this.lastAction = action;
		this.savedAction = this.lastAction;
	}

	public final boolean isAtLeast(int min) {
		return currentState.isAtLeast(min);
	}
}
