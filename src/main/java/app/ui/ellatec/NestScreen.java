/*
 * Shows a locked preview card for one nest template and buys that nest when confirmed. handleInput
 * pops on the exit command or key 4 and then passes every command to onChoice. There, command 10
 * checks all three currencies, queues a build request, appends an unlocked LevelInfo to
 * GameData.ranch.nests, spends the costs and pops. A shortfall raises a dialog whose command, 100
 * or 101, onChoice handles by opening ShopScreen when not logged in or else popping.
 */
package app.ui.ellatec;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.geometry.Point;
import app.ellatec.soap.LevelInfo;
import app.ellatec.soap.NestInfo;
import app.input.KeyInput;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import game.ui.cards.EquipmentCardPanel;

/**
 * Nest purchase confirmation screen.
 * Displays equipment card info and buy/cancel buttons.
 */
public final class NestScreen extends Screen
{
	//========================================================
	// MEMBERS
	//========================================================

	protected int nestIndex;
	protected NestInfo nestData;

	//========================================================
	// CONSTRUCTOR
	//========================================================

	public NestScreen(int nestIndex)
	{
		this.nestIndex = nestIndex;
		// nestIndex must be a valid index into the template nests, since the costs read in
		// onChoice come from this entry.
		nestData = GameData.template.nests[nestIndex];

		initWithTitle(StringTable.getString(2883587));

		// This level is for the preview only: it is locked, uses -1 for no animal and no
		// attraction, and is passed to the card but not stored in the ranch.
		LevelInfo levelConfig = new LevelInfo();
		levelConfig.nestNr = (short) nestIndex;
		levelConfig.isLocked = true;
		levelConfig.animalType = -1;
		levelConfig.attractionNr = -1;

		Point panelPos = new Point(
			(contentWidth - EquipmentCardPanel.getBaseWidth()) / 2,
			(contentHeight - EquipmentCardPanel.getBaseHeight()) / 2);

		addElement(new EquipmentCardPanel(panelPos.x, panelPos.y, 0, levelConfig, null, true));
		addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));

		int halfWidth = contentWidth / 2;
		TowerSprite cancelButton = new TowerSprite(false, 4677, halfWidth - 60, contentHeight * 7 / 8);
		TowerSprite okButton = new TowerSprite(false, 4678, halfWidth + 60, contentHeight * 7 / 8);

		cancelButton.setColor(1, 99);
		// Command 10 is the one onChoice treats as buy.
		okButton.setStateColor(1, 10, 1320);

		addElement(okButton);
		addElement(cancelButton);

		TowerSprite exitButton = new TowerSprite(false, 4662, contentWidth, 0);
		exitButton.setColor(1, 99);
		addElement(exitButton);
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

		// Runs even after a pop; command 99 matches no case, so for it the screen just closes.
		onChoice(command);
		return command;
	}

	//========================================================
	// CHOICES
	//========================================================

	@Override
	protected final void onChoice(int command)
	{
		switch (command)
		{
			case 10:
				int goldCost = nestData.crownCost;
				int rubyCost = nestData.rubyCost;
				int sapphireCost = nestData.sapphireCost;

				// Every balance must cover its cost, so one shortfall blocks the whole purchase.
				if (ServiceConfig.dataSet.currentCrowns >= goldCost
					&& ServiceConfig.dataSet.currentRubies >= rubyCost
					&& ServiceConfig.dataSet.currentSapphires >= sapphireCost)
				{
					CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createBuildNestRequest(
						ServiceConfig.dataSet.sessionId, (short) nestIndex));

					LevelInfo newLevel = new LevelInfo();
					newLevel.nestNr = (short) nestIndex;
					newLevel.animalType = -1;
					newLevel.attractionNr = -1;
					newLevel.isLocked = false;

					// Append the new level entry to the progress list
					LevelInfo[] allLevels = new LevelInfo[GameData.ranch.nests.length + 1];

					// Copies the nests into an array one longer, e.g. 3 nests become 4, with the
					// new unlocked level at index 3.
					for (int i = 0; i < GameData.ranch.nests.length; i++)
					{
						allLevels[i] = GameData.ranch.nests[i];
					}

					allLevels[GameData.ranch.nests.length] = newLevel;
					GameData.ranch.nests = allLevels;

					GameData.spend(goldCost, rubyCost, sapphireCost, "New ellaTec nest");

					// Called before the pop, so the rebuild request is already set when this
					// screen leaves the stack.
					LotGridScreen.requestRebuild();
					ScreenManager.pop();
				}
				else
				{
					// Only the first shortfall, checked in the order crowns, rubies, sapphires, is
					// reported; crowns use dialog command 100 and the others use 101.
					if (goldCost > ServiceConfig.dataSet.currentCrowns)
					{
						// peek() shows the dialog on whichever screen is on top of the stack.
						ScreenManager.peek().showDialog(new Dialog(null,
							StringTable.getString(3604489), 4661,
							100, -1, -1));
					}
					else if (rubyCost > ServiceConfig.dataSet.currentRubies)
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
				// When not logged in, ShopScreen opens on top; when logged in, this screen just
				// closes.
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
