/*
 * Runs one round of a slot-ordering puzzle. start must come first: it begins the music sequence,
 * fills cardOrder with a shuffle that leaves no card in its own slot, and sets up the board. tick
 * hands cardOrder to the board each frame and steps through phases 0 to 5: a one-second wait and
 * reveal, waiting out the music, play until every card sits in its own slot, win music, one more
 * second, then finished. selectCard swaps two picked slots during phase 2.
 */
package game.level2;

import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.minigame2.MinigameScore;
import game.board.BoardView;
import game.board.PawnGrid;

public final class LevelManager
{
	private static short []configData = new short[]
	{
	    12933,12925,12926,12927,12928,12929,12930,12931,12932,
	    12934
	};
 
	private static int cardCount;
	private static boolean firstMismatch;
	private static int []cardOrder;
	private static boolean firstSelection;
	private static int phase;
	private static MinigameScore stats;
	private static int peekLimit;
	private static int penalty;
	private static int seed;
	private static long durationMs;
	private static long nextDeadline;
	private static int selectedIndex;

	/**
	 * These tables are indexed by ServerConfig.retries. gridWidths must match PawnGrid's piece
	 * counts, because the same array is handed to the grid as its slot order.
	 */
	private static int []gridWidths = new int[] {12, 16, 24};

	private static int []sceneTimes = new int[] {60, 80, 100};

	private static int []livesPerLevel = new int[] {5, 5, 5};
	private static int []timeLimits = new int[] {60, 70, 90};
	private static int []startCounts = new int[] {12, 14, 15};
	/**
	 * Read two ways: by retries for the size of the peeked array, and by a neighbour count of 0 to
	 * 4 for the match bonus, so it needs five entries.
	 */
	private static int []pairTargets = new int[] {5, 10, 25, 50, 100};
	private static int []peekCounts = new int[] {3, 3, 3};
	private static int []hintCounts = new int[] {1, 3, 5};

	private static long elapsed;
	private static int pairTarget;
	private static int []peeked;
	private static int timerHandle;
	private static int gridSize;


	public static int elapsedSeconds()
	{
		if ( (LevelManager.phase == 0) || (LevelManager.phase == 1) )
		{
			return (int)LevelManager.durationMs / 1000;
		}
		// Outside phases 0 and 1 this counts down: a 60000 ms limit after 12500 ms gives 47, and
		// an overrun clamps to 0.
		int remaining = (int)(LevelManager.durationMs - LevelManager.elapsed);
		int sec = remaining / 1000;
		if (sec < 0)
		{
			sec = 0;
		}
		return sec;
	}

	public static void reset()
	{
		ActionQueue.releaseSlot(LevelManager.timerHandle);
		LevelManager.cardOrder = null;
		BoardView.clearAll();
	}

	public static void tick(int dt)
	{
		LevelManager.elapsed += (long)dt;

		// The grid keeps this array reference, so swaps made in selectCard show on the next frame.
		BoardView.setOrder(LevelManager.cardOrder);

		if (MersenneRandom.nextRange(0, 120) == 0)
		{
			ActionQueue.registerId(1251, ServerConfig.defaultDuration / 6);
		}

		switch ( LevelManager.phase )
		{
		case 0:
			if (LevelManager.elapsed <= LevelManager.nextDeadline) break;
			PawnGrid.revealAll();
			enterPhase(1);
			break;
		case 1:
			// Holding elapsed at 0 here makes the countdown start from the full limit when play
			// begins.
			LevelManager.elapsed = 0L;
			if (!MusicSequencer.isActive())
			{
				enterPhase(2);
			}
			break;
		case 2:
			{
				boolean ordered = true;
				int i = 0;
				while (i < LevelManager.cardOrder.length)
				{
					if (LevelManager.cardOrder[i] != i)
					{
						ordered = false;
						break;
					}
					i++;
				}
				if (!ordered) break;
				// The one-second deadline is set at the win, so time spent in phase 3 counts
				// toward it.
				LevelManager.nextDeadline = LevelManager.elapsed + 1000L;
				enterPhase(3);
			}
			break;
		case 3:
			if (!MusicSequencer.isActive())
			{
				enterPhase(4);
			}
			break;
		case 4:
			if (LevelManager.elapsed <= LevelManager.nextDeadline) break;
			enterPhase(5);
			break;
		default:
			break;
		}
	}

	private static void swap(int x, int y)
	{
		int t = LevelManager.cardOrder[x];
		LevelManager.cardOrder[x] = LevelManager.cardOrder[y];
		LevelManager.cardOrder[y] = t;
	}

	public static void start(MinigameScore sc)
	{
		int i, a, b;

		MusicSequencer.startSequence(
			LevelManager.configData.length,
			LevelManager.configData,
			9, 0, 3
		);

		LevelManager.penalty = LevelManager.livesPerLevel[ServerConfig.retries];
		LevelManager.durationMs = LevelManager.timeLimits[ServerConfig.retries] * 1000L;
		LevelManager.cardCount = LevelManager.gridWidths[ServerConfig.retries];

		enterPhase(0);
		LevelManager.elapsed = 0;
		LevelManager.nextDeadline = 1000L;

		LevelManager.gridSize = BoardView.slotCount();
		// The upper bound gridSize - 1 keeps the seed a valid spacingOffsets index for
		// BoardView.setup.
		LevelManager.seed = MersenneRandom.nextRange(0, LevelManager.gridSize - 1);
		BoardView.setup(LevelManager.seed);

		LevelManager.pairTarget = LevelManager.pairTargets[ServerConfig.retries];
		LevelManager.peekLimit = LevelManager.peekCounts[ServerConfig.retries];

		LevelManager.peeked = new int[LevelManager.pairTarget];
		LevelManager.firstSelection = true;
		LevelManager.firstMismatch = true;
		LevelManager.cardOrder = new int[LevelManager.cardCount];

		for (i = 0; i < LevelManager.cardOrder.length; i++)
		{
			LevelManager.cardOrder[i] = i;
		}

		/* shuffle until no card is left in its own place */
		boolean displaced;
		// Random distinct swaps repeat until no slot holds its own card. This needs at least two
		// cards, or a and b could never differ.
		while (true)
		{
			displaced = true;
			for (i = 0; i < LevelManager.cardOrder.length; i++)
			{
				if (LevelManager.cardOrder[i] == i)
				{
					displaced = false;
					break;
				}
			}
			if (displaced) break;

			a = MersenneRandom.nextRange(0, LevelManager.cardOrder.length - 1);
			b = MersenneRandom.nextRange(0, LevelManager.cardOrder.length - 1);
			while (a == b)
			{
				b = MersenneRandom.nextRange(0, LevelManager.cardOrder.length - 1);
			}
			swap(a, b);
		}
		LevelManager.selectedIndex = -1;

		LevelManager.timerHandle = ActionQueue.scheduleWithParam(
			1276, ActionQueue.defaultLow,
			ServerConfig.defaultDuration / 4
		);

		LevelManager.stats = sc;
		LevelManager.stats.value = 0;
		LevelManager.stats.multiplier = 0;
		LevelManager.stats.stars = LevelManager.startCounts[ServerConfig.retries];
	}

	public static boolean isFinished()
	{
		return LevelManager.phase == 5;
	}

	public static void selectCard(int card)
	{
		// tick leaves phases 1 and 3 only once MusicSequencer is inactive; a pick in those phases
		// calls fadeOut.
		if (LevelManager.phase == 1 || LevelManager.phase == 3)
		{
			MusicSequencer.fadeOut();
		}

		if (LevelManager.phase != 2) return;
		if (PawnGrid.isPaired(card)) return;

		// On the first pick the card is remembered and lifted. The very first pick of the round
		// switches to track 3, and later ones switch to track 4 only on a roll below 5.
		if (LevelManager.selectedIndex == -1)
		{
			ActionQueue.registerDefault(1335);
			if (LevelManager.firstSelection)
			{
				MusicSequencer.switchTrack(3, 0, true, true);
				MusicSequencer.stopMusic();
			}
			else if (MersenneRandom.nextRange(0, 99) < 5)
			{
				MusicSequencer.switchTrack(4, 0, true, true);
				MusicSequencer.stopMusic();
			}
			LevelManager.firstSelection = false;
			LevelManager.selectedIndex = card;
			PawnGrid.setHeld(card, true);
			return;
		}

		int bonus = 0;
		PawnGrid.setHeld(card, false);

		// Picking the held card again just drops the selection.
		if (card == LevelManager.selectedIndex)
		{
			/* same card chosen twice */
			MusicSequencer.switchTrack(7, 0, true, true);
			MusicSequencer.stopMusic();
		}
		else
		{
			if (LevelManager.firstMismatch)
			{
				MusicSequencer.switchTrack(5, 0, true, true);
				MusicSequencer.stopMusic();
			}
			else if (MersenneRandom.nextRange(0, 99) < 5)
			{
				MusicSequencer.switchTrack(6, 0, true, true);
				MusicSequencer.stopMusic();
			}
			LevelManager.firstMismatch = false;

			PawnGrid.setHeld(LevelManager.selectedIndex, false);
			swap(LevelManager.selectedIndex, card);

			// Both slots are checked after the swap, and the second assignment wins: two face-up
			// neighbours give pairTargets[2] + 1 = 26. Any bonus only triggers
			// ActionQueue.registerDefault(1254).
			if (PawnGrid.isPaired(card))
			{
				int nearby = PawnGrid.countNearbyMatches(card);
				bonus = LevelManager.pairTargets[nearby] + 1;
			}
			if (PawnGrid.isPaired(LevelManager.selectedIndex))
			{
				int nearby = PawnGrid.countNearbyMatches(LevelManager.selectedIndex);
				bonus = LevelManager.pairTargets[nearby] + 1;
			}

			if (bonus > 0)
			{
				ActionQueue.registerDefault(1254);
			}
		}
		LevelManager.selectedIndex = -1;
	}

	private static void enterPhase(int nextVal)
	{
		LevelManager.phase = nextVal;
		switch (LevelManager.phase)
		{
		case 0:
		case 5:
			break;
		case 1:
			MusicSequencer.switchTrack(1, 0, true, true);
			MusicSequencer.stopMusic();
			break;
		case 2:
			MusicSequencer.switchTrack(2, 0, true, true);
			MusicSequencer.stopMusic();
			break;
		case 3:
			MusicSequencer.switchTrack(8, 0, true, true);
			MusicSequencer.stopMusic();

			// Entering phase 3 sets the score to the scene time for the current retries and shows
			// it as a label.
			ActionQueue.registerDefault(1320);
			LevelManager.stats.value = sceneTimes[ServerConfig.retries];
			HudLabels.addScoreLabel( sceneTimes[ServerConfig.retries], 640, 384 );
			break;
		case 4:
		default:
			break;
		}
	}
}
