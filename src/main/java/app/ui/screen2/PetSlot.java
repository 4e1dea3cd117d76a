/*
 * Builds one jukebox-song row and reacts to two widget results. A tap (255) starts or stops a
 * preview through ActionQueue. A press (256) starts a hold countdown; when it runs out, the slot
 * plays the song if its bit in jukeboxSongEntities is set, or opens JukeboxSongScreen otherwise.
 * pendingPurchase and pendingHandle are static and shared by every slot, so one queued preview
 * handle exists at a time, and each new slot resets them. buildSlotContent reads
 * ServiceConfig.dataSet, replaces the widget's children, and can be called again to refresh.
 */
package app.ui.screen2;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.screen.ScreenManager;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class PetSlot extends Widget
{
	/**
	 * pendingHandle of -1 means no ActionQueue handle is held, and it is checked with >= 0 before
	 * every cancel.
	 */
	private static boolean pendingPurchase;
	private static int pendingHandle;
	private static int slotWidth = 640;
	private static int slotHeight = 96;
	public static int slotPadding = 16;

	public static int holdFrames = 15;

	private static boolean scaled = false;
	/**
	 * Maps slotIndex to the id queued in ActionQueue; with 28 entries, slotIndex must be from 0 to
	 * 27.
	 */
	private static int[] petIds =
	{ 751, 755, 756, 757, 749, 761, 747, 753, 750, 752, 758, 748, 760, 766, 767, 768, 765, 762, 763, 764, 754, 744, 745, 746, 743,
			740, 741, 742 };
	private boolean petOwned;
	private boolean locked;
	private boolean equipped;
	public int countdown;
	private boolean readOnly;
	public boolean holding;
	private int slotIndex;

	public PetSlot(int x, int y, int slotIndex, boolean readOnly)
	{
		super(x, y);
		this.countdown = 0;
		pendingHandle = -1;
		this.readOnly = readOnly;
		this.holding = false;
		// The sizes are halved at most once across all slots, giving 640 to 320, 96 to 48 and 16
		// to 8, and only if pendingSync is set at the first construction.
		if (!scaled)
		{
			scaled = true;
			if (ServiceConfig.pendingSync)
			{
				slotWidth /= 2;
				slotHeight /= 2;
				slotPadding /= 2;
			}
		}
		setWidth(slotWidth);
		setHeight(slotHeight);
		this.slotIndex = slotIndex;
		pendingPurchase = false;
		pendingHandle = -1;
		buildSlotContent();
	}

	public static boolean isPurchasing()
	{
		return pendingPurchase;
	}

	public static int getPendingHandle()
	{
		return pendingHandle;
	}

	@Override
	public final int update()
	{
		int result = super.update();

		switch (result)
		{
		case 255:
			// A tap on a slot whose id is already being waited for cancels its handle and resumes
			// the current song. Any other tap cancels the previous handle, stops music and queues
			// this slot's id. Either way the tap ends a hold.
			if (ActionQueue.isWaitingFor(petIds[this.slotIndex]))
			{
				if (pendingHandle >= 0)
				{
					ActionQueue.cancelSlot(pendingHandle);
				}
				pendingHandle = -1;
				EventLog.playTrack(ServiceConfig.dataSet.jukeboxCurrentSong);
			}
			else
			{
				if (pendingHandle >= 0)
				{
					ActionQueue.cancelSlot(pendingHandle);
				}
				EventLog.stopMusic();
				pendingHandle = ActionQueue.enqueueDefault(petIds[this.slotIndex]);
				pendingPurchase = true;
			}
			this.holding = false;
			break;
		case 256:
			this.holding = true;
			this.countdown = holdFrames;
			break;
		}

		// Once the hold countdown runs out, the slot is selected or opened
		if (this.holding)
		{
			// The countdown is set to 15 and decremented in the same update, so the action fires
			// on the 16th update counted from the press, unless a tap clears holding first.
			if (this.countdown > 0)
			{
				this.countdown--;
			}
			else
			{
				if (pendingHandle >= 0)
				{
					ActionQueue.cancelSlot(pendingHandle);
				}
				pendingHandle = -1;
				pendingPurchase = false;
				this.holding = false;
				// Selecting a song stores it as current, plays it, and flags JukeboxMenuScreen to
				// refresh.
				if (this.equipped)
				{
					ServiceConfig.dataSet.jukeboxCurrentSong = this.slotIndex;
					EventLog.playTrack(this.slotIndex);
					JukeboxMenuScreen.needsRefresh = true;
				}
				else
				{
					ScreenManager.push(new JukeboxSongScreen(this.slotIndex));
				}
			}
		}

		return result;
	}

	@Override
	public final void dispose(boolean removeFromParent)
	{
		super.dispose(removeFromParent);
	}

	public final void buildSlotContent()
	{
		// equipped and locked test the same bit of jukeboxSongEntities, so they are always
		// opposite: bit set means equipped, bit clear means locked.
		this.equipped = (ServiceConfig.dataSet.jukeboxSongEntities & 1 << this.slotIndex) > 0;
		this.petOwned = ServiceConfig.dataSet.jukeboxSongTable[this.slotIndex].isNew;
		this.locked = (ServiceConfig.dataSet.jukeboxSongEntities & 1 << this.slotIndex) == 0;

		Panel slotPanel = new Panel(1, 0, 0, slotWidth, slotHeight);
		// Read-only slots get no touch area and no setColor on the label, and show no lock or
		// prices.
		if (!this.readOnly)
		{
			if (this.locked)
			{
				Panel lockedPanel = new Panel(1, 0, 0, slotWidth, slotHeight);
				slotPanel.addChild(lockedPanel);
			}

			TowerSprite touchArea = new TowerSprite(false, 4727, -1, 4727, -1, slotHeight / 2, slotHeight / 2);
			touchArea.setColor(1, 255);
			slotPanel.addChild(touchArea);
		}

		// The label's string id is a base id plus slotIndex.
		String label = StringTable.getString(5046272 + this.slotIndex);
		TextButton labelButton = new TextButton(0, 0, slotWidth, slotHeight, 0, label, 1);
		if (!this.readOnly)
		{
			labelButton.setColor(1, 256);
		}
		labelButton.multiline = true;
		labelButton.shadow = true;
		slotPanel.addChild(labelButton);

		// An interactive locked slot shows the lock icon and its nonzero costs. All cost texts
		// share one point, 80% across and a quarter down, which is 512 by 24 at full size.
		if (!this.readOnly && this.locked)
		{
			Panel lockOverlay = new Panel(1, 0, 0, slotWidth, slotHeight);
			slotPanel.addChild(lockOverlay);

			if (this.petOwned)
			{
				ObjectSprite petSprite = new ObjectSprite(new AnimatedActor((short) 14568), slotWidth, slotHeight, false);
				slotPanel.addChild(petSprite);
			}

			Icon lockIcon = new Icon(4727, slotHeight / 2, slotHeight / 2, false);
			slotPanel.addChild(lockIcon);

			int crownCost = ServiceConfig.dataSet.jukeboxSongTable[this.slotIndex].crownCost;
			int rubyCost = ServiceConfig.dataSet.jukeboxSongTable[this.slotIndex].rubyCost;
			int sapphireCost = ServiceConfig.dataSet.jukeboxSongTable[this.slotIndex].sapphireCost;

			if (crownCost > 0)
			{
				TextDraw.addTextToLayout(slotPanel, (int) (slotWidth * 0.8F), slotHeight / 4, 4603, "" + crownCost);
			}

			if (rubyCost > 0)
			{
				TextDraw.addTextToLayout(slotPanel, (int) (slotWidth * 0.8F), slotHeight / 4, 4602, "" + rubyCost);
			}

			if (sapphireCost > 0)
			{
				TextDraw.addTextToLayout(slotPanel, (int) (slotWidth * 0.8F), slotHeight / 4, 4601, "" + sapphireCost);
			}
		}
		else if (this.petOwned)
		{
			ObjectSprite petSprite = new ObjectSprite(new AnimatedActor((short) 14568), slotWidth, slotHeight, false);
			slotPanel.addChild(petSprite);
		}

		// The current song is marked at 75% of the width and half the height, which is 480 by 48
		// at full size.
		if (this.slotIndex == ServiceConfig.dataSet.jukeboxCurrentSong)
		{
			ObjectSprite petSprite = new ObjectSprite(new AnimatedActor((short) 14531), (int) (slotWidth * 0.75F), slotHeight / 2,
					false);
			slotPanel.addChild(petSprite);
		}

		// Clearing first means a rebuild replaces the old panel instead of stacking a new one on
		// top of it.
		clearChildren();
		addChild(slotPanel);
	}
}
