/*
 * Lists creature cards in a vertical scroll grid for choosing one to assign to a room or floor,
 * with a close sprite and a state button set with 99. The constructor lays the cards out in the
 * sequence given by order. pollResult pops the screen on 99 or on a release of key 4. On code 10,
 * onStep sends the assignment to NetworkUtils with the inherited dialog's mode and then pops.
 */
package app.ui.hotel;

import app.cooking.Gauge;
import app.cooking.NetworkUtils;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;

/**
 * This screen displays a menu of items to be selected in some way.
 * 
 * 
 */
public final class HotelRoomScreen extends Screen2 {

    // /////////////////////////////////////////////////////////////////////////
    // SCREEN OBJECTS
    // /////////////////////////////////////////////////////////////////////////
	int[] order = { 6,5,7,0,1,2,3,4};

	ScrollBar grid;
    // /////////////////////////////////////////////////////////////////////////
    // VARIABLES
    // /////////////////////////////////////////////////////////////////////////
    int roomType;
    short floorId;
    private boolean isHotel;
   
    
    // /////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // /////////////////////////////////////////////////////////////////////////

    public HotelRoomScreen(int roomType, short floor, boolean isHotel) {
    	super();
    	this.initTitledPanel(StringTable.getString(3342336));
    	this.roomType = roomType;
    	this.floorId = floor;
    	this.isHotel = isHotel;
    	int count=Gauge.speedLevels.length;
    	// Height left under the 48-pixel title and an 8-pixel bottom margin. dyy splits what two
    	// card rows leave over into three equal gaps.
    	int addY = screenHeight - 48 - 8;
		int dyy = (addY - CreatureCard.getCardHeight() * 2) / 3;
		int dxx = CreatureCard.getCardWidth() / 5;
    	
		grid = new ScrollBar(8, 48, (screenWidth-16), (addY),	(count+1) * ( CreatureCard.getCardHeight()+dyy), true);
		
		for (int i = 0, c = 0; i < Gauge.speedLevels.length; i++) {

			int k = order.length > i ? order[i] : i;
			int creatureId = Gauge.speedLevels[k];

			// Ids outside the creature table are skipped, and only placed cards advance c, so the
			// kept cards stack with no holes.
			if (creatureId < ServiceConfig.serviceTable.creatures.length ) {

				CreatureCard creature = new CreatureCard(dxx,(dyy+(CreatureCard.getCardHeight()+dyy)*c), creatureId, this.roomType, floor, this.isHotel);
				this.grid.addChild(creature);
				c++;
			}
		}

		// One snap point per row pitch, count-1 of them but at least one. With cards 200 high and
		// dyy 20, they fall at 0, 220, 440 and so on.
		float[] snap = new float[Math.max(1,count-1)];
		for (int i=0;i<snap.length;i++) {
			snap[i]=(CreatureCard.getCardHeight()+dyy)*i;
		}
		this.grid.setSnapPoints(snap);
		this.addElement(this.grid);
		
    	SpriteButton close = new SpriteButton(4859, screenWidth+screenWidth/16, screenHeight/2, false);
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

		case 10: { // assign Room To Floor
			// isHotel picks between the two NetworkUtils calls; only the floor form also sends
			// roomType.
			if (isHotel) {
				NetworkUtils.assignRoom(this.floorId, dialog.getMode());
			} else {
				NetworkUtils.assignRoomToFloor(this.roomType, this.floorId,
						dialog.getMode());
			}

			SceneManager.pop();
			break;
		}
		default:
			break;
		}
	}
}
