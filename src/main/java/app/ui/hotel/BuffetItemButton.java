package app.ui.hotel;

import app.economy.ServiceConfig;
import app.animation.SpritePlayer;
import app.cooking.Player;
import app.economy.MersenneTwister;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.ui.graphics.HudText;
import app.webservice.Buffet;

/**
 Shows a buffet item button.
 */
public final class BuffetItemButton extends Widget {
    
	/**
	 * These sizes are halved once, in place, when ServiceConfig.paused is set at the first
	 * construction. Changing paused later has no effect.
	 */
	private static int LABEL_WIDTH = 110;
	private static int ROW_HEIGHT = 200;
	private static int ICON_SIZE = 50;
	
	private static int [] SCORE_LIMITS = { 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000 };
    
    private static int [] ITEM_WIDTHS = { 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8 };
    private static int [] ITEM_HEIGHTS = { 30 * 8, 30 * 8, 30 * 8, 30 * 8, 30 * 8, 30 * 8, 30 * 8, 30 * 8 };
    private static int [] PAD_A = { 50, 50, 50, 50, 50, 50, 50, 50 };
    private static int [] PAD_B = { 70, 70, 70, 70, 70, 70, 70, 70 };
    
    private static boolean initialized = false;
    
    private boolean bordered;
    
    /**
     Labeled item button state
     */
    protected Buffet info;
    protected int itemType;
    protected boolean highlighted;
    
    /**
     Constructs a button.
     
     @param x the starting X offset
     @param y the starting Y offset
     @param info the info
     @param bordered unused, the button always has a border
     @param highlighted unused
     */
    public BuffetItemButton( int x, int y, Buffet info, boolean bordered, boolean highlighted ) {
        super( x, y );

        // init once
        if (initialized == false) {
	    		// The flag is set before halving so the sizes are halved only once, whatever the
	    		// number of instances.
	    		initialized = true;
	
	    		// cut sizes
	    		if ( ServiceConfig.paused ) {
	    			LABEL_WIDTH = LABEL_WIDTH / 2;
	    			ROW_HEIGHT = ROW_HEIGHT / 2;
	    			ICON_SIZE = ICON_SIZE / 2;
	    		}
        }
        
        // set me up
        setWidth( LABEL_WIDTH );
        setHeight( ROW_HEIGHT );
        
    		// figure out if we have a border
    		this.bordered = true;
    		
        // store the item
        this.info = info;
        // buffetId indexes the 8-entry tables here and Player.frameIds, so it must be 0 to 7.
        this.itemType = this.info.buffetId;
        this.highlighted = false;
        
        // figure out the item size
		int itemWidth = ( ( ITEM_WIDTHS[ this.itemType ] ) / 32 ) * 32;
		int itemHeight = ( ( ITEM_HEIGHTS[ this.itemType ] ) / 32 ) * 32;

		// add our panel
        Panel myPanel = new Panel( 1, 0, 0, itemWidth, itemHeight );
        
        // At full size this is 110 + 192 = 302, or 55 + 192 = 247 when the sizes were halved.
        setWidth( LABEL_WIDTH + itemWidth );

		// show the item
	    SpritePlayer itemIcon = new SpritePlayer( Player.frameIds[ this.itemType ] );
	
	    itemIcon.setTarget( itemWidth, itemHeight );
	    // The origin is the bottom centre of the item box.
	    itemIcon.setOrigin( itemWidth / 2, itemHeight );
	    itemIcon.setOpacity( MersenneTwister.nextIntInRange( 0, 1000 ));
	
	    if ( this.bordered == false ) {
	    		HoverZone hoverWidget = new HoverZone( 0, 0, itemWidth, itemHeight );
	
		    hoverWidget.setMargins( 1, 1 );
		
		    myPanel.addChild( hoverWidget );
	    }
	    
	    	Widget myItem = null;
	    	
	    	// The marker sits centred horizontally at 80% of the height, for example 224 * 8 / 10
	    	// = 179.
	    	myItem = new TargetMarker( itemIcon, itemWidth / 2, itemHeight * 8 / 10, false );
	    	myItem.scale = SCORE_LIMITS[ this.itemType ];
	    	
	    myPanel.addChild( myItem );
	    
	    // attach the panel
        addChild( myPanel );

		// get the margin
		int labelMargin = ICON_SIZE / 10;
		int labelY;
		
		// show the costs (if any)
        if (this.info.crowns > 0) {
        		// draw it
        		HudText.drawLabel( this, itemWidth - labelMargin, labelMargin, 0x11FB, this.info.crowns );

    			// update the vertical position
        		labelY = ICON_SIZE + labelMargin + labelMargin;
        } else {
        		// Cost labels stack downward, each step being ICON_SIZE + labelMargin. With all
        		// three costs at full size they sit at y = 5, 60 and 115. Zero costs take no slot.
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
    
    /**
     Polls the next event.
     
     @return the event
     */
    @Override
    public final int pollResult() {
    		return super.pollResult();
    }
}
