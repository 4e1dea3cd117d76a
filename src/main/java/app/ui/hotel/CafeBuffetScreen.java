package app.ui.hotel;

import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.Buffet;
import app.webservice.Reward;
import app.cooking.NetworkUtils;

/**
 Shows a buffet's details.
 */
public final class CafeBuffetScreen extends Screen2 {

	// game logic data
    
    private static int [] limits = { 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000 };
    
    /**
     * Both tables are indexed by buffetType, so it must be 0 to 7. Sizes are rounded down to a
     * multiple of 32, so 192 stays 192.
     */
    private static int [] widths = { 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8, 24 * 8 };
    private static int [] heights = { 30 * 8, 30 * 8, 30 * 8, 30 * 8, 30 * 8, 30 * 8, 30 * 8, 30 * 8 };
    private static int [] marginsA = { 50, 50, 50, 50, 50, 50, 50, 50 };
    private static int [] marginsB = { 70, 70, 70, 70, 70, 70, 70, 70 };
        
   
	// state
    
    /**
     The buffet being shown.
     */
    protected int buffetType;
    protected int buffetLevel;
    protected Buffet buffetInfo;
    protected short upgradeCost;
    
    
    /**
     Constructs the buffet screen.
     
     @param buffetType the buffet to show
     @param buffetLevel the buffet level
     */
    public CafeBuffetScreen( int buffetType, int buffetLevel, short upgradeCost ) {
        // start the music
        MusicPlayer.switchTrack(38, 0, true, true);
        MusicPlayer.setChannelParam(0, 1);
        MusicPlayer.rewind();

        // display the panel
        initTitledPanel( StringTable.getString( 2752513 ));
        
        // save the info
        this.buffetType = buffetType;
        this.buffetLevel = buffetLevel;
        this.upgradeCost = upgradeCost;
        // buffetType indexes popstarsService as well as the 8-entry size tables above, so it must
        // be valid for both.
        this.buffetInfo = ServiceConfig.serviceTable.popstarsService[ this.buffetType ];

        // figure out the item size
    		int itemWidth = ( ( widths[ buffetType ] ) / 32 ) * 32;
    		// 240 rounds down to 224 (7 * 32), so the item is 192 x 224 and is centred on the
    		// screen.
    		int itemHeight = ( ( heights[ buffetType ] ) / 32 ) * 32;
    		
    		// show the buffet
    		addElement( new BuffetItemButton( ( screenWidth - itemWidth ) / 2, ( screenHeight - itemHeight ) / 2, this.buffetInfo, true, false ));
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
    		int result = super.pollResult();
    		
    		// Both the return and previous buttons report 99. A released key 4 also pops the
    		// screen. onStep still runs after either pop.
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
	        	int priceCrowns = this.buffetInfo.crowns;
			int priceRubies = this.buffetInfo.rubies;
			int priceSapphires = this.buffetInfo.sapphires;
			
		    	// check if we can afford it
            if (( ServiceConfig.serviceTable.crowns >= priceCrowns ) && ( ServiceConfig.serviceTable.rubies >= priceRubies ) && ( ServiceConfig.serviceTable.sapphires >= priceSapphires )) {
            		// buy it and submit the prize
            		final Reward myPrize = new Reward();
        			
        			// Reached only when crowns, rubies and sapphires each cover their price, and
        			// an exact balance is enough. The reward carries the type, the level and the
        			// upgrade cost.
        			myPrize.id = this.buffetType;
        			myPrize.amount = this.buffetLevel;
        			myPrize.kind = this.upgradeCost;
        			
        			NetworkUtils.submitReward( myPrize, true );

            		// log the purchase
            		NetworkUtils.logCurrencyChange( priceCrowns, priceRubies, priceSapphires, "Cafe buffet upgraded" );
            		
                // immediately pop
            	
                while ( SceneManager.isEmpty() == false ) {
                    // This empties the whole scene stack, not just this screen.
                    SceneManager.pop();
                }
            } else {
            		// get the cancel sound
            		int soundId = 3;
            		
            		// Sound 2 means crowns are short, and 4 means crowns and rubies are both
            		// short. Every other shortage, including rubies alone, keeps 3.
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
            		int errorId = 2752515;
            		
            		if ( priceCrowns > ServiceConfig.serviceTable.crowns ) {
            			errorId = 2752514;
            		}
            		
            		// The sapphire check runs last, so its message wins when crowns are also
            		// short. A shortage of rubies alone keeps the default message.
            		if ( priceSapphires > ServiceConfig.serviceTable.sapphires ) {
            			errorId = 2752516;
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
