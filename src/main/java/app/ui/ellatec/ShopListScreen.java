package app.ui.ellatec;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.game.ranch.GameData;
import app.ellatec.soap.ShopData;
import app.ellatec.soap.ShopItemInfo;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import game.ui.cards.ItemResultPanel;

/**
 * Shop item list screen.
 * Shows items in the selected category as a scrollable ItemResultPanel list,
 * sorted by unlock level and cost.
 */
public final class ShopListScreen extends Screen
{
	//========================================================
	// MEMBERS
	//========================================================

	/** The shop category info. */
	private static ShopItemInfo category;
	/** Category ID used for item filtering. */
	private static int categoryId;
	/** Item id excluded from the list. */
	private static int basePrice;

	/**
	 * The list and rowHeight are rebuilt on every construction. Only the time level is stored
	 * afterwards.
	 */
	private static ObjectList sortedItems = null;
	private static int lastSortKey = 0;
	private static int rowHeight = 0;

	ScrollPanel itemGrid;

	//========================================================
	// CONSTRUCTOR
	//========================================================

	public ShopListScreen(int category1)
	{
		MusicPlayer.switchTrack(17, 0, true, true);
		MusicPlayer.stopAll();

		initWithTitle(StringTable.getString(3014656));

		// Find the shop category info
		for (int i = 0; i < GameData.ranch.shops.length; i++)
		{
			// If several entries match, the last one wins. If none match, category keeps what an
			// earlier screen left, so category1 must match an entry for the filter below.
			if (GameData.ranch.shops[i].shopNr == category1)
			{
				category = GameData.ranch.shops[i];
			}
		}

		categoryId = category1;

		// Find the item id to exclude
		basePrice = 0;
		for (int i = 0; i < GameData.ranch.shopItems.length; i++)
		{
			// The same rule applies here: the last match wins. With no match, the excluded id
			// is 0, which is never listed.
			if (GameData.ranch.shopItems[i].shopNr == category1)
			{
				basePrice = GameData.ranch.shopItems[i].itemType;
			}
		}

		// Build and sort items
		int currentTime = CurrencyTracker.getTimeLevel(GameData.ranch.lot.score);

		// Sort shop data
		{
			ShopData[] allShopData = GameData.template.shopItems;
			ObjectList tempList = new ObjectList(allShopData.length);

			// Entry 0 is skipped. An item is listed when its category equals category.value3 (not
			// category1) and its id differs from basePrice.
			for (int i = 1; i < allShopData.length; i++)
			{
				if (allShopData[i].shopType == category.shopType
					&& allShopData[i].type != basePrice)
				{
					tempList.add(allShopData[i]);
				}
			}

			int n = tempList.getSize();
			// This is a bubble sort that stops each pass at its last swap, and a pass with no swap
			// ends it. Strict comparisons keep equal items in table order.
			do
			{
				int newN = 0;

				for (int i = 1; i < n; i++)
				{
					ShopData cur = (ShopData) tempList.get(i - 1);
					ShopData next = (ShopData) tempList.get(i);

					boolean swap = false;

					// Available before locked
					if (cur.unlockLevel > currentTime && next.unlockLevel <= currentTime)
					{
						swap = true;
					}
					else if (cur.unlockLevel <= currentTime && next.unlockLevel > currentTime)
					{
						swap = false;
					}
					else if (cur.unlockLevel > currentTime && next.unlockLevel > currentTime
						&& cur.unlockLevel != next.unlockLevel)
					{
						// Both locked -- show earliest available first
						swap = cur.unlockLevel > next.unlockLevel;
					}
					else
					{
						// Both available or both locked same level
						if (cur.rubyCost > 0 || next.rubyCost > 0)
						{
							// Cheaper first
							swap = cur.rubyCost > next.rubyCost;
						}
						else if (cur.crownCost != next.crownCost)
						{
							// Gold decides only when neither item has a ruby cost. For example,
							// ruby costs 0 and 0 fall through to here.
							swap = cur.crownCost > next.crownCost;
						}
						else
						{
							// sortOrder is the final tie-break once all costs are equal.
							swap = cur.featureId > next.featureId;
						}
					}

					if (swap)
					{
						tempList.set(i - 1, next);
						tempList.set(i, cur);
						newN = i;
					}
				}

				n = newN;
			}
			while (n > 0);

			sortedItems = tempList;

			// rowHeight is the largest extent any item needs along the scroll axis, and never less
			// than the base width.
			rowHeight = ItemResultPanel.getBaseWidth();

			for (int i = 0; i < sortedItems.getSize(); i++)
			{
				ShopData shopItem = (ShopData) sortedItems.get(i);
				int itemWidth = ItemResultPanel.snapWidth(shopItem.shopType);
				rowHeight = Math.max(rowHeight, itemWidth + ItemResultPanel.getBaseWidth());
			}
		}

		lastSortKey = currentTime;

		int itemCount = sortedItems.getSize();

		int cardWidth = ItemResultPanel.getBaseWidth();
		int cardHeight = ItemResultPanel.getBaseHeight();

		// The panel top is at 24, so this height reaches the bottom of the content.
		int barHeight = contentHeight - 24;
		// This leaves two card heights and three equal gaps. For example, barHeight 300 with card
		// height 90 gives 40.
		int cardY = (barHeight - cardHeight * 2) / 3;
		int cardSpacing = cardWidth / 6;

		itemGrid = new ScrollPanel(4, 24,
			contentWidth - 8, barHeight,
			(itemCount + 1) * (rowHeight + cardSpacing), false);

		for (int i = itemCount - 1; i >= 0; i--)
		{
			ShopData item = (ShopData) sortedItems.get(i);
			ItemResultPanel panel = new ItemResultPanel(
				cardSpacing + (rowHeight + cardSpacing) * i,
				cardY, item, false);
			itemGrid.addChild(panel);
		}

		// Set scroll snap points
		float[] snapPoints = new float[Math.max(1, itemCount - 1)];
		for (int i = 0; i < snapPoints.length; i++)
		{
			snapPoints[i] = (rowHeight + cardSpacing) * i;
		}
		itemGrid.setSnapPoints(snapPoints);

		addElement(itemGrid);
		addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));

		TowerSprite exitButton = new TowerSprite(false, 4662, contentWidth, 0);
		exitButton.setColor(1, 99);
		addElement(exitButton);
	}

	//========================================================
	// ACTIONS
	//========================================================

	/**
	 * Assign a purchased item to the selected category.
	 */
	public static void chooseItem(int itemCategory)
	{
		// categoryId is whatever the most recent ShopListScreen construction stored.
		GameData.reassignWorker(itemCategory, categoryId);
	}

	//========================================================
	// INPUT HANDLING
	//========================================================

	@Override
	public final int handleInput()
	{
		int command = super.handleInput();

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
