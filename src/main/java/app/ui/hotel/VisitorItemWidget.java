package app.ui.hotel;

import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.animation.SpritePlayer;
import app.cooking.CookStation;
import app.mathutil.StringTable;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.CafeCook;
import app.cooking.NetworkUtils;
import app.ui.SceneManager;
import app.ui.Dialog;

/**
 Shows a visitor button.
 */
public final class VisitorItemWidget extends Widget {
    
	/**
	 * Halved once, in place, by initOnce when ServiceConfig.paused is set. Every static accessor
	 * calls it first, so callers never see the full sizes after halving.
	 */
	private static int LABEL_WIDTH = 110;
	private static int ROW_HEIGHT = 200;
	private static int ICON_SIZE = 50;
	
	/**
	 * These 10-entry tables are all indexed by the cook id, so it must be 0 to 9.
	 */
	private static int [] SCORE_LIMITS = { 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000 };
    
    private static int [] ITEM_WIDTHS = { 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8 };
    private static int [] ITEM_HEIGHTS = { 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8 };
    /**
     * These are icon anchor percentages of the item box. Type 0 sits at 192 * 60 / 100 = 115, the
     * others at 96. Y is 320 * 80 / 100 = 256.
     */
    private static int [] ICON_X_PCT = { 60, 50, 50, 50, 50, 50, 50, 50, 50, 50 };
    private static int [] ICON_Y_PCT = { 80, 80, 80, 80, 80, 80, 80, 80, 80, 80 };
    
    private static boolean initialized = false;
    
    private boolean bordered;
    
    /**
     Labeled item button state
     */
    protected CafeCook info;
    protected int itemType;
    protected boolean highlighted;
    
    /**
     Constructs a button.
     
     @param x the starting X offset
     @param y the starting Y offset
     @param info the info
     @param bordered whether the hover zone is left out
     @param compact whether the costs are hidden
     */
    public VisitorItemWidget( int x, int y, CafeCook info, boolean bordered, boolean compact ) {
        super( x, y );

        // init once
        initOnce();
        
        // set me up
        setWidth( LABEL_WIDTH );
        setHeight( ROW_HEIGHT );
        
    		// figure out if we have a border
    		this.bordered = bordered;
    		
        // store the item
        this.info = info;
        // The id also indexes CookStation.cookSprites.
        this.itemType = this.info.id;
        this.highlighted = false;
        
        // figure out the item size
		int itemWidth = ( ( ITEM_WIDTHS[ this.itemType ] ) / 32 ) * 32;
		int itemHeight = ( ( ITEM_HEIGHTS[ this.itemType ] ) / 32 ) * 32;

		// add our panel
        Panel myPanel = new Panel( 1, 0, 0, itemWidth, itemHeight );
        
        setWidth( LABEL_WIDTH + itemWidth );

		// show the item
	    SpritePlayer itemIcon = new SpritePlayer( CookStation.cookSprites[ this.itemType ] );
	
	    itemIcon.setTarget( itemWidth, itemHeight );
	    itemIcon.setOrigin( itemWidth / 2, itemHeight );
	    itemIcon.setOpacity( MersenneTwister.nextIntInRange( 0, 1000 ));
	
	    // A true bordered flag leaves out the hover zone.
	    if ( this.bordered == false ) {
	    		HoverZone hoverWidget = new HoverZone( 0, 0, itemWidth, itemHeight );
	
		    hoverWidget.setMargins( 1, 1 );
		
		    myPanel.addChild( hoverWidget );
	    }
	    
		// position the offset
		int iconXOff = ICON_X_PCT[ this.itemType ] * itemWidth / 100;
		int iconYOff = ICON_Y_PCT[ this.itemType ] * itemHeight / 100;
  	
    	Widget myItem = null;
    	
    	myItem = new TargetMarker( itemIcon, iconXOff, iconYOff, false );
    	myItem.scale = SCORE_LIMITS[ this.itemType ];
    	
	    myPanel.addChild( myItem );
	    
		if ( this.info.featured == true ) {
			// The featured badge is anchored at the bottom-right corner of the item box.
			myItem = new TargetMarker( new SpritePlayer( (short) 14568 ), itemWidth, itemHeight, false );
			myPanel.addChild( myItem );
		}
	    
	    // attach the panel
        addChild( myPanel );
        
        // display the cook reward
		int labelMargin = ICON_SIZE / 10;
		
		// show the food bonus / coin bonus / cash bonus
		if ( this.info.foodBonus > 0 ) {
			// Only the first positive bonus is shown, with food taking priority over coins and
			// coins over cash. It sits at 60% of the height (192 of 320), and the duration sits at
			// 80% (256).
			HudText.drawLabel( this, labelMargin, itemHeight * 60 / 100, 0x11FC, this.info.foodBonus );
		} else if ( this.info.coinsBonus > 0 ) {
			HudText.drawLabel( this, labelMargin, itemHeight * 60 / 100, 0x11FD, this.info.coinsBonus );
		} else if ( this.info.cashBonus > 0 ) {
			HudText.drawLabel( this, labelMargin, itemHeight * 60 / 100, 0x11F9, this.info.cashBonus );
		}
		
		// show the time remaining
		HudText.drawMessage( this, labelMargin, itemHeight * 80 / 100, 0x1216, this.info.duration );
		
		// are we showing a non-compact list?
		if ( compact == false ) {
			// The list screen passes hasCook as compact, so owned cooks show no cost.
			int labelY;
			
			// firstly, show the visit cost
	        if (this.info.crowns > 0) {
        			// draw it
        			HudText.drawLabel( this, itemWidth - labelMargin, labelMargin, 0x11FB, this.info.crowns );
				
        			// update the vertical position
        			labelY = ICON_SIZE + labelMargin + labelMargin;
	        } else {
	        		// Same stacking as the buffet button: each label is ICON_SIZE + labelMargin
	        		// below the previous one, and a zero cost takes no slot.
	        		labelY = labelMargin;
	        }
	        
	        if (this.info.rubies > 0) {
    				// draw it
	        		HudText.drawLabel( this, itemWidth - labelMargin, labelY, 0x11FA, this.info.rubies );
	
        			// update the vertical position
	    			labelY = labelY + ICON_SIZE + labelMargin;
	        }
	        
	        if (this.info.sapphires > 0) {
    				// draw it
	        		HudText.drawLabel( this, itemWidth - labelMargin, labelY, 0x11F9, this.info.sapphires );
	
	        		// update the vertical position
	    			labelY = labelY + ICON_SIZE + labelMargin;
	        }
		}
    }
    
    /**
     * Needs no initOnce because the width table is never halved.
     */
    public final static int getItemWidth( int itemType ) {
        return ( ( ITEM_WIDTHS[ itemType ] ) / 32 ) * 32;
    }
    
    public final static int getRowHeight() {
        // init once
        initOnce();
        
        return ROW_HEIGHT;
    }
    
    public final static int getLabelWidth() {
        // init once
        initOnce();
        
        return LABEL_WIDTH;
    }
    
    private final static void initOnce() {
        if (initialized == false) {
	    		// The flag is set before halving so the sizes are halved only once.
	    		initialized = true;
	
	    		// cut sizes
	    		if ( ServiceConfig.paused ) {
	    			LABEL_WIDTH = LABEL_WIDTH / 2;
	    			ROW_HEIGHT = ROW_HEIGHT / 2;
	    			ICON_SIZE = ICON_SIZE / 2;
	    		}
        }
    }
    
    /**
     Polls the next event.
     
     @return the event
     */
    @Override
    public final int pollResult() {
    		// call the parent first
    		final int result = super.pollResult();
    		
        // check the result
        switch (result) {
        		// clicked
        case 1:
        			// get the parent window
        			CafeVisitorListScreen parentScreen = (CafeVisitorListScreen) SceneManager.peek();
        			
        			// is this a highlighted item?
        			if ( this.highlighted == true ) {
        				// show an error

        				Dialog buyDialog = new Dialog( null, StringTable.getString( 0x260005 ), 4661, -1 );

        				SceneManager.peek().showDialog( buyDialog );
        			} else {
        				// do you have the cook?
        				boolean hasCook = NetworkUtils.getCookCount( this.info ) > 0;
        				
        				// parentScreen comes from casting the top scene, so a click must happen
        				// while a CafeVisitorListScreen is on top. Owned cooks are dispatched at
        				// once and every scene is popped. Otherwise a detail screen is pushed,
        				// where the purchase happens.
        				if ( hasCook == true ) {
        					// dispatch the visitor
        					parentScreen.dispatchVisitor( this.info );

        	        	    // pop the screen
        	        		while ( SceneManager.isEmpty() == false ) SceneManager.pop();
        				} else {
        					// show a visitor info page
        					SceneManager.push( new CafeVisitorScreen( this.info, parentScreen ));
        				}
        			}
        			
        			// break out of the switch statement
        			break;
        }

        return result;
    }
}
