/*
 * Shows a confirmation screen for buying one nest from the zoo template and, on Yes, charges for
 * it and adds it to the zoo's local nest list. The constructor reads the nest's costs from
 * Config.zooTemplate.nests and draws a locked slot preview with No, Yes and close buttons.
 * handleInput passes every choice to onChoice. There the buy path checks crowns, rubies and
 * sapphires, queues the build request, appends an unlocked slot to Config.zoo.nests and asks
 * ZooScreen to rebuild before this screen is popped.
 */
package app.zoo.build;

import app.input.KeyInput;
import app.util.StringTable;
import app.geometry.Point;
import app.ellatec.soap.ResourceCosts;
import app.ellatec.soap.SlotState;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.inventory.slot.InventorySlot;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.zoo.building.Config;

/**
 * Confirmation screen for buying the nest at nestIndex. nestIndex must be a valid index into
 * Config.zooTemplate.nests.
 */
public final class NestPurchaseScreen extends Screen
{
	/**
	 * Cost record of the nest on offer; its three costs are read again when Yes is chosen.
	 */
	protected ResourceCosts nestInfo;

	protected int nestIndex;

	/**
	 * Constructor
	 */
	public NestPurchaseScreen(int nestIndex)
	{
		 this.nestIndex = nestIndex;
		 this.nestInfo = Config.zooTemplate.nests[nestIndex];
		 this.initWithTitle(StringTable.getString(2883587));
		 //Add actual content
		 SlotState nestSlot = new SlotState();
		 // The preview slot is locked and has no animal or attraction (-1), so it draws as a nest
		 // the player does not own yet.
		 nestSlot.nestNr = (short)this.nestIndex;
		 nestSlot.isLocked = true;
		 nestSlot.animalType = -1;
		 nestSlot.attractionNr = -1;
		 // Centers the slot; for example, a content width of 400 and a slot width of 175 give x =
		 // (400-175)/2 = 112.
		 Point slotPos = new Point((contentWidth-InventorySlot.getSlotWidth())/2, (contentHeight-InventorySlot.getSlotHeight())/2);
		 InventorySlot slot = new InventorySlot(slotPos.x,slotPos.y,0,nestSlot,null, true);
		 this.addElement(slot);
		 Icon character = new Icon(4857, contentWidth+contentWidth/16, contentHeight/2, false);
		 this.addElement(character);
		 //Build Environment
		 final int halfWidth = contentWidth/2;
		 //No, Yes, X buttons
		 TowerSprite nobtn = new TowerSprite(false,4677,(int)(halfWidth-60),(int)(contentHeight*7/8));
		 TowerSprite yesbtn = new TowerSprite(false,4678,(int)(halfWidth+60),(int)(contentHeight*7/8));
		 nobtn.setColor(1,NestPurchaseScreen.CLOSE);
		 yesbtn.setStateColor(1,NestPurchaseScreen.ADD_ZOONEST,1320);
		 this.addElement(yesbtn);
		 this.addElement(nobtn);
		 TowerSprite exitbtn = new TowerSprite(false,4662,contentWidth,0);
		 exitbtn.setColor(1,NestPurchaseScreen.CLOSE);
		 this.addElement(exitbtn);
	}//NestPurchaseScreen

	/**
	 * Handle input
	 */
	@Override
	public final int handleInput()
	{
		int choice = super.handleInput();
		if((choice == NestPurchaseScreen.CLOSE) || (KeyInput.isKeyReleased(4)))
			ScreenManager.pop();
		// onChoice still runs after a pop, so a CLOSE choice reaches the switch, where it matches
		// no case.
		this.onChoice(choice);
		return choice;
	}//handleInput

	/**
	 * Choies chosen...
	 */
	@Override
	protected final void onChoice(int choice)
	{
		switch(choice)
		{
			case NestPurchaseScreen.ADD_ZOONEST:
			{
				int res0Price = this.nestInfo.crownCost;
				int res1Price = this.nestInfo.rubyCost;
				int res2Price = this.nestInfo.sapphireCost;
				//Check resources
				if(res0Price <= ServiceConfig.dataSet.currentCrowns &&
				   res1Price <= ServiceConfig.dataSet.currentRubies &&
				   res2Price <= ServiceConfig.dataSet.currentSapphires)
				{
					//Enqueue the request
					CurrencyTracker.enqueue(ServiceConfig.zooService.buildNest(ServiceConfig.dataSet.sessionId,(short)this.nestIndex));
					//Add zoo-nest to the tower immediately...
					SlotState nestSlot = new SlotState();
					// The new slot is unlocked and has no animal or attraction, the same form
					// ZooScreen lays over its locked placeholder for this nest number.
					nestSlot.nestNr = (short)this.nestIndex;
					nestSlot.animalType = -1;
					nestSlot.attractionNr = -1;
					nestSlot.isLocked = false;
					// An array cannot grow, so the owned slots are copied into an array one longer
					// and the new slot goes last; for example, 2 owned nests give a 3-element
					// array with the new nest at index 2.
					SlotState[] nestSlots = new SlotState[Config.zoo.nests.length+1];
					for(int s = 0; s < Config.zoo.nests.length; ++s)
						nestSlots[s] = Config.zoo.nests[s];
					nestSlots[Config.zoo.nests.length] = nestSlot;
					Config.zoo.nests = nestSlots;
					//Subtract purchase price
					Config.sellItems(res0Price,res1Price,res2Price,"New zoo nest");
					//Pop the screen
					ZooScreen.requestRebuild();
					// requestRebuild only sets a flag; the ZooScreen below redraws on its next
					// handleInput after this pop.
					ScreenManager.pop();
				}//if
				else
				{
					// Only the first resource that falls short is reported, checked in crown,
					// ruby, sapphire order, and each dialog carries MAKE_ACCOUNT as its choice.
					if(res0Price > ServiceConfig.dataSet.currentCrowns)
						ScreenManager.peek().showDialog(new Dialog(null,StringTable.getString(3604489),4661,NestPurchaseScreen.MAKE_ACCOUNT,-1,-1));
					else if(res1Price > ServiceConfig.dataSet.currentRubies)
						ScreenManager.peek().showDialog(new Dialog(null,StringTable.getString(3604490),4661,NestPurchaseScreen.MAKE_ACCOUNT,-1,-1));
					else
						ScreenManager.peek().showDialog(new Dialog(null,StringTable.getString(3604491),4661,NestPurchaseScreen.MAKE_ACCOUNT,-1,-1));
				}//else
			}//case
			break;
			case 100:
			case NestPurchaseScreen.MAKE_ACCOUNT:
			{
				// Without a login the shop screen is pushed on top; with one, this screen is
				// popped.
				if(!ServiceConfig.loggedIn)
					ScreenManager.push(new ShopScreen());
				else
					ScreenManager.pop();
			}//case
			break;
		}//switch
	}//onChoice

	//Choices
	private static final int CLOSE = 99;
	private static final int MAKE_ACCOUNT = 101;
	private static final int ADD_ZOONEST = 10;
}//NestPurchaseScreen
