package app.ui.hotel;

import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.collections2.ObjectList;
import c.a.a.a.d.KeyInput;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.CafeCook;
import app.webservice.Prize;
import app.cooking.NetworkUtils;
import app.mathutil.StringTable;

/**
 Shows the visitor catalog.
 */
public final class CafeVisitorListScreen extends Screen2 {
    
    private int buffetId;
    private short buffetLevel;
    
    // the listed cooks
    protected ObjectList pendingList;
    
    ScrollBar listWidget;
    
    /**
     Constructs the visitor list screen.
     
     @param buffetId the buffet ID
     @param buffetLevel the buffet level
     */
    public CafeVisitorListScreen( int buffetId, short buffetLevel ) {
        // call the parent
        super();
        
        // save my info
        this.buffetId = buffetId;
        this.buffetLevel = buffetLevel;
        
        // add the items
        this.pendingList = new ObjectList();
        
        for ( int i1 = 0; i1 < ServiceConfig.serviceTable.zooService.length; i1++ ) {
        		// get the cook
        		CafeCook cookInfo = ServiceConfig.serviceTable.zooService[ i1 ];
        		// A cook is listed if it is unlocked or at least one is owned. Locked cooks with
        		// none owned are skipped.
        		boolean hasCook = NetworkUtils.getCookCount( cookInfo ) > 0;
        		
        		// check if the cook is not locked or if the cook count is greater than 0
        		if (( cookInfo.locked == false ) || hasCook ) {
        			// add the cook
        			this.pendingList.add( cookInfo );
        		}
        }
        
        // display the panel
        initTitledPanel( StringTable.getString( 0x290000 ));

        // sort the items; each pass stops at the last swap of the pass before
        ObjectList itemsChosen = this.pendingList;
        // This is a bubble sort. Each pass stops at the position of the previous pass's last swap,
        // because everything past it is already in order. It ends after a pass with no swaps, and
        // an empty or one-item list does no passes.
        int sortLimit = itemsChosen.getSize();
        int updatesLeft;

        do {
        		updatesLeft = 0;
        		
        		for ( int i2 = 1; i2 < sortLimit; i2++ ) {
	    			// get the CafeCook for the current slot and the previous slot
	    			CafeCook prevItem = (CafeCook) itemsChosen.get( i2 - 1 );
	    			CafeCook currItem = (CafeCook) itemsChosen.get( i2 );
	    			
	    			boolean needToSwap = false;
	
	    			// check if we need to swap the items
	    			if (currItem.featured && !prevItem.featured) {
	    				// Featured cooks move ahead of non-featured ones.
	    				needToSwap = true;
	    			} else if (prevItem.featured && !currItem.featured) {
	    				needToSwap = false;
	    			} else {
		    			// Within the same featured group, any ruby price sorts by rubies
		    			// ascending, so zero-ruby cooks come first. Otherwise the sort is by
		    			// crowns ascending. Ties never swap, so their order is kept.
		    			if (prevItem.rubies > 0 || currItem.rubies > 0) {
		    				needToSwap = prevItem.rubies > currItem.rubies;
		    			} else if (prevItem.crowns != currItem.crowns) {
		    				needToSwap = prevItem.crowns > currItem.crowns;
		    			}
	    			}
	    				
	    			// swap (if needed)
		    		if ( needToSwap ) {
		    			updatesLeft = i2;
		    			
		    			itemsChosen.set( i2 - 1, currItem );
		    			itemsChosen.set( i2, prevItem );
		    		}
	    		}
        		
        		// 0 when nothing swapped, which ends the loop.
        		sortLimit = updatesLeft;
        } while ( updatesLeft > 0 );

		// figure out some offsets
		int numItems = this.pendingList.getSize();
		// 56 matches the scroll bar's top edge, and 8 leaves a bottom margin.
		int listHeight = screenHeight - 56 - 8;
		
		// make sure the sizes are initialized
		VisitorItemWidget.getRowHeight();
		
		int spacingW = VisitorItemWidget.getLabelWidth() / 4;
		// The column stride is the widest item plus the label width, plus a quarter of the label
		// width. At full size that is 192 + 110 + 27 = 329.
		int nameOff = VisitorItemWidget.getLabelWidth();
		
		for ( int i3 = 0; i3 < numItems; i3++ ) {
			// Content length is (numItems + 1) strides, one more than the item count.
			nameOff = Math.max( nameOff, VisitorItemWidget.getItemWidth( ((CafeCook) this.pendingList.get( i3 )).id ) + VisitorItemWidget.getLabelWidth() );
		}
		
		// add the scroll bar
		this.listWidget = new ScrollBar( 8, 56, screenWidth - 16, listHeight, ( numItems + 1 ) * ( nameOff + spacingW ), false );
		
	    // show the cooks
	    for ( int i4 = 0; i4 < numItems; i4++ ) {
	    		// get the cook
	    		CafeCook cookInfo = (CafeCook) this.pendingList.get( i4 );
	    		
	    		// check if the cook can be dispatched
	    		boolean hasCook = NetworkUtils.getCookCount( cookInfo ) > 0;
	    		
	    	    // create the list item
	            final VisitorItemWidget itemButton = new VisitorItemWidget(( nameOff + spacingW ) * i4 + spacingW, 0, cookInfo, false, hasCook );

	    		// add it to the item list
	    		this.listWidget.addChild( itemButton );
	    }
	    
	    // There is one snap point per item except the last, and at least one. An empty list gets a
	    // single point at 0, and three items give 0 and 329.
	    float[] snapPointValues = new float[ Math.max( 1, numItems - 1 ) ];

	    for ( int i5 = 0; i5 < snapPointValues.length; i5++) {
	        snapPointValues[i5] = ( nameOff + spacingW ) * i5;
	    }
	    
		this.listWidget.setSnapPoints( snapPointValues );
		
        // add the widgets to the screen
        addElement( this.listWidget );
        addElement( new SpriteButton( 5966, screenWidth + screenWidth / 16, screenHeight / 2, false ));
        
        // create the buttons
        final StateButton buttonReturn = new StateButton( false,  4662, screenWidth, 0 );
        
        // set the button actions
        buttonReturn.setAction( 1, 99 );

        // add the buttons
        addElement( buttonReturn );
    }
    
    
    /**
     Polls the next result.
     
     @return the result
     */
    @Override
    public final int pollResult() {
    	    // call the parent first
    		final int result = super.pollResult();

    		if ( result == 99 ) {
				// pop the screen

				SceneManager.pop();
			} else if ( KeyInput.isReleased( 4 ) == true ) {
				// pop the screen
				
				SceneManager.pop();
			}
    		
        return result;
    }
    
    
    /**
     Called when an action occurs.
     
     @param action the action result
     */
    @Override
    protected final void onStep( final int action ) {
      switch (action) {
      case 10:	// 10 - Buy
    	    // get the cook
    	    int cookIndex = this.selector.getSelected();
    		  // The selected index refers to pendingList in its sorted order.
    		  CafeCook cookInfo = (CafeCook) this.pendingList.get( cookIndex );
    		  
			  // dispatch the visitor
			  this.dispatchVisitor( cookInfo );

    	    // pop the screen
      		SceneManager.pop();
    	    
          break;
      default:
          ;
      }
    }


    /**
     Dispatches a visitor.
     
     @param cookInfo the cook info
     */
    public final void dispatchVisitor( CafeCook cookInfo ) {
  		// Also called from CafeVisitorScreen and VisitorItemWidget.
  		final Prize myPrize = new Prize();

			// submit the prize
			myPrize.extra = cookInfo.id;
			// Expiry is an absolute play-time value: current play seconds plus the cook's
			// duration.
			myPrize.expires = CurrencyTracker.playTimeSeconds() + cookInfo.duration;
			myPrize.amount = this.buffetId;
			myPrize.kind = this.buffetLevel;
			
			NetworkUtils.submitPrize( myPrize, cookInfo, true );
    }
}
