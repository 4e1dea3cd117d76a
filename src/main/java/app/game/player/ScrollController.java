package app.game.player;

import app.fx.tween.Track;
import app.minigame.physics.Vec2;

/**
 * Holds the player's axes and forwards targets, positions and frame steps to the active one.
 */
public final class ScrollController {
	public PlayerState host;

	public HorizontalAxis horizontal;

	public VerticalAxis vertical;

	public PlayerStateController page;

	public AltPlayerStateController zoom;

	/** The axis that receives targets and positions. */
	public ScrollAxis active;

	/** Extra track, drawn relative to lastPosition while tracking is on. */
	public Track spring;

	public Vec2 lastPosition;
	public boolean tracking;
	public boolean locked;
	public boolean enabled;
	public int lockedTarget;
	public int lastTarget;

	public ScrollController(PlayerState p) {
		this.host = p;

		horizontal = new HorizontalAxis(p);
		vertical = new VerticalAxis(p);
		page = new PlayerStateController(p);
		zoom = new AltPlayerStateController(p);

		active = horizontal;
		// Only the horizontal axis is reset here, and it is the one made active.
		active.reset();

		spring = Track.load((short) 12800);
		spring.reset();
		lastPosition = new Vec2();
		tracking = false;
		enabled = true;
		locked = false;
		lockedTarget = 0;
		lastTarget = 0;
	}

	/** Passes the target on to the active axis. */
	public final void setTarget(int t, boolean force) {
		// Forwarded whatever enabled and locked are set to.
		active.setTarget(t, force);
	}

	/** Passes the position to the active axis and, while tracking, draws the extra track. */
	public final void track(Vec2 position) {
		// enabled gates only this drawing call; setTarget and hasSettled still reach the axis.
		if (enabled) {
			active.track(position);
		}

		if (tracking) {
			// Whole units after >>16, rounding toward negative: lastPosition.x 0x50000 and
			// position.x 0x30000 give dx 2, drawn at offset 8.
			int dx = (lastPosition.x >> 16) - (position.x >> 16);
			int dy = (lastPosition.y >> 16) - (position.y >> 16);
			spring.drawChannels(dx * 4 >> 0, dy * 4 >> 0);
		}
	}

	/** Sets the lock flag and target and re-enables forwarding to the active axis. */
	public final void lockTo(boolean enable, int target) {
		locked = enable;
		// Drawing is re-enabled even when enable is false.
		enabled = true;
		lockedTarget = target;
		lastTarget = lockedTarget;
	}

	/** Whether the active axis is idle and has started at least the given number of targets. */
	public final boolean hasSettled(int frameWait) {
		return active.hasSettled(frameWait);
	}
}
