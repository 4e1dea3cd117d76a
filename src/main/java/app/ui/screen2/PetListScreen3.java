/*
 * Shows a list of pets as a horizontally scrolling grid of PetCards, two rows high, after sorting
 * the list in place. The constructor must run while the ItemTypeScreen is on top of ScreenManager,
 * because it keeps peek() as petPool. addPetEntry turns a chosen pet into a TimedRecord2 and
 * passes it to EventLog. It is called from dialog choice 10 here and, after a purchase, by
 * PetPurchaseScreen through its parentScreen reference.
 */
package app.ui.screen2;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.ActorType;
import app.ellatec.soap.TimedRecord2;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.widget.Icon;
import app.ui.screen.ScreenManager;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class PetListScreen3 extends Screen
{
	/**
	 * Each entry is a string-table base indexed by petType, and addPetEntry adds a random offset
	 * to it. With 11 entries, addPetEntry needs a petType from 0 to 10.
	 */
	private int[] rarityColors =
	{ 25 << 16, 26 << 16, 27 << 16, 28 << 16, 30 << 16, 31 << 16, 32 << 16, 33 << 16, 35 << 16, 34 << 16, 29 << 16 };
	private int[] levelCaps =
	{ 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31 };
	private int ownerId;
	private int category;
	private short tier;
	private ItemTypeScreen petPool;
	protected ObjectList petList;
	private boolean sellMode;
	ScrollPanel petGrid;

	public PetListScreen3(ObjectList petList, int ownerId, int category, short tier, boolean sellMode)
	{
		MusicPlayer.switchTrack(16, 0, true, true);
		MusicPlayer.stopAll();
		initWithTitle(StringTable.getString(2490368));

		CurrencyTracker.sanitize(ServiceConfig.dataSet.user.userName);
		int count = petList.getSize();
		// Bubble sort: featured pets first, then by ascending ruby cost, then by ascending coin cost
		while (true)
		{
			// lastSwap records the last position swapped. Positions past it are already in order,
			// so the next pass scans only up to it, and a pass with no swap ends the sort.
			int lastSwap = 0;
			for (int i = 1; i < count; i++)
			{
				ActorType left = (ActorType) petList.get(i - 1);
				ActorType right = (ActorType) petList.get(i);
				boolean swap;
				if (right.isNew && !left.isNew)
				{
					swap = true;
				}
				else if (left.isNew && !right.isNew)
				{
					swap = false;
				}
				else
				{
					// When both ruby costs are 0 or less, the crown cost decides the order.
					// Otherwise the ruby cost does: a left pet costing 5 rubies and a right pet
					// costing 0 are swapped.
					if (left.rubyCost <= 0 && right.rubyCost <= 0)
					{
						if (left.crownCost != right.crownCost)
							swap = left.crownCost > right.crownCost;
						else
							swap = false;
					}
					else
						swap = left.rubyCost > right.rubyCost;
				}

				if (swap)
				{
					petList.set(i - 1, right);
					petList.set(i, left);
					lastSwap = i;
				}
			}

			// Building the screen happens in this exit branch; the return ends the constructor
			// once the list is sorted.
			if (lastSwap <= 0)
			{
				this.ownerId = ownerId;
				this.category = category;
				this.tier = tier;
				this.petPool = ((ItemTypeScreen) ScreenManager.peek());
				this.petList = petList;
				this.sellMode = sellMode;
				count = petList.getSize();
				// This is the column count rounded up, so 5 pets give 3 columns.
				int columns = count / 2 + (count & 0x1);
				int gridHeight = contentHeight - 24 - 4;
				// The height left after two cards is split into three equal gaps: above, between
				// and below the rows.
				int verticalMargin = (gridHeight - PetCard.getCardHeight() * 2) / 3;
				int horizontalMargin = PetCard.getCardWidth() / 5;
				int cellWidth = PetCard.getCardWidth();
				for (int i = 0; i < count; i++)
				{
					ActorType pet = (ActorType) petList.get(i);
					// Every cell is as wide as the widest card, meaning the card width plus the
					// largest rounded portrait width in the list.
					cellWidth = Math.max(cellWidth, PetCard.getPortraitWidth(pet.petType) + PetCard.getCardWidth());
				}
				this.petGrid = new ScrollPanel(4, 24, contentWidth - 8, gridHeight, (columns + 1) * (cellWidth + horizontalMargin),
						false);

				for (int i = 0; i < count; i++)
				{
					ActorType pet = (ActorType) petList.get(i);
					// Pet i goes to column i / 2 and row i % 2, so pet 3 sits in column 1, bottom
					// row. Its list index is passed as the card's petIndex.
					PetCard card = new PetCard(i / 2 * (cellWidth + horizontalMargin) + horizontalMargin, (i & 0x1)
							* (PetCard.getCardHeight() + verticalMargin) + verticalMargin, pet, this.petPool, ownerId, i, false,
							sellMode);
					this.petGrid.addChild(card);
				}

				// There is one snap point per column except the last, with at least one. For 3
				// columns the points are 0 and one cell width plus margin.
				float[] snapPoints = new float[Math.max(1, columns - 1)];
				for (int i = 0; i < snapPoints.length; i++)
				{
					snapPoints[i] = (cellWidth + horizontalMargin) * i;
				}
				this.petGrid.setSnapPoints(snapPoints);
				addElement(this.petGrid);

				Icon icon = new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false);
				addElement(icon);

				TowerSprite sprite = new TowerSprite(false, 4662, contentWidth, 0);
				sprite.setColor(1, 99);
				addElement(sprite);
				return;
			}
			count = lastSwap;
		}
	}

	@Override
	public final int handleInput()
	{
		int result = super.handleInput();

		// A result of 99 (the value given to the close sprite) or a release of key 4 closes this
		// screen.
		if ((result == 99) || (KeyInput.isKeyReleased(4)))
		{
			ScreenManager.pop();
		}

		return result;
	}

	@Override
	protected final void onChoice(int dialogId)
	{
		switch (dialogId)
		{
		case 10:
			// The dialog choice is used directly as an index into the sorted petList.
			int index = this.dialog.getChoice();
			ActorType pet = (ActorType) this.petList.get(index);
			addPetEntry(pet);

			ScreenManager.pop();
			break;
		}
	}

	public final void addPetEntry(ActorType pet)
	{
		TimedRecord2 record = new TimedRecord2();

		// The record's timestamp is the current elapsed seconds plus the pet's petTime.
		record.timestamp = CurrencyTracker.getElapsedSeconds() + pet.petTime;
		record.floorNr = this.category;
		record.buildingId = this.tier;
		int idx = pet.petType;
		int levelIndex = this.levelCaps[idx];

		// The name is a string picked at random from a range that starts at the pet type's base
		// id. The range width comes from levelCaps.
		String levelLabel = StringTable.getString(this.rarityColors[idx] + MersenneTwister.nextRange(0, levelIndex - 1));

		record.name = levelLabel;

		record.petId = pet.petId;
		record.score = 0;

		// sellMode picks how the record reaches EventLog: it is added as a placement, or it
		// replaces the pet floor.
		if (this.sellMode)
			EventLog.addPlacement(record, this.ownerId);
		else
		{
			EventLog.replaceWithPetFloor(record, this.ownerId);
		}
	}
}
