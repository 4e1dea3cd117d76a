/*
 * Asks the player to confirm finishing a lot controller's construction, priced by
 * computeRemainingCost and paid from balanceB. The constructor silences music, captures the cost,
 * and lays out a title, the cost with an icon and a warning, plus close and buy cards. On a buy
 * that balanceB covers, onResult finishes construction, asks NestGridScreen to rebuild, and sets
 * closing. handleInput then pops on its next call, just as it does for close or back.
 */
package app.zoo.build2;

import app.zoo.client.engine.graphics.ImageAtlas;
import app.graphics.TextLayout;
import app.input3.KeyState;
import app.evtanex.StringTable;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.zoo.lot.ZooLotController;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;

public final class ConfirmUpgradeScreen extends Screen {
	private boolean confirmed = false;
	private boolean closing = false;
	private ZooLotController upgrade;
	private int currentCount;

	public ConfirmUpgradeScreen(final ZooLotController selection) {		
		upgrade = selection;
		MusicSequencer.switchTrack(12, 0, true, true);
		MusicSequencer.stopMusic();
        // Computed once at construction, so the label and the later check both use this snapshot.
        currentCount = upgrade.computeRemainingCost();
		createLayout();
		setAnimating(false);
	    String titleLabel = StringTable.getString(3604482); 
	    String costLabel = ""+currentCount;
	    String warningLabel = StringTable.getString(3604485);

	    int titleWidth = TextLayout.measureText(titleLabel,1);
	    int titleX = (designWidth / 2) - (titleWidth / 2);
	    int lineHeight = (designHeight / 5);
	    // The cost label's x is center minus a fixed 24, unlike the measured title and warning.
	    int costX = (designWidth / 2) - 24;
	    int warnWidth = TextLayout.measureText(warningLabel,1);
	    int warnX = (designWidth / 2) - (warnWidth / 2);
	    int paneWidth = designWidth * 80 / 100;
	    int minWarnX = designWidth * 10 / 100;
	    // A warning wider than 80% of the width would start left of 10%, so it is held at 10%
	    // instead.
	    int maxWarnX = Math.max(minWarnX,warnX);
        addButton(titleX,lineHeight,paneWidth,46,0,-1,titleLabel);
        addButton(costX,lineHeight * 2,paneWidth,46,0,4602,costLabel);
        addButton(maxWarnX,lineHeight * 3,paneWidth,65536,0,-1,warningLabel);
	    
        addElement(new ImageButton(4857, designWidth + (designWidth/16), designHeight /2,false));
        AnimatedCard main = new AnimatedCard(false,4662,designWidth,0);
        AnimatedCard close = new AnimatedCard(false,4677,0,designHeight);
        AnimatedCard buy = new AnimatedCard(false,4678,designWidth,designHeight);
        int style = 99;
        main.setAction(1,style);
        close.setAction(1,style);
        style = 10;
        buy.setAction(1,style, 1320);
        addElement(buy);
        addElement(close);
        addElement(main);
		
		confirmed = true;
		closing = false;
	}

	private void addButton(final int x, final int y, final int w, final int h, final int t, final int prefix, final String value) {
		int dx =0, dy = 0;
		 // The label is offset by the icon's atlas offsets only when an icon image is given.
		 if (prefix != -1) {
			 addElement(new ImageButton(prefix,x,y));
			 dx = ImageAtlas.getXOffset(prefix);
			  dy = ImageAtlas.getYOffset(prefix);
		 }
		 LabelButton header = new LabelButton(x + dx,y + dy,w,h,0,value,1);
		 header.filled = false;
		 header.bordered = false;
		 addElement(header);
	}

	@Override
	public final int handleInput() {
		int event = super.handleInput();
		// A buy sets closing after this test, so removal happens on the next input call.
		if (event == 99 || closing || KeyState.wasJustReleased(4)) {
			ScreenManager.pop();
		}
		
		onResult(event);
		return event;
	}

	@Override
	protected final void onResult(final int inputResult) {
		switch (inputResult) {
		case 10:			
			if (currentCount <= ServerConfig.gameData.balanceB) {				
				// The grid rebuild is requested after construction finishes, so the grid sees the
				// finished state.
				upgrade.finishConstruction();
				NestGridScreen.requestRebuild();
				closing = true;
			} else {
				ScreenManager.peek().showPopup(
					new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
			}				
			break;
		case 101:			
			if (!ServerConfig.vibrationOn) {
				ScreenManager.push(new ShopScreen());
			} else {
				ScreenManager.pop();
			}
			break;
		}
	}
}
