/*
 * Intro selection screen shown before most minigames. Three Viewport sprites ease from the board
 * point to stacked targets. A tap on one stores its index in ServiceConfig.state and sends the
 * others back. After the music stops and a fade-out, the game reports handleEvent(0, 18), which
 * moves MinigameManager from phase 0 to phase 1. For ids 0, 11, 12, 13 and 15 the screen is
 * skipped, and the first advanceTime reports at once.
 */
package app.minigame;

import app.render.TextureManager;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.render.cache.SpriteCache;
import app.geometry.Point;
import app.view.camera.Viewport;
import app.anim.curve.EasedPoint;
import app.anim.curve.EasedValue;

public final class PuzzleMinigame extends MinigameBase {
	/**
	 * Shared x target for the sprites; halved once per process when pendingSync is set, for
	 * example 768 to 384.
	 */
	private static int speed = 768;
	private static EasedPoint[] counters;
	private static Viewport[] animators;
	public static EasedValue fader;
	private static int stage;
	/**
	 * Start point for all three counters, and the point the unchosen ones return to.
	 */
	private static Point board = new Point(240, 640);
	/**
	 * Keeps the cell sizes and the speed halving to the first construction, so speed is not halved
	 * again.
	 */
	private static boolean initialized = false;
	private static boolean finished;
	private boolean introPending;
	private static short[] paletteIds = { 13321, 13319, 13320, 13322 };
	private static int cellHeight;
	private static int cellWidth;

	public PuzzleMinigame(int minigameId, int hotelLevel) {
		super(minigameId, hotelLevel);
		if (!initialized) {
			initialized = true;
			cellWidth = 136;
			cellHeight = 204;
			if (ServiceConfig.pendingSync) {
				speed /= 2;
			}
		}
		// Fades from 255 toward 0; stage 0 waits for it to reach 0.
		fader = new EasedValue(255, 20);
		fader.setTarget(0);
		if (minigameId != 0 && minigameId != 11 && minigameId != 12 && minigameId != 13 && minigameId != 15) {
			stage = 0;
			finished = Boolean.FALSE;
			MusicPlayer.startWithLoop(paletteIds.length, paletteIds, 3, 0, 3);
			animators = new Viewport[3];
			counters = new EasedPoint[3];
			for (int i = 0; i < animators.length; i++) {
				counters[i] = new EasedPoint(board, 30);
				// Sprites 1810, 1811 and 1812; playIntro later releases ranges from 1810 and 1815.
				animators[i] = new Viewport(i + 1810);
				animators[i].setPosition(counters[i].getCurrent());
			}
			introPending = true;
			MusicPlayer.switchTrack(1, 0, true, true);
			MusicPlayer.stopAll();
		} else {
			finished = true;
			introPending = true;
		}
		// Activates the game, so onPointer receives taps.
		onCommand(4);
	}

	/**
	 * Reports at most once per instance: introPending is cleared after the first call, so later
	 * calls do nothing.
	 */
	private void playIntro() {
		if (introPending) {
			MinigameManager.handleEvent(0, 18);
			TextureManager.releaseSpriteRange(1810, 5);
			TextureManager.releaseSpriteRange(1815, 6);
		}
		introPending = false;
	}

	@Override
	public final void advanceTime(int ticks) {
		super.advanceTime(ticks);
		if (finished) {
			playIntro();
		} else {
			fader.step();
			// Each frame moves every eased point one step and copies the result into its viewport.
			for (int i1 = 0; i1 < animators.length; i1++) {
				counters[i1].step();
				animators[i1].setPosition(counters[i1].getCurrent());
				animators[i1].commitSelection();
			}

			switch (stage) {
			case 0:
				if (fader.value <= 0) {
					// Once the fade-in ends, the sprites move to x = speed at y 285, 192 and 99.
					// Stage 1 has no case and simply waits for a tap.
					counters[0].setTargets(speed, 285);
					counters[1].setTargets(speed, 192);
					counters[2].setTargets(speed, 99);
					stage = 1;
				}
				break;
			case 2:
				// Stage 2 waits for the selection sound to stop, then fades out; stage 3 waits
				// until fully faded; stage 4 waits for music to stop, then reports.
				if (!MusicPlayer.isRunning()) {
					fader.setTarget(255);
					stage = 3;
				}
				break;
			case 3:
				if (fader.value >= 255) {
					stage = 4;
				}
				break;
			case 4:
				if (!MusicPlayer.isRunning()) {
					playIntro();
				}
			}
		}
	}

	@Override
	public final void onPointer(int x, int y, int event) {
		// Taps count only in stages 0 and 1. Screen coordinates become cells by integer division
		// plus the sprite cache offsets. For example, x 300 and y 400 with zero offsets give
		// column 2 and row 1.
		if (event <= 0 && stage <= 1 && animators != null && stage != 2 && stage != 3) {
			int col = x / cellWidth + SpriteCache.offsetX;
			int row = y / cellHeight + SpriteCache.offsetY;
			int idx = -1;
			for (int i = 0; i < animators.length; i++) {
				if (animators[i].containsPoint(col, row)) {
					idx = i;
					break;
				}
			}
			if (idx >= 0) {
				MusicPlayer.switchTrack(2, 0, true, true);
				MusicPlayer.setChannelParam(0, idx);
				MusicPlayer.stopAll();
				// MinigameBase.drawHud and MinigameManager.finishGame read this choice later.
				ServiceConfig.state = idx;
				for (int i = 0; i < counters.length; i++) {
					if (i != idx) {
						counters[i].setTargetPoint(board);
					}
				}
				stage = 2;
			}
			return;
		}
	}

	@Override
	public final void onPaint() {
		// Draws the background and sprites until stage 4. The fade sprite is drawn while the fader
		// is below 220; at 220 or more the viewport is set up instead.
		if (!finished && stage != 4) {
			SpriteCache.drawSprite(1813, 320, 192);
			SpriteCache.drawSprite(1814, 320, 192);
			MusicPlayer.pause();
			for (int i = 0; i < animators.length; i++) {
				animators[i].renderHome();
			}
			if (fader.value < 220) {
				SpriteCache.drawSpriteFlipped(467, 0, 0, false, 0, fader.value, 15728640);
			} else {
				CurrencyTracker.setupViewport(0);
			}
		} else {
			CurrencyTracker.setupViewport(0);
		}
	}

	@Override
	public final void onCommand(int command) {
		super.onCommand(command);
		switch (command) {
		// Both the end command 0 and the stop command 7 call playPrevious after the base class has
		// updated active.
		case 0:
			MusicPlayer.playPrevious();
			break;
		case 7:
			MusicPlayer.playPrevious();
			break;
		}
	}
}
