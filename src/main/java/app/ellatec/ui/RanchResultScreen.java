/*
 * Lists the items that can be placed on a chosen ranch lot, as a horizontally scrolling grid of
 * cards two rows high. The constructor stores the lot's type, size and row in static fields. It
 * then keeps the config items whose id equals the lot height and whose cost differs from the row,
 * and sorts them. LotPlacementScreen later calls sendPlacement, which combines those static fields
 * with the chosen item. Only cancel and key 4 are handled here.
 */
package app.ellatec.ui;

import app.collections2.ObjectList;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.farm.ranch.CountdownSprite;
import app.farm.ranch.GameState;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.craft.slot.HeroCardPanel;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.SlotInfo;
import app.webservice.StaticItem;

public final class RanchResultScreen extends Screen2 {
	ScrollBar itemGrid;
	protected ObjectList itemList;
	/**
	 * Static and replaced by each constructor, so sendPlacement uses the lot of the most recently
	 * built list screen.
	 */
	private static int ranchId;
	private static int gridWidth; 
	private static int gridHeight; 
	private static int lotType;
	
	public RanchResultScreen(CountdownSprite lot) {
		MusicPlayer.switchTrack(10, 0, true,true);	
		MusicPlayer.rewind();
		
		SlotInfo slot = lot.getPlacement();
		ranchId = lot.getType();
		gridWidth = slot.width;	
		gridHeight = slot.height;
		lotType = lot.getRow();
		
		initTitledPanel(StringTable.getString(2490368));
		
		ObjectList list = new ObjectList();
		StaticItem[] allItems = GameState.config.items;
		for (int i=0; i<allItems.length; i++) {
			// An item qualifies when its id equals the lot's height value and its cost differs
			// from the lot's row; the cost check drops the lot currently placed.
			if (allItems[i].id != gridHeight) { continue; }
			if (allItems[i].cost == lotType) { continue; }			// remove the current lot from list!
			list.add(allItems[i]);				
		}
		
		// bubble sort: new first, then unlocked, then by rank, level, cook time and amount
		int rank = CurrencyTracker.levelForRank(GameState.ranch.state.rank);
		int sz = list.getSize();
		boolean sorted = false;
		// Repeats full passes until one makes no swap; with n items this can take up to n passes
		// of n-1 comparisons each.
		while (!sorted) {
			sorted = true;
			for (int i=1; i<sz; i++) {
				StaticItem over = (StaticItem)list.get(i-1);
				StaticItem under = (StaticItem)list.get(i);
				boolean swap = false;
				if (under.isNew && !over.isNew) {					// if one is new and other isn't
					swap = true;
				} else if (over.isNew && !under.isNew) { 
				} else if (over.rate > rank && under.rate <= rank) {		// if one is locked and the other isn't
					swap = true;
				} else if (over.rate > rank || under.rate <= rank) {		// an unlocked item stays before a locked one
					// Locked items are ordered by ascending rank requirement; ties fall through to
					// level, cook time and amount, each ascending.
					if (over.rate > rank && under.rate > rank && over.rate != under.rate) {	// if both are locked, check rank requirement
						swap = (over.rate > under.rate);
					} else if (over.level > 0 || under.level > 0) {		// if one has a level requirement
						swap = (over.level > under.level);
					} else if (over.cookTime != under.cookTime) {
						swap = (over.cookTime > under.cookTime);
					} else {
						swap = (over.amount > under.amount);
					}
				}
				if (swap) {
					list.set(i-1, under);	// swap them
					list.set(i, over);
					sorted = false;
				}
			}
		}
		
		
		itemList = list;
		
		// layout grid
		sz = itemList.getSize() ;
		int rows = 2;
		// Columns round up, so 5 items give 3 columns; the scroll extent adds one spare column
		// width.
		int cols = (sz / 2) + (sz & 1);		
		int gh = (screenHeight - 48 - 8);
		int py = (gh - (HeroCardPanel.getBaseHeight() * rows)) / (rows + 1);
		int px = HeroCardPanel.getBaseWidth() / 6;
		int sw = HeroCardPanel.getBaseWidth() + px;
		int maxScroll = (sw)*(cols+1);
		
		// add to scrollable grid
		itemGrid = new ScrollBar(8,48, screenWidth-16,gh, maxScroll ,false);	
		// Item i sits at column i/2, row i&1, so item 3 is in the second column, bottom row; cards
		// are added from the last item back to the first.
		for (int i = sz-1; i>=0; --i) {	
			StaticItem item = (StaticItem)itemList.get(i);
			HeroCardPanel rc = new HeroCardPanel( (sw * (i/2)) + px, ((HeroCardPanel.getBaseHeight()+py) * (i&1)) + py, item, false);
			itemGrid.addChild(rc);	
		}
		
		// One snap point per column start except the last, and never fewer than one: 3 columns
		// give points at 0 and sw.
		float[] snap = new float[Math.max(1, cols - 1 )];
		for (int i=0; i<snap.length; i++) {
			snap[i] = sw * i;
		}				
		itemGrid.setSnapPoints(snap);
		
		
		addElement(itemGrid);
		SpriteButton fl = new SpriteButton(4857, screenWidth+(screenWidth/16), screenHeight/2, false);
		addElement(fl);	
		
		StateButton left =  new StateButton(false, 4662, screenWidth, 0);	
		
		left.setCommand(1,99);			
		addElement(left);			
			
	}
	
	@Override
	protected final void onStep(int event) {
	}
	
	/**
	 * Relies on the static fields set by the constructor, so a RanchResultScreen must have been
	 * built before this is called.
	 */
	public static void sendPlacement(int type, int w, int h) {
		GameState.placeItem(ranchId, gridWidth, gridHeight, type, w, h);
	}
	
	@Override
	public final int pollResult() {
		int result  = super.pollResult();
		// onStep is not called, since this screen handles no other results.
		if (result == 99 || KeyInput.isReleased(4)) {
			SceneManager.pop();
		}
		
		return result;
	}	
}
