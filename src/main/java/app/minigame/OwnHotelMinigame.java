/*
 * Overlay game that MinigameManager opens over a running minigame. The constructor starts a script
 * with the chosen slot, when enabled, and pushes a mode selection screen whose title depends on
 * that slot. Each advanceTime steps the script. Once the screen stack and the tracker queue are
 * both empty, it releases the script and reports id 17 to the manager, which closes the overlay.
 */
package app.minigame;

import app.util.StringTable;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.script.ScriptPlayer;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ModeSelectScreen;

public final class OwnHotelMinigame extends MinigameBase {
	public static boolean enabled = true;
	private static ScriptPlayer overlay;
	private static int sessionLevel;
	private boolean running;
	private static String title;

	public OwnHotelMinigame(int minigameId, int hotelLevel) {
		// The id is fixed at 17 whatever is passed, because the manager closes the overlay only
		// for that payload.
		super(17, hotelLevel);
		sessionLevel = hotelLevel;
		overlay = null;
		int slot = MinigameManager.getSelectedSlot();
		if (enabled) {
			overlay = ScriptPlayer.create((short) 12893);
			if (overlay != null) {
				// Script variable 0 gets slot + 1, so the unset slot -1 becomes 0.
				overlay.setVariable(0, slot + 1);
				MusicPlayer.playPrevious();
			}
		}
		running = true;
		// With no slot chosen, the base string is used; otherwise the string id is offset by the
		// slot number.
		if (slot < 0) {
			title = StringTable.getString(3670016);
		} else {
			title = StringTable.getString(3670017 + slot);
		}
		ScreenManager.push(new ModeSelectScreen(title, slot));
	}

	@Override
	public final void advanceTime(int ticks) {
		MusicPlayer.initRandom();
		super.advanceTime(ticks);
		if (overlay != null) {
			overlay.step(ticks);
		}
		// Waits for the selection screen to be closed and the tracker queue to drain before
		// reporting.
		if (ScreenManager.isEmpty() && CurrencyTracker.getQueueSize() <= 0) {
			if (ModeSelectScreen.confirmed) {
				MinigameManager.handleEvent(0, minigameId);
			}
			if (overlay != null) {
				overlay.release();
				overlay = null;
			}
			MinigameManager.handleEvent(0, minigameId);
		}
	}

	@Override
	public final void onPaint() {
	}

	@Override
	public final void onCommand(int command) {
		super.onCommand(command);
		switch (command) {
		case 0:
			running = false;
			if (overlay != null) {
				overlay.release();
				overlay = null;
			}
			break;
		}
	}
}
