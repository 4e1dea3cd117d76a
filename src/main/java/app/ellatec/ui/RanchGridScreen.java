/*
 * Shows the ranch's six nest places as a scrolling grid two rows high. Each place is filled from
 * GameState.ranch.slots by the slot's y value, and the remaining places are hidden placeholders.
 * Other screens call requestRebuild after changing the slots. The next pollResult then removes the
 * old grid and buttons and builds them again from current state instead of reading input.
 */
package app.ellatec.ui;

import app.economy.ServiceConfig;
import app.farm.ranch.GameState;
import app.geometry2.Point2D;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.craft.slot.ItemSlot;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.AttractionRecord;
import app.webservice.SlotEntry;

public final class RanchGridScreen extends Screen2 {
	ScrollBar cellGrid;
	private SpriteButton fl;
	private StateButton left;
	protected AttractionRecord pen;
	protected int slot;
	/**
	 * Static so that requestRebuild works without an instance; cleared by the constructor and
	 * after each rebuild.
	 */
	private static boolean needsRebuild;
	
	// top-level config!
	private static int[] gridWidth = { 50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000,50000};
	private static int[] gridHeight = { 350, 350,  350,  350,  350,  350,  350, 350, 350,350,350,350,350,350,350,350,350,350,350,350,350,350,350 };
	private static int[] cellWidth = { 230,  230,  230,  230,  230, 230, 230,  230, 230,  230, 230, 230, 230,  230, 230, 230, 230,  230, 230, 230, 230,  230, 230 };
	private static int[] cellCost = {40,40,40,40,40,40,40,40,40,40,60,60,60,40,40,60,60,40,40,40,40,40,40};	
	private static int[] cellTimeMins = {90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90};

	
	public RanchGridScreen(int slotType, AttractionRecord newPen) {
		pen = newPen;
		slot = slotType;
		// Drops any request left over from an earlier grid, since this constructor builds from
		// current state anyway.
		needsRebuild = false;
		
		initTitledPanel(StringTable.getString(2883586));
			
			buildGrid();
	}

	public static void requestRebuild() {
		needsRebuild = true;
	}
	
	private void buildGrid() {
		// Height below the 48-pixel title strip, less an 8-pixel margin; py splits the space left
		// by two cell rows into three equal gaps.
		int gh = (screenHeight - 48 - 8);
		int py = (gh - (ItemSlot.getCellHeight() * 2)) / 3;
		int px = ItemSlot.getCellWidth() / 6;
		int sw = ItemSlot.getCellWidth() + px;
		
		// six nest places; empty ones stay hidden placeholders
		SlotEntry[] grid = new SlotEntry[6];
		for (int i=0; i<6; i++) {
			grid[i] = new SlotEntry();
			grid[i].id = -1;
			grid[i].x = -1;
			grid[i].y = (short)i;
			grid[i].isHidden = true;
		}
		
		for (int i=0; i<GameState.ranch.slots.length; i++) {
			// Each slot's y must be 0 to 5; when two slots share a y, the later one in the array
			// replaces the earlier.
			grid[(int)GameState.ranch.slots[i].y] = GameState.ranch.slots[i];
		}

		SlotEntry slot;
		
		cellGrid = new ScrollBar(8,48, screenWidth-16,gh, 4*sw,false);
		Point2D pt;
		for (int i=0; i<6; i++) {
			// Place i goes to column i/2 and row i&1, so places fill the top and then the bottom
			// of each column; place 3 sits at x = sw+px, one cell height plus a gap below the
			// first row.
			pt = new Point2D( (sw * (i/2)) + px, ((ItemSlot.getCellHeight()+py) * (i&1)) + py  );
			
			slot = grid[i];
			
			ItemSlot cell = new ItemSlot(pt.x, pt.y, this.slot, slot, pen, false);
			cellGrid.addChild(cell);	
		}

		// A single snap point at 0 keeps the grid aligned to its start.
		float[] snap = new float[1];
		snap[0] = 0;
		cellGrid.setSnapPoints(snap);
		
		addElement(cellGrid);
		fl = new SpriteButton(4857, screenWidth+(screenWidth/16), screenHeight/2, false);
		addElement(fl);	
		
		left =  new StateButton(false, 4662, screenWidth, 0);	
		
		left.setCommand(1,99);			
		addElement(left);		
	}
	
	@Override
	protected final void onStep(int event) {
		switch (event) {
			// 100 just closes this screen, while 101 opens the shop unless the player is a guest.
			case 100:
				SceneManager.pop();
				break;				
			case 101:
				if (!ServiceConfig.guest) { SceneManager.push(new ShopScreen());} else { SceneManager.pop(); }
				break;			
		}
	}
	
	@Override
	public final int pollResult() {
		int result  = 0;
		// A rebuild takes the whole poll and returns 0, so input is not read on that frame. The
		// old grid and buttons are removed first so two of each are never stacked.
		if (needsRebuild) {
			removeElement(cellGrid);
			removeElement(fl);
			removeElement(left);
			buildGrid();
			needsRebuild = false;
		} else {
			result  = super.pollResult();
			if (result == 99 || KeyInput.isReleased(4)) {
				SceneManager.pop();
			}
			
			onStep(result);	
		}
		return result;
	}	
}
