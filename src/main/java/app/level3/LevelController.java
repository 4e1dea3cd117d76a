package app.level3;

import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceBridge;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.game.scene7.BattleScene;
import app.game.scene7.Board;
import app.game.scene7.Counter;
import app.game.scene7.Hud;
import app.game.scene7.Images;
import app.game.scene7.Menu;
import app.game.scene7.Pointer;
import app.game.scene7.RowSprites;
import app.game.scene7.SceneObjects;
import app.game.scene7.ScreenPair;
import app.minigame4.ScoreData;
import app.viewport2.Camera;

//
// Controller for this level: runs the stage state machine,
// handles taps and writes the result into ScoreData.
//
public final class LevelController
{
	/**
	 * Stage of the level, 0 to 8. Change it only through setStage so that each stage's entry
	 * actions run.
	 */
	private static int stage;
	private static long elapsedTicks;
	private static ScoreData listener;
	/**
	 * Index of the first selected card, or -1 when no card is selected.
	 */
	private static int lastPicked;
	private static long deadline;
	/**
	 * order[i] is the card shown in slot i. The row is solved when order[i] == i for every slot.
	 */
	private static int[] order;
	/**
	 * Wrong submissions left. When it reaches zero, the level jumps to stage 7.
	 */
	private static int movesLeft;
	private static int round;
	private static int[] pick;
	private static int[] roundSizes;
	private static int[] timeLimits;
	private static short[] messageCodes;

	static
	{
		// Indexed by ServiceConfig.mode, so the mode must be 0 to 2. This gives the starting
		// movesLeft, e.g. mode 0 allows 3.
		roundSizes = new int[]{3, 2, 1};
		// Also indexed by mode. This is the score for solving all three rounds, e.g. mode 1 awards
		// 80.
		timeLimits = new int[]{60, 80, 100};
		messageCodes = new short[]{13521, 13509, 13510, 13511, 13512, 13513, 13514, 13515, 13516, 13517, 13518, 13519, 13522};
	}

	//
	// Called when the level is torn down; drops all cached
	// assets so their memory can be reclaimed.
	//
	public static void release()
	{
		// Drop all references to level assets to allow garbage collection.
		Images.titleImage = null;
		Images.bannerImage = null;
		SceneObjects.unload();
		Pointer.release();
		BattleScene.release();
		Menu.clear();
		RowSprites.release();
		Board.clear();
		Hud.release();
		ScreenPair.first = null;
		ScreenPair.second = null;
	}

	//
	// Called once per frame; advances the timer, the counter bar
	// and the current stage of the state machine.
	//
	public static void tick(int frameDelta)
	{
		elapsedTicks += frameDelta;
		int remaining = movesLeft;
		// The bar target scales with moves left, e.g. 2 moves gives 510.
		Counter.bar.setTarget(remaining * 255);
		switch (stage)
		{
			case 0: // wait for pointer to settle
				if (!Pointer.isMoving())
					setStage(1);
				break;
			case 1: // wait for the music
				if (!MusicPlayer.isNotFading())
					setStage(2);
				break;
			case 2: // wait for the music, then start track 3
				if (!MusicPlayer.isNotFading())
				{
					MusicPlayer.switchTrack(3, 0, true, true);
					MusicPlayer.rewind();
					setStage(3);
				}
				break;
			case 3: // wait for player to tap a card
				break;
			case 4: // wait for the board animation
				if (BattleScene.isFinished())
				{
					Pointer.setMode(2);
					setStage(5);
				}
				break;
			case 5: // next round or finish
				if (Pointer.isReady() && !MusicPlayer.isNotFading())
				{
					// round counts solved rounds. It is incremented in onTap before stage 4, so
					// here it is 1 or 2.
					if (round < 3)
					{
						randomizeLayout();
						Pointer.setMode(1);
						// round is 1 or 2 here, so this picks track 8 or 9.
						MusicPlayer.switchTrack(round + 8 - 1, 0, true, true);
						MusicPlayer.rewind();
						setStage(3);
					} else
					{
						MusicPlayer.switchTrack(11, 0, true, true);
						MusicPlayer.rewind();
						setStage(6);
					}
				}
				break;
			case 6: // wait for the music
				if (!MusicPlayer.isNotFading())
					setStage(7);
				break;
			case 7: // wait for deadline and music
				// setStage(7) put the deadline 1000 ticks after this stage began.
				if (elapsedTicks > deadline && !MusicPlayer.isNotFading())
					setStage(8);
				break;
			case 8:
			default: // finished
				break;
		}
	}

	//
	// Handles a tap on the screen; checks the input point
	// against the hotspots that exist in the current stage.
	//
	public static void onTap(int screenX, int screenY)
	{
		// During the intro stages, a tap only skips ahead in the music.
		if (stage == 1 || stage == 2) // intro: skip to next track
		{
			MusicPlayer.nextTrack();
		} else if (stage == 3)
		{ // wait for player to tap a card
			if (BattleScene.isWaiting())
			{
				int hitIdx = BattleScene.indexAt(screenX, screenY);
				boolean fail = true;
				if (hitIdx >= 0)
				{
					// A tap outside any card, or on the card already selected, leaves fail true
					// and clears the selection.
					if (lastPicked < 0)
					{
						// first card picked
						BattleScene.flashFade(hitIdx);
						lastPicked = hitIdx;
						fail = false;
					} else if (lastPicked != hitIdx)
					{
						// occasionally play an extra track
						if (MersenneTwister.nextIntInRange(0, 9) == 0)
						{
							MusicPlayer.switchTrack(4, 0, true, true);
							MusicPlayer.rewind();
						}
						// second card picked: swap them and their slots
						BattleScene.swapPositions(hitIdx, lastPicked);
						CommandQueue.releaseSlot(1254);
						int posA = 0;
						int posB = 0;
						// Find the slots that hold both cards so that order mirrors the swap just
						// made in the scene.
						for (int k = 0; k < order.length; k++)
						{
							if (order[k] == lastPicked)
								posA = k;
							if (order[k] == hitIdx)
								posB = k;
						}
						int tmp = order[posA];
						order[posA] = order[posB];
						order[posB] = tmp;
						// After a swap the selection is always cleared.
						fail = true;
					}
				}
				if (fail)
				{
					BattleScene.resetFades();
					lastPicked = -1;
				}
			}
			// A tap on the banner submits the current order. This is checked even when the same
			// tap hit a card.
			if (Pointer.isIdle() && Board.isHit(screenX, screenY))
			{
				boolean found = false;
				for (int i = 0; i < order.length; i++)
				{
					if (order[i] != i)
					{
						found = true;
						break;
					}
				}
				if (!found) // order is solved
				{
					MusicPlayer.switchTrack(7, 0, true, true);
					MusicPlayer.rewind();
					Hud.flash(true);
					round++;
					// The score is written only once the third round is solved.
					if (round >= 3)
					{
						CommandQueue.releaseSlot(1320);
						listener.points = timeLimits[ServiceConfig.mode];
						FloatingTextLayer.addText(timeLimits[ServiceConfig.mode], 640, 384);
					}
					CommandQueue.releaseSlot(1249);
					Menu.show();
					BattleScene.requestStart();
					setStage(4);
				} else
				{
					Hud.flash(false);
					movesLeft--;
					// The move is spent before the check, so the last wrong submission skips stage
					// 5 and ends the level.
					if (movesLeft == 0)
					{
						MusicPlayer.switchTrack(10, 0, true, true);
						MusicPlayer.rewind();
						setStage(7);
					} else
					{
						MusicPlayer.switchTrack(6, 0, true, true);
						MusicPlayer.rewind();
					}
				}
			}
		}
	}

	//
	// Starts the level; initialises every asset and system it
	// needs and begins the intro stage.
	//
	public static void start(ScoreData scoreData)
	{
		MusicPlayer.startTrack(messageCodes.length, messageCodes, 12, 0, 3);
		setStage(0);
		elapsedTicks = 0L;
		deadline = 1000L;
		lastPicked = -1;
		movesLeft = roundSizes[ServiceConfig.mode];
		round = 0;
		Images.titleImage = new Camera(1873);
		Images.bannerImage = new Camera(1874);
		Images.titleImage.setFocusPosition(640, 384);
		Images.bannerImage.setFocusPosition(640, 384);
		SceneObjects.load();
		Pointer.init();
		Menu.init();
		Board.init();
		Counter.bar = new Interpolator(0, 30);
		Hud.init();
		ScreenPair.first = new Camera(1875);
		ScreenPair.second = new Camera(1876);
		ScreenPair.first.setFocusPosition(640, 384);
		ScreenPair.second.setFocusPosition(640, 384);
		Pointer.setMode(1);
		// pick and order must exist before randomizeLayout, which fills both.
		pick = new int[3];
		order = new int[]{0, 1, 2};
		randomizeLayout();
		ServiceBridge.load(1249);
		ServiceBridge.load(1255);
		ServiceBridge.load(1256);
		ServiceBridge.load(1271);
		// The listener is kept so that onTap can write the score later. Points and bonus start at
		// zero.
		LevelController.listener = scoreData;
		scoreData.points = 0;
		LevelController.listener.bonus = 0;
	}

	//
	// Reports whether the level has ended and the counter bar has settled.
	//
	public static boolean isFinished()
	{
		// The level counts as done only when stage 8 is reached and the counter bar has settled.
		return stage == 8 && !Counter.bar.isMoving();
	}

	/**
	 * Chooses three distinct cards from a range set by mode, and gives the row a starting order
	 * that is not solved.
	 */
	private static void randomizeLayout()
	{
		// Pick random cards, assign them to the rows and shuffle their order
		int lo = 0;
		int hi = 9;
		switch (ServiceConfig.mode)
		{
			case 1:
				if (MersenneTwister.nextIntInRange(0, 1) == 0)
				{
					lo = 10;
					hi = 19;
				} else
				{
					lo = 27;
					hi = 55;
				}
				break;
			case 2:
				lo = 56;
				hi = BattleScene.maxFrameIndex();
				break;
			default:
				if (MersenneTwister.nextIntInRange(0, 2) == 0)
				{
					lo = 20;
					hi = 26;
				}
				break;
		}
		// Pick distinct random cards
		for (int i = 0; i < pick.length; i++)
		{
			// Redraws until the value differs from all earlier picks. The range must hold at least
			// three values or this never ends. 20..26 holds seven.
			boolean retry = true;
			while (retry)
			{
				pick[i] = MersenneTwister.nextIntInRange(lo, hi);
				retry = false;
				for (int j = 0; j < i; j++)
				{
					if (pick[j] == pick[i])
						retry = true;
				}
			}
		}
		RowSprites.build(pick);
		BattleScene.init(pick);
		// Shuffle the order into one of the two rotations that are not solved
		for (int i = 0; i < order.length; i++)
		{
			// The row always ends as {1,2,0} or {2,0,1}, so it never starts solved.
			order[0] = MersenneTwister.nextIntInRange(1, 2);
			if (order[0] == 1)
			{
				order[1] = 2;
				order[2] = 0;
			} else
			{
				order[1] = 0;
				order[2] = 1;
			}
		}
		for (int i = 0; i < order.length; i++)
			BattleScene.setGaugeTarget(order[i], i);
	}

	/**
	 * Sets the stage and runs its entry actions. Stages 3, 6, 7 and 8 set the deadline 1000 ticks
	 * ahead.
	 */
	private static void setStage(int s)
	{
		stage = s;
		switch (stage)
		{
			case 1:
				MusicPlayer.switchTrack(1, 0, true, true);
				MusicPlayer.rewind();
				break;
			case 2:
				MusicPlayer.switchTrack(2, 0, true, true);
				MusicPlayer.rewind();
				break;
			case 3: // wait for player to tap a card
				deadline = elapsedTicks + 1000L;
				break;
			case 6:
				deadline = elapsedTicks + 1000L;
				break;
			case 7:
				deadline = elapsedTicks + 1000L;
				break;
			case 8:
				deadline = elapsedTicks + 1000L;
				break;
			case 0:
			case 4:
			case 5:
				break;
		}
	}
}
