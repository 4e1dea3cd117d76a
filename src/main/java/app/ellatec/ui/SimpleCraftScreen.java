/*
 * Shows the same early-finish confirmation for a ranch shop. The count shown is the shop's
 * remaining time as given, with no conversion. pollResult closes the screen on code 99, on release
 * of key 4 or once crafted is set, and then passes the code to onStep. Code 10 collects the shop
 * when the amount is within the service limit; otherwise it shows a dialog that is given 101. Code
 * 101 pushes the shop screen, or pops for guest sessions.
 */
package app.ellatec.ui;

import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.farm.ranch.RanchShop;
import app.font.Effects;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.font.FontTable;

public final class SimpleCraftScreen extends Screen2 {
	private static SimpleCraftScreen instance = null;
	private boolean ready = false;
	private boolean crafted = false;
	private RanchShop source;
	private int amount;

	public SimpleCraftScreen(RanchShop store) {
		source = store;
		MusicPlayer.switchTrack(12, 0, true, true);
		MusicPlayer.rewind();
		// This raw value is both the count text and what onStep compares with
		// ServiceConfig.serviceTable.limit; it is never refreshed later.
		amount = source.remainingTime();
		initPanel();
		setBusy(false);

    	String title = StringTable.getString(3604482);
    	String countText = ""+amount;
    	String desc = StringTable.getString(3604483);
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
        addElement(xDesc,countY*3,xWidth,65536,0,-1,desc);

        addElement(new SpriteButton(button1,screenWidth+button1X,screenHeight/2,false));

        StateButton leftButton = new StateButton(false, 4662,screenWidth,0);
        StateButton middleButton = new StateButton(false, 4677,0,screenHeight);
        StateButton rightButton = new StateButton(false, 4678,screenWidth,screenHeight);
        // 99 matches the close check in pollResult and 10 the craft case in onStep.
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
	 * The sprite's Effects offsets move the text beside the image when buttonId is not -1; with -1
	 * the text sits exactly at (xPos, yPos).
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
        // onStep still runs after a pop, so the code returned by super is always handled once.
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
				if(amount <= ServiceConfig.serviceTable.limit){
					// This branch calls only collectShop before setting crafted, and the next poll
					// pops the screen.
					source.collectShop();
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
