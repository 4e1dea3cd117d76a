/*
 * Runs one puzzle round as a state machine over three lanes that must be put back in order. start
 * resets the counters, builds the board assets and shuffles. update advances states 0 to 8 as the
 * cursor, music and timers finish. In state 3, onTouch lets the player swap two lanes and, on a
 * hint button press, checks whether tileOrder is back to 0,1,2. Three solved boards lead to state
 * 6 and running out of moves to state 7; both end in state 8, which isRoundOver reports once the
 * viewport stops.
 */
package app.game.round;

import app.core.state.ActionQueue;
import app.core.state.GameBridge;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.game.board.Backgrounds;
import app.game.board.BoardRenderer;
import app.game.board.BonusRound;
import app.game.board.HintButton;
import app.game.board.MenuCursor;
import app.game.board.PanelImages;
import app.game.board.StartButton;
import app.game.board.TileSet;
import app.game.board.TimerGauge;
import app.game.board.Viewport;
import app.gfx.Picture;
import app.minigame2.MinigameScore;
import app.interpolation.Interpolator;

public final class RoundController {
	/**
	 * Only setState writes it, and entering some phases also starts music or a deadline.
	 */
	private static int state;
	private static long elapsedMillis;
	private static MinigameScore context;
	private static int selectedIndex;
	/**
	 * Set to elapsedMillis + 1000 on entering states 3, 6, 7 and 8; update reads it only in state
	 * 7.
	 */
	private static long deadlineMillis;
	/**
	 * tileOrder[i] holds the lane now in slot i. The board counts as solved when tileOrder[i] == i
	 * for every slot.
	 */
	private static int[] tileOrder;
	/**
	 * Wrong checks allowed this round, taken from movesPerLevel by retries; reaching zero ends the
	 * round.
	 */
	private static int movesLeft;
	private static int successCount;

	private static int[] pickedIds;

	/**
	 * Indexed by ServerConfig.retries, so retries must be 0 to 2; e.g. retries 1 gives 2 moves and
	 * a value of 80 on winning.
	 */
	private static int[] movesPerLevel = {3, 2, 1};

	private static int[] timeLimits = {60, 80, 100};

	private static short[] messageIds = {13521, 13509, 13510, 13511, 13512, 13513, 13514, 13515, 13516, 13517, 13518, 13519, 13522};

	/**
	 * Clears what start built. Call it only after the round ends, since update and onTouch read
	 * these objects.
	 */
	public static void releaseAssets() {
		Backgrounds.background = null;
		Backgrounds.foreground = null;
		BoardRenderer.unload();
		MenuCursor.release();
		BonusRound.release();
		StartButton.unload();
		TileSet.unloadTiles();
		HintButton.unload();
		TimerGauge.unload();
		PanelImages.leftSheet = null;
		PanelImages.rightSheet = null;
	}

	public static void update(int dt) {
		elapsedMillis += dt;

		int curCount = movesLeft;

		// Targets 255 per remaining move, e.g. 2 moves give 510. isRoundOver waits until the
		// interpolator stops moving toward it.
		Viewport.view.setTarget(curCount * 255);

		switch(state) {
			case 0: if(!MenuCursor.isMoving()) setState(1); break;
			case 1: if(!MusicSequencer.isActive()) setState(2); break;
			// When the music finishes here, track 3 plays and the round enters state 3, where
			// touches are handled.
			case 2: if(!MusicSequencer.isActive()) {
				MusicSequencer.switchTrack(3, 0, true, true);
				MusicSequencer.stopMusic();
				setState(3);
				break;
			}	break;
			case 4: if(!BonusRound.isFinished()) break; MenuCursor.select(2); setState(5); break;
			// After a solved board, waits for the cursor and the music. A third success moves to
			// state 6. Otherwise a new board is shuffled and track successCount + 7 plays, e.g. 8
			// after the first success.
			case 5: if(!MenuCursor.isSettled() || MusicSequencer.isActive()) break;
				if(successCount >= 3) {
					MusicSequencer.switchTrack(11, 0, true, true);
					MusicSequencer.stopMusic();
					setState(6);
					break;
				}
				shuffleBoard();
				MenuCursor.select(1);
				MusicSequencer.switchTrack((successCount + 8) - 1, 0, true, true); // musicID
				MusicSequencer.stopMusic();
				setState(3);
				break;
			case 6: if(!MusicSequencer.isActive()) setState(7); break;
			// Ends the round only once a second has passed since entering state 7 and the music is
			// idle.
			case 7: if(elapsedMillis <= deadlineMillis || MusicSequencer.isActive()) break; setState(8); break;
		}
	}

	public static void onTouch(int x, int y) {
		switch(state) {
			// Touches in states 1 and 2 call fadeOut on the music; update advances when the
			// sequencer stops.
			case 1 : MusicSequencer.fadeOut(); break;
			case 2 : MusicSequencer.fadeOut(); break;
			case 3 : 
			// A first touch on a lane selects and fades it. A second touch on another lane swaps
			// both lanes on screen and in tileOrder. Touching the same lane, or missing every
			// lane, clears the selection.
			if(BonusRound.isArmed()) {
				int idx = BonusRound.hitIndex(x, y);
				boolean skipSwap = true;
				if(idx >= 0) {
					if(selectedIndex < 0) {
						BonusRound.fadeLane(idx);
						selectedIndex = idx;
						skipSwap = false;
					} else {
						if(selectedIndex != idx) {
							if(MersenneRandom.nextRange(0, 9) == 0) {
								MusicSequencer.switchTrack(4, 0, true, true);
								MusicSequencer.stopMusic();
							}
							BonusRound.swapPositions(idx, selectedIndex);
							ActionQueue.registerDefault(1254); // effectId
							int slotA = 0;
							int slotB = 0;
							// Finds the slots holding the two lanes and exchanges them. For
							// example, order 2,0,1 with lanes 0 and 1 picked gives slots 1 and 2
							// and becomes 2,1,0.
							for(int i = 0; i < tileOrder.length; i++) {
								if(tileOrder[i] == selectedIndex) slotA = i;
								if(tileOrder[i] == idx) slotB = i;
							}
							int temp = tileOrder[slotA];
							tileOrder[slotA] = tileOrder[slotB];
							tileOrder[slotB] = temp;
						}
						skipSwap = true;
					}
				}
				if(skipSwap) {
					BonusRound.resetFades();
					selectedIndex = -1;
				}
			}

			// The check runs only once the cursor is finished and the touch lands on the hint
			// button. It also runs on the same touch that made a swap.
			if(!MenuCursor.isFinished()) break;
			if(!HintButton.hitTest(x, y)) break;

			boolean sorted = true;
			for(int i = 0; i < tileOrder.length; i++) {
				if(tileOrder[i] != i) {
					sorted = false;
					break;
				}
			}

			if(sorted) { // board complete
				MusicSequencer.switchTrack(7, 0, true, true); // musicId
				MusicSequencer.stopMusic();
				TimerGauge.setActiveGauge(true); // isRightGauge
				successCount++;
				if(successCount >= 3) {
					ActionQueue.registerDefault(1320); // effectId
					// The score value comes from timeLimits by retries, e.g. 100 at retries 2.
					context.value = timeLimits[ServerConfig.retries];

					HudLabels.addScoreLabel(timeLimits[ServerConfig.retries], 640, 384); // value, xPos, yPos
				}
				ActionQueue.registerDefault(1249); // effectId
				StartButton.play();
				BonusRound.requestStart();
				setState(4);
			} else { // mistake
				TimerGauge.setActiveGauge(false); // isRightGauge
				// Each wrong check costs a move. At zero the round goes to state 7 with track 10
				// instead of track 6.
				movesLeft--;
				if(movesLeft == 0) {
					MusicSequencer.switchTrack(10, 0, true, true);
					MusicSequencer.stopMusic();
					setState(7);
					break;
				}
				MusicSequencer.switchTrack(6, 0, true, true); // musicID
				MusicSequencer.stopMusic();
			}
			break;
		}
	}

	// start game round with a MinigameScore context
	public static void start(MinigameScore score) {
		MusicSequencer.startSequence(messageIds.length, messageIds, 12, 0, 3);

		setState(0);
		elapsedMillis = 0;
		deadlineMillis = 1000;
		selectedIndex = -1;
		// retries picks the move budget, e.g. 3 moves at retries 0.
		movesLeft = movesPerLevel[ServerConfig.retries];
		successCount = 0;

		Backgrounds.background = new Picture(1873); // spriteId
		Backgrounds.foreground = new Picture(1874); // spriteId

		Backgrounds.background.setPosition(640, 384); // xPos, yPos
		Backgrounds.foreground.setPosition(640, 384); // xPos, yPos

		BoardRenderer.load();
		MenuCursor.init();
		StartButton.load();
		HintButton.load();

		Viewport.view = new Interpolator(0, 30); // startValue, speed

		TimerGauge.load();

		PanelImages.leftSheet = new Picture(1875); // spriteId
		PanelImages.rightSheet = new Picture(1876); // spriteId

		PanelImages.leftSheet.setPosition(640, 384); // xPos, yPos
		PanelImages.rightSheet.setPosition(640, 384); // xPos, yPos

		MenuCursor.select(1);

		pickedIds = new int[3];
		tileOrder = new int[3];

		for(int i = 0; i < tileOrder.length; i++) {
			tileOrder[i] = i;
		}

		// tileOrder and pickedIds must exist before shuffleBoard, which writes both.
		shuffleBoard();

		GameBridge.load(1249); // effectId
		GameBridge.load(1255); // effectId
		GameBridge.load(1256); // effectId
		GameBridge.load(1271); // effectId

		// Kept so onTouch can write the winning value into the caller's score object.
		RoundController.context = score;

		score.value = 0;
		score.multiplier = 0;
	}

	/**
	 * True only after state 8 is reached and the viewport interpolator has stopped moving.
	 */
	public static boolean isRoundOver() { return state == 8 && !Viewport.view.isMoving(); }

	private static void shuffleBoard() {
		int minId = 0, maxId = 9;

		// retries picks the id range: at 0 either 20..26 or 0..9, at 1 either 10..19 or 27..55, at
		// 2 from 56 up to BonusRound.maxFrame(). Any other value uses the default branch.
		switch(ServerConfig.retries) {
			default: if(MersenneRandom.nextRange(0, 2) == 0) { minId = 20; maxId = 26; } else maxId = 9; break; // minId, maxId
			case 1: if(MersenneRandom.nextRange(0, 1) == 0) { minId = 10; maxId = 19; } else { minId = 27; maxId = 55; } break; // minId, maxId
			case 2: minId = 56; maxId = BonusRound.maxFrame(); break; // minId, maxId
		}

		for(int i = 0; i < pickedIds.length; i++) {
			boolean duplicate = true;

			// Redraws until the id differs from earlier picks, so the three tiles are distinct;
			// the range must hold at least three ids.
			while(duplicate) {
				pickedIds[i] = MersenneRandom.nextRange(minId, maxId);
				duplicate = false;

				for(int j = 0; j < i; j++) {
					if(pickedIds[j] == pickedIds[i])
						duplicate = true;
				}
			}
		}

		TileSet.loadTiles(pickedIds); // tileIds
		BonusRound.start(pickedIds); // ids

		// With tileOrder[0] of 1 the order becomes 1,2,0, and with 2 it becomes 2,0,1. Both are
		// rotations of 0,1,2 that do not pass the sorted check.
		for(int i = 0; i < tileOrder.length; i++) {
			tileOrder[0] = MersenneRandom.nextRange(1, 2);
			switch(tileOrder[0]) {
				case 1: tileOrder[1] = 2; tileOrder[2] = 0; break;
				default:
				case 2: tileOrder[1] = 0; tileOrder[2] = 1; break;
			}
		}

		// Moves each lane to the slot tileOrder assigns it, so the screen matches the shuffled
		// order.
		for(int i = 0; i < tileOrder.length; i++) {
			BonusRound.moveArm(tileOrder[i], i); // laneIndex, slotIndex
		}
	}

	/**
	 * Entering state 1 or 2 starts that intro track. Entering state 3, 6, 7 or 8 sets a deadline
	 * one second after the current elapsed time.
	 */
	private static void setState(int newState) {
		state = newState;

		switch(newState) {
			case 1: MusicSequencer.switchTrack(1, 0, true, true); MusicSequencer.stopMusic(); break; // musicId
			case 2: MusicSequencer.switchTrack(2, 0, true, true); MusicSequencer.stopMusic(); break; // musicId
			case 3: deadlineMillis = elapsedMillis + 1000; break; // durationMs
			case 6: deadlineMillis = elapsedMillis + 1000; break; // durationMs
			case 7: deadlineMillis = elapsedMillis + 1000; break; // durationMs
			case 8: deadlineMillis = elapsedMillis + 1000; break; // durationMs
		}
	}
}
