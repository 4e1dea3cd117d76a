/*
 * Timed end state: it stops the player and plays animator target 9. Once a countdown has run out
 * and the world event queue is empty, it enters the result screen.
 */
package app.player.state;

import app.battle.GameWorld;
import app.game.play.FrameTimer;
import app.game.play.LevelScreen;
import app.game.play.motion.Vec2;

public final class TimerState extends BaseState {
	
	private int phase;
	private int waitMillis;
	private int delayMillis;
	
	public TimerState(final PlayerStats stats, final StateMachine2 animator, final StateMachine machine) {
		this.stats = stats;
		this.animator = animator;
		this.stateMachine = machine;
	}
	
	@Override
	public void enter() {
		final Vec2 velocity = stats.getVelocity();
		
		velocity.x = 0;
		velocity.y = 0;
		
		// With a nonzero action, the player first returns to target 0 and waits delayMillis (500
		// ms) before target 9. waitMillis does not count down during that delay, so the whole wait
		// is about 3500 ms. Otherwise target 9 starts at once and the wait is 3000 ms.
		if (stats.action != 0) {
			stateMachine.queueIfIdle(0);
			animator.handleInput(0, false);
			phase = 0;
		} else {
			// The true flag makes target 9 dispatch immediately instead of queueing behind the
			// current track.
			animator.handleInput(9, true);
			phase = 1;
		}
		
		delayMillis = 500;
		waitMillis = 3000;
	}
	
	@Override
	public void exit() {}
	
	@Override
    public void update() {
        switch (phase) {
            case 0:
                delayMillis -= FrameTimer.tickMs;

                if (delayMillis <= 0) {
                    animator.handleInput(9, true);
                    phase = 1;
                }
                break;

            case 1:
                final GameWorld world = stats.world;
                waitMillis -= FrameTimer.tickMs;
                // Both conditions must hold: the wait has elapsed and the world event queue is
                // empty.
                if (waitMillis <= 0 && !world.eventQueue.hasQueued()) {
                    LevelScreen.enterResultState(true);
                }
                break;
        }
    }
}
