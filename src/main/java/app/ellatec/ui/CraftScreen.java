/*
 * Shows a confirmation screen for finishing a countdown building early. The constructor turns the
 * building's remaining time into a sapphire amount and lays out the title, count and description
 * rows plus three state buttons. Each poll, pollResult reads the pressed button's code, closes the
 * screen on 99, on release of key 4 or after a craft, and then hands the code to onStep. Code 10
 * submits the craft request and completes the building if the amount is within the service limit;
 * otherwise it shows a dialog that is given 101. Code 101 opens the shop, or closes the screen for
 * guest sessions.
 */
package app.ellatec.ui;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.farm.ranch.CountdownSprite;
import app.farm.ranch.GameState;
import app.font.Effects;
import app.font.FontTable;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

public final class CraftScreen extends Screen2 {
	private static CraftScreen instance = null;
	private boolean ready = false;
	private boolean crafted = false;
	private CountdownSprite building;
	private int amount;

	public CraftScreen(CountdownSprite store) {
		building = store;
		MusicPlayer.switchTrack(12, 0, true, true);
		MusicPlayer.rewind();
		// The limit check in onStep uses this value, taken when the screen opens; the amount is
		// recomputed from the remaining time just before the request is sent.
		amount = CurrencyTracker.sapphiresForMinutes((int)building.getRemainingTime(),GameState.data.settings.rate);
		initPanel();
		setBusy(false);

    	String title = StringTable.getString(3604482);
    	String countText = ""+amount;
    	String desc = StringTable.getString(3604483);
    	// Rows sit at one, two and three fifths of the height, so with screenHeight 800 the title,
    	// count and description land at y 160, 320 and 480.
    	int xTitle = screenWidth/2-FontTable.measureText(title,1)/2;
    	int countY = screenHeight/5;
    	int xWidth = 80*screenWidth/100;
        int xDescription = 10*screenWidth/100;

        int button1 = 4857;
        int button1X = screenWidth/16;
        int spriteSize = 48;


        //1. TITLE
        addElement(xTitle,countY,xWidth,46,0,-1,title);

    	// Count next to its sprite, centered on the screen
		addElement(screenWidth/2-spriteSize/2,countY*2,xWidth,46,0,4602,countText);

        //2. DESCRIPTION
        int xDesc = Math.max(xDescription,screenWidth/2-FontTable.measureText(desc,1)/2);
        // The description is centred but never starts left of 10% of the width: width 1000 and
        // text 900 wide give max(100, 50) = 100.
        addElement(xDesc,countY*3,xWidth,65536,0,-1,desc);

        addElement(new SpriteButton(button1,screenWidth+button1X,screenHeight/2,false));

        StateButton leftButton = new StateButton(false, 4662,screenWidth,0);
        StateButton middleButton = new StateButton(false, 4677,0,screenHeight);
        StateButton rightButton = new StateButton(false, 4678,screenWidth,screenHeight);
        // The 99 on the left and middle buttons is the code pollResult treats as close, and the 10
        // on the right button is the craft code in onStep.
        leftButton.setPressedColor(1, 99);
        middleButton.setPressedColor(1, 99);
        rightButton.setStateColor(1, 10, 1320);

        addElement(rightButton);
        addElement(middleButton);
		addElement(leftButton);
        ready = true;
        crafted = false;
        instance = this;
	}

	/**
	 * A buttonId other than -1 first adds that sprite at (xPos, yPos) and shifts the text by its
	 * Effects offsets. The text is not centred, so xPos is its left edge.
	 */
	private void addElement(int xPos, int yPos, int width, int height, int imageId, int buttonId, String text) {
		int imagePos0 = 0;
		int imagePos1 = 0;
		if(buttonId != -1) {
			addElement(new SpriteButton(buttonId, xPos, yPos));
			imagePos0 = Effects.getOffsetX(buttonId);
			imagePos1 = Effects.getOffsetY(buttonId);
		}

		TextButton text1 = new TextButton(imagePos0+xPos, imagePos1+yPos, width,height,0,text,1);
		text1.shadow = false;
		text1.centered = false;
		addElement(text1);
	}


	@Override
	public final int pollResult() {
		int result = super.pollResult();
        // The pop runs before onStep, so a craft sets crafted during this call and the screen
        // closes on the next poll.
        if(result==99 || crafted || KeyInput.isReleased(4)) {
        	SceneManager.pop();
        }
        onStep(result);
        return result;
	}

    @Override
    protected final void onStep(int result) {
        switch(result) {
            case 10:
				if(amount <= ServiceConfig.serviceTable.limit) {
					amount = CurrencyTracker.sapphiresForMinutes((int)building.getRemainingTime(),GameState.data.settings.rate);
					CurrencyTracker.submitUrgentRequest(ServiceConfig.ellaTecService.buildRequest(ServiceConfig.serviceTable.craftServiceId, (short) building.getType(), (short) building.getPlacement().index, amount));
					GameState.completeCraft(building);
					crafted = true;
				} else {
					SceneManager.peek().showDialog(new Dialog(null,StringTable.getString(3604490), 4661, 101, -1, -1));
				}
                break;
            case 101:
            	if(!ServiceConfig.guest) {
            		SceneManager.push(new ShopScreen());
            	} else {
            		SceneManager.pop();
            	}
            	break;
        }
    }
}
