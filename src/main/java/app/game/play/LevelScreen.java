/*
 * Runs one level as a minigame screen. The constructor picks a level index and resets the pools
 * and timers, advanceTime steps a state machine, onPaint draws for the current state, and the
 * dispatch methods route touch records to Hotspots. The state goes from 0 (loading text, then
 * load) to 1 (transition in) to 2 (playing); enterResultState moves it to 4, where the finished
 * transition reports through MinigameManager. State 0 relies on onPaint counting loadingFrames
 * down, so the load starts only after the loading text has been painted. Every GameWorld.render
 * call receives the progress value.
 */
package app.game.play;

import app.battle.GameWorld;
import app.battle.HudSprites;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.input.TouchInput;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.render.ScreenRenderer;
import app.render.TextLayout;
import app.util.StringTable;

public final class LevelScreen extends MinigameBase {
	public static int state;
	public static GameWorld currentLevel;

	/**
	 * Fade amount in 16.16 fixed point, kept within 0 to 65536 by advanceTime.
	 */
	private static int progress;

	/**
	 * Rows are picked by ServiceConfig.state and hold indexes into levelFiles; there are three
	 * rows of four, so that state must be 0, 1 or 2.
	 */
	private static byte[][] levelIndexTable;

	/**
	 * Stays -1 until enterResultState sets 0 for success or 1 for failure; advanceTime also
	 * handles 3, which this class never assigns.
	 */
	private static int resultMode;

	/**
	 * Counted down by onPaint while in state 0; advanceTime loads the level once it reaches 0.
	 */
	private static int loadingFrames;

	private static int loadingTextWidth;

	private static String loadingText;

	public boolean running;

	private static int bgColor;

	private static boolean inputLocked;

	private static String[] levelFiles;

	public LevelScreen(final int id, final int variant) {
		super(id, variant);
		MinigameManager.handleEvent(9, -1);
		HudCounters.advance(HudCounters.STATE_ACTIVE);
		this.running = true;
		this.scoreState.score = 0;
		this.scoreState.bonus = 0;
		this.scoreState.scoreLabel = "Coins";
		this.scoreState.bonusLabel = "";
		// The index chosen here is only compared with pendingIndex in state 0 to choose between
		// loadSlot and restoreSaved; the level that is built is drawn again there.
		final int column = MersenneTwister.nextRange(0, 3);
		Progress.index = LevelScreen.levelIndexTable[ServiceConfig.state][column];
		LevelScreen.loadingTextWidth = TextLayout.measureWidth(LevelScreen.loadingText = StringTable.getString(3670032), 0);
		LevelScreen.loadingFrames = 3;
		SparkPool.reset();
		ProximityPool.reset();
		LevelScreen.resultMode = -1;
		LevelScreen.inputLocked = true;
		LevelScreen.progress = 0;
		FrameTimer.reset();
		Stage.resetState(0, 0);
		Progress.pendingIndex = -1;
		LevelScreen.state = 0;
		Progress.selected = 1;
		Progress.reset();
	}

	/**
	 * Sets state 4 with the transition enabled and input locked, so progress falls back toward 0.
	 * Once Transition.update returns true, advanceTime reports the result recorded here.
	 */
	public static void enterResultState(final boolean success) {
		if (success) {
			LevelScreen.resultMode = 0;
		} else {
			LevelScreen.resultMode = 1;
		}
		LevelScreen.state = 4;
		Transition.setEnabled(true);
		LevelScreen.inputLocked = true;
	}

	@Override
	public final void releaseResources() {
		super.releaseResources();
		LevelScreen.currentLevel = null;
		HudSprites.disposeAll();
		Stage.clearText();
	}

	@Override
	public final void advanceTime(final int delta) {
		super.advanceTime(delta);
		FrameTimer.sample();
		Stage.update();
		// fade progress in 16.16 fixed point, rising while input is free and falling otherwise
		if (!LevelScreen.inputLocked && !Stage.isActive()) {
			// With tickMs 33, 33 * 15887 >> 6 is 8191, so a full swing from 0 to 65536 takes about
			// 8 frames of 33 ms; any overshoot is clamped to the end value.
			if ((LevelScreen.progress < 65536) && ((LevelScreen.progress += ((FrameTimer.tickMs) * 15887) >> 6) > 65536)) {
				LevelScreen.progress = 65536;
			}
		} else if ((LevelScreen.progress > 0) && ((LevelScreen.progress -= ((FrameTimer.tickMs) * 15887) >> 6) < 0)) {
			LevelScreen.progress = 0;
		}
		switch (LevelScreen.state) {
			case 0: {
				if (LevelScreen.loadingFrames <= 0) {
					// An index that differs from the last built one loads a slot, and the same
					// index restores the saved state.
					if (Progress.index != Progress.pendingIndex) {
						Progress.loadSlot();
					} else {
						Progress.restoreSaved();
					}
					Progress.hasBonus = false;
					Progress.dirty = false;
					Progress.index = LevelScreen.levelIndexTable[ServiceConfig.state][MersenneTwister.nextRange(
							0, 3)];
					(LevelScreen.currentLevel = new GameWorld(LevelScreen.levelFiles[Progress.index])).update();
					// pendingIndex records the index of the level just built.
					Progress.pendingIndex = Progress.index;
					Transition.setEnabled(false);
					LevelScreen.state = 1;
				} else {
					// Until the loading frames run out, only the background colour is set; states
					// 1, 2 and 4 paint it behind the level.
					LevelScreen.bgColor = 1480573;
				}
				break;
			}
			case 1: {
				// Input stays locked until the opening transition finishes; then the world's event
				// queue is enabled and fired with event 0 before play begins.
				if (Transition.update()) {
					final GameWorld world = LevelScreen.currentLevel;
					world.eventQueue.enable();
					world.eventQueue.trigger(((byte) 0));
					world.eventQueue.update();
					world.state = 0;
					LevelScreen.state = 2;
					LevelScreen.inputLocked = false;
				}
				break;
			}
			case 2: {
				LevelScreen.currentLevel.update();
				if (Stage.isActive()) {
				}
				break;
			}
			case 4: {
				if (Transition.update()) {
					switch (LevelScreen.resultMode) {
						case 0: {
							Progress.checkSlotsComplete();
							ActionQueue.scheduleWithDefault(1320);
							// Success scores Progress.stage times 4, while failure scores the
							// stage alone.
							this.scoreState.score = Progress.stage * 4;
							if ((Progress.elapsed == 0) && ((!Progress.complete) && ((Progress.hasBonus) && (Progress.dirty)))) {
							}
							MinigameManager.handleEvent(1, this.minigameId);
							break;
						}
						case 1: {
							final byte selected = Progress.selected;
							ActionQueue.scheduleWithDefault(1320);
							this.scoreState.score = Progress.stage;
							MinigameManager.handleEvent(1, this.minigameId);
							break;
						}
						case 3: {
							MinigameManager.handleEvent(0, this.minigameId);
							break;
						}
						default: {
							break;
						}
					}
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	public final void onPointer(final int x, final int y, final int pointerId) {
	}

	@Override
	public final void dispatchPointer(final int keys, final int x, final int y, final int pointerId) {
		// A record matches when field 0 is 2 and field 5 equals keys. A region with keys 1 drives the
		// cursor and the others drive zones. The region array length must be a multiple of 7, or
		// offset + 5 runs past its end.
		Hotspots.flipped = true;
		int offset = 0;
		// touch regions are stored as records of 7 ints
		while (offset < TouchInput.touchRegions.length) {
			if ((TouchInput.touchRegions[offset + 5] == keys) && (TouchInput.touchRegions[offset + 0] == 2)) {
				if (TouchInput.touchRegions[offset + 5] == 1) {
					Hotspots.setCursor(x, y);
				} else {
					Hotspots.updateZones(keys, x, y);
				}
			}
			offset += 7;
		}
	}

	@Override
	public final void onCommand(final int command) {
		super.onCommand(command);
	}

	@Override
	public final void onPointerMove(final int x, final int y, final int pointerId) {
	}

	/**
	 * Uses the same record scan as dispatchPointer but clears flipped. A keys-1 region moves the
	 * touch point only when Progress.mode is 1; in every other case the zones are updated from the
	 * touch.
	 */
	@Override
	public final void dispatchPointerMove(final int keys, final int x, final int y, final int pointerId) {
		Hotspots.flipped = false;
		int offset = 0;
		while (offset < TouchInput.touchRegions.length) {
			if ((TouchInput.touchRegions[offset + 5] == keys) && (TouchInput.touchRegions[offset + 0] == 2)) {
				if (TouchInput.touchRegions[offset + 5] == 1 && Progress.mode == 1) {
					Hotspots.setTouch(x, y);
				} else {
					Hotspots.updateZonesFromTouch(keys, x, y);
				}
			}
			offset += 7;
		}
	}

	@Override
	public final void onPointerUp(final int x, final int y, final int pointerId) {
	}

	/**
	 * On release, a matching keys-1 region clears Hotspots, and other matching regions pass the
	 * position to updateTouch.
	 */
	@Override
	public final void dispatchPointerUp(final int keys, final int x, final int y, final int pointerId) {
		Hotspots.flipped = false;
		int offset = 0;
		while (offset < TouchInput.touchRegions.length) {
			if ((TouchInput.touchRegions[offset + 5] == keys) && (TouchInput.touchRegions[offset + 0] == 2)) {
				if (TouchInput.touchRegions[offset + 5] == 1) {
					Hotspots.clear();
				} else {
					Hotspots.updateTouch(x, y);
				}
			}
			offset += 7;
		}
	}

	@Override
	public final void onPaint() {
		// Each state clears the full 480 by 320 area before drawing; the loading text is centred
		// by starting at 240 minus half its measured width.
		switch (LevelScreen.state) {
			case 0: {
				ScreenRenderer.setColorRgb(0);
				ScreenRenderer.fillRect(0, 0, 480, 320);
				if (LevelScreen.loadingFrames > 0) {
					ScreenRenderer.drawString(240 - (LevelScreen.loadingTextWidth >> 1), 144,
							LevelScreen.loadingText, 0);
					// This decrement is what lets advanceTime leave state 0, so loading waits for
					// three painted frames.
					--LevelScreen.loadingFrames;
				}
				break;
			}
			case 1: {
				ScreenRenderer.setColorRgb(LevelScreen.bgColor);
				ScreenRenderer.fillRect(0, 0, 480, 320);
				LevelScreen.currentLevel.render(LevelScreen.progress);
				Transition.draw();
				break;
			}
			case 2: {
				ScreenRenderer.setColorRgb(LevelScreen.bgColor);
				ScreenRenderer.fillRect(0, 0, 480, 320);
				LevelScreen.currentLevel.render(LevelScreen.progress);
				if (Stage.isActive()) {
					Stage.draw();
				}
				break;
			}
			case 4: {
				ScreenRenderer.setColorRgb(LevelScreen.bgColor);
				ScreenRenderer.fillRect(0, 0, 480, 320);
				LevelScreen.currentLevel.render(LevelScreen.progress);
				Player.draw(true);
				Transition.draw();
				break;
			}
			default: {
				break;
			}
		}
		// The HUD counters are drawn after the base class painting, so they appear on top.
		super.onPaint();
		HudCounters.draw();
	}

	static {
		// Every entry of levelIndexTable must be a valid index into the twelve levelFiles names.
		LevelScreen.levelIndexTable = new byte[][] {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}};
		LevelScreen.levelFiles = new String[] {"D1W01L01.bin", "D1W01L02.bin", "D1W01L03.bin", "D1W01L04.bin",
				"D2W01L01_CRC.bin", "D2W01L02.bin", "D2W01L03.bin", "D2W01L04.bin", "D3W01L01.bin",
				"D3W01L02.bin", "D3W01L03.bin", "D3W01L04.bin",};
	}
}
