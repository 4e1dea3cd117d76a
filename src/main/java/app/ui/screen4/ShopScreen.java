/*
 * Runs the currency shop. It loads a product catalog through the billing layer and fetches from
 * the server the account's crown, ruby and sapphire balances and whether purchases are allowed.
 * Most state is static and driven by handleInput, which each frame polls finished tasks, starts
 * any missing request and acts on selectedItem, set by a ShopItemButton or a popup result. A
 * selected slot starts a purchase only when the catalog is loaded, purchases are allowed and the
 * balance limits hold; otherwise the shop is replaced by an error text screen. A successful
 * purchase is logged and closes the shop.
 */
package app.ui.screen4;

import app.billing.BillingManager;
import app.billing.StoreProduct;
import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.media.Sprite;
import app.minigame2.MinigameManager;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.screen.TouchInput;
import app.script2.ScriptPlayer;
import app.task.BooleanTask;
import app.task.IntTask;
import app.task.ObjectArrayTask;
import app.task.Task;
import app.timing.FrameTimer;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;

import com.gameanalytics.RFGameAnalytics;

public final class ShopScreen extends Screen {
    /**
     * Indexed by product slot; slots with a null product id stay null.
     */
    private static ShopItemButton[] itemButtons;
    static BooleanTask serverRequest;
    static IntTask rubyRequest;
    static ObjectArrayTask shopRequest;
    /**
     * Holds whichever of the catalog or purchase task was started last.
     */
    static Task activeRequest;
    static String statusMessage;
    static StoreProduct[] shopItems;
    static IntTask sapphireRequest;
    static Task purchaseRequest;
    private static String purchaseTitle;
    public static int productCount;
    static IntTask crownRequest;
    public static boolean isBusy;
    public static boolean rubyLoading;
    public static boolean sapphireLoading;
    public static boolean isLoading;
    public EmptyShopListener shopListener;
    /**
     * Balances fetched from the server; -1 means not yet fetched and makes handleInput request
     * them again.
     */
    private int pendingRubies;
    private int pendingSapphires;
    private int pendingCrowns;
    private static boolean hasPurchased;
    private ImageButton headerImage;
    private ScrollBar itemGrid;
    private AnimatedCard debugButton;
    private ModelWidget titleText;
    private LabelButton closeButton;
    /**
     * Set per slot once the catalog supplies a price for it; ShopItemButton only allows selecting
     * checked slots.
     */
    public boolean[] itemChecked;
    private Task initRequest;
    ScriptPlayer progressTimer;
    /**
     * Slot index of the chosen product, or -1 for none; static so item buttons can set it.
     */
    static int selectedItem = -1;
    private boolean layoutDone;
    private PinEntryScreen lastButton;
    /**
     * True from the moment a selection is accepted until its purchase task finishes, blocking new
     * selections and closing.
     */
    static boolean purchasePending;
    static boolean purchaseAllowed;
    /**
     * Product ids by slot; a null entry means the slot has no product and gets no button. The
     * order must match iconIds and the per-item currency tables in the game data.
     */
    public static String[] productIds = {
            null,
            null,
            null,
            null,
            null,
            null,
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
	 * Starts the server permission task and billing setup before building the layout, so their
	 * results can arrive while the intro is shown.
	 */
	public ShopScreen() {
		shopListener = new EmptyShopListener();
		(serverRequest = ServerConfig.sbvService
				.requestServerTask(ServerConfig.gameData.accountId)).start3();
		// Marks all three balances unknown, so the first handleInput starts their fetches.
		pendingCrowns = (pendingSapphires = pendingRubies = -1);
		purchaseAllowed = false;
		shopItems = null;
		lastButton = null;
		productCount = productIds.length;
		itemChecked = new boolean[productCount];
		for(int i = 0; i < itemChecked.length; i++)
			itemChecked[i] = false;
		BillingManager.initialize(shopListener,
				ServerConfig.gameData.accountId);
		initRequest = BillingManager.createCompleteTask();
		initRequest.start3();
		progressTimer = ScriptPlayer.fromScript((short) 14596);
		if (progressTimer != null)
			MusicSequencer.returnToMain();
		initLayoutWithTitle(StringTable.getString(1310720));
		itemButtons = new ShopItemButton[productCount];
		int scrollLeft = 8;
		int scrollTop = designHeight / 2 - ShopItemButton.getItemHeight() / 2;
		int scrollRight = designWidth - 16;
		int scrollBottom = (int) (ShopItemButton.getItemHeight() * 1.5F);
		int cellWidth = ShopItemButton.getItemWidth();
		ShopItemButton.getItemHeight();
		int cellMargin = cellWidth / 6;
		int cellSpacing = cellWidth / 4;
		// The content width counts the non-null slots plus one extra cell, then adds a quarter
		// cell. With 11 products and 200-wide items the margin is 33 and the spacing 50, giving 12
		// * 233 + 50 = 2846. Halved items give 12 * 116 + 25 = 1417.
		int storedCount = 0;
		for(int i = 0; i < productCount; i++)
			storedCount = productIds[i] != null ? storedCount + 1: storedCount;
		storedCount++;
		int totalWidth = storedCount * (cellWidth + cellMargin) + cellSpacing;
		itemGrid = new ScrollBar(scrollLeft,
				scrollTop, scrollRight, scrollBottom, totalWidth, false);
		int storedIndex = 0;
		for(int i = 0; i < productCount; i++) {
			if (productIds[i] != null) {
				// Buttons sit one cell plus margin apart, starting one margin in: at 33, 266, 499
				// and so on for 200-wide items.
				ShopItemButton button = new ShopItemButton(cellMargin
						+ storedIndex * (cellWidth + cellMargin), 0, i, this);
				itemButtons[i] = button;
				itemGrid.addChild(button);
				storedIndex++;
			}
		}
		// Holds one stop per slot except the last, with at least one. Entries whose slot has a
		// product get successive cell offsets, and the rest stay 0.
		float[] pageStops = new float[Math.max(1, productCount - 1)];
		int pageIndex = 0;
		for(int i = 0; i < pageStops.length; i++) {
			if (productIds[i] != null) {
				pageStops[i] = pageIndex * (cellWidth + cellMargin);
				pageIndex++;
			}
		}
		itemGrid.setStops(pageStops);

		// The grid is kept out of the screen and disabled until the catalog arrives; showShopGrid
		// adds it.
		layoutDone = false;
		itemGrid.enabled = false;
		headerImage = new ImageButton(4866, designWidth + designWidth / 16,
				designHeight / 2, false);
		addElement(headerImage);
		AnimatedCard card = new AnimatedCard(false, 4662, designWidth, 0);
		card.setButtonResult(1, 99);
		addElement(card);
		// These flags are static, so they are reset here instead of being carried over from an
		// earlier shop.
		isBusy = (hasPurchased = rubyLoading = sapphireLoading = isLoading = false);
		// An extra card reporting result 100 is added only when forceRefresh is set; handleInput
		// answers it with a WaitScreen.
		if (ServerConfig.forceRefresh) {
			debugButton = new AnimatedCard(false, 4726, designWidth,
					designHeight);
			debugButton.setButtonResult(1, 100);
			addElement(debugButton);
		}
		int titleX = designWidth / 2;
		int titleY = designHeight / 2;
		// The title sprite and the label below form an intro shown while the catalog loads;
		// removeIntro takes both away.
		titleText = new ModelWidget(new Sprite((short) 14572), titleX,
				titleY - 71, false);
		addElement(titleText);
		closeButton = new LabelButton(designWidth / 8, titleY, designWidth
				- designWidth / 4, 288, 0, StringTable.getString(3670031),
0);

		closeButton.filled =true;
		closeButton.bordered = false;
		addElement(closeButton);
	}

	public static void setSelectedItem(int item) {
		selectedItem = item;
	}

	/**
	 * Once both fields are null, further calls do nothing.
	 */
	private void removeIntro() {
		if (titleText != null)
			removeElement(titleText);
		if (closeButton != null)
			removeElement(closeButton);
		titleText = null;
		closeButton = null;
	}

	/**
	 * The body runs once. Re-adding headerImage puts it after the grid in the element order, and
	 * clearing touches discards presses made before the grid appeared.
	 */
	private void showShopGrid() {
		if (!layoutDone) {
			addElement(itemGrid);
			layoutDone = true;
			itemGrid.enabled = true;
			removeElement(headerImage);
			addElement(headerImage);
			TouchInput.clearTouches();
		}
	}

	@Override
	public final int handleInput() {
		int buttonResult = super.handleInput();
		MusicSequencer.resetTiming();
		if (progressTimer != null)
			progressTimer
					.update(Math.max(0, FrameTimer.getStep()) >> 16);
		// The server answer sets purchaseAllowed; if the task fails, purchases stay disallowed as
		// set in the constructor.
		if (serverRequest != null && serverRequest.isFinished()) {
			if (serverRequest.isSucceeded())
				purchaseAllowed = serverRequest.value;
			serverRequest = null;
		}
		// Catalog products are matched to slots by id, and a slot whose id is absent or null keeps
		// a null entry. On failure shopItems stays null and shopRequest is cleared, so a new
		// catalog request starts later in this same call.
		if (Task.isTaskFinished(shopRequest)) {
			isBusy = false;
			removeIntro();
			showShopGrid();
			if (shopRequest.isSucceeded()) {
				StoreProduct[] storeProducts = (StoreProduct[]) shopRequest.value;
				shopItems = new StoreProduct[productCount];
				for (int i = 0; i < productCount; i++) {
					for (int j = 0; j < storeProducts.length; j++) {
						if (storeProducts[j].id
								.equals(productIds[i])) {
							shopItems[i] = storeProducts[j];
							break;
						}
					}
				}
			} else
				statusMessage = shopRequest.getMessage();
			shopRequest = null;
		}
		if (Task.isTaskFinished(purchaseRequest)) {
			isBusy = false;
			if (purchaseRequest.isSucceeded()) {
				// The amounts credited come from per-item tables in the game data, indexed by the
				// chosen slot.
				int crownsGained = ServerConfig.gameData.crownsByItem[selectedItem];
				int rubiesGained = ServerConfig.gameData.rubiesByItem[selectedItem];
				int sapphiresGained = ServerConfig.gameData.sapphiresByItem[selectedItem];
				CurrencyLedger.logCurrencyChange(crownsGained,
						rubiesGained, sapphiresGained, "Shop purchase");
				hasPurchased = true;
				StoreProduct soldProduct = shopItems[selectedItem];
				// The price is sent in hundredths, so 0.99 becomes 99.
				RFGameAnalytics
						.LogBusinessDataEvent(
								soldProduct.id,
								soldProduct.currency,
								Math.round(soldProduct.price * 100.0F));
				// The time field divides the elapsed value by 60000 and then by 5, so 1,020,000
				// gives 17 and then 3.
				CurrencyLedger
						.logEventWithParams(
								"Rubyshop sale",
								new String[] {
										"Time",
										""+((int)(FrameTimer.getElapsed()/60000L)/5),
										"Crown amount", "" + crownsGained,
										"Ruby amount", "" + rubiesGained,
										"Times bought rubies",
										"" + ServerConfig.gameData.rubyPurchases,
										"Sapphire amount",
										"" + sapphiresGained,
										"Times bought sapphires",
										"" + ServerConfig.gameData.sapphirePurchases });
				if (rubiesGained > 0) {
					// A sale is scheduled only on the first ruby purchase, checked before the
					// counter is incremented.
					if (ServerConfig.gameData.rubyPurchases <= 0)
						MinigameManager.scheduleSale();
					ServerConfig.gameData.rubyPurchases++;
				}
				if (sapphiresGained > 0)
					ServerConfig.gameData.sapphirePurchases++;
				statusMessage = "Purchase Successful";
				// Resetting to -1 makes the following frames fetch the new balances.
				pendingRubies = pendingSapphires = pendingCrowns = -1;
			} else {
				showPopup(new Popup("", StringTable
						.getString(131077), 4661, -1));
				statusMessage = purchaseRequest.getMessage();
			}
			purchaseRequest = null;
			purchasePending = false;
			// Both outcomes clear the selection, so another purchase needs a new choice.
			selectedItem = -1;
		}
		if (Task.isTaskFinished(crownRequest)) {
			isLoading = false;
			if (crownRequest.isSucceeded()) {
				pendingCrowns = crownRequest.value;
				crownRequest = null;
			} else {
				statusMessage = crownRequest.getMessage();
				// A failed balance fetch restarts the same task, so it retries until it succeeds;
				// the loading flag is not set again.
				crownRequest.start3();
			}
		}
		if (Task.isTaskFinished(rubyRequest)) {
			rubyLoading = false;
			if (rubyRequest.isSucceeded()) {
				pendingRubies = rubyRequest.value;
				rubyRequest = null;
			} else {
				statusMessage = rubyRequest.getMessage();
				rubyRequest.start3();
			}
		}
		if (Task.isTaskFinished(sapphireRequest)) {
			sapphireLoading = false;
			if (sapphireRequest.isSucceeded()) {
				pendingSapphires = sapphireRequest.value;
				sapphireRequest = null;
			} else {
				statusMessage = sapphireRequest.getMessage();
				sapphireRequest.start3();
			}
		}
		if (shopItems != null) {
			removeIntro();
			showShopGrid();
		}
		// A missing balance starts a fetch only when none is in flight.
		if (pendingCrowns < 0 && crownRequest == null) {
			crownRequest = ServerConfig.sbvService
					.requestCrownTask(ServerConfig.gameData.accountId);
			crownRequest.start3();
		}
		if (pendingRubies < 0 && rubyRequest == null) {
			rubyRequest = ServerConfig.sbvService
					.requestRubyTask(ServerConfig.gameData.accountId);
			rubyRequest.start3();
		}
		if (pendingSapphires < 0 && sapphireRequest == null) {
			sapphireRequest = ServerConfig.sbvService
					.requestSapphireTask(ServerConfig.gameData.accountId);
			sapphireRequest.start3();
		}
		// No catalog and no request means either the first frame or a failed load. The fresh
		// request sets isBusy, which blocks item selection.
		if (shopItems == null && shopRequest == null) {
			shopRequest = BillingManager.createCatalogTask();
			activeRequest = shopRequest;
			shopRequest.start3();
			statusMessage = null;
			isBusy = true;
			purchaseTitle = StringTable.getString(3670031);
		}
		if (selectedItem >= 0 && !purchasePending && shopItems != null) {
			// the purchase must keep every balance within its account limit
			boolean localOk_s = pendingCrowns
					+ ServerConfig.gameData.sapphiresByItem[selectedItem] <= ServerConfig.gameData.maxCrowns;
			boolean localOk_r = pendingRubies
					+ ServerConfig.gameData.rubiesByItem[selectedItem] <= ServerConfig.gameData.maxRubies;
			boolean localOk_c = pendingSapphires
					+ ServerConfig.gameData.crownsByItem[selectedItem] <= ServerConfig.gameData.maxSapphires;
			// An accepted selection starts at most one purchase task, and only for a slot whose
			// product has an id. purchasePending is set even when no task starts, which keeps
			// later frames out of this block.
			if (purchaseAllowed && localOk_s && localOk_r && localOk_c) {
				if (purchaseRequest == null) {
					String purchaseId = shopItems[selectedItem].id;
					if (purchaseId != null) {
						purchaseRequest = BillingManager
								.createPurchaseTask(purchaseId);
						activeRequest = purchaseRequest;
						purchaseRequest.start3();
						statusMessage = null;
						isBusy = true;
						purchaseTitle = StringTable
								.getString(3670032);
					}
				}
				purchasePending = true;
			} else {
				// A refused selection swaps the background script, pops this screen and pushes a
				// text screen. The message is picked by which of the two named checks failed; the
				// default covers every other case, including purchases not being allowed.
				selectedItem = -1;
				progressTimer.release();
				progressTimer = ScriptPlayer.fromScript((short) 14597);
				if (progressTimer != null)
					MusicSequencer.returnToMain();
				MusicSequencer.resetTiming();
				progressTimer.update(100);
				ScreenManager.pop();
				String errorTitle = StringTable.getString(3604497);
				String errorMessage = StringTable.getString(3604501);
				if (localOk_s == false) {
					errorTitle = StringTable.getString(3604497);
					errorMessage = StringTable.getString(3604503);
				} else if (localOk_c == false) {
					errorTitle = StringTable.getString(3604497);
					errorMessage = StringTable.getString(3604502);
				}
				ScreenManager.push(new TextScreen(errorTitle, errorMessage));
			}
		}
		if (!isBusy && !rubyLoading && !sapphireLoading && isLoading) {
		}
		// A slot becomes checked once the loaded catalog has a product for it and no purchase is
		// running; checked slots are skipped afterwards.
		for(int i = 0; i < productCount; i++) {
			if (itemChecked[i])
				continue;
			String updateText = null;
			if (shopItems != null && purchaseRequest == null) {
				if (shopItems[i] != null)
					updateText = shopItems[i].priceText
							+ " " + shopItems[i].currency;
			}
			if (updateText != null) {
				ShopItemButton.refreshItems();
				itemChecked[i] = true;
			}
		}
		// Closing by card or key is ignored while an item is selected or a purchase is pending.
		if ((buttonResult == 99 || KeyState
				.wasJustReleased(4))
				&& selectedItem == -1 && !purchasePending) {
			progressTimer.release();
			ScreenManager.pop();
		} else if (buttonResult == 100)
			ScreenManager.push(new WaitScreen());
		// After a successful purchase the shop closes in the same call.
		if (hasPurchased) {
			progressTimer.release();
			ScreenManager.pop();
		}
		return buttonResult;
	}

	@Override
	protected final void onResult(int result) {
		// Popup result 10 selects the popup's choice, but only when nothing is loading; otherwise
		// the result is dropped.
		if (!isBusy && !rubyLoading && !sapphireLoading && !isLoading) {
			switch (result) {
				case 10: {
					selectedItem = popup.getChoice();
					break;
				}
			}
		}
	}

	@Override
	public final void update() {
		super.update();
	}
}
