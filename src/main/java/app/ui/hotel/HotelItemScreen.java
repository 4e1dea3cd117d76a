/*
 * Shows one hotel item as a centred card with a close sprite and three state buttons, and handles
 * buying it. pollResult reads the result code from Screen2, pops this screen on code 99 or on a
 * release of key 4 while it is on top, then passes the same code to onStep. When the balance
 * covers the item, the buy applies it to the shared list screen, reports the purchase and empties
 * the scene stack. When it does not, a dialog opens instead, and its mode later arrives in onStep
 * as 100 or 101.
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
import app.webservice.CropData;

/**
 * Shows a single hotel item with its price and lets the user buy it.
 */
public final class HotelItemScreen extends Screen2 {

    // /////////////////////////////////////////////////////////////////////////
    // SCREEN OBJECTS
    // /////////////////////////////////////////////////////////////////////////
    private static SortedListScreen shop;


    // /////////////////////////////////////////////////////////////////////////
    // VARIABLES
    // /////////////////////////////////////////////////////////////////////////
    protected CropData item;
    protected int type;
    protected int subtype;
  
    // /////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // /////////////////////////////////////////////////////////////////////////
    
    public HotelItemScreen(CropData item, SortedListScreen shop) {
    	super();
    	this.initTitledPanel(StringTable.getString(2424833));
    	this.shop = shop;
    	this.item=item;
    	this.type = item.type;
    	subtype = item.subtype;
    	// The card box uses the per-type width and height from the tables below, floored to a
    	// multiple of 32 and centred. For type 1, 200 becomes 192, so the card sits at
    	// ((screenWidth-192)/2, (screenHeight-192)/2). type must index the 26-entry tables.
    	int xx=sizes[type];
    	xx=(xx/32)*32;
    	int yy=boxHeights[type];
    	yy=(yy/32)*32;
    	SlotCard card=new SlotCard((screenWidth-xx)/2,(screenHeight-yy)/2,item,true);
    	addElement(card);
    	
    	// OK Button
	   	SpriteButton close = new SpriteButton(4857, screenWidth+screenWidth/16, screenHeight/2, false);
	   	addElement(close);
			
    	int step=screenWidth/2;
    	StateButton sellButton = new StateButton(false, 4662, screenWidth, 0);

    	StateButton MakeButton = new StateButton(false, 4677, step-123, screenHeight*7/8);
    	
    	StateButton AdsButton = new StateButton(false, 4678,step+123, screenHeight*7/8);
	    
		// The 99 matches the close code tested in pollResult, and the 10 on AdsButton matches the
		// buy case in onStep.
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

        // onStep runs on every poll, including one that has just popped this screen, so the result
        // is still handled after the pop.
        onStep(result);

        return result;
    }


    @Override
    protected final void onStep(int result) {

        switch (result) {

        case 10: {// on buy Item
        	// Each of the three balances must cover its price. A zero price passes as long as the
        	// balance is not negative.
        	if (ServiceConfig.serviceTable.coins >= item.priceCoins
    				&& ServiceConfig.serviceTable.gems >= item.priceGems && ServiceConfig.serviceTable.diamonds >= item.priceDiamonds) {
			shop.applyEntry(item, false);
			NetworkUtils.sendPurchase(item.priceCoins, item.priceGems, item.priceDiamonds,
					"Hotel item bought");
    		// Pops every scene, this one and the list screen below it included, until the stack is
    		// empty.
    		while (!SceneManager.isEmpty()) {
    			SceneManager.pop();
    		}
        	} else  {
        		// The dialog mode picks the onStep case. 100 reopens the item and 101 goes to the
        		// shop. Diamonds are checked first, so a user short of both diamonds and gems gets
        		// the diamond text.
        		int mode =100;
        		String dialogText;
        		if ( ServiceConfig.serviceTable.diamonds < item.priceDiamonds) {
        			dialogText = StringTable.getString(3604491);
        			mode = 101;
        		} else if ( ServiceConfig.serviceTable.gems < item.priceGems) {
        			dialogText = StringTable.getString(3604490);
        			mode = 101;
        		} else {
        			// Only coins are short here, so mode stays 100. For example, 50 coins against
        			// a price of 80, with gems and diamonds covered, ends here.
        			dialogText = StringTable.getString(3604488);
        		}
    			SceneManager.peek().showDialog(
    					new Dialog(null,
    							dialogText, 4661, mode, -1, -1));
    		}
    		break;
    	}
        
        case 100: {
        	// Removes this screen and looks the item up again. A match reopens a fresh screen for
        	// it; no match pops the screen below as well.
        	SceneManager.pop();
        	CropData item2 = NetworkUtils.findItem(item);
			if (item2 != null) {
				SceneManager.push(new HotelItemScreen(item2, shop));
			} else {
				SceneManager.pop();
			}
			break;
		}
        
        case 101: {

			// Guests get the current scene popped instead of having the shop pushed.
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
  	{	65536, 50000, 50000, 50000, 50000, 65536, 50000,14000, 65536, 48000, 50000, 50000, 50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 
  		65536, 40000, 65536, 40000, 48000, 48000
  	};

  	private static int[] sizes = 
  	{	128, 200, 140, 200, 200, 128, 200, 250, 128, 150, 128, 200, 200, 200, 128, 128, 128, 128, 200, 200, 
  		200, 128,  128, 128,150,150
  	};

  	private static int[] boxHeights = 
  	{	192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 
  		192, 192, 192, 192, 192,192
  	};

  	private static int[] yOffsets = 
  	{ 	50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 
  		50, 50, 50, 50, 50, 50
  	};
  	
    private static int[] alphas = 
  	{	90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 
  		50, 95, 95,95, 95,95
  	};
}
