/*
 * Builds a cell for one consumable: a panel with its sprite, badges for special or level-locked
 * items, and a column of price and amount labels to its right. The cell metrics are static and may
 * be halved once, the first time a constructor or size getter runs. When the cell is chosen,
 * update either shows a lock dialog or pushes a PetConsumableScreen for the item over the
 * PetFloorScreen on top.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.Shot;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.FlatPanel;
import app.ui.widget3.HoverZone;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.Consumable;

public final class PetItemCell extends Widget {

	private static int cellWidth=110;
	private static int cellHeight=200;
	private static int padding=50;
	private static boolean scaleInitDone = false;
	
	// Halves the cell metrics once when the flag is set
	private static void initScale() {
		if (!scaleInitDone) {
			scaleInitDone=true;
			if ( ServiceConfig.paused) {
				cellWidth/=2;
				cellHeight/=2;
				padding/=2;
			}
		}
	}
	
    private boolean showFrame; 
    protected Consumable item;
    protected int type;
    protected int level;
    protected int slot;

    ///////////////////////////////////////////////////////////////////////
    // VARIABLES
    ///////////////////////////////////////////////////////////////////////
    protected boolean lockedByLevel;
    
    // /////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // /////////////////////////////////////////////////////////////////////////
    /**
     * Constructs a card showing a consumable with its prices.
     * 
     * @param x
     *            coordinate at card container's top left corner
     * @param y
     *            coordinate at card container's top left corner
     * @param item
     *            consumable to display
     * @param i
     *            slot index of the card
     * @param show
     *            true to hide the selection zone
     */
    public PetItemCell(int x, int y, Consumable item, int i,boolean show) {
    	super(x, y);
    	initScale();
    	this.setWidth(cellWidth);
    	this.setHeight(cellHeight);
        this.showFrame=show;
    	this.item=item;
    	this.type = item.type;
    	this.level = item.level;
    	this.slot=i;
    	// Locked when the item needs a higher level than the player's current one; an equal level
    	// counts as unlocked.
    	lockedByLevel = item.requiredLevel > CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.progress.level);
    
    	// Panel size comes from the per-type tables floored to multiples of 32. The cell width
    	// grows by that amount so the price column fits to the right of the panel.
    	int xx=sizes[type];
    	xx=(xx/32)*32;
    	int yy=boxes[type];
    	yy=(yy/32)*32;
    	
    	FlatPanel today1 = new FlatPanel(1,0,0,xx,yy);
    	this.setWidth(cellWidth+xx);
    	
    	// type and level index Shot.frameTable, and the sprite is anchored at the bottom centre of
    	// the panel.
    	SpritePlayer sprite = new SpritePlayer(Shot.frameTable[type][level]);
    	sprite.setTarget(xx,yy);
        sprite.setOrigin(xx/2,yy);
        
       
        // Only cells built with show false get a hover zone over the panel.
        if (!showFrame) {
			HoverZone base=new HoverZone(0,0,xx,yy);
			{
				base.setMargin(1,1);
				today1.addChild(base);
			}
			}
			
        // Offsets are percentages of the panel size. For type 1 on a 128 by 192 panel, the marker
        // sits at (64, 124).
        Widget insert=new TargetMarker(sprite, xx *offsetsX[type] / 100, yy * offsetsY[type] / 100, false);
        insert.scale=scales[item.type];
        today1.addChild(insert);
        {
           	if (item.special) {
	        	TargetMarker title10 = new TargetMarker(new SpritePlayer((short) 14568), (xx ), (yy), false);
			today1.addChild(title10);
		        }
           	// A second panel covers locked items, and the required level is drawn 56 pixels above
           	// the bottom.
           	if (lockedByLevel) {
					today1.addChild(new FlatPanel(1,0,0,xx,yy));
					HudText.drawNumber(today1,xx/2,yy-56,4711,item.requiredLevel);	
        	}
        
        }
       
        addChild(today1);
    	// Labels stack downward at x = xx + padding/5. With padding 50, coins sit at y 10, gems at
    	// 70, diamonds at 130 and the amount at 190. With no coin price, the stack starts at 10
    	// instead.
    	int margin=(padding/5);
    	int yOff;
    	if (item.priceCoins>0) {
    		HudText.drawLabel(this, (xx + margin), (margin), 4603, item.priceCoins);
    		yOff=padding+margin+margin;
    	} else {
    		yOff=margin;
    	}
    	if (item.priceGems>0) {
    		HudText.drawLabel(this, (xx + margin), (yOff),
				   4602, item.priceGems);
    		yOff+=padding+margin;
    	}
        if (item.priceDiamonds>0) {
        	HudText.drawLabel(this, (xx + margin), (yOff),
				   4601, item.priceDiamonds);	
        	yOff+=padding+margin;
        }
        
        HudText.drawLabel(this, (margin + xx), yOff, 4607, item.amount);
    }
    
    /**
     * Does not call initScale and ignores any halving; it only floors the table width to a
     * multiple of 32.
     */
    public static int roundedWidth(int z) {
    	int xx = sizes[z];
    	xx=(xx/32)*32;
    	return xx;
    }
    
    
    /**
     * Calls initScale, so layout code that reads the size before any cell exists already sees the
     * halved values.
     */
    public static int getBaseWidth() {
    	initScale();
    	return cellWidth;
    }
    public static int getBaseHeight() {
    	initScale();
    	return cellHeight;
    }
    
	// /////////////////////////////////////////////////////////////////////////
    // RUNTIME METHODS
    // /////////////////////////////////////////////////////////////////////////

    /**
     * On selection shows a dialog if the item is locked by level, otherwise
     * opens the consumable screen.
     */
    @Override
    public final int update() {

        int result = super.update();
        if (result == 1) {
            // The cast needs a PetFloorScreen on top of the stack whenever result is 1, whether
            // the item is locked or not.
            PetFloorScreen parent = (PetFloorScreen) SceneManager.peek();

            if (lockedByLevel ) {
            			SceneManager.peek().showDialog( new Dialog(null,StringTable.getString(2490373), 4661, -1));
            } else {
              
            	SceneManager.push(new PetConsumableScreen(item,
						parent));
            }
        }

        return result;
    }
    
    
    private static int[] scales = 
  	{	98304, 98304, 65536
  	};

  	private static int[] sizes = 
  	{	128, 128, 128
  	};

  	private static int[] boxes = 
  	{	192, 192, 192
  	};

  	private static int[] offsetsX = 
  	{  50, 50, 50
  	};

  	private static int[] offsetsY= 
  	{ 	50, 65,65 
  	};
  	 
}
