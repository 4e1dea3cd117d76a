/*
 * Lists every lot from GameData.template.shops except entry 0 as a horizontally scrolling row of
 * cards, sorted so lots unlocked at the player's time level come first, and assigns a chosen lot
 * to a stored index. The sorted list and card stride live in static fields and are reused by later
 * instances until the time level changes. The constructor stores the selected index statically for
 * chooseHorse, and handleInput pops the screen on the exit command or key 4.
 */
package app.ui.ellatec;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.game.ranch.GameData;
import app.ellatec.soap.LotInfo;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import game.ui.cards.StatResultPanel;

/**
 * Horse selection screen.
 * Displays all available horse options in a sorted, scrollable list.
 */
public final class HorseListScreen extends Screen
{
	//========================================================
	// MEMBERS
	//========================================================

	private static int horseIndex;
	private static ObjectList sortedHorses = null;
	/**
	 * Time level the cached list was sorted for; a different level forces a re-sort.
	 */
	private static int lastSortKey = 0;
	private static int rowHeight = 0;

	ScrollPanel horseGrid;

	//========================================================
	// CONSTRUCTOR
	//========================================================

	public HorseListScreen(int selectedHorse)
	{
		MusicPlayer.switchTrack(14, 0, true, true);
		MusicPlayer.stopAll();

		initWithTitle(StringTable.getString(3014656));

		horseIndex = selectedHorse;

		int currentTime = CurrencyTracker.getTimeLevel(GameData.ranch.lot.score);

		if (sortedHorses == null || currentTime != lastSortKey)
		{
			LotInfo[] allHorses = GameData.template.shops;
			ObjectList tempList = new ObjectList(allHorses.length);

			// Starts at 1, so table entry 0 is never listed.
			for (int i = 1; i < allHorses.length; i++)
			{
				tempList.add(allHorses[i]);
			}

			int n = tempList.getSize();
			do
			{
				int newN = 0;

				for (int i = 1; i < n; i++)
				{
					LotInfo cur = (LotInfo) tempList.get(i - 1);
					LotInfo next = (LotInfo) tempList.get(i);

					boolean swap;

					// Lots with unlockLevel at or below the time level come first. The rest follow by
					// ascending unlockLevel. Ties are broken by rubyCost when either is positive, else
					// by crownCost, else by buildTime. Only strictly greater pairs swap, so equal entries
					// keep table order.
					if (cur.unlockLevel > currentTime && next.unlockLevel <= currentTime)
					{
						swap = true;
					}
					else if (cur.unlockLevel > currentTime || next.unlockLevel <= currentTime)
					{
						// When both are locked at different levels, the lower unlockLevel goes
						// first; otherwise costs decide.
						if (cur.unlockLevel > currentTime && next.unlockLevel > currentTime && cur.unlockLevel != next.unlockLevel)
						{
							swap = cur.unlockLevel > next.unlockLevel;
						}
						else if (cur.rubyCost > 0 || next.rubyCost > 0)
						{
							swap = cur.rubyCost > next.rubyCost;
						}
						else if (cur.crownCost != next.crownCost)
						{
							swap = cur.crownCost > next.crownCost;
						}
						else
						{
							swap = cur.buildTime > next.buildTime;
						}
					}
					else
					{
						// Only an available cur followed by a locked next reaches here, and that
						// pair is already in the wanted order.
						swap = false;
					}

					if (swap)
					{
						tempList.set(i - 1, next);
						tempList.set(i, cur);
						newN = i;
					}
				}

				// The next pass stops at the last swap, e.g. a last swap at i = 3 leaves only
				// pairs up to index 2 to check; a pass without swaps sets n to 0 and ends the
				// sort.
				n = newN;
			}
			while (n > 0);

			sortedHorses = tempList;

			rowHeight = StatResultPanel.getBaseWidth();

			for (int i = 0; i < sortedHorses.getSize(); i++)
			{
				LotInfo item = (LotInfo) sortedHorses.get(i);
				int itemSize = StatResultPanel.snapWidth(item.type);
				// The widest entry sets one stride for all cards, e.g. snap widths 16 and 32 with
				// a base width of 64 give 96.
				rowHeight = Math.max(rowHeight, itemSize + StatResultPanel.getBaseWidth());
			}
		}

		lastSortKey = currentTime;

		int itemCount = sortedHorses.getSize();
		// Taking off 28 matches the panel's y offset, so the panel ends at the bottom of the
		// content area.
		int barHeight = contentHeight - 24 - 4;
		int cardY = (barHeight - StatResultPanel.getBaseHeight() * 2) / 3;
		int cardW = StatResultPanel.getBaseWidth() / 6;

		// The scroll extent is one stride longer than the cards need, e.g. 3 cards at a stride of
		// 116 give 464.
		horseGrid = new ScrollPanel(4, 28,
			contentWidth - 8, barHeight,
			(itemCount + 1) * (rowHeight + cardW), false);

		for (int i = itemCount - 1; i >= 0; i--)
		{
			LotInfo lot = (LotInfo) sortedHorses.get(i);
			StatResultPanel panel = new StatResultPanel(cardW + (rowHeight + cardW) * i,
				cardY, lot, i, false);
			horseGrid.addChild(panel);
		}

		// There is one snap point per card except the last, and at least one, at 0, even with zero
		// or one card.
		float[] snapPoints = new float[Math.max(1, itemCount - 1)];

		for (int i = 0; i < snapPoints.length; i++)
		{
			snapPoints[i] = (rowHeight + cardW) * i;
		}

		horseGrid.setSnapPoints(snapPoints);
		addElement(horseGrid);
		addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));

		TowerSprite exitButton = new TowerSprite(false, 4662, contentWidth, 0);
		exitButton.setColor(1, 99);
		addElement(exitButton);
	}

	//========================================================
	// ACTIONS
	//========================================================

	/**
	 * Assign a horse lot to the current horse index.
	 */
	public static void chooseHorse(int lotId)
	{
		// Targets the index passed to the most recently constructed HorseListScreen.
		GameData.assignBuildingWorker(lotId, horseIndex);
	}

	//========================================================
	// INPUT HANDLING
	//========================================================

	@Override
	public final int handleInput()
	{
		int command = super.handleInput();

		// 99 is the command the exit button gets through setColor.
		if (command == 99 || KeyInput.isKeyReleased(4))
		{
			ScreenManager.pop();
		}

		return command;
	}

	//========================================================
	// CHOICES
	//========================================================

	@Override
	protected final void onChoice(int command)
	{
		// No buttons handled by this screen directly.
	}
}
