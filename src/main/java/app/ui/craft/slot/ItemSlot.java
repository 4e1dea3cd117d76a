/*
 * Builds one tile for a SlotEntry, with a 192-pixel framed sprite chosen through the progress slot
 * that shares the entry's id. A hidden entry on a locked tile shows three amounts from GameState
 * slot info. A hidden entry on an unlocked tile is covered by a centred overlay sprite. On a
 * press, update picks among four targets: the nest screen for hidden entries, selecting the slot
 * once its timer has passed, a purchase confirmation while the timer runs, or the animal screen
 * for negative ids.
 */
package app.ui.craft.slot;

public final class ItemSlot extends app.ui.widget3.Widget {
    private static int cellWidth = 180;
    private static int cellHeight = 200;
    private static int iconSize = 50;
    private static boolean initialized = false;

    private boolean borderless;
    private app.webservice.SlotEntry item;
    private app.webservice.AttractionRecord sourceData;
    private int slot;
    private int iconIndex;

    private static int[] tints = {
    	65536,
    };

    private static int[] frameWidths = {
        192,
    };

    private static int[] frameHeights = {
        192,
    };

    private static int[] iconWidthPercent = {
        50,
    };

    private static int[] iconHeightPercent = {
        50,
    };
    
    

    public static short[] iconIds={
    	16586,16587,16588,16589,16590,16591,16592,16593,16594,16595,16596,16597,16598,16600,16599,16601,16602,16603,16604
    };



    public ItemSlot(int xPos, int yPos, int index, app.webservice.SlotEntry entry, app.webservice.AttractionRecord attractionData, boolean lock) {
    	super(xPos,yPos);
    	initSizes();
    	setWidth(cellWidth);
    	setHeight(cellHeight);

        item = entry;
    	sourceData = attractionData;

    	slot = index;
    	borderless = lock;
    	// This writes the clamped x back into the SlotEntry that was passed in. The value later
    	// matches StatusRecord.code in update.
    	this.item.x = (short) Math.max(0, this.item.x);

        // If no progress slot has this key, iconIndex keeps its default of 0 and iconIds[0] is
        // used.
        for(int i=0; i<app.farm.ranch.GameState.progress.slots.length; i++) {
        	if(app.farm.ranch.GameState.progress.slots[i].key == entry.id) {
        		iconIndex = app.farm.ranch.GameState.progress.slots[i].index;
        		break;
        	}
        }
    	// panel size rounded down to whole 32 pixel tiles
    	final int xPanelSize = (frameWidths[0]/32)*32;
    	// 192 is already a multiple of 32, so the panel is 192 by 192, and the widget width is 180
    	// + 192 = 372.
    	final int yPanelSize = (frameHeights[0]/32)*32;
    	app.ui.widget3.Panel borderPanel = new app.ui.widget3.Panel(1,0,0,xPanelSize,yPanelSize);

    	setWidth(cellWidth+xPanelSize);

    	final app.animation.SpritePlayer sprite = new app.animation.SpritePlayer(iconIds[iconIndex]);
    	sprite.setTarget(xPanelSize, yPanelSize);
    	sprite.setOrigin(xPanelSize/2, yPanelSize);

    	if(!borderless) {
    		app.ui.widget3.HoverZone imageZone = new app.ui.widget3.HoverZone(0,0,xPanelSize,yPanelSize);
    		imageZone.setInset(1,1);
    		borderPanel.addChild(imageZone);
    	}

    	int scaleX = iconWidthPercent[0];
    	int scaleY = iconHeightPercent[0];
    	app.ui.widget3.Widget icon = new app.ui.widget3.TargetMarker(sprite,scaleX*xPanelSize/100,scaleY*yPanelSize/100,false);

    	icon.scale = tints[0];
    	borderPanel.addChild(icon);

    	if(item.isHidden) {
    		if(lock) {
            	int posY = iconSize/5;
            	int posX = xPanelSize+iconSize/5;
            	// item.y indexes GameState.data.slotInfo here and is also passed to NestScreen in
            	// update.
            	int amountA =app.farm.ranch.GameState.data.slotInfo[item.y].amountA;
            	if(amountA > 0) {
            		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4603, amountA);
            		posY=iconSize+2*(iconSize/5);
            	} else {
            		posY=iconSize/5;
            	}
            	int amountB =app.farm.ranch.GameState.data.slotInfo[item.y].amountB;
            	if(amountB > 0) {
            		app.ui.graphics.HudText.drawLabel(this, posX, posY, 4602, amountB);
            		posY+=iconSize+iconSize/5;
            	}

            	int amountC =app.farm.ranch.GameState.data.slotInfo[item.y].amountC;
            	if(amountC > 0) {
            		app.ui.graphics.HudText.drawLabel(this, posX, posY,4601, amountC);
            		posY+=iconSize+iconSize/5;
            	}
    		} else {
    			// Centres a 93 by 125 area in the panel: (192-93)/2 = 49 and (192-125)/2 = 33.
    			app.geometry2.Point2D offset = new app.geometry2.Point2D((xPanelSize-93)/2,(yPanelSize-125)/2);
    			borderPanel.addChild(new app.ui.widget3.Panel(1,0,0,xPanelSize,yPanelSize));
    			borderPanel.addChild(new app.ui.widget3.SpriteButton(475,offset.x,offset.y));
    		}
    	}



    	addChild(borderPanel);

    }

    public static int getCellWidth() {
        initSizes();
        return cellWidth;
    }
    
    public static int getCellHeight() {
        initSizes();
        return cellHeight;
    }
    
    /**
     * Halves the cell and icon sizes a single time when ServiceConfig.paused is set, for example
     * 180 to 90.
     */
    private static void initSizes() {
    	if(!initialized) {
    		initialized = true;
    		if(app.economy.ServiceConfig.paused) {
    			cellWidth/=2;
    			cellHeight/=2;
    			iconSize/=2;
    		}
    	}
    }


	@Override
	public final int update() {
		int pollResult = super.update();
		if(pollResult == 1) {

			app.farm.ranch.RanchLot lot;
			if(item.isHidden) {
				app.ui.SceneManager.push(new app.ellatec.ui.NestScreen(item.y));
			} else {
				if(item.id>=0) {
					app.webservice.StatusRecord status = new app.webservice.StatusRecord();
					// The status record must match both code and flags. If none does, the freshly
					// constructed StatusRecord is compared instead.
					for(int i=0; i<app.farm.ranch.GameState.progress.records.length; i++) {
						if(app.farm.ranch.GameState.progress.records[i].code == item.x && app.farm.ranch.GameState.progress.records[i].flags == item.id) {
							status = app.farm.ranch.GameState.progress.records[i];
							break;
						}
					}
					// Once play time reaches the record's timestamp the slot is selected; before
					// that, a purchase screen opens only if ObjectManager finds the object.
					if(app.economy.CurrencyTracker.playTimeSeconds()>=status.timestamp) {
						app.farm.ranch.GameState.selectSlot(slot);
						return pollResult;
					} else {
						if((lot=app.farm.ranch.manager.ObjectManager.findObject(status.flags, status.code))!=null) {
							app.ui.SceneManager.push( new app.ellatec.ui.ConfirmPurchaseScreen(lot));
						}
						return pollResult;
					}
				} else {
					// Entries with a negative id open the animal screen for this slot and
					// attraction.
					app.ui.SceneManager.push( new app.ellatec.ui.RanchAnimalScreen(slot,sourceData, item.y));
				}
			}
		}
		return pollResult;
	}


}
