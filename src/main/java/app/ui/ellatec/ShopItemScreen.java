/*
 * Confirms the purchase of one lot. The constructor shows a StatResultPanel for the lot along with
 * buy, back and exit buttons. onChoice handles command 10 by charging the cost of the template lot
 * at the stored index, assigning the lot's type through HorseListScreen.chooseHorse and popping
 * every screen. handleInput pops on command 99 or key 4, then forwards each command to onChoice.
 * Short funds show a dialog whose command, 100 or 101, opens ShopScreen when not logged in or
 * otherwise pops.
 */
package app.ui.ellatec;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.ellatec.soap.LotInfo;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import game.ui.cards.StatResultPanel;

/**
 * Lot purchase confirmation screen.
 * Shows the detail card with buy/cancel buttons.
 * On purchase, assigns the lot through HorseListScreen and pops the entire screen stack.
 */
public final class ShopItemScreen extends Screen
{
	//========================================================
	// MEMBERS
	//========================================================

	/** Parent list screen, used for chooseHorse(). */
	private static HorseListScreen horseListScreen;
	/** Index into the lots table used for the cost lookup. */
	private static int itemIndex;

	// Per-type values; widths and heights size the detail card
	private static int[] goldCosts = new int[] { 42000, 42000, 42000, 42000, 42000, 42000 };
	/**
	 * These tables are indexed by item.type, so type must be 0 to 5.
	 */
	private static int[] itemWidths = new int[] { 96, 96, 96, 96, 96, 96 };
	private static int[] itemHeights = new int[] { 160, 160, 160, 160, 160, 160 };
	private static int[] columnOffsets = new int[] { 50, 50, 50, 50, 50, 50 };
	private static int[] rowOffsets = new int[] { 88, 88, 88, 88, 88, 88 };

	protected LotInfo item;
	protected int itemType;

	//========================================================
	// CONSTRUCTOR
	//========================================================

	public ShopItemScreen(LotInfo item, int itemIndex, HorseListScreen parent)
	{
		MusicPlayer.switchTrack(15, 0, true, true);
		MusicPlayer.stopAll();
		initWithTitle(StringTable.getString(3014657));

		horseListScreen = parent;
		// Writes the static field, so onChoice reads the value from the most recently constructed
		// screen.
		this.itemIndex = itemIndex;
		this.item = item;
		// Indexes itemWidths and itemHeights.
		this.itemType = item.type;

		// Sizes are rounded down to a multiple of 16, e.g. 100 gives 96, and centring uses the
		// rounded size.
		int cardW = (itemWidths[itemType] / 16) * 16;
		int cardH = (itemHeights[itemType] / 16) * 16;
		// Unlike the list cards, which pass their position and false, this card is built with
		// index 0 and true.
		addElement(new StatResultPanel(
			(contentWidth - cardW) / 2,
			(contentHeight - cardH) / 2,
			item, 0, true));

		addElement(new Icon(4857,
			contentWidth + contentWidth / 16, contentHeight / 2, false));

		int cx = contentWidth / 2;
		TowerSprite exitButton = new TowerSprite(false, 4662,
			contentWidth, 0);
		TowerSprite backButton = new TowerSprite(false, 4677,
			cx - 60, (contentHeight * 7) / 8);
		TowerSprite okButton = new TowerSprite(false, 4678,
			cx + 60, (contentHeight * 7) / 8);

		exitButton.setColor(1, 99);
		backButton.setColor(1, 99);
		// Only the ok button carries command 10; back and exit both send 99.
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

		// Runs after a pop too; 99 matches no case.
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
				// Cost comes from the lots table entry at itemIndex
				int costGold = GameData.template.shops[itemIndex].crownCost;
				int costRubies = GameData.template.shops[itemIndex].rubyCost;
				int costSapphires = GameData.template.shops[itemIndex].sapphireCost;

				if (ServiceConfig.dataSet.currentCrowns >= costGold
					&& ServiceConfig.dataSet.currentRubies >= costRubies
					&& ServiceConfig.dataSet.currentSapphires >= costSapphires)
				{
					// Assign the chosen lot
					horseListScreen.chooseHorse(item.type);
					// Spending follows the assignment, and both happen before any screen is
					// popped.
					GameData.spend(costGold, costRubies, costSapphires,
						"New ellaTec shop");

					// Pop every screen
					while (!ScreenManager.isEmpty())
					{
						// Pops until the stack is empty, including HorseListScreen and anything
						// below it.
						ScreenManager.pop();
					}
				}
				else
				{
					// Insufficient funds -- show appropriate warning
					if (costGold > ServiceConfig.dataSet.currentCrowns)
					{
						// Crowns are checked first and use dialog command 100, while rubies and
						// sapphires use 101, so only the first shortfall is shown.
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
				// When not logged in, ShopScreen is pushed above this screen; when logged in, this
				// screen pops instead.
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
