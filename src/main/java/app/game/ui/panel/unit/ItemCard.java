/*
 * Builds a card whose cell size comes from per-rarity tables. The cell holds an animated building
 * sprite, an optional hit button and, when the item's special level is above the level
 * CurrencyLedger derives from the session threshold, a badge showing that level. Bonus and percent
 * labels go on the card itself; cost labels go in a column right of the cell, and only while the
 * item is not owned. Static size constants are halved once after the tutorial and are shared with
 * the static getters.
 */
package app.game.ui.panel.unit;

import app.core.game.GameContext;
import app.core.game.RanchBuilding;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.EllaTecShopItem;
import app.media.Sprite;
import app.ranch.ui.nest.BreedShopItemScreen;
import app.ranch.ui.nest.BreedShopScreen;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

/**
 * Shop card for a EllaTecShopItem. A press on an owned item selects its breed and returns to
 * the root screen. A press on an item above the player's level shows a popup. Otherwise it opens
 * BreedShopItemScreen.
 */
public final class ItemCard extends Widget
{

	/**
	 * topOffset is the card width beyond the cell, where the cost column sits; rowHeight is the
	 * card height.
	 */
	private static int topOffset   = 110;
	private static int rowHeight   = 200;
	private static int gap   = 50;
	
	// 6 tiers
	private static int[] rewardTable = {
			65000, 65000, 65000, 65000, 65000, 65000
	};
	
	/**
	 * The per-rarity tables all have six entries, so item.rarity must be 0 to 5; rewardTable
	 * supplies the model widget's opacity.
	 */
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
		40, 40, 40, 40, 40, 40
	};

	
	
    /**
     * Set on first use by initConstants; the constructor, getTopOffset and getRowHeight all call
     * it, so whichever runs first decides from ServerConfig.tutorialDone at that moment.
     */
    private static boolean initialized = false;

    
    private int ownerId;
    private boolean locked;
    
	protected EllaTecShopItem item;
	protected int rarity;
	protected boolean hasSpecial;
    
    public ItemCard(int x, int y, EllaTecShopItem item, boolean locked)
    {
        super(x, y);

        initConstants();
        // The width set here is replaced by topOffset + sw once the cell size is known.
        this.setWidth(ItemCard.topOffset);
        this.setHeight(ItemCard.rowHeight);
        
        ownerId = item.ownerId;
        this.locked = locked;
        this.item = item;
        this.rarity = item.rarity;
		// Fixed at construction, so a later level-up does not remove the badge or the popup branch
		// in update.
		this.hasSpecial = item.specialLevel > CurrencyLedger.getLevelForDistance(GameContext.session.stats.threshold); 
        
	    /* get cell size */
        int sw = ItemCard.cellWidths[rarity] / 32 * 32;
        // Rounding down to a multiple of 32 leaves 192 and 320 unchanged; a table value of 200
        // would give 192.
        int sh = ItemCard.cellHeights[rarity] / 32 * 32;
	
	    /* create cell */
	    final AlignedTile cell = new AlignedTile(1, 0, 0, sw, sh);
	    this.setWidth(ItemCard.topOffset + sw);
	    

		/* check item already owned */
		boolean ownedBool = GameContext.countOwned(this.item) > 0;
	    	
	    // spriteIdsByStage is indexed by rarity, then by kind, so both must be in range there.
	    final Sprite ico    = new Sprite(RanchBuilding.spriteIdsByStage[item.rarity][item.kind]);
	    ico.setTarget(sw, sh);
	    ico.setCurrentPosition(sw/2, sh);
	    // Each card gets its own random animation speed from nextRange(0, 1000).
	    ico.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
	    
	    // Only unlocked cards get the id 1 button that update reacts to.
	    if(!this.locked) {
		    final SimpleButton hit = new SimpleButton(0, 0, sw, sh);
		    hit.setColor(1, 1);
		    cell.addChild(hit);
	    }
	    // With the default tables the model widget is 50% by 40% of the cell, 96 by 160.
	    final Widget iwd = new ModelWidget(
	    		ico, 		
	    		sw * ItemCard.barWidthPercents[rarity] / 100, 
	    		sh * ItemCard.barHeightPercents[rarity] / 100, 
	    		false
	    		);
	    iwd.opacity = ItemCard.rewardTable[rarity];
	    cell.addChild(iwd);
	    

		
	    if(hasSpecial) {
	    	cell.addChild(new AlignedTile(1, 0, 0, sw, sh));
	    	TextDrawer.drawNumberLabelAt(cell, sw - 48, sh - 48, 4710, item.specialLevel);
	    }
	    this.addChild(cell);
	    
	    // fm is a tenth of gap: 5 by default, 2 after halving (25 / 10).
	    int fm = ItemCard.gap / 10;
	    
	          
	    // Bonus labels sit at 60% of the cell height (192 for 320). bonusA is drawn in addition to
	    // one of bonusB or bonusC, which then moves up one row; bonusB wins over bonusC.
	    int by = sh * 60 / 100;
	    if(item.bonusA > 0) {
	    	TextDrawer.drawNumberLabel(this, fm, by, 4601, item.bonusA);
	    	by -= ItemCard.gap + fm;
	    }
	    if(item.bonusB > 0) {
	    	TextDrawer.drawNumberLabel(this, fm, by, 4604, item.bonusB);
	    }
	    else if(item.bonusC > 0) {
	    	TextDrawer.drawNumberLabel(this, fm, by, 4605, item.bonusC);
	    }
	    
	    // Drawn at 80% of the cell height, 256 for 320, even when percent is zero.
	    TextDrawer.drawPercentLabel(this, fm, sh * 80 / 100, 4630, item.percent);
	    
	    
		// Only positive costs get a row, so a zero cost leaves no gap: with gap 50 the three rows
		// land at 5, 60 and 115, and without costA, costB moves up to 5.
		if (!ownedBool) {
			int yy = fm;
			if (item.costA > 0) {
				TextDrawer.drawNumberLabel(this, sw + fm, fm, 4603, item.costA);
				yy = gap + fm + fm;
			} 
			if (item.costB > 0) {
				TextDrawer.drawNumberLabel(this, sw + fm, yy, 4602, item.costB);
				yy += gap + fm;
			} 
			if (item.costC > 0) {
				TextDrawer.drawNumberLabel(this, sw + fm, yy, 4601, item.costC);
				yy += gap + fm;
			} 
		    	
		}
	    
	    
	    
	    
	    
    }

    static public int getCellWidth(int rarity )
    {
    	return ItemCard.cellWidths[rarity] / 32 * 32;
    }

    static public int getTopOffset()
    {
        ItemCard.initConstants();
        return ItemCard.topOffset;
    }

    static public int getRowHeight()
    {
        ItemCard.initConstants();
        return ItemCard.rowHeight;
    }

    static private void initConstants()
    {
        if (!ItemCard.initialized)
        {
        	ItemCard.initialized = true;
            if (ServerConfig.tutorialDone)
            {
            	ItemCard.topOffset /= 2;
            	ItemCard.rowHeight /= 2;
            	ItemCard.gap /= 2;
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
            // The cast runs before any branch, so the top screen must be a BreedShopScreen
            // whenever this card is pressed.
            final BreedShopScreen parentScreen = (BreedShopScreen) ScreenManager.peek();

			/* check item already owned */
			boolean ownedBool = GameContext.countOwned(this.item) > 0;

			/* shop item was already unlocked */
			if (ownedBool) {
    			// Ownership is read again at press time rather than taken from the constructor, so
    			// an item bought since then counts as owned, and owning wins over hasSpecial. The
    			// breed is selected before the stack is popped down to root.
    			BreedShopScreen.selectBreed(item.ownerId);
    			/* return to the root screen */
				while (!ScreenManager.isAtRoot()) {
					ScreenManager.pop();
				}
			}
            else if (hasSpecial)
            {
                /* show high level requirement popup */
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(2424845), 4661, -1));
            }
            /* shop item was never unlocked */
            else
            {
                /* open shop item screen */
                final BreedShopItemScreen treasureScreen = new BreedShopItemScreen(item, parentScreen);
				// The parentScreen read above is handed to the new screen.
				ScreenManager.push(treasureScreen);
            }
        }
        return id;
    }

}
