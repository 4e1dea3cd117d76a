/*
 * Runs a small phase machine that fades a five-tile backdrop and a centered MenuPanel. queueIds
 * starts the reveal, advance moves to hold once the backdrop fade settles, and enterFinalPhase
 * starts the exit. draw renders everything at one anchor, using the backdrop fade as alpha.
 */
package app.scene3;

import app.ease.Interpolator;
import app.economy.GameState;
import app.render.tiles.TileCache;

public final class SceneController {
	private static int[] dimensions = new int[] {623, 216};
	private static boolean initialized = false;
	private static int[] pendingIds;
	private static Interpolator timer;
	private static long elapsedTicks;
	private static long deadline;
	private static int phase;
	private static MenuPanel menuPanel;

	private static final int PHASE_REVEAL = 1;
	private static final int PHASE_HOLD   = 2;
	private static final int PHASE_EXIT   = 3;

	public static void init() {
		if (!initialized) {
			initialized = true;
			if (GameState.paused) {
				for (int i = 0; i < dimensions.length; i++) dimensions[i] = dimensions[i] / 2;
			}
		}

		timer = new Interpolator(0, 15);
		pendingIds = new int[0];
		menuPanel = new MenuPanel(true, false);
		elapsedTicks = 0L;
		deadline = 0L;
		// Phase 0 matches no case in advance or setPhase, so nothing changes until queueIds is
		// called.
		phase = 0;
	}

	public static void advance(int ticks) {
		elapsedTicks += ticks;
		menuPanel.tick(ticks);
		timer.advance();

		switch (phase) {
			default:
				break;

			case PHASE_REVEAL:
				// Only the reveal phase ends by itself. Hold and exit stay until another call
				// moves them.
				if (!timer.isMoving()) {
					setPhase(PHASE_HOLD);
				}
				break;
		}
	}

	public static void queueIds(int[] ids) {
		pendingIds = new int[ids.length];
		for (int i = 0; i < ids.length; i++) pendingIds[i] = ids[i];
		setPhase(PHASE_REVEAL);
	}

	public static void release() {
		timer = null;
		pendingIds = null;
		menuPanel = null;
	}

	private static void setPhase(int next) {
		phase = next;
		switch (next) {
			default:
				break;

			case PHASE_REVEAL:
				// The panel's fade is sent to 0 while the backdrop rises to 255, so the panel
				// appears only after the hold phase raises it.
				menuPanel.setSlots(pendingIds);
				menuPanel.setDimmed(false);
				timer.setTarget(255);
				deadline = elapsedTicks + 2000L;
				break;

			case PHASE_HOLD:
				menuPanel.setDimmed(true);
				deadline = elapsedTicks + 2000L;
				break;

			case PHASE_EXIT:
				timer.setTarget(0);
				menuPanel.setDimmed(false);
				deadline = elapsedTicks + 2000L;
				break;
		}
	}

	public static void draw() {
		int x = dimensions[0];
		int y = dimensions[1];
		TileCache.drawSized(2078, x, y, false, 0, timer.value);
		TileCache.drawSized(2077, x, y, false, 0, timer.value);
		TileCache.drawSized(2080, x, y, false, 0, timer.value);
		TileCache.drawSized(2079, x, y, false, 0, timer.value);
		TileCache.drawSized(2076, x, y, false, 0, timer.value);
		// layout gets the backdrop anchor, and the panel was built centered, so the slot stack is
		// centered vertically on that point.
		menuPanel.layout(x, y);
	}

	public static void enterFinalPhase() {
		setPhase(PHASE_EXIT);
	}
}
