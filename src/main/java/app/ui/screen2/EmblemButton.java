/*
 * An emblem widget that opens a BandScreen for its band when its sprite reports command 256, the
 * value given to the sprite's setColor. The constructor takes the sprite icon from emblemIcons by
 * bandType, and update schedules action 1332 before pushing the new screen.
 */
package app.ui.screen2;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.ServiceConfig;
import app.bridalix.screen.BandScreen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;

public final class EmblemButton extends Widget {
	private static boolean dailyBonusAvailable;

	private static int baseWidth = 128;
	private static int baseHeight = 128;
	/**
	 * Indexed by bandType: entries 1 to 11 hold icon ids, and entry 0 holds 0.
	 */
	private static int[] emblemIcons = { 0, 7986, 7987, 7991, 7989, 7988, 7990, 7995, 7994, 7992, 7996, 7993 };
	private int kind;
	private int index;

	private static boolean scaled = false;

	public EmblemButton(final int x, final int y, final int bandType, final int bandIndex) {
		super(x, y);

		// The static flag lets the halving happen only on the first construction, so the shared
		// sizes drop from 128 to 64 once and not again for each later button.
		if (!scaled) {
			scaled = true;
			if (ServiceConfig.pendingSync) {
				baseWidth /= 2;
				baseHeight /= 2;
			}
		}

		dailyBonusAvailable = false;

		kind = bandType;
		index = bandIndex;

		TowerSprite sprite = new TowerSprite(false, 466, -1, emblemIcons[bandType], -1, 0, 0);
		sprite.setColor(1, 256);
		addChild(sprite);
	}

	/**
	 * See base class method for a complete description of what this method is
	 * used for.
	 */
	@Override
	public final int update() {
		int command = super.update();
		switch (command) {
		case 256: // Open emblem menu
			ActionQueue.scheduleWithDefault(1332);
			// BandScreen takes the index first and the type second, the reverse of this
			// constructor's parameter order.
			ScreenManager.push(new BandScreen(index, kind));
		break;
		}

		return command;
	}
}
