/*
 * Builds one tile for an attraction, with a sprite chosen by its type and level and sized from
 * per-type tables. Reward counts run down a column to the right of the panel and costs stack up
 * from its bottom edge. Each row is drawn only when its value is positive, apart from the rewardD
 * message. The sizes are halved once when ServiceConfig.paused is set.
 */
package app.ui.craft.slot;

public final class UnitSlot extends app.ui.widget3.Widget {
    private static int baseWidth = 110;
    private static int baseHeight = 200;
    private static int iconSize = 50;
    private static boolean initialized = false;

    private boolean borderless;

    protected app.webservice.AttractionRecord data;
    protected int slot;

    private static int[] costs = {
    50000,50000,50000,50000,50000,50000,50000,50000,
    50000,50000,50000,50000,50000,50000,50000,50000,
    50000,50000,50000,50000,50000,50000,50000,
    };

    private static int[] widths = {
    350,350,350,350,350,350,350,350,
    350,350,350,350,350,350,350,350,
    350,350,350,350,350,350,350,
    };

    private static int[] heights = {
    230,230,230,230,230,230,230,230,
    230,230,230,230,230,230,230,230,
    230,230,230,230,230,230,230,
    };

    private static int[] iconWidthPercent = {
    40,40,40,40,40,40,40,40,
    40,40,60,60,60,40,40,60,
    60,40,40,40,40,40,40,
    };

    private static int[] iconHeightPercent = {
     90,90,90,90,90,90,90,90,
     90,90,90,90,90,90,90,90,
     90,90,90,90,90,90,90,
    };

    public UnitSlot(int xPos, int yPos, app.webservice.AttractionRecord attractionData, int slotNumber, boolean lock) {
    	super(xPos,yPos);
    	// The static initialized flag makes the halving happen once for all tiles: 110 to 55, 200
    	// to 100 and 50 to 25.
    	if(!initialized) {
    		initialized = true;
    		if(app.economy.ServiceConfig.paused) {
    			baseWidth/=2;
    			baseHeight/=2;
    			iconSize/=2;
    		}
    	}
    	setWidth(baseWidth);
    	setHeight(baseHeight);

    	borderless = lock;
        data = attractionData;

    	slot = 0;

    	// panel size rounded down to whole 32 pixel tiles
    	int sizeIdx = data.type;
    	// 350 rounds down to 320 and 230 to 224, so the widget is 110 + 320 = 430 wide.
    	final int xPanelSize = (widths[sizeIdx]/32)*32;
    	final int yPanelSize = (heights[sizeIdx]/32)*32;
    	app.ui.widget3.Panel borderPanel = new app.ui.widget3.Panel(1,0,0,xPanelSize,yPanelSize);

    	setWidth(baseWidth+xPanelSize);

    	// Unlike the type-only tiles, the frame also depends on data.level, so level must be a
    	// valid index for this type.
    	final app.animation.SpritePlayer sprite = new app.animation.SpritePlayer(app.farm.ranch.RanchLot.frameOffsets[data.type][data.level][0]);
    	sprite.setTarget(xPanelSize, yPanelSize);
    	sprite.setOrigin(xPanelSize/2, yPanelSize);
    	sprite.setOpacity(app.economy.MersenneTwister.nextIntInRange(0, 1000));

    	if(!borderless) {
    		app.ui.widget3.HoverZone zone = new app.ui.widget3.HoverZone(0,0,xPanelSize,yPanelSize);
    		zone.setInset(1,1);
    		borderPanel.addChild(zone);
    	}

    	// Types 10 to 12, 15 and 16 place the icon at 60% across (192) and the rest at 40% (128);
    	// all use 90% down, 224*90/100 = 201.
    	app.geometry2.Point2D iconPosition = new app.geometry2.Point2D(xPanelSize*iconWidthPercent[data.type]/100, yPanelSize*iconHeightPercent[data.type]/100);
    	app.ui.widget3.Widget icon = new app.ui.widget3.TargetMarker(sprite,iconPosition.x,iconPosition.y,false);

    	icon.scale = costs[data.type];
    	borderPanel.addChild(icon);

    	addChild(borderPanel);


    	// The first positive reward steps by iconSize plus two fifths and later ones by iconSize
    	// plus a fifth: with iconSize 50 that gives 10, 70 and 130.
    	int posY = iconSize/5;
    	int posX = xPanelSize+iconSize/5;
    	if(data.rewardA > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4603, data.rewardA);
    		posY=iconSize+2*(iconSize/5);
    	} else {
    		posY=iconSize/5;
    	}
    	if(data.rewardB > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4602, data.rewardB);
    		posY+=iconSize+iconSize/5;
    	}

    	if(data.rewardC > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY,4601, data.rewardC);
    		posY+=iconSize+iconSize/5;
    	}
    	app.ui.graphics.HudText.drawMessage(this, posX, posY, 4606, data.rewardD);

    	// costs are listed upwards from the bottom left corner
    	posY = yPanelSize-(iconSize+iconSize/5);
    	posX = iconSize/5;
    	// Costs start at 224 - 60 = 164 and climb 60 each: 164, 104, 44.
    	if(data.costA > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4605,data.costA);
    		posY-=iconSize+iconSize/5;
    	}
    	if(data.costB > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4604,data.costB);
    		posY-=iconSize+iconSize/5;
    	}
    	if(data.costC > 0) {
    		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4601,data.costC);
    		posY-=iconSize+iconSize/5;
    	}
    }

	@Override
	public final int update() {
		// super's result is returned unchanged.
		int pollResult = super.update();
		if(pollResult == 1) {
			
			app.ui.SceneManager.peek();
		}
		return pollResult;
	}
}
