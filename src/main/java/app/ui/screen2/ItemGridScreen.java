package app.ui.screen2;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.game.battle.ItemSprite;
import app.ellatec.soap.Item;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ItemGridScreen extends Screen {
	/**
	 * Rebuilt by every constructor; marks the typeId of each fixed item.
	 */
	private static boolean[] seen;

	/**
	 * The collection of item types' images to display.
	 */
	protected ObjectList entries;
	/**
	 * This Screen's scrolling list of item cards.
	 */
	ScrollPanel list;
	/**
	 * The sprite passed on to the EventLog when an entry is opened.
	 */
	ItemSprite board;

	/*************************************************************************
	 * Constructor Function
	 * 
	 * Sort the entries and initialize all of the card panels.
	 *************************************************************************/
	public ItemGridScreen(final ItemSprite sprite, final ObjectList list) {
		super.initWithTitle(StringTable.getString(2424832));

		int currentRank = CurrencyTracker.getLevelForXp(ServiceConfig.dataSet.playerScore);
		// Sized to twice the fixed item count, or one past the highest fixed typeId if that is
		// larger; every listed typeId must be below that length.
		int seenCount = ServiceConfig.dataSet.items.length * 2;
		for (int i = 0; i < ServiceConfig.dataSet.items.length; i++) {
			seenCount = Math.max(seenCount, ServiceConfig.dataSet.items[i].typeId + 1);
		}
		seen = new boolean[seenCount];
		for (int i = 0; i < ServiceConfig.dataSet.items.length; i++) {
			seen[ServiceConfig.dataSet.items[i].typeId] = true;
		}

		// Perform bubble sort
		int end = 0, lastSwap = 0;
		Item itemA, itemB;
		boolean seenA, seenB;
		// Each pass rescans only up to its last swap; a pass without swaps leaves lastSwap at 0
		// and ends the sort. Equal items never swap, so their order is kept.
		for (end = list.getSize(); end > 0; end = lastSwap) {
			lastSwap = 0;

			for (int i = 1; i < end; i++) {
				itemA = (Item) list.get(i - 1);
				itemB = (Item) list.get(i);
				// An item counts as seen when both coordinates are zero or below, or its type is a
				// fixed item.
				seenA = (itemA.itemIdRef <= 0 && itemA.rewardIdToUnlock <= 0) || seen[itemA.typeId];
				seenB = (itemB.itemIdRef <= 0 && itemB.rewardIdToUnlock <= 0) || seen[itemB.typeId];

				boolean swap = false;
				// Seen kind-2 items move ahead first, then pinned and kind-1 items; after that,
				// items above the current rank go lowest rank first.
				if (itemB.bannerId == 2 && itemA.bannerId != 2 && seenB) {
					swap = true;
				} else if (itemA.bannerId == 2 && itemB.bannerId != 2 && seenA) {
					swap = false;
				} else if (itemB.isNew && !itemA.isNew) {
					swap = true;
				} else if (itemB.bannerId == 1 && itemA.bannerId != 1) {
					swap = true;
				} else if (itemA.isNew && !itemB.isNew) {
					swap = false;
				} else if (itemA.bannerId == 1 && itemB.bannerId != 1) {
					swap = false;
				} else if (itemA.starLevel <= currentRank || itemB.starLevel <= currentRank) {
					// Ranks are only compared when both are above the
					// current rank. Don't swap.
					swap = false;
				} else if (itemA.starLevel == itemB.starLevel) {
					swap = false;
				} else {
					swap = itemA.starLevel > itemB.starLevel;
				}

				if (swap) {
					list.set(i - 1, itemB);
					list.set(i, itemA);
					lastSwap = i;
				}
			}
		}

		board = sprite;
		this.entries = list;

		// Two cards per column.
		int count = list.getSize();
		// Number of two-card columns, rounded up: 5 items give 2 + 1 = 3.
		int cellRows = count / 2 + (count % 2);
		int listWidth = contentWidth;
		int listHeight = contentHeight - 20 - 4;
		// The height left after two cards is split into three equal gaps: above, between and
		// below.
		int cellHeight = (listHeight - CreatureCardPanel.getBaseHeight() * 2) / 3;
		int cellWidth = CreatureCardPanel.getBaseWidth() / 3;

		// Get the content width of all of the cards.
		int cardWidth = CreatureCardPanel.getBaseWidth();
		for (int i = 0; i < count; i++) {
			// Never narrower than the base width; the widest image sets one column pitch for all
			// cards.
			cardWidth = Math.max(cardWidth, CreatureCardPanel.getImageWidth(Math.min(((Item) list.get(i)).typeId, ItemSprite.primaryFrameIds.length - 1)) + CreatureCardPanel.getBaseWidth());
		}

		CreatureCardPanel panel;
		this.list = new ScrollPanel(4, 20, listWidth - 8, listHeight, (cellRows + 1) * (cardWidth + cellWidth), false);
		for (int i = 0; i < count; i++) {
			Item item = (Item) list.get(i);
			// Card i goes to column i / 2 and row i & 1, e.g. i = 3 lands in column 1, row 1.
			panel = new CreatureCardPanel(cellWidth + i / 2 * (cardWidth + cellWidth), cellHeight + (i & 1) * (CreatureCardPanel.getBaseHeight() + cellHeight), item, false);
			this.list.addChild(panel);
		}

		// One snap per column except the last, but at least one: 3 columns give snaps at 0 and one
		// pitch.
		float[] snaps = new float[Math.max(1, cellRows - 1)];
		for (int i = 0; i < snaps.length; i++) {
			snaps[i] = i * (cardWidth + cellWidth);
		}
		this.list.setSnapPoints(snaps);
		super.addElement(this.list);

		Icon mapIcon = new Icon(4857, contentWidth + (contentWidth / 16), contentHeight / 2, false);
		super.addElement(mapIcon);

		TowerSprite titlebar = new TowerSprite(false, 4662, contentWidth, 0);
		titlebar.setColor(1, 99);
		super.addElement(titlebar);
	}

	/*************************************************************************
	 * main command handler
	 * 
	 * Process input for this Screen.
	 * 
	 * @return the current Screen state
	 *************************************************************************/
	@Override
	public final int handleInput() {
		int command = super.handleInput();

		// Leave on the close command or when Back is pressed.
		if (command == 99 || KeyInput.isKeyReleased(4)) {
			ScreenManager.pop();
		}

		return command;
	}

	/*************************************************************************
	 * dialog callback
	 * 
	 * Opens the chosen entry and closes this Screen.
	 *************************************************************************/
	@Override
	protected final void onChoice(final int choiceId) {
		int index = 0;
		Item item = null;

		switch (choiceId) {
		case 10:
			index = dialog.getChoice();
			item = (Item) entries.get(index);

			openEntry(item, false);
			ScreenManager.pop();
		break;
		}
	}

	public final void openEntry(final Item item, final boolean showFunction) {
		EventLog.applyItem(board, item, showFunction);
	}
}
