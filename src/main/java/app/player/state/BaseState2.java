/*
 * Base for the animation players driven by StateMachine2. It holds up to ten timelines, the
 * selected target and a queued target, and a dispatch counter. Its behaviour methods are empty
 * hooks for subclasses.
 */
package app.player.state;

import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public class BaseState2 {
	
	protected Timeline pressTrack;
	protected Timeline moveTrack;
	protected Timeline holdTrack;
	protected Timeline tapTrack;
	protected Timeline idleTrack;
	protected Timeline slideTrack;
	protected Timeline bounceTrack;
	protected Timeline spinTrack;
	protected Timeline jumpTrack;
	protected Timeline fadeTrack;
	
	protected int mode;
	protected int count;
	/**
	 * Subclasses set this to -1 when no target is waiting to be dispatched.
	 */
	protected int pendingTarget;
	protected int target;
	
	/**
	 * When true, the next handleInput dispatches at once instead of queueing.
	 */
	protected boolean busy;
	protected boolean pending;
	
	protected PlayerStats context;
	
	protected Vec2 position;
	
	public BaseState2() {}
	
	public final int getCount() {
		return count;
	}
	
	public void reset() {}
	
	public void handleInput(final int code, final boolean oneShot) {}
	
	public void tick() {}
	
	public void handleDrag(final Vec2 startPos) {}
	
	/**
	 * True only when no track is running (mode 0) and at least minCount targets have been
	 * dispatched.
	 */
	public final boolean isActive(final int minCount) {
		return mode == 0 && count >= minCount;
	}
}
