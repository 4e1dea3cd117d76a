/*
 * Holds the state and track slots that both player axes share, with do-nothing defaults that they
 * override. Only the frame count and the settled check are implemented here.
 */
package app.game.player;

import app.fx.tween.Track;
import app.minigame.physics.Vec2;

public class ScrollAxis {
	/** Lifecycle phase of the current scroll transition. */
	protected static final int PHASE_IDLE = 0;
	protected static final int PHASE_ACTIVE = 1;

	/** Reference to the owning PlayerState. */
	protected PlayerState host;
	protected int phase;

	/**
	 * Incremented each time a subclass starts a target.
	 */
	protected int frames;
	protected int target;
	/**
	 * -1 means nothing is queued.
	 */
	protected int pendingTarget;

	/** Position stored when target 8 is set. */
	protected Vec2 position;
	/**
	 * When false, a non-forced setTarget is queued instead of applied.
	 */
	protected boolean busy;
	/**
	 * Set while the overscroll track is playing.
	 */
	protected boolean pendingJump;

	protected Track panX;
	protected Track zoomIn;
	protected Track bounce;
	protected Track stop;
	protected Track lock;
	protected Track pageSnap;
	protected Track edgeSnap;
	protected Track edgeHold;
	protected Track recenter;
	protected Track overscroll;

	public ScrollAxis() {}

	public void reset() {}

	public void setTarget(int t, boolean force) {}

	public void step() {}


	public void track(Vec2 d) {}

	public final int getFrames() {
		return frames;
	}

	public final boolean hasSettled(int threshold) {
		return phase == PHASE_IDLE && frames >= threshold;
	}
}
