/*
 * Shared base for the car's animation states: it holds the current action, one queued action, an
 * idle or playing mode, a start counter raised by subclasses and the timeline slots they fill;
 * reset, setAction, update and tick do nothing until overridden.
 */
package app.control.state;

import app.game.logic.state.Vec2;
import app.animation2.Timeline;

public class BaseState {
	protected int mode;
	protected CarState owner;
	protected Vec2 position;
	protected Timeline pageTimer;
	protected boolean pending;
	protected int counter;
	protected Timeline timelineB;
	protected boolean canInterrupt;
	protected int action;
	protected Timeline timelineC;
	protected int queuedAction;
	protected Timeline timelineD;
	protected Timeline timelineE;
	protected Timeline timelineF;
	protected Timeline timelineG;
	protected Timeline timelineH;
	protected Timeline timelineI;
	protected Timeline timelineJ;

	public final int getCounter() {
		return this.counter;
	}

	public void reset() {}

	public void setAction(int newAction, boolean force) {}

	public void update(Vec2 target) {}

	/**
	 * True only while idle (mode 0) and after at least min starts, e.g. counter 3 and min 3 give
	 * true, but not while an action is still playing.
	 */
	public final boolean isAtLeast(int min) {
		return this.mode == 0 && this.counter >= min;
	}

	public void tick() {}
}
