package app.zoo.build;

import app.input.KeyInput;
import app.util.StringTable;
import app.ellatec.soap.AnimalStats;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.collections.ObjectList;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.inventory.slot.ItemCardSmall;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.zoo.building.Config;

/**
 * Scrollable list of catalog animals for one zoo, with the sort and card widths cached across
 * instances.
 */
public final class AnimalListScreen extends Screen
{
	/** Animal stats sorted by buy-ability... */
	private static ObjectList sortedAnimals = null;
	/** Player level the list was sorted for; the list is rebuilt when it changes */
	private static int lastFunds = 0;
	/** Widest animal card plus panel width */
	private static int maxRowWidth = 0;

	ScrollPanel tower;

	/**
	 * Constructor
	 */
	public AnimalListScreen(int zooIndex)
	{
		MusicPlayer.switchTrack(14,0,true,true);
		MusicPlayer.stopAll();

		this.initWithTitle(StringTable.getString(2949120));

		// Static so the static placeAnimal can use it. The last screen constructed decides the
		// target zoo.
		AnimalListScreen.zooIndex = zooIndex;

		//Check if we've got our list already...
		final int lvl = CurrencyTracker.getLevelForStat(Config.getCoins());
		// The cached list and maxRowWidth are reused until the player's level changes.
		if(sortedAnimals == null || lvl != lastFunds)
		{
			AnimalStats[] animals = Config.zooTemplate.shops;
	  	    //Sort by unlock level against the player's level, then ruby cost, then crown cost, then build time
			ObjectList animalList = new ObjectList(animals.length);
			// Index 0 of the catalog is never listed.
			for(int a = 1; a < animals.length; ++a)//Skip first element
				animalList.add(animals[a]);
	  	    // Bubble sort. newSize is the last swap position, and nothing after it moved, so the
	  	    // next pass stops there. It ends after a pass with no swap, and at once for 0 or 1
	  	    // items.
	  	    for(int sortSize = animalList.getSize(); sortSize > 0;)
	  	    {
	  	    	int newSize = 0;
	  	    	AnimalStats first,second;
	  	    	for(int s = 1; s < sortSize; ++s)
	  	    	{
					first = (AnimalStats)animalList.get(s-1);
					second = (AnimalStats)animalList.get(s);
					boolean swap = false;

					//Higher required level goes in the back
					if((first.unlockLevel > lvl) && (second.unlockLevel <= lvl))
						swap = true;
					else if(first.unlockLevel <= lvl && (second.unlockLevel > lvl))
						swap = false;
					//When both are higher than your level, sort by unlock level
					else if(first.unlockLevel > lvl && (second.unlockLevel > lvl) && (first.unlockLevel != second.unlockLevel))
						swap = first.unlockLevel > second.unlockLevel;
					else if(first.rubyCost > 0 || second.rubyCost > 0)
						swap = first.rubyCost > second.rubyCost;
					else if(first.crownCost != second.crownCost)
						swap = first.crownCost > second.crownCost;
					//How about we sort by build time too if all else turns out...
					else if(first.buildTime > second.buildTime)
						swap = true;

					// Only adjacent pairs that compare out of order are swapped, so equal entries
					// keep their order.
					if(swap)
					{
		  	    		animalList.set(s-1,second);
		  	    		animalList.set(s,first);
	  	    			newSize = s;//swap occurred
					}//if
	  	    	}//for
	  	    	sortSize = newSize;//reset
	  	    }//for

			sortedAnimals = animalList;

			//Now calculate the widest card plus panel width...
			maxRowWidth = ItemCardSmall.getPanelWidth();
			for(int m = 0; m < sortedAnimals.getSize(); ++m)
			{
				   int w = ItemCardSmall.getCardWidth(((AnimalStats)sortedAnimals.get(m)).animalId);
				   maxRowWidth = Math.max(maxRowWidth,w+ItemCardSmall.getPanelWidth());
			}//for
		}//if
		// Updated even when the cache was reused.
		lastFunds = lvl;

		//Populate layout list
		int numAnimals = sortedAnimals.getSize();
		int scrollHeight = contentHeight-24-4;
		// Two rows of panels with three equal gaps.
		int paddingV4 = (scrollHeight - ItemCardSmall.getPanelHeight()*2)/3;
		int pw8 = ItemCardSmall.getPanelWidth()/6;

		tower = new ScrollPanel(4,
								28,
								contentWidth-8,
								scrollHeight,
								(numAnimals+1)*(maxRowWidth+pw8),false);
		// The x position comes from f alone, so adding cards in reverse does not change the
		// layout. E.g. pw8 10 and maxRowWidth 100 put f=2 at x = 230.
		for(int f = numAnimals-1; f >= 0; --f) {
			AnimalStats stats = (AnimalStats)sortedAnimals.get(f);
			int xpos = pw8+(f*(maxRowWidth+pw8));
			ItemCardSmall item = new ItemCardSmall(xpos,paddingV4,stats,f,false);
			tower.addChild(item);
		}//for
		// One snap fewer than the number of cards, but at least one. An empty list gets a single
		// snap at 0. E.g. 3 cards give snaps 0 and 110.
		float[] snaps = new float[Math.max(1,numAnimals-1)];
		for(int i = 0; i < snaps.length; ++i) {
			snaps[i] = (float)(i*(maxRowWidth+pw8));
		}//for
		tower.setSnapPoints(snaps);
		this.addElement(tower);

		Icon character = new Icon(4857, contentWidth+contentWidth/16, contentHeight/2, false);
		this.addElement(character);

		TowerSprite exitbtn = new TowerSprite(false,4662,contentWidth,0);
		exitbtn.setColor(1,AnimalListScreen.CLOSE);
		this.addElement(exitbtn);
	}//AnimalListScreen

	/**
	 * Handle input
	 */
	@Override
	public final int handleInput()
	{
		int choice = super.handleInput();
		if((choice == AnimalListScreen.CLOSE) || (KeyInput.isKeyReleased(4)))
			ScreenManager.pop();
		return choice;
	}//handleInput

	public static void placeAnimal(int animalType) {
		Config.assignAnimalSlot(animalType,zooIndex);
	}//placeAnimal

	/**
	 * Choies chosen...
	 */
	@Override
	protected final void onChoice(int choice)
	{
	}//onChoice

	//Choices
	private static final int CLOSE = 99;

	//Zoo index
	private static int zooIndex;
}//AnimalListScreen
