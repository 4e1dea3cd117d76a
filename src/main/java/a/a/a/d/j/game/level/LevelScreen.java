/*
 * Runs the round as a state machine. State 0 waits for the music player to stop, 1 is the search,
 * 2 waits for music again, 3 is a one-second wait, and 4 is finished. start must come first: it
 * builds the layout, the HUD and the spawned objects, picks the object count and level index at
 * random, and takes the time limit from ServiceConfig.state. update advances the state each frame,
 * onTap turns a tap into a hit test, and reset releases what start built.
 */
package a.a.a.d.j.game.level;

import a.a.a.d.j.game.hud.GameState;
import a.a.a.d.j.game.hud.HudPanel;
import a.a.a.d.j.game.hud.Layout;
import a.a.a.d.j.game.hud.ScoreHolder;
import a.a.a.d.j.game.hud.Spawner;
import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.gauge.ChargeGauge;
import app.geometry.Point;
import app.minigame.ScoreState;

public final class LevelScreen {

	public static boolean showHints = false;
	public static boolean showGrid = false;
	public static boolean useLargeFont = false;
	public static boolean isDemo = false;
	private static long stateTime;
	private static ScoreState hud;
	private static boolean[] revealed;
	private static int foundCount;
	private static int targetCount;
	private static int levelIndex;
	private static int timeLeft;
	private static boolean finished;
	private static int state;
	private static long deadline;
	private static Point cursor;

	private static short[] soundIds = { 13260, 13262, 13255, 13256, 13257, 13258, 13259, 13261 };

	private static int[][] gridSizes = { { 5, 7 }, { 7, 9 }, { 10, 10 } };
	private static int[] timeLimits = { -1, -1, 70000 };

	public static void reset() {
		Layout.release();
		HudPanel.release();
		Spawner.clear();
		GameState.meter = null;
		ChargeGauge.setSlot(0, 0);

	}

	public static void update(int dt) {
		stateTime += dt;
		// Rounds milliseconds to the nearest second: 70000 gives 70 and 1499 gives 1. A limit of
		// -1 gives 0.
		ScoreHolder.score = (timeLeft + 500) / 1000;
		switch (state) {
		case 0:
			if (!MusicPlayer.isRunning()) {
				enterState(1);
			}
			break;
		case 1:
			onTap(320, 192);
			timeLeft -= dt;
			// Time runs out only when ServiceConfig.state is 2, the only entry in timeLimits that
			// is not -1.
			if (timeLeft <= 0 && ServiceConfig.state == 2) {
				enterState(2);
			}
			// Checking the state first stops a second enterState(2) in the same frame after a
			// timeout.
			if (state == 1 && foundCount == targetCount) {
				enterState(2);
			}
			break;
		case 2:
			if (!MusicPlayer.isRunning())
				enterState(3);
			break;
		case 3:
			if (stateTime > deadline)
				enterState(4);
			break;
		case 4:

			break;
		}
	}

	public static void onTap(int gx, int gy) {
		// In states 0 and 2, a tap advances the music player instead of hit-testing.
		if (state == 0 || state == 2) {
			MusicPlayer.playNext();
		} else if (state == 1) {
			Point p = new Point(gx, gy);

			// The tap point is relative to the view, so adding GameState.cursor puts it in the
			// same space where Spawner positions its actors.
			p.x += GameState.cursor.x;
			p.y += GameState.cursor.y;

			int idx = Spawner.findHit(p);
			// The revealed check stops a second tap on the same object from counting again.
			if (idx >= 0 && !revealed[idx]) {
				revealed[idx] = true;
				foundCount++;
				// The last find skips the per-find cue. Then update enters state 2, which plays
				// the completion track.
				if (foundCount != targetCount) {
					MusicPlayer.switchTrack(4, 0, true, true);
					MusicPlayer.stopAll();
				}
				ActionQueue.scheduleWithDefault(1333);
				Spawner.show(idx);
				HudPanel.updateCounters(foundCount);
			}
		}
	}

	private static void enterState(int state) {
		LevelScreen.state = state;

		switch (state) {
		case 0:
			GameState.setState(0);
			MusicPlayer.switchTrack(1, 0, true, true);
			MusicPlayer.stopAll();
			break;
		case 1:
			GameState.setState(1);

			MusicPlayer.switchTrack(2, 0, true, true);
			MusicPlayer.setChannelParam(0, targetCount - 2);
			MusicPlayer.setChannelParam(1, levelIndex);

			MusicPlayer.stopAll();

			HudPanel.swapTiles(true);
			// This sets the bar's target to targetCount - 1, and HudPanel.draw highlights that
			// tile.
			HudPanel.setProgress(targetCount);
			break;
		case 2:
			// Only finding every object awards the 200 score and label. A timeout enters state 2
			// with no reward.
			if (foundCount == targetCount) {
				MusicPlayer.switchTrack(5, 0, true, true);
				MusicPlayer.stopAll();
				ServiceConfig.scheduleHeartbeat();
				hud.score = 200;
				HudCounters.addLabel(200, 320, 192);
			}
			break;
		case 3:
			// Both states 3 and 4 set a deadline one second ahead. update leaves state 3 once the
			// deadline passes, but nothing leaves state 4.
			deadline = stateTime + 1000;
			break;
		case 4:
			deadline = stateTime + 1000;
			break;
		}
	}

	public static void pause() {

		switch (state) {
		case 0:
			MusicPlayer.playNext();
			break;
		case 1:
			MusicPlayer.switchTrack(6, 0, true, true);
			MusicPlayer.stopAll();
			break;
		}
	}

	public static boolean isFinished() {
		return state == 4;
	}

	public static void start(ScoreState hud) {
		MusicPlayer.startWithLoop(soundIds.length, soundIds, 7, 0, 3);
		stateTime = 0;
		deadline = 1000;
		Layout.init();
		HudPanel.init();
		Spawner.init();
		ScoreHolder.score = 0;
		GameState.meter = new EasedValue(0xff, 30);
		GameState.cursor = new Point();
		GameState.setState(0);
		HudPanel.resetPosition(true);
		// The bounds come from gridSizes for the current level kind. For example, kind 0 uses 5
		// and 7.
		targetCount = MersenneTwister.nextRange(gridSizes[ServiceConfig.state][0],
				gridSizes[ServiceConfig.state][1]);
		levelIndex = MersenneTwister.nextRange(0, 11);

		HudPanel.setBackgroundFrameSet(levelIndex);

		Spawner.spawn(levelIndex, targetCount);
		cursor = new Point(Layout.trackLength / 2, Layout.trackWidth / 2);
		foundCount = 0;
		// revealed has 12 entries rather than targetCount, so it is indexed by spawn slot.
		revealed = new boolean[12];
		for (int i = 0; i < revealed.length; i++) {
			revealed[i] = false;
		}
		finished = false;

		timeLeft = timeLimits[ServiceConfig.state];
		enterState(0);
		// hud is stored after enterState(0), which does not use it. enterState(2) writes its score
		// later.
		LevelScreen.hud = hud;
		hud.score = 0;
		hud.bonus = 0;
		hud.combo = 0;
	}

}
