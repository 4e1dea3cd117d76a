/*
 * Runs the in-app shop: the constructor starts a purchase-permission check and store
 * initialization, builds a horizontal list with one ShopItemButton per non-null product id, and
 * shows a loading spinner. handleInput then acts as a per-frame poll over static queued tasks (the
 * permission check, the product query, three daily-count queries and the purchase itself),
 * starting any that are missing and consuming any that finish. Tapping a button sets the static
 * selectedItem, which handleInput checks against daily limits before it starts a purchase or shows
 * a message screen. The busy flags and selectedItem are static, so ShopItemButton and onChoice see
 * the same state.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.frame.FrameTimer;
import app.input.KeyInput;
import app.minigame.MinigameManager;
import app.purchase.store.InAppStore;
import app.purchase.store.StoreProduct;
import app.script.ScriptPlayer;
import app.sprite.AnimatedActor;
import app.tasks.QueuedBooleanTask;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedObjectArrayTask;
import app.tasks.QueuedTask;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen.TouchTracker;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

import com.gameanalytics.RFGameAnalytics;

public final class ShopScreen extends Screen
{ static QueuedBooleanTask pendingPurchase;
   /**
    * Indexed like productIds, so slots whose id is null stay null.
    */
   private static ShopItemButton[] productButtons;
 
  static QueuedIntTask pendingSapphirePurchase;
  static QueuedTask pendingRubyPurchase;
  static QueuedObjectArrayTask pendingLoad;
  static QueuedTask activeRequest;
  static String statusText;
  public static boolean busy;
  public static boolean busyLoading;
  public static boolean busyPurchase;
  public static boolean busyDialog;
  private static String loadingMessage;
  /**
   * Null entries get no button and never match a loaded product, because equals with a null
   * argument is false.
   */
  public static String[] productIds = { null, null, null, null, null, null, 
		  "com.kreamedie.pixeline.stjernehotellet.de.rubies40fix",
		  "com.kreamedie.pixeline.stjernehotellet.de.rubies75fix",
		  "com.kreamedie.pixeline.stjernehotellet.de.rubies120fix",
		  "com.kreamedie.pixeline.stjernehotellet.de.rubies275fix",
		  "com.kreamedie.pixeline.stjernehotellet.de.rubies500fix",
		  "com.kreamedie.pixeline.stjernehotellet.de.rubies1000fix",
		  "com.kreamedie.pixeline.stjernehotellet.de.suncoins50000",
		  "com.kreamedie.pixeline.stjernehotellet.de.suncoins200000",

      "com.kreamedie.pixeline.stjernehotellet.de.sapphires1", 
      "com.kreamedie.pixeline.stjernehotellet.de.sapphires10", 
      "com.kreamedie.uni.pixeline.stjernehotelletDE.sapphires50" };
  /**
   * Static and reset in the constructor; once it is true, handleInput releases the ad slot and
   * pops the screen.
   */
  private static boolean purchaseSucceeded = false;
  public static int productCount;
   /**
    * An entry becomes true once a price label for that product is known, which also lets its
    * button accept taps.
    */
   public boolean[] productOwned;
 public NullPurchaseListener inventory = new NullPurchaseListener();
   private QueuedTask initRequest; 
 /**
  * Aligned with productIds by index after loading, and null until the product query succeeds.
  */
 static StoreProduct[] products;
 /**
  * -1 means nothing is selected, and handleInput resets it after every purchase attempt or refused
  * selection.
  */
 static int selectedItem = -1;
 /**
  * Set once a purchase is started for the selected item, so the limit check does not run again
  * until the result arrives.
  */
 static boolean purchasePending = false;
 static boolean adsUnlocked = false;
 ScriptPlayer adSlot;
 static QueuedIntTask pendingCrownPurchase;
 private ScrollPanel productList;
 private boolean listShown;
 private Icon closeButton;
 private TowerSprite restoreButton;
 static QueuedIntTask pendingCrownSlot;
 private ObjectSprite loadingSpinner;
 private TextButton loadingLabel;
 /**
  * These three hold counts returned by the daily-count queries; -1 means unknown and makes
  * handleInput request the count again.
  */
 private int selectedRubyIndex;
 private int selectedSapphireIndex;
 private int selectedCrownIndex;
 private CodeEntryScreen currentProduct;
 
public static void setSelectedItem(int item){
	 selectedItem = item;
 }

  public ShopScreen()
  {
	   // The permission result is read later by handleInput and copied into adsUnlocked.
	   pendingPurchase = ServiceConfig.sbvService.checkIfUserIsAllowedToBuy(ServiceConfig.dataSet.sessionId);
	    pendingPurchase.start();
   	selectedRubyIndex = -1;
   	selectedSapphireIndex = -1;
   	selectedCrownIndex = -1;
	adsUnlocked = false;
	products = null;
	currentProduct = null;
    busy = false;
    busyLoading = false;
    busyPurchase = false;
    busyDialog = false;
    
    productCount = productIds.length;
    productOwned = new boolean[productCount];
    for(int i = 0; i < productOwned.length; i++) {
    	productOwned[i] = false;
    }
	// The store is initialized here, before handleInput first calls queryProducts.
	InAppStore.init(this.inventory, ServiceConfig.dataSet.sessionId);
	initRequest = InAppStore.completeFlow();
	initRequest.start();
	adSlot = ScriptPlayer.create((short) 14596);
	
	if(adSlot != null)
		MusicPlayer.playPrevious();       
	
	initWithTitle(StringTable.getString(1310720));
        
    productButtons = new ShopItemButton[productCount];
    int numButtons = productCount;
    
    int buttonId = 0;
    // With the default item width of 200, the gap is 33.
    int gap = ShopItemButton.getItemWidth()/6;
    
    int col = 0;
    // Counts non-null ids to size the scroll content. With 11 ids, item width 200 and gap 33,
    // the width is (200+33)*12 + 50 = 2846.
    for(int button=0; button < numButtons; button++){
    	if(productIds[button] != null){
    		col +=1;
    	}
    }
    // One extra slot of room at the end of the list
    col += 1;
    productList = new ScrollPanel(8, contentHeight/2 - ShopItemButton.getItemHeight()/2, contentWidth-16, (int)(ShopItemButton.getItemHeight()*1.5f), (ShopItemButton.getItemWidth()+gap)*col+(ShopItemButton.getItemWidth()/4), false);

    for(int button=0; button < numButtons; button++){
        if(productIds[button] != null){
    		// Buttons are placed by their position among the non-null ids, so x runs 33, 266, 499
    		// and so on for items 200 wide.
    		productButtons[button] = new ShopItemButton(gap+(ShopItemButton.getItemWidth()+gap)*buttonId, 0, button, this);
    		productList.addChild(productButtons[button]);
            buttonId += 1;
        }
    }
    
    // The array has one entry per id except the last, with at least one entry; slots for null ids
    // stay 0, and ids 6 to 15 get 0, 233 and so on up to 2097.
    float[] snapPoints = new float[Math.max(1, numButtons-1)];
    
    buttonId = 0;
    for (int i=0 ; i<snapPoints.length ; i++) {
    	if (productIds[i] == null) continue;
    	snapPoints[i] = (ShopItemButton.getItemWidth()+gap)*buttonId;
    	buttonId +=1;
    }
    
    productList.setSnapPoints(snapPoints);
    listShown = false;
    // The list is neither added nor enabled until showProductList runs after products load.
    productList.enabled = false;
    
    closeButton = new Icon(4866, contentWidth+contentWidth/16, contentHeight/2, false);
    addElement(closeButton);

    TowerSprite towerSprite = new TowerSprite(false, 4662, contentWidth,0);
    towerSprite.setColor(1, 99);
    addElement(towerSprite);

    purchaseSucceeded = false;
    
    // The button built with 100 matches the command 100 that handleInput answers by pushing
    // InfoScreen.
    if (ServiceConfig.reachable) {
    	restoreButton = new TowerSprite(false, 4726, contentWidth, contentHeight);
    	restoreButton.setColor(1, 100);
    	addElement(restoreButton);
    }
    
    int centerX = contentWidth/2;
    int centerY = contentHeight/2;
    loadingSpinner = new ObjectSprite(new AnimatedActor((short) 14572), centerX, centerY-36, false);
    addElement(loadingSpinner);
    loadingLabel = new TextButton(contentWidth/8, centerY , contentWidth-contentWidth/4, 144, 0, StringTable.getString(3670031), 0);	
    loadingLabel.shadow = true;
    loadingLabel.multiline = false;
    addElement(loadingLabel);
  }
  
  /**
   * The null checks let this run every frame after loading without removing the views twice.
   */
  private void clearLoadingViews() {
	  if (loadingSpinner!=null) removeElement(loadingSpinner); 
	  if (loadingLabel!=null) removeElement(loadingLabel); 
	  loadingSpinner=null;
	  loadingLabel=null;
  }
  
  private void showProductList() {
	  if (listShown) return;
	  
	  addElement(productList);
	  listShown = true;
	  productList.enabled = true;
	  // Re-add so the close button is drawn above the list
	  removeElement(closeButton);
	  addElement(closeButton);
	  // Touches tracked so far are cleared at the moment the list appears.
	  TouchTracker.clearAll();
  }

  @Override
  public final int handleInput()
  { 
	  int command = super.handleInput();
	  
	  MusicPlayer.initRandom();
	  if(adSlot != null){
	      // The frame delay is clamped at zero and shifted right by 16 bits before stepping.
	      adSlot.step(Math.max(0, FrameTimer.getCurrentDelay()) >> 16);
			
		} 
	  	
	  	// A failed check leaves adsUnlocked false, which blocks every purchase at the limit check
	  	// below.
	  	if (pendingPurchase!=null && pendingPurchase.isFinished()) {
	  		if (pendingPurchase.isReady()){ 
	  			adsUnlocked = pendingPurchase.value;
	  		}
	  		
	  		pendingPurchase = null;
	  	}
	  	
	  	if (QueuedTask.isActive(pendingLoad)) {

	  		busy = false;
	  		clearLoadingViews();
	  		showProductList();
	  		// Loaded products are matched by id so that products[i] lines up with productIds[i]
	  		// and with the button at index i, and ids the store did not return stay null. On
	  		// failure, products stays null and pendingLoad is cleared, so a new query starts on
	  		// the next frame.
	  		if (pendingLoad.isReady()) {
	  			StoreProduct[] loadedProducts = (StoreProduct[])pendingLoad.value;
	  			products = new StoreProduct[productCount];
	  			for (int i=0 ; i<productCount ; i++) {
	  				for (int j=0 ; j<loadedProducts.length ; j++) {
	  					if (loadedProducts[j].id.equals(productIds[i])) {
	  						products[i] = loadedProducts[j];
	  						break;
	  					}
	  				}
	  			}
	  		} else {
	  			statusText = pendingLoad.getMessage();
	  		}
	  		pendingLoad = null;
	  	}
	  	
	  	if (QueuedTask.isActive(pendingRubyPurchase)) {
	  		busy = false;
	  		if (pendingRubyPurchase.isReady()) {
	  			// Bundle amounts are looked up by the same selectedItem index as the product.
	  			int crownAmount = ServiceConfig.dataSet.crownBundleAmount[selectedItem];
	  			int rubyAmount = ServiceConfig.dataSet.rubyBundleAmount[selectedItem];
	  			int sapphireAmount = ServiceConfig.dataSet.sapphireBundleAmount[selectedItem];
	  			CurrencyTracker.logSpend(crownAmount, rubyAmount, sapphireAmount, "Shop purchase");
	  			purchaseSucceeded = true;
	  			
	  			StoreProduct product = products[selectedItem];
	  			// The price is sent in hundredths, so 1.99 becomes 199.
	  			RFGameAnalytics.LogBusinessDataEvent(product.id, product.currency, Math.round(product.price*100));
	  			
	  			// Active time is reported in five-minute blocks: 1,500,000 ms is 25 minutes, which
	  			// gives 5.
	  			String[] shopListInfo = {"Time", ""+(((int)(FrameTimer.getActiveTime() / 60000)) / 5),
	  					"Crown amount", ""+crownAmount, 
	  					"Ruby amount", ""+rubyAmount, 
	  					"Times bought rubies", ""+ServiceConfig.dataSet.timesPurchasedRubies,
	  					"Sapphire amount", ""+sapphireAmount, 
	  					"Times bought sapphires", ""+ServiceConfig.dataSet.timesPurchasedSapphires};
	  			
	  			CurrencyTracker.logEventArray("Rubyshop sale", shopListInfo);
	  			if (rubyAmount>0) {
		  			// The count is checked before it is incremented, so loadPendingSale runs only
		  			// for the first ruby purchase.
		  			if (ServiceConfig.dataSet.timesPurchasedRubies<=0) 
		  				MinigameManager.loadPendingSale();
		  			ServiceConfig.dataSet.timesPurchasedRubies+=1;
	  			}
	  			if(sapphireAmount > 0){
	  				ServiceConfig.dataSet.timesPurchasedSapphires +=1;
	  			}
	  			statusText = "Purchase Successful";
	  			
	  			// Resetting the counts to -1 makes handleInput fetch fresh daily counts before
	  			// another purchase is checked.
	  			selectedRubyIndex = selectedSapphireIndex = selectedCrownIndex = -1;
	  		} else {
	  			showDialog(new Dialog("", StringTable.getString(131077), 4661, -1));
	  			statusText = pendingRubyPurchase.getMessage();
	  		}
	  		// On success or failure, the purchase task, the pending flag and the selection are all
	  		// cleared so the next tap can start over.
	  		pendingRubyPurchase = null;
	  		purchasePending = false;
	  		selectedItem = -1;
	  	}
	  	
	  	// Each daily-count task keeps its value and is dropped on success; on failure it is
	  	// restarted and polled again on the next frame.
	  	if (QueuedTask.isActive(pendingCrownSlot)) {
	  		busyDialog = false;
	  		if (pendingCrownSlot.isReady()) {
	  			selectedCrownIndex = pendingCrownSlot.value;
	  			pendingCrownSlot = null;
	  		} else {
	  			statusText = pendingCrownSlot.getMessage();
	  			pendingCrownSlot.start();
	  		}
	  	}
	  	
	  	if (QueuedTask.isActive(pendingCrownPurchase)) {
	  		busyLoading = false;
	  		if (pendingCrownPurchase.isReady()) {
	  			selectedRubyIndex = pendingCrownPurchase.value;
	  			pendingCrownPurchase = null;
	  		} else {
	  			statusText = pendingCrownPurchase.getMessage();
	  			pendingCrownPurchase.start();
	  		}
	  	}
	  	
	  	if (QueuedTask.isActive(pendingSapphirePurchase)) {
	  		busyPurchase = false;
	  		if (pendingSapphirePurchase.isReady()) {
	  			selectedSapphireIndex = pendingSapphirePurchase.value;
	  			pendingSapphirePurchase = null;
	  		} else {
	  			statusText = pendingSapphirePurchase.getMessage();
	  			pendingSapphirePurchase.start();
	  		}
	  	}
	  	
	  	if (products!=null) {
		  	clearLoadingViews();
		  	showProductList();
	  	}
	  	
	  	// A count query is issued only when the count is unknown and no query for it is pending,
	  	// so each query runs at most once at a time.
	  	if (selectedCrownIndex < 0) {
	  		if (pendingCrownSlot==null) {
	  			pendingCrownSlot = ServiceConfig.sbvService.getCrownsBoughtToday(ServiceConfig.dataSet.sessionId);
	  			pendingCrownSlot.start();
	  		}
	  	}
	  	
	  	if (selectedRubyIndex < 0) {
	  		if (pendingCrownPurchase==null) {
	  			pendingCrownPurchase = ServiceConfig.sbvService.getRubysBoughtToday(ServiceConfig.dataSet.sessionId);
	  			pendingCrownPurchase.start();
	  		}
	  	}
	  	
	  	if (selectedSapphireIndex<0) {
	  		if (pendingSapphirePurchase==null) {
	  			pendingSapphirePurchase = ServiceConfig.sbvService.getSapphiresBoughtToday(ServiceConfig.dataSet.sessionId);
	  			pendingSapphirePurchase.start();
	  		}
	  	}
	  	
	  	if (products==null) {
	  		// Load product list
	  		if (pendingLoad==null) {
		  		pendingLoad = InAppStore.queryProducts();
		  		activeRequest = pendingLoad;
		  		pendingLoad.start();
		  		
		  		statusText = null;
		  		// busy blocks onChoice and ShopItemButton taps until the load result is handled.
		  		busy = true;
		  		loadingMessage = StringTable.getString(3670031);	
	  		}
	  	}
	  	
	  	if (selectedItem>=0 && !purchasePending && products!=null) {
	  		
	  		boolean enoughSapphires = ServiceConfig.dataSet.sapphireBundleAmount[selectedItem]+selectedCrownIndex 
                      <= ServiceConfig.dataSet.maxSapphiresADay;
	  		// Each limit adds the selected bundle to a count fetched from the service; for
	  		// example, a 75-ruby bundle with 450 already counted and a limit of 500 gives 525,
	  		// which fails.
	  		boolean enoughRubies = ServiceConfig.dataSet.rubyBundleAmount[selectedItem]+selectedRubyIndex 
                                   <= ServiceConfig.dataSet.maxRubiesADay;
	  		boolean enoughCrowns = ServiceConfig.dataSet.crownBundleAmount[selectedItem]+selectedSapphireIndex
                                   <= ServiceConfig.dataSet.maxCrownsADay;
	  		if (adsUnlocked && enoughSapphires && enoughRubies && enoughCrowns) {
	  			if (pendingRubyPurchase==null) {
	  				String productId = products[selectedItem].id;
	  				if (productId!=null) {
			  			pendingRubyPurchase = InAppStore.startPurchase(productId);
			  			activeRequest = pendingRubyPurchase;
			  			pendingRubyPurchase.start();
			  			statusText = null;
			  			busy = true;
			  			loadingMessage = StringTable.getString(3670032);
	  				}
	  			}
	  			
	  			// Set even when a purchase task already exists, so this block does not start a
	  			// second one.
	  			purchasePending = true;
	  		} else {
	  			// A refused selection closes the shop and pushes a message screen instead.
	  			selectedItem = -1;
	  		    adSlot.release();
	  		    adSlot = ScriptPlayer.create((short) 14597);
	  			if(adSlot != null)
	  				MusicPlayer.playPrevious();       	
	  		  	MusicPlayer.initRandom();
	  		    adSlot.step(100);
	  			ScreenManager.pop();
	  		    String headerText = StringTable.getString(3604497);
	  		    String msg = StringTable.getString(3604501);

	  			// The sapphire check takes precedence over the crown check, and refusals for
	  			// rubies or for a failed permission check keep the default message.
	  			if(!enoughSapphires){
	  				headerText = StringTable.getString(3604497);
		 	    	msg = StringTable.getString(3604503);
		 	    }else if(!enoughCrowns){
		 	    	headerText = StringTable.getString(3604497);
		 			msg = StringTable.getString(3604502);
		 	    }
	  			
	  			
	  	        ScreenManager.push(new MessageScreen(headerText, msg));
	  			
	  		}
	  	}
	  	
	  	if (!busy && !busyLoading && !busyPurchase && busyDialog) {
	  	}
	  	
	  	for(int i = 0; i < productCount; i++) {
	  		if(!productOwned[i]) {
	  			String productId = null;
	            
	        	// The price label and currency are combined only while no purchase is running, and
	        	// the resulting text is only tested for null.
	        	if (products != null && pendingRubyPurchase == null) {
	        		productId = products[i] != null ? products[i].priceLabel + " " +products[i].currency : null;
	        	}
	        	
	  			
	  			
	  			if(!(productId == null)){
	  				productButtons[i].init();
	  				// Marking the product owned here is what lets ShopItemButton.update accept
	  				// taps on it.
	  				productOwned[i] = true;
	  			}
	  		}
	  	}
	  	// Closing is ignored while an item is selected or a purchase is pending.
	  	if(((command == 99) || KeyInput.isKeyReleased(4)) && selectedItem == -1 && !purchasePending){
	  		adSlot.release();
	  		ScreenManager.pop();
	  	}else if(command == 100){
	  		ScreenManager.push(new InfoScreen());
	  	}
	  	if(purchaseSucceeded){
	  		adSlot.release();
	  		ScreenManager.pop();
	  	}
	  	return command;
  }
  
  
  @Override
  protected final void onChoice(int id) {
	  // Choices are ignored while any busy flag is set, and id 10 takes the dialog's choice as the
	  // selected item.
	  if (busy || busyLoading || busyPurchase || busyDialog) return;
	  
	  switch (id) {
	  case 10:
    		selectedItem = dialog.getChoice();
    		break;
    	default:
    		break;
	  }
  }
  
  @Override
  public final void update(){
	  super.update();
  }


}
