/*
 * Shows one pet floor consumable as a centred cell with its prices and handles buying it.
 * pollResult pops the screen on code 99 or on a release of key 4 while it is on top, then passes
 * the code to onStep. When the balance covers the item, the buy places it through the shared floor
 * screen, reports the purchase and clears the scene stack. A short balance shows a dialog with
 * mode 100, 101 or 102, and onStep handles those codes by reopening the item or by going to the
 * shop.
 */
package app.ui.hotel;

import app.cooking.NetworkUtils;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.Consumable;

/**
 * Shows a single pet floor consumable with its price and lets the user buy it.
 */
public final class PetConsumableScreen extends Screen2 {

    // /////////////////////////////////////////////////////////////////////////
    // SCREEN OBJECTS
    // /////////////////////////////////////////////////////////////////////////
    private static PetFloorScreen floorScreen;


    // /////////////////////////////////////////////////////////////////////////
    // VARIABLES
    // /////////////////////////////////////////////////////////////////////////
    protected Consumable item;
    protected int type;
    protected int level;
  
    // /////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // /////////////////////////////////////////////////////////////////////////
    
    public PetConsumableScreen(Consumable item, PetFloorScreen floorScreen) {
    	super();
    	this.initTitledPanel(StringTable.getString(2490372));
    	this.floorScreen = floorScreen;
    	this.item=item;
    	this.type = item.type;
    	this.level = item.level;
    	// Every type here is 128 by 192, already multiples of 32, so the cell is centred at
    	// ((screenWidth-128)/2, (screenHeight-192)/2). type must be 0, 1 or 2.
    	int xx=sizes[type];
    	xx=(xx/32)*32;
    	int yy=boxHeights[type];
    	yy=(yy/32)*32;
    	// Slot 0 and show true, so this cell gets no hover zone.
    	PetItemCell card=new PetItemCell((screenWidth-xx)/2,(screenHeight-yy)/2,item,0,true);
    	addElement(card);

    	// OK Button
	   	SpriteButton close = new SpriteButton(4857, screenWidth+screenWidth/16, screenHeight/2, false);
	   	addElement(close);

    	int step=screenWidth/2;
    	StateButton sellButton = new StateButton(false, 4662, screenWidth, 0);

    	StateButton MakeButton = new StateButton(false, 4677, step-123, screenHeight*7/8);
    	
    	StateButton AdsButton = new StateButton(false, 4678,step+123, screenHeight*7/8);
	    
		sellButton.setPressedColor(1, 99);
		MakeButton.setPressedColor(1, 99);
		AdsButton.setStateColor(1, 10, 0x528);
	    addElement(AdsButton);
	    addElement(MakeButton);
	   	addElement(sellButton);
    }

    @Override
    public final int pollResult() {
    	
        int result = super.pollResult();

        // Close the screen on cancel or key release
        if (result == 99 || (SceneManager.peek() == this && KeyInput.isReleased(4))) {
            SceneManager.pop();
        }

        // Runs even when the check above has just popped this screen.
        onStep(result);

        return result;
    }


    @Override
    protected final void onStep(int result) {

        switch (result) {

        case 10: { // buy Item
        	if (ServiceConfig.serviceTable.coins >= item.priceCoins
    				&& ServiceConfig.serviceTable.gems >= item.priceGems && ServiceConfig.serviceTable.diamonds >= item.priceDiamonds) {
    			
				// placeItem assigns the item to the floor before the purchase is reported.
				floorScreen.placeItem(item);
				NetworkUtils.sendPurchase(item.priceCoins, item.priceGems, item.priceDiamonds,
						"Petfloor consumable bought");
        		while (!SceneManager.isEmpty()) {
        			SceneManager.pop();
        		}
        	} else  {
        		// Diamonds are tested first: short diamonds give 102, short gems give 101, and
        		// only a coin shortfall keeps 100.
        		int mode =100;
        		String dialogText;
        		if ( ServiceConfig.serviceTable.diamonds < item.priceDiamonds) {
        			dialogText = StringTable.getString(3604491);
        			mode = 102;
        		} else if ( ServiceConfig.serviceTable.gems < item.priceGems) {
        			dialogText = StringTable.getString(3604490);
        			mode = 101;
        		} else {
        			dialogText = StringTable.getString(3604488);
        		}
    			SceneManager.peek().showDialog(
    					new Dialog(null,
    							dialogText, 4661, mode, -1, -1));
    		}
    		break;
    	}
        
        case 100: {
        	// Pops this screen and looks the consumable up again. If none is found, the screen
        	// beneath is popped too.
        	SceneManager.pop();
        	Consumable item2 = NetworkUtils.findConsumable(item);
			if (item2 != null) {
				SceneManager.push(new PetConsumableScreen(item2, floorScreen));
			} else {
				SceneManager.pop();
			}
			break;
		}
        // Diamond and gem shortfalls share one path: guests pop the current scene, others get the
        // shop pushed.
        case 101:
        case 102: {

			if (ServiceConfig.guest) {
				SceneManager.pop();
			} else {
				
				SceneManager.push(new ShopScreen());
			}
			break;
		
		}
        default:
        	break;
        }
    }
    
 
    
    
    private static int[] scales = 
  	{	98304, 98304, 65536
  	};

  	private static int[] sizes = 
  	{	128, 128, 128
  	};

  	private static int[] boxHeights = 
  	{	192, 192, 192
  	};

  	private static int[] yOffsets = 
  	{ 	50, 50, 50
  	};
  	
    private static int[] alphas = 
  	{	50, 65, 65
  	};
}
