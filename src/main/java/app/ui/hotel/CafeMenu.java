package app.ui.hotel;

import app.collections2.ObjectList;
import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.game.board3.OverlayManager;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.Bonus;
import app.webservice.CafeFood;

/**
 * Screen listing every cafe food as a card in a horizontal scroll panel. New items come first,
 * then items the player can use, then locked items.
 */
public final class CafeMenu extends Screen2
{
	ScrollBar itemPanel;
	
	// Local service user identifier
	private int cafeId;

	// Cafe level
	private short level;

	// Cafe slot number
	private int slot;

	// Menu items
	protected ObjectList menuItems;

	/**
	 * Creates Cafe Menu screen
	 *
	 * @param slot Cafe slot number
	 * @param userId Service user ID
	 * @param level Cafe level
	 */
	public CafeMenu(int slot, int userId, short level)
	{
		// Set cafe info
		this.cafeId = userId;
		this.level = level;
		this.slot = slot;

		// Allocate menu items list
		menuItems = new ObjectList(ServiceConfig.serviceTable.cafeFoods.length);

		// Fill menu list with menu items
		for (int i = 0; i < ServiceConfig.serviceTable.cafeFoods.length; ++i)
			menuItems.add(ServiceConfig.serviceTable.cafeFoods[i]);

		// Switch music
		MusicPlayer.switchTrack(37, 0, true, true);
		MusicPlayer.rewind();

		// Draw background and title panel with flourishes
		initTitledPanel(StringTable.getString(2621440));

		// Level used to decide which items are available
		int playerLevel = CurrencyTracker.levelForScore(OverlayManager
				.getSpriteValue(cafeId, level));

		// Sort all menu items in the list
		{
			// Bubble sort list of menu items
			{
				// Bubble sort. After each pass, count becomes the index of the last swap, because
				// nothing past it moved. On an empty or one-item list no pass swaps, and the loop
				// ends.
				int count = menuItems.getSize();

				while (count > 0)
				{
					// Stays 0 when a pass makes no swap, which ends the outer loop.
					int swapped = 0;

					// Pass elements
					for (int j = 1; j < count; ++j)
					{
						// Get elements for comparison

						CafeFood prev = (CafeFood) menuItems.get(j - 1);
						CafeFood curr = (CafeFood) menuItems.get(j);

						boolean swap = false;

						// Order rules in turn: new before not new; unlocked (requiredLevel <=
						// playerLevel) before locked; locked by ascending required level; lower
						// ruby price first, so items without rubies precede ruby-priced ones; then
						// lower coin price. Equal keys never swap, so the sort is stable.
						if (curr.isNew && !prev.isNew)
							swap = true;
						else if (prev.isNew && !curr.isNew)
							swap = false;

						else if (prev.requiredLevel > playerLevel
								&& curr.requiredLevel <= playerLevel)
							swap = true;
						else if (prev.requiredLevel <= playerLevel
								&& curr.requiredLevel > playerLevel)
							swap = false;

						// Sort by increase in required level
						else if (prev.requiredLevel > playerLevel
								&& curr.requiredLevel > playerLevel
								&& prev.requiredLevel != curr.requiredLevel)
							swap = (prev.requiredLevel > curr.requiredLevel);

						// Sort by price, ruby first
						else if (prev.priceRubies > 0 || curr.priceRubies > 0)
							swap = (prev.priceRubies > curr.priceRubies);

						// Compare coins price
						else if (prev.priceCoins != curr.priceCoins)
							swap = prev.priceCoins > curr.priceCoins;

						// No correct sorting order found
						else
							swap = false;

						if (swap)
						{
							menuItems.set(j - 1, curr);
							menuItems.set(j, prev);

							// Adjust index to check possibly swapped pairs
							swapped = j;
						}
					}

					// Adjust number of elements to check
					count = swapped;
				}
			}
		}

		// Total number of items
		int count = menuItems.getSize();

		// Item height
		int itemHeight = CafeItemCard.getPanelHeight();
		// Panel height is the screen height minus the 56 px top offset and an 8 px bottom margin;
		// for example 480 gives 416.
		itemHeight = screenHeight - 56 - 8;

		// Panel padding
		int padding = CafeItemCard.getRowHeight() / 3;

		// Each slot is as wide as the widest card plus one row height. For example, width 192 plus
		// row 110 gives 302.
		int itemWidth = CafeItemCard.getRowHeight();

		// Compensate for elements wider than this size
		for (int i = 0; i < count; i++)
		{
			CafeFood item = (CafeFood) menuItems.get(i);

			itemWidth = Math.max(itemWidth, CafeItemCard.widthOf(item.id)
					+ CafeItemCard.getRowHeight());
		}

		// Create sliding item panel for this window
		itemPanel = new ScrollBar(
				8,
				56,
				screenWidth - 16,
				itemHeight,
				(count + 1) * (itemWidth + padding),
				false);

		// Create items for this window
		{
			// Card i sits at i * stride + padding, where stride = itemWidth + padding. With 302
			// and 110 / 3 = 36, the stride is 338, and card 2 sits at 712.
			int i = 0;

			// Add all items
			for (i = 0; i < count; ++i)
			{
				// Get item info for this entry
				CafeFood item = (CafeFood) menuItems.get(i);

				int userLevel = CurrencyTracker.levelForScore(OverlayManager
						.getSpriteValue(cafeId, level));

				// Create this menu element
				CafeItemCard widget = new CafeItemCard(
						i * (itemWidth + padding) + padding,
						0,
						userLevel,
						item,
						false);

				// Add item to panel
				itemPanel.addChild(widget);
			}
		}

		// Set snapping points
		{
			// One snap point per stride, count - 1 of them but at least one, so an empty or
			// single-item list still gets a non-empty array.
			float[] points = new float[Math.max(1, count - 1)];

			// Create snapping points
			for (int i = 0; i < points.length; ++i)
				points[i] = i * (itemWidth + padding);

			itemPanel.setSnapPoints(points);
		}

		// Add to current window
		addElement(itemPanel);

		// Display sprite in the right part of the window
		SpriteButton bouncer = new SpriteButton(
				5966,
				screenWidth + screenWidth / 16,
				screenHeight / 2,
				false);

		addElement(bouncer);

		// Create close buttom and add it to window
		{
			// Place close button at the right lower corner
			StateButton closeButton = new StateButton(
					false,
					4662,
					screenWidth,
					0);

			// Close screen when button is pressed
			closeButton.setAction(1, 99);

			addElement(closeButton);
		}
	}

	@Override
	public final int pollResult()
	{
		// Step 99 comes from the close button. The back key closes the screen too.
		int result = super.pollResult();

		// Close this screen on close step or back key
		if (result == 99 || KeyInput.isReleased(4))
			SceneManager.pop();

		return result;
	}

	@Override
	protected final void onStep(int result)
	{
		switch (result)
		{
			case 10:
				// The dialog mode is used as an index into the sorted menuItems, so it must
				// address that order.
				int slot = dialog.getMode();

				// Buy the selected food
				purchaseFood((CafeFood) menuItems.get(slot));

				// Remove current window
				SceneManager.pop();

				break;
		}
	}

	/**
	 * Buys food
	 *
	 * @param food Food to buy
	 */
	public final void purchaseFood(CafeFood food)
	{
		// Create new bonus
		Bonus bonus = new Bonus();

		// Offer to buy this item
		bonus.extra = food.id;
		// The Bonus carries the food id, cafe id, level and slot. The -1 fields are sent as given.
		bonus.expires = -1;

		// Local owner id
		bonus.amount = cafeId;

		// Cafe level
		bonus.kind = level;

		// Cafe slot number
		bonus.extra3 = slot;
		bonus.extra2 = -1;

		// Send bonus
		NetworkUtils.sendBonus(bonus);

		// Switch music
		MusicPlayer.switchTrack(37, 0, true, true);
		// Channel 0 is set between switchTrack and rewind, so the new track starts with it.
		MusicPlayer.setChannelParam(0, 1);
		MusicPlayer.rewind();
	}
}
