/*
 * Shop screen that loads the store catalog, shows a horizontally scrolling grid of ShopItem tiles,
 * and runs purchases. The constructor starts a purchase-permission check, initializes billing and
 * builds the grid, which stays hidden behind a loading header and note. pollResult is the
 * per-frame driver. It collects the results of the static tasks (permission, catalog, purchase,
 * and the sapphire, ruby and crown requests) and starts any that are missing. It also checks a
 * selected slot against the currency limits, then either starts a purchase or pops to a limit
 * message. Selection, busy flags and the catalog are static fields shared with ShopItem.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.animation3.AnimationPlayer;
import app.billing2.BillingManager;
import app.billing2.StoreItem;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.zenrivel.FrameTimer;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.minigame4.MinigameManager;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.TouchInput;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.worker.BoolResult;
import app.worker.IntResult;
import app.worker.ObjectArrayResult;
import app.worker.Task;

import com.gameanalytics.RFGameAnalytics;

public final class ShopScreen extends Screen2 {
  private PinEntryScreen activeDialog;
  private static ShopItem[] itemButtons;
  AnimationPlayer timer;
  
  /**
   * One flag per slot. pollResult sets it once that slot's product has price text, and it is never
   * cleared for this screen.
   */
  public boolean[] itemFlashed;
  
  /**
   * -1 means unknown. pollResult requests the value while it is negative, and a successful
   * purchase resets it to -1 so it is fetched again.
   */
  private int pendingRubies;
  
  private int pendingCrowns;
  
  private int pendingSapphires;
  
  private Task noopTask;
  
  private ScrollBar itemGrid;
  
  private boolean gridAdded;
  
  private SpriteButton titleLabel;
  
  private StateButton extraButton;
  
  private TargetMarker headerImage;
  
  private TextButton closeNote;
  
  public static int productCount;
  
  private static boolean purchaseDone = false;
  
  public static boolean busy2;
  
  public static boolean rubyRequestBusy;
  
  public static boolean crownRequestBusy;
  
  public static boolean loading;
  
  /**
   * The index is the product slot used for iconIds, products, itemFlashed and the serviceTable
   * product arrays. Null slots get no tile.
   */
  public static String[] productIds = new String[] { 
      null, null, null, null, null, null, "com.kreamedie.pixeline.stjernehotellet.de.rubies40fix", "com.kreamedie.pixeline.stjernehotellet.de.rubies75fix", "com.kreamedie.pixeline.stjernehotellet.de.rubies120fix", "com.kreamedie.pixeline.stjernehotellet.de.rubies275fix", 
      "com.kreamedie.pixeline.stjernehotellet.de.rubies500fix", "com.kreamedie.pixeline.stjernehotellet.de.rubies1000fix", "com.kreamedie.pixeline.stjernehotellet.de.suncoins50000", "com.kreamedie.pixeline.stjernehotellet.de.suncoins200000", "com.kreamedie.pixeline.stjernehotellet.de.sapphires1", "com.kreamedie.pixeline.stjernehotellet.de.sapphires10", 
      "com.kreamedie.uni.pixeline.stjernehotelletDE.sapphires50" };
  
  public ShopListener shopListener = new ShopListener();
  
  /**
   * -1 means no selection. It is set by ShopItem.update through setSelectedItem, or by onStep.
   */
  static int selectedItem = -1;
  
  /**
   * Catalog entries reordered by slot. It stays null until a load succeeds, and slots whose id is
   * not in the catalog stay null.
   */
  static StoreItem[] products;
  
  static String statusMessage;
  
  static Task purchaseRequest;
  
  /**
   * Set once a selection passes the limit check. Until the purchase result is handled, it blocks
   * another check and the close path.
   */
  static boolean purchasePending = false;
  
  public ShopScreen() {
    BoolResult boolResult = ServiceConfig.sbvService.checkPurchaseAllowed(ServiceConfig.serviceTable.accountId);
    catalogRequest = boolResult;
    boolResult.start();
    this.pendingSapphires = -1;
    this.pendingCrowns = -1;
    this.pendingRubies = -1;
    // Purchases stay blocked until the permission check started above reports back in pollResult.
    purchaseAllowed = false;
    // Static, so it is cleared here to force a fresh catalog load on the first poll.
    products = null;
    this.activeDialog = null;
    productCount = productIds.length;
    this.itemFlashed = new boolean[productCount];
    for (int i = 0; i < this.itemFlashed.length; i++)
      this.itemFlashed[i] = false; 
    BillingManager.initialize(this.shopListener, ServiceConfig.serviceTable.accountId);
    this.noopTask = BillingManager.createNoopTask();
    this.noopTask.start();
    AnimationPlayer animationPlayer = AnimationPlayer.create((short)14596);
    this.timer = animationPlayer;
    if (animationPlayer != null)
      MusicPlayer.skipTrack(); 
    initTitledPanel(StringTable.getString(1310720));
    itemButtons = new ShopItem[productCount];
    int slotCount = productCount;
    int gridY = screenHeight / 2 - ShopItem.getItemHeight() / 2;
    // Example with 200-pixel tiles: the grid starts 100 pixels above centre and is 300 pixels
    // high.
    int gridHeight = (int)(ShopItem.getItemHeight() * 1.5F);
    ShopItem.getItemHeight();
    int gap = ShopItem.getItemWidth() / 6;
    int endPadding = ShopItem.getItemWidth() / 4;
    int columns = 0;
    int i;
    for (i = 0; i < slotCount; i++) {
      if (productIds[i] != null)
        columns++; 
    } 
    // One column per non-null id plus one. With 11 products, a gap of 33 and end padding of 50,
    // the content width is 12 * 233 + 50 = 2846.
    columns++;
    this.itemGrid = new ScrollBar(8, gridY, screenWidth - 16, gridHeight, columns * (ShopItem.getItemWidth() + gap) + endPadding, false);
    int column = 0;
    for (i = 0; i < slotCount; i++) {
      if (productIds[i] != null) {
        // Tiles step by item width plus gap, offset by one gap: 33, 266, 499 and so on.
        ShopItem shopItem = new ShopItem((ShopItem.getItemWidth() + gap) * column + gap, 0, i, this);
        itemButtons[i] = shopItem;
        this.itemGrid.addChild(shopItem);
        column++;
      } 
    } 
    // Indexed by slot, with length slotCount - 1, so it covers slots 0..slotCount-2. Entries for
    // null slots stay 0.
    float[] snapPoints = new float[Math.max(1, slotCount - 1)];
    column = 0;
    for (i = 0; i < snapPoints.length; i++) {
      if (productIds[i] != null) {
        // Slot 6, the first non-null one, snaps at 0 and slot 7 at 233 with 200-wide tiles.
        snapPoints[i] = (ShopItem.getItemWidth() + gap) * column;
        column++;
      } 
    } 
    this.itemGrid.setSnapPoints(snapPoints);
    this.gridAdded = false;
    // The grid is built but neither added nor enabled until showItemGrid runs.
    this.itemGrid.enabled = false;
    SpriteButton spriteButton = new SpriteButton(4866, screenWidth + screenWidth / 16, screenHeight / 2, false);
    this.titleLabel = spriteButton;
    addElement(spriteButton);
    StateButton stateButton = new StateButton(false, 4662, screenWidth, 0);
    stateButton.setPressedColor(1, 99);
    addElement(stateButton);
    // These flags are static, so each new screen clears what a previous one left behind.
    purchaseDone = false;
    busy2 = false;
    rubyRequestBusy = false;
    crownRequestBusy = false;
    loading = false;
    if (ServiceConfig.muted) {
      StateButton stateButton1 = new StateButton(false, 4726, screenWidth, screenHeight);
      this.extraButton = stateButton1;
      // pollResult answers a result of 100 by pushing a ListScreen.
      stateButton1.setPressedColor(1, 100);
      addElement(this.extraButton);
    } 
    int centerX = screenWidth / 2;
    int centerY = screenHeight / 2;
    TargetMarker targetMarker = new TargetMarker(new SpritePlayer((short)14572), centerX, centerY - 71, false);
    this.headerImage = targetMarker;
    addElement(targetMarker);
    TextButton textButton = new TextButton(screenWidth / 8, centerY, screenWidth - screenWidth / 4, 288, 0, StringTable.getString(3670031), 0);
    this.closeNote = textButton;
    textButton.shadow = true;
    this.closeNote.centered = false;
    addElement(this.closeNote);
  }
  
  /**
   * Safe to call every frame, because the fields are nulled after the first removal.
   */
  private void removeHeaderAndNote() {
    if (this.headerImage != null)
      removeElement(this.headerImage); 
    if (this.closeNote != null)
      removeElement(this.closeNote); 
    this.headerImage = null;
    this.closeNote = null;
  }
  
  /**
   * Runs its body once. Removing and re-adding titleLabel puts it after the grid in the element
   * list.
   */
  private void showItemGrid() {
    if (!this.gridAdded) {
      addElement(this.itemGrid);
      this.gridAdded = true;
      this.itemGrid.enabled = true;
      removeElement(this.titleLabel);
      addElement(this.titleLabel);
      TouchInput.endFrame();
    } 
  }
  
  public static void setSelectedItem(int item) {
    selectedItem = item;
  }
  
  static BoolResult catalogRequest = null;
  
  static Task lastCatalogRequest;
  
  static ObjectArrayResult catalogLoad = null;
  
  static IntResult sapphireRequest = null;
  
  static IntResult rubyRequest = null;
  
  static IntResult crownRequest = null;
  
  static boolean purchaseAllowed = false;
  
  @Override
  protected final void onStep(int step) {
    // Input is ignored while any busy flag is set. Step 10 takes the dialog's mode as the selected
    // slot.
    if (!busy2 && !rubyRequestBusy && !crownRequestBusy && !loading) {
      switch (step) {
        case 10:
          selectedItem = this.dialog.getMode();
          break;
        default:
          break;
      } 
    } 
  }
  
  private static String loadingText = null;
  
  @Override
  public final int pollResult() {
    byte b = 0;
    int result = super.pollResult();
    MusicPlayer.reseed();
    if (this.timer != null)
      this.timer.update(Math.max(0, FrameTimer.getEstimate()) >> 16); 
    if (catalogRequest != null && catalogRequest.isReady()) {
      // purchaseAllowed takes the value only when isRunning() is true, but the request is dropped
      // either way.
      if (catalogRequest.isRunning())
        purchaseAllowed = catalogRequest.value; 
      catalogRequest = null;
    } 
    // On either outcome the busy flag clears and the grid is shown. After a failure, catalogLoad
    // is nulled while products stays null, so a new load starts later in this same poll.
    if (Task.isAvailable(catalogLoad)) {
      busy2 = false;
      removeHeaderAndNote();
      showItemGrid();
      if (catalogLoad.isRunning()) {
        StoreItem[] arrayOfStoreItem1 = (StoreItem[])catalogLoad.value;
        products = new StoreItem[productCount];
        // For each slot, this searches the whole catalog by id. A null slot id never equals a
        // catalog id, so those slots stay null.
        for (int m = 0; m < productCount; m++) {
          for (int n = 0; n < arrayOfStoreItem1.length; n++) {
            if (arrayOfStoreItem1[n].id.equals(productIds[m])) {
              products[m] = arrayOfStoreItem1[n];
              break;
            } 
          } 
        } 
      } else {
        statusMessage = catalogLoad.getMessage();
      } 
      catalogLoad = null;
    } 
    if (Task.isAvailable(purchaseRequest)) {
      busy2 = false;
      if (purchaseRequest.isRunning()) {
        int crowns = ServiceConfig.serviceTable.productCrowns[selectedItem];
        int rubies = ServiceConfig.serviceTable.productRubies[selectedItem];
        int sapphires = ServiceConfig.serviceTable.productSapphires[selectedItem];
        CurrencyTracker.logCurrencyChange(crowns, rubies, sapphires, "Shop purchase");
        purchaseDone = true;
        StoreItem storeItem = products[selectedItem];
        // The price is sent in hundredths, e.g. 1.99 becomes 199.
        RFGameAnalytics.LogBusinessDataEvent(storeItem.id, storeItem.currency, Math.round(storeItem.price * 100.0F));
        // Time is active minutes in 5-minute buckets, e.g. 17 minutes gives 3.
        CurrencyTracker.logEventWithParams("Rubyshop sale", new String[] { "Time", "" + (int)(FrameTimer.getActiveTime() / 60000L) / 5, "Crown amount", "" + crowns, "Ruby amount", "" + rubies, "Times bought rubies", "" + ServiceConfig.serviceTable.rubyPurchaseCount, "Sapphire amount", "" + sapphires, 
              "Times bought sapphires", "" + ServiceConfig.serviceTable.sapphirePurchaseCount });
        if (rubies > 0) {
          // loadPendingSale runs only on the first ruby purchase, before the count is raised.
          if (ServiceConfig.serviceTable.rubyPurchaseCount <= 0)
            MinigameManager.loadPendingSale(); 
          ServiceConfig.serviceTable.rubyPurchaseCount++;
        } 
        if (sapphires > 0)
          ServiceConfig.serviceTable.sapphirePurchaseCount++; 
        statusMessage = "Purchase Successful";
        this.pendingRubies = -1;
        this.pendingCrowns = -1;
        this.pendingSapphires = -1;
      } else {
        // After a failure the dialog is shown. On both paths the request, pending flag and
        // selection are cleared below.
        showDialog(new Dialog("", StringTable.getString(131077), 4661, -1));
        statusMessage = purchaseRequest.getMessage();
      } 
      purchaseRequest = null;
      purchasePending = false;
      selectedItem = -1;
    } 
    if (Task.isAvailable(sapphireRequest)) {
      loading = false;
      // On success the value is stored and the request released. On failure the same task is
      // started again, so no new request is created below.
      if (sapphireRequest.isRunning()) {
        this.pendingSapphires = sapphireRequest.value;
        sapphireRequest = null;
      } else {
        statusMessage = sapphireRequest.getMessage();
        sapphireRequest.start();
      } 
    } 
    if (Task.isAvailable(rubyRequest)) {
      rubyRequestBusy = false;
      if (rubyRequest.isRunning()) {
        this.pendingRubies = rubyRequest.value;
        rubyRequest = null;
      } else {
        statusMessage = rubyRequest.getMessage();
        rubyRequest.start();
      } 
    } 
    if (Task.isAvailable(crownRequest)) {
      crownRequestBusy = false;
      if (crownRequest.isRunning()) {
        this.pendingCrowns = crownRequest.value;
        crownRequest = null;
      } else {
        statusMessage = crownRequest.getMessage();
        crownRequest.start();
      } 
    } 
    if (products != null) {
      removeHeaderAndNote();
      showItemGrid();
    } 
    // A new request starts only while the value is unknown and none is in flight.
    if (this.pendingSapphires < 0 && sapphireRequest == null) {
      sapphireRequest = ServiceConfig.sbvService.requestSapphires(ServiceConfig.serviceTable.accountId);
      sapphireRequest.start();
    } 
    if (this.pendingRubies < 0 && rubyRequest == null) {
      rubyRequest = ServiceConfig.sbvService.requestRubies(ServiceConfig.serviceTable.accountId);
      rubyRequest.start();
    } 
    if (this.pendingCrowns < 0 && crownRequest == null) {
      crownRequest = ServiceConfig.sbvService.requestCrowns(ServiceConfig.serviceTable.accountId);
      crownRequest.start();
    } 
    if (products == null && catalogLoad == null) {
      ObjectArrayResult objectArrayResult = BillingManager.createProductsTask();
      catalogLoad = objectArrayResult;
      lastCatalogRequest = objectArrayResult;
      objectArrayResult.start();
      statusMessage = null;
      busy2 = true;
      loadingText = StringTable.getString(3670031);
    } 
    if (selectedItem >= 0 && !purchasePending && products != null) {
      // a purchase may only go ahead while every currency stays within its limit
      boolean bool1, bool2, bool3;
      // Example: a 10-sapphire product with a count of 45 and a limit of 50 gives 55, which fails.
      if (ServiceConfig.serviceTable.productSapphires[selectedItem] + this.pendingSapphires <= ServiceConfig.serviceTable.sapphireLimit) {
        bool1 = true;
      } else {
        bool1 = false;
      } 
      if (ServiceConfig.serviceTable.productRubies[selectedItem] + this.pendingRubies <= ServiceConfig.serviceTable.rubyLimit) {
        bool2 = true;
      } else {
        bool2 = false;
      } 
      if (ServiceConfig.serviceTable.productCrowns[selectedItem] + this.pendingCrowns <= ServiceConfig.serviceTable.crownLimit) {
        bool3 = true;
      } else {
        bool3 = false;
      } 
      // purchasePending is set even if no task starts here, which keeps this check from repeating
      // every frame.
      if (purchaseAllowed && bool1 && bool2 && bool3) {
        if (purchaseRequest == null) {
          String productId = products[selectedItem].id;
          if (productId != null) {
            Task task = BillingManager.createPurchaseTask(productId);
            purchaseRequest = task;
            lastCatalogRequest = task;
            task.start();
            statusMessage = null;
            busy2 = true;
            loadingText = StringTable.getString(3670032);
          } 
        } 
        purchasePending = true;
      } else {
        // Rejection pops the shop and pushes a message screen. A sapphire failure picks one text
        // and a crown failure another. A ruby-only failure, or a denied permission within all
        // limits, keeps the default text.
        selectedItem = -1;
        this.timer.stop();
        this.timer = AnimationPlayer.create((short)14597);
        if (this.timer != null)
          MusicPlayer.skipTrack(); 
        MusicPlayer.reseed();
        this.timer.update(100);
        SceneManager.pop();
        String str3 = StringTable.getString(3604497);
        String str4 = StringTable.getString(3604501);
        if (!bool1) {
          str3 = StringTable.getString(3604497);
          str4 = StringTable.getString(3604503);
        } else if (!bool3) {
          str3 = StringTable.getString(3604497);
          str4 = StringTable.getString(3604502);
        } 
        SceneManager.push(new TextScreen(str3, str4));
      } 
    } 
    if (!busy2 && !rubyRequestBusy && !crownRequestBusy && loading) {}
    // b walks slots 0 to productCount - 1. Flags are set only while no purchase is in flight and
    // the slot has a catalog entry.
    while (b < productCount) {
      if (!this.itemFlashed[b]) {
        String str;
        if (products != null && purchaseRequest == null && products[b] != null) {
          StoreItem storeItem = products[b];
          str = storeItem.priceText + " " + storeItem.currency;
        } else {
          str = null;
        } 
        if (str != null) {
          ShopItem.reset();
          this.itemFlashed[b] = true;
        } 
      } 
      b++;
    } 
    // Closing is refused while a slot is selected or a purchase is pending.
    if ((result == 99 || KeyInput.isReleased(4)) && selectedItem == -1 && !purchasePending) {
      this.timer.stop();
      SceneManager.pop();
    } else if (result == 100) {
      SceneManager.push(new ListScreen());
    } 
    // Set on a successful purchase, so the shop closes in the same poll that handled it.
    if (purchaseDone) {
      this.timer.stop();
      SceneManager.pop();
    } 
    return result;
  }
  
  @Override
  public final void render() {
    super.render();
  }
}
