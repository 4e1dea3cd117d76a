package app.ui.ellatec;

import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.ellatec.soap.ShopData;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import game.ui.cards.ItemResultPanel;

/**
 * Detail screen for a single shop item.
 * Shows the item's detail card and purchase/cancel buttons.
 * Buying assigns the item through ShopListScreen and pops the entire screen stack.
 */
public final class ShopDetailScreen extends Screen
{
	//========================================================
	// MEMBERS
	//========================================================

	/** The ShopListScreen that launched this screen, used to call chooseItem. */
	private static ShopListScreen listScreen;

	/** Per-type values; widths and heights size the detail card. */
	private static int[] maxGold = new int[] { 65000, 65000, 65000, 65000, 65000, 65000 };
	/**
	 * These tables are indexed by item.category, so category must be 0 to 5.
	 */
	private static int[] itemWidths = new int[] { 96, 96, 96, 96, 96, 96 };
	private static int[] itemHeights = new int[] { 160, 160, 160, 160, 160, 160 };
	private static int[] columnOffsets = new int[] { 50, 50, 50, 50, 50, 50 };
	private static int[] rowOffsets = new int[] { 45, 45, 45, 45, 45, 45 };

	protected ShopData item;

	//========================================================
	// CONSTRUCTOR
	//========================================================

	/**
	 * Construct the shop detail screen.
	 * @param item the ShopData entry for the selected item
	 * @param parent the ShopListScreen that owns this detail view
	 */
	public ShopDetailScreen(ShopData item, ShopListScreen parent)
	{
		initWithTitle(StringTable.getString(3014658));

		// listScreen is static, so building another detail screen replaces it for every instance.
		listScreen = parent;
		this.item = item;

		// Detail card panel (snap dimensions to grid)
		int cardWidth = (itemWidths[item.shopType] / 16) * 16;
		// The size rounds down to a multiple of 16. 96 and 160 stay unchanged, while 170 would
		// become 160.
		int cardHeight = (itemHeights[item.shopType] / 16) * 16;

		ItemResultPanel panel = new ItemResultPanel(
			(contentWidth - cardWidth) / 2,
			(contentHeight - cardHeight) / 2,
			item, true);
		addElement(panel);

		// Right nub
		addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));

		// Bottom buttons
		int cx = contentWidth / 2;
		TowerSprite exitButton = new TowerSprite(false, 4662, contentWidth, 0);
		TowerSprite backButton = new TowerSprite(false, 4677, cx - 60, (contentHeight * 7) / 8);
		TowerSprite okButton = new TowerSprite(false, 4678, cx + 60, (contentHeight * 7) / 8);

		exitButton.setColor(1, 99);
		backButton.setColor(1, 99);
		// OK emits 10. Back and exit emit 99, which is handled like releasing key 4.
		okButton.setStateColor(1, 10, 1320);

		addElement(okButton);
		addElement(backButton);
		addElement(exitButton);
	}

	//========================================================
	// INPUT HANDLING
	//========================================================

	@Override
	public final int handleInput()
	{
		int cmd = super.handleInput();

		if (cmd == 99 || KeyInput.isKeyReleased(4))
		{
			ScreenManager.pop();
		}

		onChoice(cmd);
		return cmd;
	}

	//========================================================
	// CHOICES
	//========================================================

	@Override
	protected final void onChoice(int cmd)
	{
		switch (cmd)
		{
			case 10:
				// Check funds and deduct
				int costGold = item.crownCost;
				int costRubies = item.rubyCost;
				int costSapphires = item.sapphireCost;

				// The costs come from the item itself, not from a table lookup. All three balances
				// must cover them.
				if (ServiceConfig.dataSet.currentCrowns >= costGold
					&& ServiceConfig.dataSet.currentRubies >= costRubies
					&& ServiceConfig.dataSet.currentSapphires >= costSapphires)
				{
					// Assign the item to the current category
					listScreen.chooseItem(item.type);
					// The item is assigned before the spend, and both finish before the stack is
					// cleared.
					GameData.spend(costGold, costRubies, costSapphires, "New ellaTec shop item");

					// Pop every screen
					while (!ScreenManager.isEmpty())
					{
						// The list screen and everything below it close as well.
						ScreenManager.pop();
					}
				}
				else
				{
					// Insufficient funds -- show appropriate warning
					if (costGold > ServiceConfig.dataSet.currentCrowns)
					{
						// Gold is checked first, then rubies, otherwise sapphires. A gold
						// shortfall returns 100 and the others return 101.
						ScreenManager.peek().showDialog(new Dialog(null,
							StringTable.getString(3604489), 4661,
							100, -1, -1));
					}
					else if (costRubies > ServiceConfig.dataSet.currentRubies)
					{
						ScreenManager.peek().showDialog(new Dialog(null,
							StringTable.getString(3604490), 4661,
							101, -1, -1));
					}
					else
					{
						ScreenManager.peek().showDialog(new Dialog(null,
							StringTable.getString(3604491), 4661,
							101, -1, -1));
					}
				}
				break;

			case 100:
			case 101:
				// Either dialog command opens ShopScreen when not logged in. Otherwise it only
				// closes this screen.
				if (!ServiceConfig.loggedIn)
				{
					ScreenManager.push(new ShopScreen());
				}
				else
				{
					ScreenManager.pop();
				}
				break;
		}
	}
}
