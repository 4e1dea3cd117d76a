/*
 * Lists every entry of ServiceConfig.dataSet.messageTable as a StageCard in a scrolling two-row
 * grid. initMenu first fills the public static unitIds, unitCounts and unitCosts arrays in table
 * order, then bubble-sorts a copy of the entries and lays out the cards from the sorted list.
 * handleInput treats selections from 1000 up to 1000 plus postcardIds.length as a table index,
 * checks crowns and then rubies, and pushes a ChapterMenu when both are affordable. Selection 999
 * or releasing key 4 pops this screen, and onChoice opens the shop for choice 101, the value
 * carried by the ruby shortfall dialog.
 */
package app.postcard.ui;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.ellatec.soap.MessageConfig;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class PostcardMenuScene extends Screen
{
	/**
	 * This class reads only its length, which limits the accepted selections to 1000 through 1021.
	 */
	public static short postcardIds[] =
	{
			0x38d1, 0x38d2, 0x38d3, 0x38d4, 0x38d5, 0x38d6, 0x38d7, 0x38d8, 0x38d9, 0x38da,
			0x38db, 0x38dc, 0x38dd, 0x38de, 0x38df, 0x38e0, 0x38e1, 0x38e2, 0x38e3, 0x38e4,
			0x38e5, 0x38e6
	};

	private int resultCode;
	private ScrollPanel listView;

	private int mode;
	/**
	 * Rebuilt on every initMenu and indexed by unsorted messageTable position; unitCounts holds
	 * rubyCost and unitCosts holds crownCost.
	 */
	public static int unitIds[];
	public static int unitCounts[];
	public static int unitCosts[];
	private String title;

	/**
	 * Mode -1 and a null title are passed on to each StageCard and to ChapterMenu.
	 */
	public PostcardMenuScene()
	{
		initMenu(-1, null);
	}

	public PostcardMenuScene(int mode, String title)
	{
		initMenu(mode, title);
	}

	private void initMenu(int mode, String title)
	{
		this.mode = mode;
		this.title = title;
		initWithTitle(app.util.StringTable.getString(0x3a0004));
		MusicPlayer.switchTrack(43, 0, true, true);
		MusicPlayer.setChannelParam(0, 1);
		MusicPlayer.stopAll();
		unitIds = new int[ServiceConfig.dataSet.messageTable.length];
		unitCounts = new int[ServiceConfig.dataSet.messageTable.length];
		unitCosts = new int[ServiceConfig.dataSet.messageTable.length];
		for (int i = 0; i < ServiceConfig.dataSet.messageTable.length; i++)
		{
			unitIds[i] = ServiceConfig.dataSet.messageTable[i].msgId;
			unitCounts[i] = ServiceConfig.dataSet.messageTable[i].rubyCost;
			unitCosts[i] = ServiceConfig.dataSet.messageTable[i].crownCost;
		}

		int m = contentWidth / 16;
		int contentHeight = this.contentHeight;
		Point pos = new Point((int) (0.02F * contentWidth), (int) (0.17F * contentHeight));
		Point mainPanelSize = new Point((int) (0.96F * contentWidth), (int) (0.85F * contentHeight));
		// Allows two cards per 140-unit column plus two spare columns and five margins. With 22
		// entries and contentWidth 480 that is (11 + 2) * 140 + 5 * 30 = 1970.
		int scrollHeight = (ServiceConfig.dataSet.messageTable.length / 2 + 2) * 140 + m * 5;
		listView = new ScrollPanel(pos.x, pos.y, mainPanelSize.x, mainPanelSize.y, scrollHeight, false);
		ObjectList store = new ObjectList(ServiceConfig.dataSet.messageTable.length);
		for (int i = 0; i < ServiceConfig.dataSet.messageTable.length; i++)
			store.add(ServiceConfig.dataSet.messageTable[i]);

		CurrencyTracker.getLevelForXp(ServiceConfig.dataSet.user.score);
		int unsortedStart = store.getSize();
		int breakIndex;
		// Bubble sort: finished entries first, then ascending rank, then ascending level
		do
		{
			// unsortedStart shrinks to the position of the last swap, since everything after it is
			// already in order; the loop stops after a pass with no swap.
			breakIndex = 0;
			for (int i = 1; i < unsortedStart; i++)
			{
				MessageConfig previousUnit = (MessageConfig) store.get(i - 1);
				MessageConfig currentUnit = (MessageConfig) store.get(i);
				boolean needSwap = false;
				// Once either entry has a nonzero rubyCost, rubyCost alone decides, so zero-ruby
				// entries move ahead of the rest. Equal keys never swap, so ties keep their table
				// order.
				if (currentUnit.isNew && !previousUnit.isNew)
					needSwap = true;
				else if (previousUnit.isNew && !currentUnit.isNew)
					needSwap = false;
				else if (previousUnit.rubyCost > 0 || currentUnit.rubyCost > 0)
					needSwap = previousUnit.rubyCost > currentUnit.rubyCost;
				else if (previousUnit.crownCost != currentUnit.crownCost)
					needSwap = previousUnit.crownCost > currentUnit.crownCost;
				if (needSwap)
				{
					store.set(i - 1, currentUnit);
					store.set(i, previousUnit);
					breakIndex = i;
				}
			}

			unsortedStart = breakIndex;
		} while (breakIndex > 0);
		int cardX;
		int cardY;
		for (int i = ServiceConfig.dataSet.messageTable.length - 1; i >= 0; i--)
		{
			// Even i goes to the top row and odd i to the bottom row, with columns 175 apart; i =
			// 5 lands at (357, 94).
			cardX = 7 + (i / 2) * 175;
			cardY = 7 + (i % 2) * 87;
			MessageConfig unit = (MessageConfig) store.get(i);
			listView.addChild(new StageCard(cardX, cardY, mode, this.title, unit.msgId, false));
		}

		addElement(listView);
		addElement(new Icon(4872, contentWidth + contentWidth / 16, contentHeight / 2, false));
		TowerSprite backBtn = new TowerSprite(false, 4662, contentWidth, 0);
		// 999 is the selection that handleInput treats as back.
		backBtn.setColor(1, 999);
		addElement(backBtn);
		// Stays -1 until the screen is left through back, which sets it to -2.
		resultCode = -1;
	}

	@Override
	public final int handleInput()
	{
		int selection = super.handleInput();
		MusicPlayer.initRandom();
		if (selection >= 1000 && selection < 1000 + postcardIds.length)
		{
			// This index goes straight into messageTable, not into the sorted list.
			int selectedIndex = selection - 1000;
			int unit = ServiceConfig.dataSet.messageTable[selectedIndex].crownCost;
			int level = ServiceConfig.dataSet.messageTable[selectedIndex].rubyCost;
			if (unit > ServiceConfig.dataSet.currentCrowns)
			{
				// The dialog's 100 or 101 comes back through onChoice, where only 101 is acted on.
				ScreenManager.peek().showDialog(new Dialog(StringTable.getString(0x350000),
						StringTable.getString(0x150001), 0x1246, 100, 0x1245, 3));
			} else if (level > ServiceConfig.dataSet.currentRubies)
			{
				ScreenManager.peek().showDialog(new Dialog(StringTable.getString(0x350000),
						StringTable.getString(0x350003), 0x1246, 101, 0x1245, 3));
			} else
			{
				ScreenManager.push(new ChapterMenu(mode, title, selectedIndex));
			}
		}
		if (selection == 999 || KeyInput.isKeyReleased(4))
		{
			resultCode = -2;
			ScreenManager.pop();
		}
		return selection;
	}

	@Override
	protected final void onChoice(int value)
	{
		super.onChoice(value);
		switch (value)
		{
			default:
				break;

			case 101:
				ScreenManager.push(new ShopScreen());
				break;
		}
	}
}
