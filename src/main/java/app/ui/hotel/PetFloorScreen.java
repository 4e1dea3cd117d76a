/*
 * Shows a floor's consumables in a horizontal two-row scroll grid and assigns the chosen one to
 * the floor. The constructor sorts the given list in place, builds one PetItemCell per entry, and
 * keeps the floor and the list for later. On code 10, onStep uses the inherited dialog's mode as
 * an index into that list. PetConsumableScreen also calls placeItem after a purchase.
 */
package app.ui.hotel;

import app.cooking.NetworkUtils;
import app.cooking.TrainView;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.collections2.ObjectList;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.Consumable;

public final class PetFloorScreen extends Screen2 {
    
	
	ScrollBar grid;

	TrainView floor;
    // /////////////////////////////////////////////////////////////////////////
    // VARIABLES
    // /////////////////////////////////////////////////////////////////////////
    protected ObjectList items;

    // /////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // /////////////////////////////////////////////////////////////////////////

    public PetFloorScreen(TrainView floor, ObjectList items) {
    	super();
    	this.initTitledPanel(StringTable.getString(2490369+floor.getSlot()));
    	
    	// The player's level, compared with each item's requiredLevel to tell locked items from
    	// unlocked ones.
    	int xp=CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.progress.level);
    	// Bubble sort: special items first, then unlocked ones, then by required level and price
    	int iChanged=items.getSize();
    	
    	while (iChanged>0) {
    		int limit=iChanged;
    		iChanged=0;
    		for (int i=1;i<limit;i++) {
    			Consumable prev=((Consumable)items.get(i-1));
    			Consumable prev2=((Consumable)items.get(i));
    			boolean changed=false;
    			if (prev2.special&&!prev.special) {
    				changed=true;
    			}else if (prev.special&&!prev2.special) {
    				
    			} else {
    				
    				// Unlocked items move ahead of locked ones, and two locked items with
    				// different levels go lowest level first. Otherwise the lower gem price goes
    				// first when either item costs gems, else the lower coin price: an item at 300
    				// coins swaps with a following one at 100.
    				if ( prev.requiredLevel > xp && prev2.requiredLevel <= xp) {
        				changed=true;
        			}else if ( prev.requiredLevel <= xp && prev2.requiredLevel > xp) {
        				
        			}else
    			
    				if (( prev.requiredLevel > xp && prev2.requiredLevel > xp) &&prev.requiredLevel != prev2.requiredLevel )
    					changed=(prev.requiredLevel > prev2.requiredLevel);
    			else
    			   if (prev.priceGems > 0 || prev2.priceGems > 0)
    				changed=(prev.priceGems > prev2.priceGems);
    			else
    				if (prev.priceCoins != prev2.priceCoins)
    				changed=(prev.priceCoins > prev2.priceCoins);
    			}
    			
    			if ( changed) {
    				iChanged=i;
    				items.set(i-1, prev2);
    				items.set(i, prev);		
    			}
    		}
    	}
    	this.floor=floor;
    	this.items=items;
    	int size = items.getSize();
		// rows actually counts columns, size/2 rounded up. For example, 5 items give 3 columns,
		// each filled top then bottom.
		int rows=( (size/2)+(size&1));
		int addY = screenHeight - 48 - 8;
		int dyy = (addY - PetItemCell.getBaseHeight() * 2) / 3;
		int dxx = PetItemCell.getBaseWidth() / 5;
		int xSize = PetItemCell.getBaseWidth();
		for (int i = 0; i < size; i++) {
			Consumable pot = (Consumable) items.get(i);
			// Column width fits the widest type plus the base cell width, and never drops below
			// the base width.
			xSize = Math.max(xSize, PetItemCell.roundedWidth(pot.type) + PetItemCell.getBaseWidth());
		}

		grid = new ScrollBar(8, 48, screenWidth - 16,
				addY,(rows+1) * (xSize + dxx), false);
		
		for (int i = 0; i < size; i++) {
			Consumable pot = (Consumable) items.get(i);
			// Item i goes to column i/2 and row i&1, so items 0 and 1 share the first column.
			int x = dxx + (i / 2) * (xSize + dxx);
			int y = dyy + (i & 1) * (PetItemCell.getBaseHeight() + dyy);
			PetItemCell cropFloor = new PetItemCell(x, y, pot, i, false);
			this.grid.addChild(cropFloor);
		}

		// Snap points sit one column pitch apart, rows-1 of them but at least one.
		float[] snap = new float[Math.max(1,rows-1)];
		for (int i=0;i<snap.length;i++) {
			snap[i]=(xSize + dxx)*i;
		}
		this.grid.setSnapPoints(snap);
		this.addElement(this.grid);
    	
    	// OK Button
	   	SpriteButton close = new SpriteButton(4857, screenWidth+screenWidth/16, screenHeight/2, false);
		addElement(close);
		StateButton sellButton = new StateButton(false, 4662, screenWidth, 0);
		sellButton.setPressedColor(1, 99);
	    addElement(sellButton);
    	
    }



    @Override
    public final int pollResult() {
    	
        int result = super.pollResult();

        // Close the screen on cancel or key release
        if (result == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }
        return result;
    }


    @Override
    protected final void onStep(int result) {

        switch (result) {

        case 10: { // place Item

        	// The dialog's mode is taken as an index into the sorted list.
        	int newItem = dialog.getMode();
        	Consumable item = (Consumable) items.get(newItem);
			placeItem(item);
        	SceneManager.pop();
        	break;
        }
        default:
        	break;
        }
    }
    
    public final void placeItem(Consumable item) {
    	NetworkUtils.assignItem(floor, item);
    }
}
