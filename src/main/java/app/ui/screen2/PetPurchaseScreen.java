/*
 * Shows one pet with a locked PetCard and buttons, and on action 10 tries to buy it. It totals the
 * pet's crown, ruby and sapphire prices, adding the building's replace costs when not in sell
 * mode. If every balance covers its total, it records the pet through parentScreen.addPetEntry,
 * deducts the costs and pops every screen; otherwise it shows a dialog for the first shortfall.
 * pool, parentScreen and currency are static and overwritten by each constructor, so onChoice
 * reads the values of the most recently built screen. handleInput passes every action to onChoice.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.ActorType;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.widget.Icon;
import app.ui.screen.ScreenManager;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class PetPurchaseScreen extends Screen
{
	private static ItemTypeScreen pool;
	private static PetListScreen3 parentScreen;
	private static int currency;
	private static int[] scaleFactors =
	{ 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536,
			65536 };

	/**
	 * Indexed by petType with the same rounding as PetCard, these centre the card on the portrait
	 * size.
	 */
	private static int[] widths =
	{ 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64 };

	private static int[] heights =
	{ 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96 };

	private static int[] offsetsY =
	{ 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60 };

	private static int[] offsetsX =
	{ 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75 };
	protected ActorType pet;
	protected int petType;
	protected int petVariant;
	private boolean forSale;

	public PetPurchaseScreen(ActorType petData, int slot, PetListScreen3 listScreen, ItemTypeScreen source, boolean sellMode)
	{
		initWithTitle(StringTable.getString(2555905));
		parentScreen = listScreen;
		pool = source;
		currency = slot;

		this.pet = petData;
		this.petType = petData.petType;
		this.petVariant = petData.petRace;
		this.forSale = sellMode;

		int fw = widths[this.petType] / 16 * 16;
		int fh = heights[this.petType] / 16 * 16;
		// The card is locked, so it gets no button and cannot push another purchase screen. Its
		// petIndex is always 0.
		PetCard card = new PetCard((contentWidth - fw) / 2, (contentHeight - fh) / 2, petData, source, slot, 0, true, sellMode);
		addElement(card);

		Icon star = new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false);
		addElement(star);

		int halfWidth = contentWidth / 2;
		TowerSprite closeButton = new TowerSprite(false, 4662, contentWidth, 0);
		// The two lower buttons sit 60 units either side of the centre, at seven eighths of the
		// content height.
		TowerSprite leftButton = new TowerSprite(false, 4677, halfWidth - 60, contentHeight * 7 / 8);
		TowerSprite rightButton = new TowerSprite(false, 4678, halfWidth + 60, contentHeight * 7 / 8);

		// The close and left buttons both carry 99, which handleInput treats as a close.
		closeButton.setColor(1, 99);
		leftButton.setColor(1, 99);
		rightButton.setStateColor(1, 10, 1320);

		addElement(rightButton);
		addElement(leftButton);
		addElement(closeButton);
	}

	@Override
	public final int handleInput()
	{
		int action = super.handleInput();

		// The back key only closes this screen while it is on top, so a dialog or shop screen
		// above it is left alone.
		if ((action == 99) || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4)))
		{
			ScreenManager.pop();
		}

		// onChoice runs for every action, including 99 after the screen has already been popped.
		onChoice(action);

		return action;
	}

	@Override
	protected final void onChoice(int action)
	{
		switch (action)
		{
		// This pops the current screen first. If findSlotMatch returns a pet, a new purchase
		// screen for it takes this one's place. Otherwise a second pop also removes the screen
		// beneath.
		case 100:
			ScreenManager.pop();

			ActorType pet = EventLog.findSlotMatch(this.pet);
			if (pet != null)
				ScreenManager.push(new PetPurchaseScreen(pet, currency, parentScreen, pool, forSale));
			else
			{
				ScreenManager.pop();
			}
			break;
		// These match the ruby and sapphire shortfall dialogs: if the user is not logged in, a
		// ShopScreen opens; otherwise the top screen is popped.
		case 101:
		case 102:
			if (!ServiceConfig.loggedIn)
			{
				ScreenManager.push(new ShopScreen());
			}
			else
			{
				ScreenManager.pop();
			}
			break;
		case 10:
			int itemType = pool.itemType;
			// pool.level serves as the index into the buildings table (its replace cost) and as
			// the id matched against the inventory.
			short itemId = pool.level;

			int requiredCoins = this.pet.crownCost;
			int requiredRubies = this.pet.rubyCost;
			int requiredSapphires = this.pet.sapphireCost;

			// In sell mode only the pet's own prices count. Otherwise buildings[itemId]'s replace
			// costs are added, so a pet costing 100 crowns plus a replace cost of 50 crowns needs
			// 150.
			if (this.forSale)
			{
				for (int i = 0; i < ServiceConfig.dataSet.consumablesAcquired.length; i++)
				{
					if (ServiceConfig.dataSet.consumablesAcquired[i].id == itemId)
					{
						int quantity = ServiceConfig.dataSet.consumablesAcquired[i].floorNr;
					}
				}
			}
			else
			{
				requiredCoins += ServiceConfig.dataSet.buildings[itemId].replaceCostCrown;
				requiredRubies += ServiceConfig.dataSet.buildings[itemId].replaceCostRuby;
				requiredSapphires += ServiceConfig.dataSet.buildings[itemId].replaceCostSapphire;
			}

			// All three balances must cover their totals. Falling short in any one currency blocks
			// the purchase.
			if ((ServiceConfig.dataSet.currentCrowns >= requiredCoins) && (ServiceConfig.dataSet.currentRubies >= requiredRubies)
					&& (ServiceConfig.dataSet.currentSapphires >= requiredSapphires))
			{
				parentScreen.addPetEntry(this.pet);
				EventLog.deductCosts(requiredCoins, requiredRubies, requiredSapphires, "Pet bought");
				// Popping until the stack is empty also removes the list screen and the pool
				// screen beneath it.
				while (!ScreenManager.isEmpty())
					ScreenManager.pop();
			}
			else
			{
				// The shortfall message follows the first balance that falls short of its required
				// total, checked sapphire, then ruby, then coin.
				if (ServiceConfig.dataSet.currentSapphires < requiredSapphires)
				{
					Dialog dialog2 = new Dialog(null, StringTable.getString(3604491), 4661, 102, -1, -1);
					ScreenManager.peek().showDialog(dialog2);
				}
				else if (ServiceConfig.dataSet.currentRubies < requiredRubies)
				{
					Dialog dialog2 = new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1);
					ScreenManager.peek().showDialog(dialog2);
				}
				else if (ServiceConfig.dataSet.currentCrowns < requiredCoins)
				{
					// The two coin-shortfall texts depend on whether findSlotMatch finds a pet.
					// Both dialogs carry 100, which case 100 handles.
					if (EventLog.findSlotMatch(this.pet) != null)
					{
						Dialog dialog2 = new Dialog(null, StringTable.getString(3604488), 4661, 100, -1, -1);
						ScreenManager.peek().showDialog(dialog2);
					}
					else
					{
						Dialog dialog3 = new Dialog(null, StringTable.getString(1376257), 4661, 100, -1, -1);
						ScreenManager.peek().showDialog(dialog3);
					}
				}
			}
			break;
		}
	}
}
