/*
 * Shows the zoo's six nest slots in a two-row grid inside a scroll panel, with a character icon
 * and a close button. buildLayout starts from six locked placeholders and puts each slot from
 * Config.zoo.nests at the index given by its nestNr. The static rebuildPending flag is set through
 * requestRebuild after a nest purchase. On the next handleInput it makes the screen drop the
 * panel, icon and button and build them again from the updated nest list. Choice 100 closes the
 * screen, and MAKE_ACCOUNT opens the shop when not logged in.
 */
package app.zoo.build;

import app.input.KeyInput;
import app.util.StringTable;
import app.geometry.Point;
import app.ellatec.soap.AnimalData;
import app.ellatec.soap.SlotState;
import app.currency.tracking.ServiceConfig;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.inventory.slot.InventorySlot;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.zoo.building.Config;

public final class ZooScreen extends Screen
{
	/**
	 * Static, so a request made from another screen is seen by whichever ZooScreen next handles
	 * input.
	 */
	private static boolean rebuildPending = false;

	ScrollPanel tower;
	private Icon character;
	private TowerSprite exitbtn;

	protected AnimalData host;

	protected int zooIndex;

	/**
	 * Constructor
	 */
	public ZooScreen(int zooIndex, AnimalData host)
	{
		 this.host = host;
		 this.zooIndex = zooIndex;
		 // Cleared because the layout built here already reflects the current nest list.
		 rebuildPending = false;
		 this.initWithTitle(StringTable.getString(2883586));
		 buildLayout();
	}

	//Called after a nest has been purchased
	public static void requestRebuild()
	{
		rebuildPending = true;
	}

	private void buildLayout()
	{
		int scrollHeight = contentHeight-24-4;
		// Splits the height left over by two slot rows into three equal gaps: above, between and
		// below the rows.
		int paddingV4 = (scrollHeight-InventorySlot.getSlotHeight()*2)/3;
		int paddingH4 = InventorySlot.getSlotWidth()/6;
    	int slotWidth = InventorySlot.getSlotWidth();

		/* Build the layout of the nests: six locked placeholders, replaced by the zoo's own slots */
		SlotState[] buildings = new SlotState[6];
		for(int b = 0; b < buildings.length; ++b)
		{
			buildings[b] = new SlotState();
			buildings[b].attractionNr = -1;
			buildings[b].animalType = -1;
			buildings[b].nestNr = (short)b;
			buildings[b].isLocked = true;
		}//for
		for(int s = 0; s < Config.zoo.nests.length; ++s)
			buildings[Config.zoo.nests[s].nestNr] = Config.zoo.nests[s];
		tower = new ScrollPanel(4,
								24,
								contentWidth-8,
								scrollHeight,
								(slotWidth+paddingH4)*4,false);
		for(int s = 0; s < 6; ++s)
		{
			// Slot s goes in column s/2 and row s&1, filling each column top then bottom; for
			// example, s = 3 lands in column 1, row 1, at x = slotWidth + 2*paddingH4 and y =
			// slotHeight + 2*paddingV4.
			Point slotPos = new Point(((s/2)*(slotWidth+paddingH4))+paddingH4,(s&1)*(InventorySlot.getSlotHeight()+paddingV4)+paddingV4);
			InventorySlot slot = new InventorySlot(slotPos.x,slotPos.y,this.zooIndex,buildings[s],host, false);
			tower.addChild(slot);
		}//for
		// A single snap point at 0 keeps the panel resting at its start.
		float[] snapPoints = {0.0F};
		tower.setSnapPoints(snapPoints);
		this.addElement(tower);
		character = new Icon(4857, contentWidth+contentWidth/16, contentHeight/2, false);
		this.addElement(character);

		exitbtn = new TowerSprite(false,4662,contentWidth,0);
		exitbtn.setColor(1,ZooScreen.CLOSE);
		this.addElement(exitbtn);
	}//buildLayout

	/**
	 * Handle input
	 */
	@Override
	public final int handleInput()
	{
		int choice = 0;
		// A rebuild uses the whole pass. No input is handled and 0 is returned. The old panel and
		// buttons are removed first so two of each are not stacked.
		if(rebuildPending)
		{
			this.removeElement(tower);
			this.removeElement(character);
			this.removeElement(exitbtn);
			buildLayout();
			rebuildPending = false;
		}//if
		else
		{
			choice = super.handleInput();
			if((choice == ZooScreen.CLOSE) || (KeyInput.isKeyReleased(4)))
				ScreenManager.pop();
			this.onChoice(choice);
		}//else
		return choice;
	}//handleInput

	/**
	 * Choices chosen...
	 */
	@Override
	protected final void onChoice(int choice)
	{
		switch(choice)
		{
			case 100:
			{
				ScreenManager.pop();
			}//case
			break;

			case ZooScreen.MAKE_ACCOUNT:
			{
				// Without a login the shop screen is pushed; otherwise this screen is popped.
				if(!ServiceConfig.loggedIn)
					ScreenManager.push(new ShopScreen());
				else
					ScreenManager.pop();
			}//case
			break;
		}//switch
	}//onChoice

	//Per-nest price and layout tables
	private static int[] priceTable = {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
									   50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
	private static int[] widthTable = {175, 175, 175, 175, 175, 175, 175, 175, 175, 175,
									   175, 175, 175, 175, 175, 175, 175, 175, 175, 175};
	private static int[] heightTable = {115, 115, 115, 115, 115, 115, 115, 115, 115, 115,
										115, 115, 115, 115, 115, 115, 115, 115, 115, 115};
	private static int[] offsetTable = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40,
										60, 60, 60, 40, 40, 60, 60, 40, 40, 40};
	private static int[] spacingTable = {90, 90, 90, 90, 90, 90, 90, 90, 90, 90,
										 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};

	//Choices
	private static final int CLOSE = 99;
	private static final int MAKE_ACCOUNT = 101;
}//ZooScreen
