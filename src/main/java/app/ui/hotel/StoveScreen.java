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
import app.webservice.Gift;
import app.webservice.Offer;

/**
 * Purchase screen for one stove offer. The total price is the offer price plus the cost of the
 * chosen stove number.
 */
public final class StoveScreen extends Screen2
{

	/**
	 * Static: the gift sent after purchase uses the values from the last constructed screen.
	 */
	static private int variant;
	static private short quality;
	static private int stoveIndex;
	
	static private int[] colors;

	static private int[] widths;
	static private int[] heights;

	static private int[] iconXPercent;
	static private int[] iconYPercent;
	
	/**
	 * Single-entry tables. itemType keeps its default 0, so that entry is always used.
	 */
	static
	{
		// Card sizes
		widths = new int[] { 4 * 32 };

		heights = new int[] { 6 * 32 };

		iconXPercent = new int[] { 50 };

		iconYPercent = new int[] { 90 };
		
		 colors = new int[] { 65536 };
	}

	protected int itemType;

	final protected Offer stoveItem;

	public StoveScreen(int index, int stove, int variety, short type)
	{
		// Switch music
		MusicPlayer.switchTrack(38, 0, true, true);
		MusicPlayer.setChannelParam(0, 1);
		MusicPlayer.setChannelParam(1, 1);
		MusicPlayer.rewind();

		// Draw background and title panel with flourishes
		initTitledPanel(StringTable.getString(3211265));

		// index must be a valid position in stoveOffers.
		stoveItem = ServiceConfig.serviceTable.stoveOffers[index];

		stoveIndex = stove;
		variant = variety;
		quality = type;

		// Compute card size
		final int width = (widths[itemType] / 32) * 32;
		final int height = (heights[itemType] / 32) * 32;

		addElement(new StoveItemCard((screenWidth - width) / 2, (screenHeight - height) / 2,
				stoveItem, stove, variety, type, true));

		// Place sprite in the right portion of the screen
		SpriteButton bouncer = new SpriteButton(5966, screenWidth + screenWidth / 16,
				screenHeight / 2, false);

		// Add sprite to this window
		addElement(bouncer);

		// Screen horizontal center
		int center = screenWidth / 2;

		// Create close button
		StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);

		// Create second close button
		StateButton unlockButton = new StateButton(false, 4677, center - 123, (screenHeight * 7) / 8);

		// Create buy button
		StateButton buyButton = new StateButton(false, 4678, center + 123, (screenHeight * 7) / 8);

		// Create close action in this window
		closeButton.setAction(1, 99);

		// Create unlock action in this window
		unlockButton.setAction(1, 99);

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

		// Close this screen on close step or back key
		if (result == 99 || (SceneManager.peek() == this && KeyInput.isReleased(4)))
			SceneManager.pop();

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
				// Total = offer price + stove cost. For example, amount 500 plus costAmount 200
				// gives 700 coins.
				int priceCoins = stoveItem.amount;
				int priceRubies = stoveItem.price;
				int priceSapphires = stoveItem.count;

				// Stove numbers start at 1; stove 0 gives index -1 and throws
				// ArrayIndexOutOfBoundsException.
				int index = stoveIndex - 1;

				// Apply stove costs
				priceCoins += ServiceConfig.serviceTable.stoveCosts[index].costAmount;
				priceRubies += ServiceConfig.serviceTable.stoveCosts[index].costPrice;
				priceSapphires += ServiceConfig.serviceTable.stoveCosts[index].costCount;

				// This item is bought with coins or gems
				boolean insufficientCoins = (ServiceConfig.serviceTable.coins < priceCoins);

				// This item is bought with coins or gems
				boolean insufficientRubies = (ServiceConfig.serviceTable.rubies < priceRubies);

				// This item is bought with coins or gems
				boolean insufficientSapphires = (ServiceConfig.serviceTable.sapphires < priceSapphires);

				// All prices can be paid
				if (!(insufficientCoins || insufficientRubies || insufficientSapphires))
				{
					// Debit coins and gems
					NetworkUtils.sendPurchase(priceCoins, priceRubies, priceSapphires, "Cafe stove bought");

					// Every scene is popped before the gift is sent, so the gift reads only the
					// static fields and the offer.
					while (!SceneManager.isEmpty())
						SceneManager.pop();

					Gift gift = new Gift();

					gift.amount = variant;
					gift.kind = quality;

					// toUserId carries the stove number, and fromUserId carries the offer id.
					gift.toUserId = stoveIndex;
					gift.fromUserId = stoveItem.id;

					NetworkUtils.sendGift(gift, true);

					break;
				}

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

				// The message depends on which currency is short. Sapphire and ruby shortages
				// answer step 101, coins only answer step 100.
				if (insufficientSapphires)
				{
					// No funds for this purchase
					Dialog dialog = new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1);

					// Show no funds dialog
					SceneManager.peek().showDialog(dialog);
				}
				else if (insufficientRubies)
				{
					// No funds for this purchase
					Dialog dialog = new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1);

					// Show no funds dialog
					SceneManager.peek().showDialog(dialog);
				}
				else
				{
					// No funds for this purchase
					Dialog dialog = new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1);

					// Show no funds dialog
					SceneManager.peek().showDialog(dialog);
				}
				break;

			// Open shop or close this screen
			case 100:

				// Guests have no shop, so the screen closes instead.
				if (!ServiceConfig.guest)
					SceneManager.push(new ShopScreen());
				else
					SceneManager.pop();
				break;

			// Open shop or close this screen
			case 101:
				if (!ServiceConfig.guest)
					SceneManager.push(new ShopScreen());
				else
					SceneManager.pop();
				break;
		}
	}
}
