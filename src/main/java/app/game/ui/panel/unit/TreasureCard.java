/*
 * Builds a shop card for a CostData entry in the same way as ItemCard, but its size tables and
 * icon are chosen by data.type, and it shows cost and build-time labels instead of bonuses. A
 * press with id 1, which comes from the hit button of an unlocked card, opens a NestShopScreen for
 * the entry. When the entry's unlock level is above the level derived from the session threshold,
 * a popup shows instead. There is no ownership check.
 */
package app.game.ui.panel.unit;

import app.core.game.GameContext;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.CostData;
import app.media.Sprite;
import app.ranch.ui.nest.NestShopScreen;
import app.ranch.ui.nest.NestSortScreen;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class TreasureCard extends Widget
{

	/**
	 * Halved once by initConstants when ServerConfig.tutorialDone is true at first use; the card
	 * is topOffset plus the cell width wide.
	 */
	private static int topOffset   = 110;
	private static int rowHeight   = 200;
	private static int gap   = 50;
	
	// 6 tiers
	private static int[] rewardTable = {
			42000, 42000, 42000, 42000, 42000, 42000
	};
	
	private static int[] cellWidths = {
		192, 192, 192, 192, 192, 192
	};
	
	private static int[] cellHeights =  {
		320, 320, 320, 320, 320, 320
	};
	
	private static int[] barWidthPercents = { 
		50, 50, 50, 50, 50, 50
	};
	
	private static int[] barHeightPercents = { 
		88, 88, 88, 88, 88, 88
	};
	
    /**
     * Set by whichever of the constructor, getTopOffset or getRowHeight runs first, so the halving
     * happens at most once per process.
     */
    private static boolean initialized = false;

    private short[] iconIds = {
            16607, 16608, 16609, 16172
    };
    
    
    private int ownerId;
    private boolean locked;
    
	protected CostData data;
	protected int level;
	protected int slot ;
	protected boolean hasSpecial;
    
    public TreasureCard(int x, int y, CostData data, int slot, boolean locked)
    {
        super(x, y);

        initConstants();
        this.setWidth(TreasureCard.topOffset);
        this.setHeight(TreasureCard.rowHeight);
        
        ownerId = data.type;
        this.locked = locked;
        this.data = data;
        // level and ownerId both hold data.type: level picks the table entries and the icon, and
        // ownerId goes to NestShopScreen.
        this.level = data.type;
        this.slot = slot;
		// The comparison is strict, so an unlock level equal to the derived level counts as met.
		this.hasSpecial = data.unlockLevel > CurrencyLedger.getLevelForDistance(GameContext.session.stats.threshold); 
        
	    /* get cell size */
        int sw = TreasureCard.cellWidths[level] / 32 * 32;
        // With the default tables the cell is 192 by 320, both already multiples of 32.
        int sh = TreasureCard.cellHeights[level] / 32 * 32;
	
	    /* create cell */
	    AlignedTile cell = new AlignedTile(1, 0, 0, sw, sh);
	    this.setWidth(TreasureCard.topOffset + sw);
	    
	    
	    // iconIds has four entries, so level (data.type) must be 0 to 3 here even though the size
	    // tables hold six.
	    Sprite ico    = new Sprite(iconIds[level]);
	    ico.setTarget(sw, sh);
	    ico.setCurrentPosition(sw/2, sh);
	    // Each card gets its own random animation speed from nextRange(0, 1000).
	    ico.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
	    
	    // Only unlocked cards get the id 1 button that update reacts to.
	    if(!this.locked) {
		    SimpleButton hit = new SimpleButton(0, 0, sw, sh);
		    hit.setColor(1, 1);
		    cell.addChild(hit);
	    }
	    // With the defaults the model widget is 192 * 50 / 100 = 96 wide and 320 * 88 / 100 = 281
	    // high.
	    Widget iwd = new ModelWidget(ico, sw * TreasureCard.barWidthPercents[level] / 100, sh * TreasureCard.barHeightPercents[level] / 100, false);
	    iwd.opacity = TreasureCard.rewardTable[level];
	    cell.addChild(iwd);
	    
	    
	    // Covers the cell with another tile and writes the unlock level 48 units in from the
	    // cell's bottom-right corner.
	    if(hasSpecial) {
	    	cell.addChild(new AlignedTile(1, 0, 0, sw, sh));
	    	TextDrawer.drawNumberLabelAt(cell, sw - 48, sh - 48, 4710, data.unlockLevel);
	    }
	    
	    this.addChild(cell);
	    
	    
	    
		// fm is a fifth of gap, not a tenth as in ItemCard: 10 by default, 5 after halving.
		int fm = TreasureCard.gap / 5;
		int yy = fm;
		
		
		// Only positive costs get a row. The first row sits at fm and moves yy to gap + 2 * fm
		// (70). Each later row adds gap + fm (60). With no crownCost the next label starts at fm.
		if (data.crownCost > 0) {
			TextDrawer.drawNumberLabel(this, sw + fm, fm, 4603, data.crownCost);
			yy = gap + fm + fm;
		} 
		if (data.rubyCost > 0) {
			TextDrawer.drawNumberLabel(this, sw + fm, yy, 4602, data.rubyCost);
			yy += gap + fm;
		} 
		if (data.sapphireCost > 0) {
			TextDrawer.drawNumberLabel(this, sw + fm, yy, 4601, data.sapphireCost);
			yy += gap + fm;
		} 
		
		// Drawn even when buildTime is zero.
		TextDrawer.drawPercentLabel(this, sw + fm, yy, 4606, data.buildTime);
	    
	    
    }

    static public int getCellWidth(int level)
    {
    	return TreasureCard.cellWidths[level] / 32 * 32;
    }

    static public int getTopOffset()
    {
        TreasureCard.initConstants();
        return TreasureCard.topOffset;
    }

    static public int getRowHeight()
    {
        TreasureCard.initConstants();
        return TreasureCard.rowHeight;
    }

    static private void initConstants()
    {
        if (!TreasureCard.initialized)
        {
        	TreasureCard.initialized = true;
            if (ServerConfig.tutorialDone)
            {
            	TreasureCard.topOffset /= 2;
            	TreasureCard.rowHeight /= 2;
            	TreasureCard.gap /= 2;
            }
        }
    }

    @Override
    public final int update()
    {
        final int id = super.update();
        
        /* handle press on shop item */
        if (id == 1)
        {
            // The cast runs before the branch, so the top screen must be a NestSortScreen whenever
            // a press arrives.
            final NestSortScreen parentScreen = (NestSortScreen) ScreenManager.peek();

            /* level requirement not met */
            if (hasSpecial)
            {
                /* show high level requirement popup */
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(2424844), 4661, -1));
            }
            else
            {
                /* open shop item screen */
                final NestShopScreen treasureScreen = new NestShopScreen(data, ownerId, parentScreen);
                // The new screen receives data, ownerId and the sort screen read above.
                ScreenManager.push(treasureScreen);
            }
        }
        return id;
    }

}
