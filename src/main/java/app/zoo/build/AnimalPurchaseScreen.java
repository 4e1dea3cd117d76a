package app.zoo.build;

import app.input.KeyInput;
import app.util.StringTable;
import app.ellatec.soap.AnimalStats;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.inventory.slot.ItemCardSmall;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.zoo.building.Config;

/**
 * Confirmation screen for buying one animal and placing it in the zoo chosen on AnimalListScreen.
 */
public final class AnimalPurchaseScreen extends Screen
{
	protected AnimalStats animal;

	protected int animalType;

	/**
	 * Constructor
	 */
	public AnimalPurchaseScreen(final AnimalStats animal, int animalIndex, AnimalListScreen listScreen)
	{
		MusicPlayer.switchTrack(15,0,true,true);
		MusicPlayer.stopAll();

		this.initWithTitle(StringTable.getString(2949121));
		//Keep reference
		AnimalPurchaseScreen.listScreen = listScreen;
		AnimalPurchaseScreen.animalIndex = animalIndex;
		this.animal = animal;
		this.animalType = animal.animalId;
		// Rounds down to a multiple of 16, e.g. 170 becomes 160. animalType must be 0..6, the size
		// of these tables.
		int objWidth = (widthTable[animalType]/16)*16;//Round to grid boundary
		int objHeight = (heightTable[animalType]/16)*16;
		//Draw card
		this.addElement(new ItemCardSmall((contentWidth-objWidth)/2, (contentHeight-objHeight)/2, animal, 0, true));
		//Draw character
		Icon character = new Icon(4857, contentWidth+contentWidth/16, contentHeight/2, false);
		this.addElement(character);
		//Calculations for centering buttons...
		final int halfWidth = contentWidth/2;
		//Exit, No, Yes buttons
		TowerSprite exitbtn = new TowerSprite(false,4662,contentWidth,0);
		TowerSprite nobtn = new TowerSprite(false,4677,(int)(halfWidth-60),(int)(contentHeight*7/8));
		TowerSprite yesbtn = new TowerSprite(false,4678,(int)(halfWidth+60),(int)(contentHeight*7/8));
		//Responses
		exitbtn.setColor(1,AnimalPurchaseScreen.CLOSE);
		nobtn.setColor(1,AnimalPurchaseScreen.CLOSE);
		yesbtn.setStateColor(1,AnimalPurchaseScreen.ADD_ANIMAL,1320);
		//Visual placement
		this.addElement(yesbtn);
		this.addElement(nobtn);
		this.addElement(exitbtn);
	}//AnimalPurchaseScreen

	/**
	 * Handle input
	 */
	@Override
	public final int handleInput()
	{
		int choice = super.handleInput();
		if((choice == AnimalPurchaseScreen.CLOSE) || (KeyInput.isKeyReleased(4)))
			ScreenManager.pop();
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
			case AnimalPurchaseScreen.ADD_ANIMAL:
			{
				// Costs come from the catalog entry at animalIndex, not from animal. Crown, ruby
				// and sapphire costs are checked against resources A, B and C.
				int res0Price = Config.zooTemplate.shops[animalIndex].crownCost;
				int res1Price = Config.zooTemplate.shops[animalIndex].rubyCost;
				int res2Price = Config.zooTemplate.shops[animalIndex].sapphireCost;
				//Check resources
				if(res0Price <= ServiceConfig.dataSet.currentCrowns &&
				   res1Price <= ServiceConfig.dataSet.currentRubies &&
				   res2Price <= ServiceConfig.dataSet.currentSapphires)
				{
					// placeAnimal is static. It uses the zoo index AnimalListScreen last stored,
					// whatever listScreen holds.
					listScreen.placeAnimal(animal.animalId);
					// Charged only after the animal has been placed.
					Config.sellItems(res0Price,res1Price,res2Price,"New zoo shop");
					//Pop until empty
					while(!ScreenManager.isEmpty())
						ScreenManager.pop();
				}//if
				else
				{
					// Only the first shortfall is reported, in the order A, B, C.
					if(res0Price > ServiceConfig.dataSet.currentCrowns)
						ScreenManager.peek().showDialog(new Dialog(null,StringTable.getString(3604489),4661,AnimalPurchaseScreen.MAKE_ACCOUNT,-1,-1));
					else if(res1Price > ServiceConfig.dataSet.currentRubies)
						ScreenManager.peek().showDialog(new Dialog(null,StringTable.getString(3604490),4661,AnimalPurchaseScreen.MAKE_ACCOUNT,-1,-1));
					else
						ScreenManager.peek().showDialog(new Dialog(null,StringTable.getString(3604491),4661,AnimalPurchaseScreen.MAKE_ACCOUNT,-1,-1));
				}//else
			}//case
			break;
			// 100 behaves the same as the dialog's MAKE_ACCOUNT choice.
			case 100:
			case AnimalPurchaseScreen.MAKE_ACCOUNT:
			{
				if(!ServiceConfig.loggedIn)
					ScreenManager.push(new ShopScreen());
				else
					ScreenManager.pop();
			}//case
			break;
		}//switch
	}//onChoice

	//Prices per animal type
	private static int[] priceTable = {42*1000,
								   	   42*1000,
								   	   42*1000,
								   	   42*1000,
								   	   42*1000,
								   	   42*1000,
								   	   42*1000};

	//Width of animal image
	private static int[] widthTable =    {96,96,96,96,96,96,96};

	//Standing height of the animal
	private static int[] heightTable =   {160,160,160,160,160,160,160};

	//Vertical offset per animal type
	private static int[] offsetTable =   {50,50,50,50,50,50,50};

	//Spacing per animal type
	private static int[] spacingTable =   {88,88,88,88,88,88,88};

	/** AnimalList screen that places the purchased animal */
	private static AnimalListScreen listScreen;

	/** Index into the animal stats catalog, used for the price */
	private static int animalIndex;

	//Choices
	private static final int CLOSE = 99;
	private static final int MAKE_ACCOUNT = 101;
	private static final int ADD_ANIMAL = 10;
}//AnimalPurchaseScreen
