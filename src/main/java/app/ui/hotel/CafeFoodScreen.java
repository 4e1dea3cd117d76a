package app.ui.hotel;

import app.cooking.NetworkUtils;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.CafeFood;

/**
 * Detail screen for one food, with a buy button that checks all three currencies before
 * purchasing.
 */
public final class CafeFoodScreen extends Screen2
{
	/**
	 * Static: every instance shares it, and each constructor overwrites it. Purchases go through
	 * the menu of the most recently built screen.
	 */
	static private CafeMenu menu;
	
	/**
	 * All tables have 27 entries and are indexed by item.id, so ids must lie in 0..26.
	 */
	static private int[] widths;
	static private int[] heights;
	static private int[] iconXPercent;
	static private int[] iconYPercent;
	static private int[] colors;
	
	static
	{
		// Card sizes
		widths = new int[] { 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32,
				6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32,
				6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32,
				6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, };

		heights = new int[] { 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32,
				10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32,
				10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32,
				10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32,
				10 * 32, };

		iconXPercent = new int[] { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
				50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, };

		iconYPercent = new int[] { 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
				45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, };

		// Render colors
		colors = new int[] { 50000, 50000, 50000, 50000, 50000, 50000, 50000,
				50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
				50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
				50000, 50000 };
	}

	final protected CafeFood item;

	final protected int itemType;

	public CafeFoodScreen(CafeFood item, CafeMenu menu)
	{
		// Draw background and title panel with flourishes
		initTitledPanel(StringTable.getString(2621441));

		this.menu = menu;

		this.item = item;
		itemType = item.id;

		// Compute card size
		final int width = (widths[itemType] / 32) * 32;
		// Rounded down to a multiple of 32; 320 stays 320 and 330 would become 320.
		final int height = (heights[itemType] / 32) * 32;

		addElement(new CafeItemCard(
				(screenWidth - width) / 2,
				(screenHeight - height) / 2,
				65536,
				item,
				true));

		// Place sprite in the right portion of the screen
		SpriteButton bouncer = new SpriteButton(
				5966,
				screenWidth + screenWidth / 16,
				screenHeight / 2,
				false);

		// Add sprite to this window
		addElement(bouncer);

		// Screen horizontal center
		int center = screenWidth / 2;

		// Create close button
		StateButton closeButton = new StateButton(
				false,
				4662,
				screenWidth,
				0);

		// Create second close button
		StateButton unlockButton = new StateButton(
				false,
				4677,
				center - 123,
				(screenHeight * 7) / 8);

		// Create buy button
		StateButton buyButton = new StateButton(
				false,
				4678,
				center + 123,
				(screenHeight * 7) / 8);

		// Create close action in this window
		closeButton.setAction(1, 99);

		// Create unlock action in this window
		unlockButton.setAction(1, 99);

		// The buy button emits step 10, which onStep handles.
		buyButton.setActionWithValue(1, 10, 1320);

		// Add buy button to window
		addElement(buyButton);

		// Add unlock button to window
		addElement(unlockButton);

		// Add close button to window
		addElement(closeButton);
	}

	@Override
	public final int pollResult()
	{
		int result = super.pollResult();

		// Close this screen on close step or back key; the back key is skipped when the dialog
		// answer (step 100, reaching onStep inside super.pollResult) has already popped it
		if (result == 99 || (SceneManager.peek() == this && KeyInput.isReleased(4)))
			SceneManager.pop();

		// Runs even after a pop above, so step 10 and step 100 are still processed on the same
		// poll.
		onStep(result);

		return result;
	}

	@Override
	protected final void onStep(int result)
	{
		switch (result)
		{
			// Deduct purchase price from user coins
			case 10:
				// The purchase goes ahead only when every currency covers its price; a zero price
				// never blocks.
				int priceCoins = item.priceCoins;
				int priceRubies = item.priceRubies;
				int priceSapphires = item.priceSapphires;

				// This item is bought with coins or gems
				boolean insufficientCoins =
						(ServiceConfig.serviceTable.coins < priceCoins);

				// This item is bought with coins or gems
				boolean insufficientRubies =
						(ServiceConfig.serviceTable.rubies < priceRubies);

				// This item is bought with coins or gems
				boolean insufficientSapphires =
						(ServiceConfig.serviceTable.sapphires < priceSapphires);

				// All prices can be paid
				if (!(insufficientCoins || insufficientRubies
						|| insufficientSapphires))
				{
					// Send food purchase through the menu
					menu.purchaseFood(item);

					// Debit coins and gems
					NetworkUtils.sendPurchase(
							priceCoins,
							priceRubies,
							priceSapphires,
							"Cafe food bought");

					// Clears the whole scene stack, including the cafe menu below this screen.
					while (!SceneManager.isEmpty())
						SceneManager.pop();
					
					break;
				}

				// 3 when only gems are short, 2 when coins are short, 4 when coins and rubies are
				// both short. A sapphire-only shortage keeps 3.
				int switchMode = 3;

				// There is no enough play coins to buy this item
				if (insufficientCoins)
					switchMode = 2;

				// Not enough gems
				if (insufficientCoins && insufficientRubies)
					// Not enough money, not enough gems
					switchMode = 4;

				MusicPlayer.switchTrack(32, 0, true, true);
				MusicPlayer.setChannelParam(0, switchMode);
				MusicPlayer.rewind();

				// The coin message takes precedence whenever coins are short, even if gems are
				// short too.
				int title = insufficientCoins ? 2621442 : 2621443;

				// No funds for this purchase
				Dialog dialog = new Dialog(
						null,
						StringTable.getString(title),
						4661,
						100,
						-1,
						-1);

				// Show no money dialog
				SceneManager.peek().showDialog(dialog);
				// The dialog answers with step 100, which pops this screen.
				break;

			// Close this screen
			case 100:
				SceneManager.pop();
				break;
		}
	}
}
