/*
 * Runs a sequence-matching round loop as a static state machine, driven by update on each tick and
 * by pointer callbacks from ButtonLayout. start must run first: it sets up audio and scene
 * resources, resets the timers, builds a target sequence and binds the score object. Each round
 * shows a random target sequence through SceneController, and the player picks button indices in
 * that order. A wrong pick clears progress, and a complete sequence awards points. A two-minute
 * countdown, shown as the score, is checked between rounds; once it is zero, the losing path leads
 * to the ending state.
 */
package app.game.level.flow;

import app.mathutil.EvtaNex;
import app.zenrivel.FrameTimer;
import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.core.engine.game.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.minigame4.ScoreData;
import app.scene3.HudPanel;
import app.scene3.LoadingScreen;
import app.scene3.SceneController;
import app.core.engine.game.minigame4.level.scene3.ScenePlayer;
import app.scene3.ScoreDisplay;
import app.scene3.SpriteManager;
import app.scene3.TitleScreen;

public final class LevelLogic {
	
	private static short[] sfxIds = { 13559, 13551, 13552, 13553, 13554, 13555,
		13556, 13557, 13558 };
	private final static int state_opening = 0;
	private final static int state_awaitNext = 1;
	private final static int state_startRound = 2;
	private final static int state_await = 3;
	private final static int state_wait = 4;
	private final static int state_waitInput = 5;
	private final static int state_correct = 6;
	private final static int state_showNeg = 7;
	private final static int state_negative = 8;
	private final static int state_ending = 9;
	
	/**
	 * Holds one of the state_ constants and is assigned only inside setState, so every change runs
	 * that state's entry actions.
	 */
	private static int state;
	private static long stageDeadline, nextHintTime;
	private static ScoreData screen;
	/**
	 * Both tables are indexed by ServiceConfig.mode, so the mode must be 0, 1 or 2.
	 */
	private static int bonusPerLevel[] = { 8, 8, 8 };
	private static int[] sequenceLengths = { 2, 4, 6 };
	private static boolean firstRound;
	/**
	 * Holds sequenceLength + 1 button indices: the first sequenceLength are drawn from 0..7 and
	 * the last from nextIntInRange(8, 10).
	 */
	private static int[] targetSequence;
	private static int sequenceLength;
	private static Point2D cursor;
	private static boolean touchWarning;
	private static long lastTouchTime;
	private static boolean playIntro;
	/**
	 * Kept equal to chosenSequence.length by start, onTap and the correct state, and used as the
	 * position in targetSequence that the next pick must match.
	 */
	private static int chosenCount;
	private static int[] chosenSequence;
	private static int selectedIndex;
	private static long timeLeft;
	private static long elapsedTime;
	
	
	public static boolean isFinished() { return state == state_ending; }

	public static void releaseResources() {
		// free loaded content
		SceneController.release();
		SpriteManager.unload();
		ScenePlayer.release();
		HudPanel.release();
		TitleScreen.release();
		LoadingScreen.release();
		ScoreDisplay.clear();
		
		// free left over resources
		targetSequence = null;
		chosenSequence = null;
		cursor = null;
	}
	
	public static void update(int delta) {
		// play time
		elapsedTime += delta;
		
		// score
		timeLeft = Math.max(0, timeLeft - delta);
		// timeLeft is clamped at zero before it is displayed, so the score never shows a negative
		// value.
		ScoreDisplay.setScore((int) timeLeft);

		// state based updates
		switch (state) {
		case state_opening:
			// Refilled to 120000 on every tick while opening, so the countdown only starts once
			// the round loop begins.
			timeLeft = 1000 * 60 * 2;
			if (!MusicPlayer.isNotFading())
				setState(state_awaitNext);
			break;

		case state_awaitNext:
			if (!ScenePlayer.isFinished())
				setState(state_startRound);
			break;
			
		case state_startRound:
			setState(state_await);
			break;

		case state_await:
			// check for hint
			if (ServiceConfig.mode == 2) {
				if (elapsedTime > nextHintTime)
					setState(state_waitInput);
			}
			break;

		case state_wait:
		case state_waitInput:
			if (elapsedTime > stageDeadline)
				setState(state_correct);
			break;
		
		case state_correct:
			// With time left a new round begins; otherwise showNeg and negative lead to the ending
			// state.
			if (!ScenePlayer.isFinished())
				if (timeLeft <= 0)
					setState(state_showNeg);
				else
					setState(state_awaitNext);
			break;

		case state_showNeg:
			if (!MusicPlayer.isNotFading())
				setState(state_negative);
			break;
			
		case state_negative:
			if (elapsedTime > stageDeadline)
				setState(state_ending);
			break;

		case state_ending:
			break;
		}
	}

	public static void onDrag(int x, int y) {
		switch (state) {
		case state_await:
			// update cursor frame
			TitleScreen.placeAt(x, y);
			// delta is the time since the last touch sample and distance the movement since then;
			// magnitude works on values shifted into 16.16 fixed point, and the result is shifted
			// back.
			int delta = (int) (FrameTimer.getActiveTime() - lastTouchTime);
			int distance = (EvtaNex.magnitude((x - cursor.x) << 16,
					(y - cursor.y) << 16) >> 16);
			// The warning starts above 750 / delta units; with delta 10 that means more than 75.
			// It clears below 250 / delta, and the gap between the two limits keeps it from
			// flickering. Because of integer division, once delta exceeds 250 the clearing limit
			// is 0 and only onTap can clear the flag.
			if (!touchWarning) {
				// check for too much movement
				if (delta > 0 && distance > 750 / delta)
					if (!CommandQueue.isPlayingPage(1250)) {
						CommandQueue.releaseSlot(1250);
						touchWarning = true;
					}
			} else
				// check for normal cursor speed
				if (delta > 0 && distance < 250 / delta)
					touchWarning = false;
			
			// update timer
			lastTouchTime = FrameTimer.getActiveTime();
			cursor.set(x, y);
			break;
		}
	}
	
	public static void onPointerDown(int global, int px, int py) {
		switch (state) {
		case state_await:
			// select button
			selectedIndex = global;
			TitleScreen.drawFrame(global, px, py);
			lastTouchTime = FrameTimer.getActiveTime();
			cursor.set(px, py);
			break;
		}
	}

	public static void start(ScoreData screen) {
		// create sound effects
		MusicPlayer.startTrack(sfxIds.length, sfxIds, 8, 0, 3);
		
		// setup state
		setState(state_opening);
		
		// state timer
		elapsedTime = 0;
		timeLeft = 1000 * 60 * 2;
		// startRound later resets this hint delay relative to elapsedTime for each round.
		nextHintTime = 1000 * 20;
		stageDeadline = 1000;
		
		// create resources
		LoadingScreen.init();
		SpriteManager.load();
		ScenePlayer.load();
		SceneController.init();
		TitleScreen.init();
		HudPanel.init();
		ScoreDisplay.init();
		{
			// game states
			firstRound = true;
			playIntro = true;
			sequenceLength = 0;
			chosenCount = 0;
			selectedIndex = -1;
			chosenSequence = new int[0];
			// Builds a first sequence so targetSequence is not null before the first round;
			// startRound replaces it.
			generateSequence();
			
			// cursor position
			cursor = new Point2D();
			lastTouchTime = FrameTimer.getActiveTime();
			touchWarning = false;
		}
		
		// final setup
		LevelLogic.screen = screen;
		LevelLogic.screen.points = 0;
		LevelLogic.screen.bonus = 0;
	}

	public static void stopAudio() {
		// Called on every primary press; only while opening does it advance the music to the next
		// track.
		if (state == state_opening)
			MusicPlayer.nextTrack();
	}
	
	private static void setState(int newState) {
		// new state
		state = newState;

		// state change events
		switch (newState) {
		case state_opening:
			MusicPlayer.switchTrack(1, 0, true, true);
			MusicPlayer.rewind();
			break;

		case state_awaitNext:
			ScenePlayer.pickTrack();
			break;

		case state_startRound:
			// start new round, play level audio
			if (firstRound) {
				MusicPlayer.switchTrack(2, 0, true, true);
				MusicPlayer.rewind();
			} else {
				MusicPlayer.switchTrack(6, 0, true, true);
				MusicPlayer.rewind();
			}

			// state
			firstRound = false;
			generateSequence();
			SceneController.queueIds(targetSequence);
			HudPanel.setValues(chosenSequence);
			nextHintTime = elapsedTime + 1000 * 20;
			break;
			
		case state_wait:
			MusicPlayer.switchTrack(5, 0, true, true);
			MusicPlayer.rewind();
			SceneController.enterFinalPhase();
			ScenePlayer.stop();
			stageDeadline = elapsedTime + 1000;
			CommandQueue.releaseSlot(1320);
			
			// add score
			screen.points += sequenceLength * bonusPerLevel[ServiceConfig.mode];
			FloatingTextLayer.addScoreText(
					sequenceLength * bonusPerLevel[ServiceConfig.mode]);
			break;
			
		case state_waitInput:
			stageDeadline = elapsedTime + 1000;
			SceneController.enterFinalPhase();
			break;
			
		case state_correct:
			// wait for next round
			chosenSequence = (new int[0]);
			HudPanel.setValues(chosenSequence);
			chosenCount = 0;
			selectedIndex = -1;
			TitleScreen.hide();
			SceneController.enterFinalPhase();
			ScenePlayer.resetClock();
			break;
			
		case state_showNeg:
			MusicPlayer.switchTrack(7, 0, true, true);
			MusicPlayer.rewind();
			break;

		case state_negative:
			stageDeadline = elapsedTime + 1000;
			break;
		}
	}
	
	public static void onTap(int x, int y) {
		// no touch warning
		touchWarning = false;
		
		// select item then finish the selection
		if (selectedIndex >= 0) {
			// Stays empty on a wrong pick, so the assignment below resets progress to zero.
			int newSequence[] = new int[0];
			
			if (HudPanel.isHit(x, y)) {
				// Regular buttons (below 8) and wide buttons use different sound slots.
				if (selectedIndex < 8)
					CommandQueue.releaseSlot(1264);
				else
					CommandQueue.releaseSlot(1334);

				// correct selection?
				if (selectedIndex == targetSequence[chosenCount]) {
					// all objects correct?
					if (chosenSequence.length == targetSequence.length - 1)
						setState(state_wait);
					else {
						// play once
						if (playIntro) {
							// playIntro is only set in start, so track 3 plays on the first
							// correct partial pick after start.
							MusicPlayer.switchTrack(3, 0, true, true);
							MusicPlayer.rewind();
						}

						// state
						playIntro = false;
					}
					
					// create array with the added index
					newSequence = new int[chosenSequence.length + 1];
					// The pick is appended even when it completes the sequence;
					// newSequence[chosenCount] fills the new last slot. Example: with target [3,
					// 5, 9], the picks 3 and 5 leave two entries, which equals target length minus
					// one, so a pick of 9 enters state_wait.
					for (int i = 0; i < chosenSequence.length; ++i)
						newSequence[i] = chosenSequence[i];
					newSequence[chosenCount] = selectedIndex;
				} else {
					// one in ten chance of track 4
					int ratio = 9;
					if (MersenneTwister.nextIntInRange(0, ratio) == 0) {
						MusicPlayer.switchTrack(4, 0, true, true);
						MusicPlayer.rewind();
					}
				}
				
				// show new sequence
				chosenSequence = newSequence;
				HudPanel.setValues(chosenSequence);
				chosenCount = chosenSequence.length;
			}

			// no selection
			selectedIndex = -1;
			TitleScreen.hide();
		}
	}

	private static void generateSequence() {
		// random sequence length
		sequenceLength = (sequenceLengths[ServiceConfig.mode] +
				MersenneTwister.nextIntInRange(0, 1));
		// Example: mode 0 has a base of 2, and a draw of 1 makes sequenceLength 3 and a target of
		// four entries, three from 0..7 and one from 8..10.
		targetSequence = new int[sequenceLength + 1];
		for (int i = 0; i < targetSequence.length - 1; ++i)
			targetSequence[i] = MersenneTwister.nextIntInRange(0, 7);
		// last entry comes from the upper range
		targetSequence[targetSequence.length - 1] = MersenneTwister.nextIntInRange(8, 10);
	}
}
