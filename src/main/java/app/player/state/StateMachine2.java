/*
 * Owns the four player animation players and forwards input and drawing to the current one, which
 * starts as the ChaseState instance. It can also draw a camera timeline at the anchor point.
 * setPaused updates the paused flag and both state codes together.
 */
package app.player.state;

import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public final class StateMachine2 {
	public BaseState2 currentState;
	public PlayerStats context;
	public ChaseState idleState;
	public GlideState panState;
	public CutsceneSequencer tapState;
	public DualTrackCutsceneSequencer flingState;
	public Timeline camera;
	public Vec2 anchor;
	public boolean tracking;
	public boolean paused;
	public boolean ready;
	public int stateCode;
	public int lastStateCode;
	
    public StateMachine2(PlayerStats context) {
        this.context = context;

        idleState = new ChaseState(context);
        panState = new GlideState(context);
        tapState = new CutsceneSequencer(context);
        flingState = new DualTrackCutsceneSequencer(context);
        
        currentState = idleState;
        currentState.reset();
        
        camera = Timeline.load((short)12800);
        camera.reset();
        anchor = new Vec2();
        tracking = false;
        paused = false;
        ready = true;
        stateCode = 0;
        lastStateCode = stateCode;
    }
	
	public final void handleInput(final int code, final boolean setImmediate) {
		currentState.handleInput(code, setImmediate);
	}
	
	/**
	 * Drawing the current state depends on ready. The camera timeline is drawn separately whenever
	 * tracking is set, offset from pos at the same doubled pixel scale the states use.
	 */
	public final void handleDrag(final Vec2 pos) {
		if (ready) {
			currentState.handleDrag(pos);
		}
		if (tracking) {
			int dx = (anchor.x >> 16) - (pos.x >> 16);
			int dy = (anchor.y >> 16) - (pos.y >> 16);
			camera.render((dx * 8) >> 2, (dy * 8) >> 2);
		}
	}
	
	public final void setPaused(final boolean paused, final int stateCode) {
		this.paused = paused;
		ready = true;
		this.stateCode = stateCode;
		// Both codes receive the new value, so lastStateCode matches stateCode after this call.
		lastStateCode = this.stateCode;
	}
	
	public final boolean isActive(final int minCount) {
		return currentState.isActive(minCount);
	}
}
