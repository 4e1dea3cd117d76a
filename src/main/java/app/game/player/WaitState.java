package app.game.player;

import app.flow.LevelWorld;
import app.fx.tween.FrameTimer;
import app.fx.tween.LevelScreen;
import app.minigame.physics.Vec2;

/**
 * Player state that stops all movement, switches to track 9 and finishes the
 * level once a hold time has passed and the world's queue reports false.
 */
public final class WaitState extends StateBase {
	private int stage;
	private int introTimer;
	private int holdTimer;

	public WaitState(PlayerState p, ScrollController m, StateMachine sm) {
		this.player = p;
		this.motion = m;
		this.machine = sm;
	}

	@Override
	public final void enter() {
		Vec2 v = player.velocityFor();
		v.x = 0;
		v.y = 0;
		if (player.moveMode != 0) {
			machine.fillIfEmpty(0);
			motion.setTarget(0, false);
			// Stage 0 adds the intro delay before track 9; otherwise track 9 starts at once.
			stage = 0;
		} else {
			motion.setTarget(9, true);
			stage = 1;
		}
		// Both timers count down by FrameTimer.frameCost; holdTimer only runs in stage 1, so the
		// moveMode != 0 path waits at least 500 + 3000.
		holdTimer = 3000;
		introTimer = 500;
	}

	@Override
	public final void exit() {
	}

	@Override
	public final void update() {
		switch (stage) {
			case 0:// Short delay before switching to track 9
				introTimer -= FrameTimer.frameCost;
				if (introTimer <= 0) {
					motion.setTarget(9, true);
					stage = 1;
				}
				break;
			case 1:// Hold, then finish the level
				LevelWorld world = player.world;
				holdTimer -= FrameTimer.frameCost;
				if (holdTimer <= 0) {
					// Once the hold has ended, the queue's update() is called every frame until it
					// reports false, and finishLevel is called on each frame that it does.
					boolean awaiting = true;
					// Finish only once the world's queue reports false.
					if (!world.eventQueue.update()) {
						awaiting = false;
					}
					if (!awaiting) {
						LevelScreen.finishLevel(true);
					}
				}
				break;
		}
	}
}
