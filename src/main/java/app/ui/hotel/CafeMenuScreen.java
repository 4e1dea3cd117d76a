package app.ui.hotel;

import c.a.a.a.d.KeyInput;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.loader.Achievement;
import app.loader.TaskRunner;
import app.mathutil.StringTable;
import app.economy.MusicPlayer;

/**
 Shows the cafe menu.
 */
public final class CafeMenuScreen extends Screen2 {
	
    //=============================================================================
    // game logic data
    //=============================================================================
    
	/** Detail string IDs, one per task. */
    public static final int [] STRING_IDS = {
        0x120002, 0x120004, 0x120006, 0x120008, 0x12000a, 0x12000c, 0x12000e, 0x120010, 0x120012, 0x120014,
        0x120016, 0x120018, 0x12001a, 0x12001c, 0x12001e, 0x120020, 0x120022, 0x120024, 0x120026, 0x120028,
        0x12002a, 0x12002c, 0x12002e, 0x120030, 0x120032, 0x120034, 0x120036, 0x120038, 0x12003a, 0x12003c,
        0x12003e };
    
    /**
     * It is passed to restartWith together with its own length.
     */
    private static short [] ROW_DATA = {
        0x3351, 0x3903, 0x3350 };
    //=============================================================================
    // state
    //=============================================================================
    /** Scrolled list of tasks. */
    ScrollBar list;
    /** an array of all tasks */
    Achievement[] items;
    
    /**
     Constructs the cafe menu screen.
     */
    public CafeMenuScreen() {
        // display the panel
        initTitledPanel( StringTable.getString( 0x120000 ));
        
        // start the sounds
	    MusicPlayer.restartWith(ROW_DATA.length, ROW_DATA, 2, 0, 3);
	    // This track starts after restartWith, and leaving the screen undoes it with skipTrack and
	    // restart.
	    MusicPlayer.switchTrack(1, 0, true, true);
	    MusicPlayer.rewind();
	    
        // create the task list
        final int numTasks = STRING_IDS.length;

        int itemMargin = screenHeight / 10;
        int itemHeight = screenHeight - itemMargin - 8;
        // Rows are a seventh of a panel height apart, and items are indented a twelfth of a panel
        // width.
        int itemPadding = ( ItemDetailScreen.getPanelHeight() / 7 );
        int itemOffset = ( ItemDetailScreen.getPanelWidth() / 12 );
        
        	// The scroll extent is the full content height minus the visible height.
        	this.list = new ScrollBar( 8, itemMargin, screenWidth - 16, itemHeight, ( numTasks * ( ItemDetailScreen.getPanelHeight() + itemPadding )) - itemHeight, true );
        
        	// get a list of all achievements
    		this.items = TaskRunner.getGroups();
    		
    		// loop through all tasks and add them
        for (int i = 0; i < this.items.length; ++i) {
            // create an item detail screen for this task
            String nameString = StringTable.getString( this.items[i].gameId );
            // STRING_IDS is indexed in step with the task groups, so there can be at most 31
            // groups.
            String detailString = StringTable.getString(STRING_IDS[i]);
            // Incomplete tasks stay -1. Complete ones get 0 below 30 points, 1 for 30 to 40
            // inclusive, and 2 above 40.
            int itemStatus = -1;
            
            // is the item complete?
            if ( this.items[i].isComplete() == true ) {
            		// yes, determine the level
            		if ( this.items[i].points < 30 ) {
            			itemStatus = 0;
            		}
            		
            		if (( this.items[i].points >= 30 ) && ( this.items[i].points <= 40 )) {
            			itemStatus = 1;
            		}
            		
            		if ( this.items[i].points > 40) {
            			itemStatus = 2;
            		}
            }
            
			final ItemDetailScreen newItem = new ItemDetailScreen( itemOffset, itemPadding + ((ItemDetailScreen.getPanelHeight() + itemPadding) * i), nameString, detailString, itemStatus );
			
			// add the item
	        this.list.addChild(newItem);
        }
        
		// add the widgets to the screen
        addElement( this.list );
        addElement( new SpriteButton( 0x1301, screenWidth + screenWidth / 16, screenHeight / 2, false ));
        
        // create the buttons
        final StateButton buttonReturn = new StateButton( false,  4662, screenWidth, 0 );
        
        // set the button actions
        buttonReturn.setAction( 1, 99 );

        // add the buttons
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
			// The music is restored before the pop on both the button and key paths.
			MusicPlayer.skipTrack();
			MusicPlayer.restart();
			SceneManager.pop();
		} else if ( KeyInput.isReleased( 4 ) == true ) {
			MusicPlayer.skipTrack();
			MusicPlayer.restart();
			SceneManager.pop();
		}
		
		return result;
    }
    
    
    /**
     Handles the next step.
     
     @param result the event
     */
    @Override
    protected final void onStep( int result ) {
        switch ( result ) {
        case 10:
        		// query the selection
        		this.selector.getSelected();
        		
        		break;
        		
        default:
        		break;
        }
    }
}
