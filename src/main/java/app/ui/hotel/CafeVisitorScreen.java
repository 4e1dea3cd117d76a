package app.ui.hotel;

import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.ui.Dialog;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.CafeCook;
import app.mathutil.StringTable;

/**
 Shows a visitor's details.
 */
public final class CafeVisitorScreen extends Screen2 {

	// game logic data
    
    private static CafeVisitorListScreen buffetScreen;
    
    /**
     * These 30-entry tables are indexed by the visitor id. VisitorItemWidget indexes its own
     * 10-entry tables by the same id.
     */
    private static int [] PRICES = {
    		50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
    		50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
    		50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000 };
    
    private static int [] widths = {
    		24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8,
    		24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8,
    		24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8 };
    
    private static int [] heights = {
    		40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8,
    		40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8,
    		40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8, 40 * 8 };
    
    private static int [] marginsA = {
    		50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
    		50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
    		50, 50, 50, 50, 50, 50, 50, 50, 50, 50 };
    
    private static int [] marginsB = {
    		70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
    		70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
    		70, 70, 70, 70, 70, 70, 70, 70, 70, 70 };
        
    
	// state
    
    /**
     The visitor being shown.
     */
    protected int visitorType;
    protected CafeCook visitor;
    
    
    /**
     Constructs the visitor screen.
     
     @param visitorInfo the visitor to show
     @param buffetScreen the list screen that dispatches the visitor
     */
    public CafeVisitorScreen( CafeCook visitorInfo, CafeVisitorListScreen buffetScreen ) {
        // display the panel
        initTitledPanel( StringTable.getString( 0x290001 ));
        
        // save the info
        CafeVisitorScreen.buffetScreen = buffetScreen;
        // The field is static, so the most recently constructed screen replaces it for every
        // instance. Purchases go through that list screen's dispatchVisitor.
        this.visitor = visitorInfo;
        this.visitorType = this.visitor.id;

        // figure out the item size
		int itemWidth = ( ( widths[ this.visitorType ] ) / 32 ) * 32;
		// 320 is already a multiple of 32, so the item is 192 x 320.
		int itemHeight = ( ( heights[ this.visitorType ] ) / 32 ) * 32;
		
		// show the visitor
		addElement( new VisitorItemWidget( ( screenWidth - itemWidth ) / 2, ( screenHeight - itemHeight ) / 2, this.visitor, true, false ));
        addElement( new SpriteButton( 5966, screenWidth + screenWidth / 16, screenHeight / 2, false ));
        
        // create the buttons
        int offX = screenWidth / 2;
        final StateButton buttonReturn = new StateButton( false,  4662, screenWidth, 0 );
        final StateButton buttonPrev = new StateButton( false,  4677, offX - ( 82 * 3 / 2 ), ( screenHeight * 7 ) / 8 );
        final StateButton buttonNext = new StateButton( false,  4678, offX + ( 82 * 3 / 2 ), ( screenHeight * 7 ) / 8 );

        // set the button actions
        buttonReturn.setAction( 1, 99 );
        buttonPrev.setAction( 1, 99 );
        buttonNext.setAction( 1, 10, 1320 );
        
        // add the buttons
        addElement( buttonNext );
        addElement( buttonPrev );
        addElement( buttonReturn );
    }
    
    
    /**
     Polls the next event.
     
     @return the event
     */
    @Override
    public final int pollResult() {
		final int result = super.pollResult();
		
		if ( result == 99 ) {
			// pop the screen
		
			SceneManager.pop();
		} else if ( KeyInput.isReleased( 4 ) == true ) {
			// pop the screen
			
			SceneManager.pop();
		}
		
		// handle the result
		onStep( result );
		
		// return the result
		return result;
    }
    
    
    /**
     Handles the next step.
     
     @param result the event
     */
    @Override
    protected final void onStep( int result ) {
        switch ( result ) {
        case 10:	// 10 - Buy
        		int priceCrowns = this.visitor.crowns;
			// Only crowns and rubies are checked here; sapphire prices play no part.
			int priceRubies = this.visitor.rubies;
			
		    	// check if we can afford it
            if (( ServiceConfig.serviceTable.crowns >= priceCrowns ) && ( ServiceConfig.serviceTable.rubies >= priceRubies )) {
	            // dispatch the visitor
            		CafeVisitorScreen.buffetScreen.dispatchVisitor( this.visitor );
	
	            // immediately pop
	            while ( SceneManager.isEmpty() == false ) {
	                // This empties the whole scene stack, not just this screen.
	                SceneManager.pop();
	            }
            } else {
            		// get the cancel sound
            		int soundId = 3;
            		
            		// Sound 2 means crowns are short, and 4 means both crowns and rubies are
            		// short. A shortage of rubies alone keeps 3.
            		if ( ServiceConfig.serviceTable.crowns < priceCrowns ) {
            			soundId = 2;
            			
            			if ( ServiceConfig.serviceTable.rubies < priceRubies ) {
            				soundId = 4;
            			}
            		}
            		
                // play a cancel sound
                MusicPlayer.switchTrack(32, 0, true, true);
                MusicPlayer.setChannelParam(0, soundId);
                MusicPlayer.rewind();
                
            		// show the correct errors
            		int errorId = 2686979;
            		
            		// A crown shortage replaces the default message. A shortage of rubies alone
            		// keeps the default.
            		if ( priceCrowns > ServiceConfig.serviceTable.crowns ) {
            			errorId = 2686978;
            		}
            		
            		// show the dialog
            		int buttonId = 4661;
            		
            		// The dialog answers with 100, which the case below handles by popping this
            		// screen.
            		Dialog errorDialog = new Dialog( null, StringTable.getString( errorId ), buttonId, 100, -1, -1 );
            		
        			SceneManager.peek().showDialog( errorDialog );
            }
            break;
        case 100:	// 100 - Dialog Response
        		// pop the screen
        		SceneManager.pop();
        		
        		break;
        		
        default:
        		break;
        }
    }
}
