package app.zoo.build;

import app.input.KeyInput;
import app.util.StringTable;
import app.ellatec.soap.LotRecord;
import app.ellatec.soap.ShopItem;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.collections.ObjectList;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.inventory.slot.ItemCardCompact;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.zoo.building.Config;

/**
 * Scrollable list of shop items matching one lot. It is filtered and sorted again on every
 * construction.
 */
public final class ShopListScreen extends Screen
{
	/** Shop items of the lot's kind, sorted by buy-ability... */
	private static ObjectList shopItems = null;
	/** Player level the list was last sorted for */
	private static int funds = 0;
	/** Widest shop item card plus panel width */
	private static int maxRowWidth = 0;

	/**
	 * Static. The lot is kept from the last construction until a new one matches.
	 */
	private static LotRecord shopItem;

	private static int itemIndex;

	private static int itemLevel;

	ScrollPanel tower;

	/**
	 * Constructor
	 */
	public ShopListScreen(int itemIndex)
	{
		MusicPlayer.switchTrack(17,0,true,true);
		MusicPlayer.stopAll();

		this.initWithTitle(StringTable.getString(2949120));

		//Find the lot for this item index
		for(int e = 0; e < Config.zoo.shops.length; ++e) {
			if(Config.zoo.shops[e].shopNr == itemIndex)
				ShopListScreen.shopItem = Config.zoo.shops[e];
		}//for

		ShopListScreen.itemIndex = itemIndex;
		ShopListScreen.itemLevel = 0;
		//Look up the level recorded for this item index; items of that level are left out
        for(int i = 0; i < Config.zoo.shopItems.length; ++i) {
        	if(Config.zoo.shopItems[i].shopNr == itemIndex)
        		ShopListScreen.itemLevel = Config.zoo.shopItems[i].itemType;
        }//for

		final int lvl = CurrencyTracker.getLevelForStat(Config.getCoins());
		ShopItem[] shop = Config.zooTemplate.shopItems;
  	    //Sort by required level against the player's level, then price, then category, then sort order
		ObjectList shopList = new ObjectList(shop.length);
		// Keeps items whose shopType matches the lot and whose level differs from itemLevel. Index 0
		// is never listed.
		for(int s = 1; s < shop.length; ++s)//Skip first element
			if(shop[s].shopType == ShopListScreen.shopItem.shopType &&
			   shop[s].type != ShopListScreen.itemLevel) {
				shopList.add(shop[s]);
			}//if
  	    // Bubble sort. newSize marks the last swap, so each pass is shorter. It ends after a pass
  	    // with no swap, and at once for 0 or 1 items.
  	    for(int sortSize = shopList.getSize(); sortSize > 0;)
  	    {
  	    	int newSize = 0;
  	    	ShopItem first,second;
  	    	for(int s = 1; s < sortSize; ++s)
  	    	{
				first = (ShopItem)shopList.get(s-1);
				second = (ShopItem)shopList.get(s);
				boolean swap = false;

				//Higher required level goes in the back
				if((first.unlockLevel > lvl) && (second.unlockLevel <= lvl))
					swap = true;
				else if(first.unlockLevel <= lvl && (second.unlockLevel > lvl))
					swap = false;
				//When both are higher than your level, sort by required level
				else if(first.unlockLevel > lvl && (second.unlockLevel > lvl) && (first.unlockLevel != second.unlockLevel))
					swap = first.unlockLevel > second.unlockLevel;
				else if(first.rubyCost > 0 || second.rubyCost > 0)
					swap = first.rubyCost > second.rubyCost;
				else if(first.crownCost != second.crownCost)
					swap = first.crownCost > second.crownCost;
				else if(first.payoutTime > second.payoutTime)
					swap = true;

				if(swap)
				{
	  	    		shopList.set(s-1,second);
	  	    		shopList.set(s,first);
  	    			newSize = s;//swap occurred
				}//if
  	    	}//for
  	    	sortSize = newSize;//reset
  	    }//for

		shopItems = shopList;

		//Now calculate the widest card plus panel width...
		maxRowWidth = ItemCardCompact.getPanelWidth();
		for(int m = 0; m < shopItems.getSize(); ++m)
		{
			   // Card width is looked up by the item's shopType.
			   int w = ItemCardCompact.getCardWidth(((ShopItem)shopItems.get(m)).shopType);
			   maxRowWidth = Math.max(maxRowWidth,w+ItemCardCompact.getPanelWidth());
		}//for
		funds = lvl;

		//Populate layout list
		int numObjects = shopItems.getSize();
		int pw = ItemCardCompact.getPanelWidth();
		int ph = ItemCardCompact.getPanelHeight();
		// Only the 24 top offset is taken off here.
		int scrollHeight = contentHeight-24;
		int paddingV4 = (scrollHeight - ph*2)/3;
		int pw8 = ItemCardCompact.getPanelWidth()/6;

		tower = new ScrollPanel(4,
								24,
								contentWidth-8,
								scrollHeight,
								(1+numObjects)*(maxRowWidth+pw8),false);
		for(int f = numObjects-1; f >= 0; --f) {
			ShopItem item = (ShopItem)shopItems.get(f);
			// Position depends only on f. E.g. pw8 10 and maxRowWidth 100 put f=1 at x = 120.
			int xpos = pw8+(f*(maxRowWidth+pw8));
			ItemCardCompact itemCard = new ItemCardCompact(xpos,paddingV4,item,false);
			tower.addChild(itemCard);
		}//for
		// At least one snap, so an empty list still gets a snap at 0.
		float[] snaps = new float[Math.max(1,numObjects-1)];
		for(int i = 0; i < snaps.length; ++i) {
			snaps[i] = (float)((maxRowWidth+pw8)*i);
		}//for
		tower.setSnapPoints(snaps);
		this.addElement(tower);

		Icon character = new Icon(4857, contentWidth+contentWidth/16, contentHeight/2, false);
		this.addElement(character);

		TowerSprite exitbtn = new TowerSprite(false,4662,contentWidth,0);
		exitbtn.setColor(1,ShopListScreen.CLOSE);
		this.addElement(exitbtn);
	}//ShopListScreen

	/**
	 * Handle input
	 */
	@Override
	public final int handleInput()
	{
		int choice = super.handleInput();
		if((choice == ShopListScreen.CLOSE) || (KeyInput.isKeyReleased(4)))
			ScreenManager.pop();
		return choice;
	}//handleInput

	/**
	 * Uses the itemIndex stored by the last ShopListScreen constructed.
	 */
	public static void placeShopItem(int stringId) {
		Config.swapAnimalSpot(stringId,itemIndex);
	}//placeShopItem

	/**
	 * Choies chosen...
	 */
	@Override
	protected final void onChoice(int choice)
	{
	}//onChoice

	//Choices
	private static final int CLOSE = 99;
}//ShopListScreen
