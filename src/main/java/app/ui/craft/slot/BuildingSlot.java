/*
 * Builds one selectable tile for a building type from a CountersRecord. The tile holds a framed
 * sprite panel, a column of counts to the right of the panel, and cost rows stacked up from its
 * bottom edge. The constructor reads the player's rank to decide whether the tile is locked. It
 * takes the costs from the first attraction whose type matches the record. update reacts to a
 * press, showing a dialog when the tile is locked and otherwise pushing the attraction screen.
 */
package app.ui.craft.slot;

import app.farm.ranch.GameState;
import app.webservice.AttractionRecord;
import app.webservice.CountersRecord;

public final class BuildingSlot extends app.ui.widget3.Widget {
    /**
     * Base sizes are halved once by initSizes when ServiceConfig.paused is set, for example 110 to
     * 55.
     */
    private static int baseWidth = 110;
    private static int baseHeight = 200;
    private static int iconSize = 50;
    private static boolean initialized = false;

    protected CountersRecord buildingData;
    protected int buildingType;
    protected int level;
    protected boolean locked;

    private boolean borderless;

    private static int[] costs = {
    54000,54000,54000,54000,54000,54000,54000,54000,
    54000,54000,54000,54000,54000,54000,54000,54000,
    54000
    };

    private static int[] widths = {
    210,210,210,210,210,210,210,210,
    210,210,210,210,210,210,210,210,
    210,210,210,210,210,210,210,210,
    };

    private static int[] heights = {
    320,320,320,320,320,320,320,320,
    320,320,320,320,320,320,320,320,
    320,320,320,320,320,320,320,320,
    };

    private static int[] iconWidthPercent = {
    48,48,48,48,48,48,48,48,
    48,48,48,48,48,48,48,48,
    48,48,48,48,48,48,48,48,
    };

    private static int[] iconHeightPercent = {
    55,55,55,55,55,55,55,55,
    55,55,55,55,55,55,55,55,
    55,55,55,55,55,55,55,55,
    };

    private int typeId;  //saved separately from type !!!

    /**
     * Gives the same 32-pixel-rounded width the constructor uses for the panel: 210 becomes 192.
     */
    public static int widthFor(int buildingType) {
        return (widths[buildingType]/32)*32;
    }

    public static int getBaseWidth() {
    	initSizes();
    	return baseWidth;
    }
    
    public static int getBaseHeight() {
    	initSizes();
    	return baseHeight;
    }
    
    /**
     * The initialized flag means the halving happens at most once, whichever of the getters or the
     * constructor runs first.
     */
    private static void initSizes() {
    	if(!initialized) {
    		initialized = true;
    		if(app.economy.ServiceConfig.paused) {
    			baseWidth/=2;
    			baseHeight/=2;
    			iconSize/=2;
    		}
    	}
    }

    public BuildingSlot(int xPos, int yPos, CountersRecord ass, int buildingId, boolean lock) {
        super(xPos,yPos);

    	initSizes();
    	setWidth(baseWidth);
    	setHeight(baseHeight);

    	typeId = ass.count1;
    	borderless = lock;
    	buildingData = ass;
    	buildingType = ass.count1;
    	level = buildingId;
    	int rank = app.farm.ranch.GameState.progress.rank.value;

    	// A tile is locked when its required level (count7) is above the level CurrencyTracker
    	// derives for the current rank.
    	this.locked = ass.count7 > app.economy.CurrencyTracker.levelForRank(rank);

    	// panel size rounded down to whole 32 pixel tiles
    	int sizeIdx = buildingType;
    	// Width 210 rounds down to 192 and height 320 stays 320, so with the default base the
    	// widget is 110 + 192 = 302 wide.
    	final int xPanelSize = (widths[sizeIdx]/32)*32;
    	final int yPanelSize = (heights[sizeIdx]/32)*32;
    	app.ui.widget3.Panel borderPanel = new app.ui.widget3.Panel(1,0,0,xPanelSize,yPanelSize);

    	setWidth(baseWidth+xPanelSize);

    	final app.animation.SpritePlayer sprite = new app.animation.SpritePlayer(app.farm.ranch.RanchLot.frameOffsets[buildingType][0][0]);
    	sprite.setTarget(xPanelSize, yPanelSize);
    	sprite.setOrigin(xPanelSize/2, yPanelSize);
    	sprite.setOpacity(app.economy.MersenneTwister.nextIntInRange(0, 1000));

    	if(!borderless) {
    		app.ui.widget3.HoverZone imageZone = new app.ui.widget3.HoverZone(0,0,xPanelSize,yPanelSize);
    		imageZone.setInset(1,1);
    		borderPanel.addChild(imageZone);
    	}

    	int scaleX = iconWidthPercent[buildingType];
    	int scaleY = iconHeightPercent[buildingType];
    	// The icon anchor sits at 48% across and 55% down the panel: 192*48/100 = 92 and
    	// 320*55/100 = 176.
    	app.ui.widget3.Widget icon = new app.ui.widget3.TargetMarker(sprite,scaleX*xPanelSize/100,scaleY*yPanelSize/100,false);
    	icon.scale = costs[buildingType];
    	borderPanel.addChild(icon);


    	if(locked) {
    		// overlay with the rank needed to unlock
    		borderPanel.addChild(new app.ui.widget3.Panel(1,0,0,xPanelSize,yPanelSize));
    		// The required level is drawn 48 pixels in from the bottom-right corner, over the
    		// extra panel.
    		app.ui.graphics.HudText.drawMessage(borderPanel, xPanelSize-48, yPanelSize-48, 4710, ass.count7);
    	}

    	addChild(borderPanel);

    	AttractionRecord slotInfo=null;
    	// Only the first attraction with type equal to count1 is used. The cost rows below read
    	// slotInfo, so a matching entry is required.
    	for(int i=0;i< GameState.data.attractions.length;i++) {
    		if(GameState.data.attractions[i].type==ass.count1){
    			slotInfo = GameState.data.attractions[i];
    			break;
    		}
    	}

    	// Rows start at iconSize/5. The first row steps by iconSize plus twice a fifth and later
    	// rows by iconSize plus a fifth; with iconSize 50, filled rows fall at 10, 70 and 130, and
    	// the count5 message at 190.
    	int posY = iconSize/5;
    	int posX = xPanelSize+iconSize/5;
    	if(ass.count2 > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4603, ass.count2);
    		posY=iconSize+2*(iconSize/5);
    	} else {
    		posY=iconSize/5;
    	}
    	if(ass.count3 > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4602, ass.count3);
    		posY+=iconSize+iconSize/5;
    	}

    	if(ass.count4 > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY,4601, ass.count4);
    		posY+=iconSize+iconSize/5;
    	}
    	app.ui.graphics.HudText.drawMessage(this, posX, posY, 4606, ass.count5);

    	// costs are listed upwards from the bottom left corner
    	posY = yPanelSize-(iconSize+iconSize/5);
    	posX = iconSize/5;

    	// With yPanelSize 320 the count6 message sits at 260, and each positive cost then moves up
    	// 60: 200, 140, 80.
    	app.ui.graphics.HudText.drawMessage(this, posX, posY, 4630,ass.count6);
    	posY = posY-(iconSize+iconSize/5);

    	
    	if(slotInfo.costA > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4605, slotInfo.costA);
    		posY-=iconSize+iconSize/5;
    	}
    	if(slotInfo.costB > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4604, slotInfo.costB);
    		posY-=iconSize+iconSize/5;
    	}
    	if(slotInfo.costC > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4601, slotInfo.costC);
    		posY-=iconSize+iconSize/5;
    	}	
		
    }

	@Override
	public final int update() {
		int pollResult = super.update();
		if(pollResult == 1) {
			// The top scene is cast before the locked check, so a pressed tile must be shown on a
			// RanchAnimalListScreen.
			app.ellatec.ui.RanchAnimalListScreen listScreen = (app.ellatec.ui.RanchAnimalListScreen)app.ui.SceneManager.peek();
			if(locked) {
				app.ui.SceneManager.peek().showDialog(new app.ui.Dialog(null, app.mathutil.StringTable.getString(2424843), 4661, -1));
			} else {
				app.ui.SceneManager.push(new app.ellatec.ui.RanchAttractionScreen(buildingData, typeId, listScreen));
			}
		}
		return pollResult;
	}
}
