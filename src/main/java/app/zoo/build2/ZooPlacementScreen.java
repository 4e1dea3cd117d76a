/*
 * Builds a scrollable list of tallies for a target entity's spot. The constructor copies the
 * target's id, column, row and kind into static fields, filters and sorts Game.tallies, then
 * places one UnitTile per tally in a ScrollBar with snap stops. AnimalShopScreen later calls
 * sendPlacement, which reads those static fields, so it acts on the target of the most recently
 * built screen. handleInput only closes, and onResult does nothing.
 */
package app.zoo.build2;

import app.input3.KeyState;
import app.evtanex.StringTable;
import app.game.soap.LotCosts;
import app.game.soap.ZooTally;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.game.stage.tile.UnitTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;
import app.zoo.lot.Entity;
import app.zoo.lot.Game;
import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import ItemList.ObjectList;

/**
 * Lists tallies whose type matches the target's row and whose featureId differs from its kind. They
 * are sorted and laid out as a two-row horizontal scroller.
 */
public final class ZooPlacementScreen extends Screen {
	protected ObjectList sortedItems;
    ScrollBar itemList;
    /**
     * These fields are static so sendPlacement can use them without an instance; each new screen
     * overwrites them.
     */
    private static int zoneId, zoneCol, zoneRow, zoneKind;
	public ZooPlacementScreen(Entity target) {
	    MusicSequencer.switchTrack(10, 0, true,true);
	    MusicSequencer.stopMusic();
	    LotCosts prices = target.getCosts();
	    zoneId = target.getId();
	    zoneCol = prices.col;
	    zoneRow = prices.row;
	    zoneKind = target.getKind();
		initLayoutWithTitle(StringTable.getString(2490368));
		ObjectList candidateList = new ObjectList();
		ZooTally[] library = Game.tallies.tallies;
		for (int index = 0; index < library.length; index++) {
			if (library[index].type == zoneRow) {
				if (library[index].featureId != zoneKind) {
					candidateList.add(library[index]);
				}
			}
		}
		// The player's level, derived from the current score, separates locked tallies from
		// unlocked ones in the sort.
		int viewerTier = CurrencyLedger.getLevelForScore(Game.gameData.stats.score);
        int listLength = candidateList.getSize();
        boolean changed = true;
        // Bubble sort: flagged entries first, then entries the player's level unlocks, then by cost
		while (changed) {
			changed = false;
			int lastSwap = 0;
			// Entries from listLength onward are already in their final place. listLength shrinks
			// to the last swap position each pass, and the loop ends after a pass with no swaps.
			for (int scan = 1; scan < listLength; scan++) {
				boolean shouldSwap = false;
                ZooTally current = (ZooTally) candidateList.get(scan - 1);
                ZooTally next = (ZooTally) candidateList.get(scan);
				if (next.isNew && !current.isNew) {
					shouldSwap = true;
                } else if (current.isNew && !next.isNew) {
                    shouldSwap = false;
                } else if (current.unlockLevel > viewerTier && next.unlockLevel <= viewerTier) {
                    shouldSwap = true;
                } else if (current.unlockLevel <= viewerTier && next.unlockLevel > viewerTier) {
                    shouldSwap = false;
                } else if (current.unlockLevel > viewerTier && next.unlockLevel > viewerTier && current.unlockLevel != next.unlockLevel) {
                    shouldSwap = current.unlockLevel > next.unlockLevel;
                } else if (current.rubyCost > 0 || next.rubyCost > 0) {
                    shouldSwap = current.rubyCost > next.rubyCost;
                } else if (current.crownCost != next.crownCost) {
                    shouldSwap = current.crownCost > next.crownCost;
                } else {
					shouldSwap = (current.buildTime > next.buildTime);
                }
				if (shouldSwap) {
					candidateList.set(scan - 1, next);
					candidateList.set(scan, current);
					lastSwap = scan;
					changed = true;
				}
			}
			listLength = lastSwap;
		}
		sortedItems = candidateList;
		int itemCount = sortedItems.getSize();
		// This is the number of two-tile columns, rounded up: 5 tallies give 2 + 1 = 3.
		int visibleRows = itemCount / 2 + (itemCount & 1);
		int viewH = designHeight - 48 - 8;
		// Splits the height left after two tile rows into three equal gaps: above, between and
		// below the rows.
		int sp = (viewH - UnitTile.getBaseHeight() * 2)/3;
		int leftPad = UnitTile.getMaxAlpha()/6;
		int cardSpan = UnitTile.getMaxAlpha();
		// The content width allows one more column pitch than the filled columns.
		itemList = new ScrollBar(8, 48, designWidth -16, viewH, (visibleRows + 1) * (cardSpan + leftPad), false);	
		for (int index = itemCount - 1; index >= 0; index--) {
		    ZooTally tally = (ZooTally) sortedItems.get(index);
		    // Index i goes to column i / 2 and row i & 1, so each column is filled top then bottom
		    // before moving right. For example, index 3 sits in column 1, bottom row.
		    UnitTile card = new UnitTile(leftPad + ((index / 2) * (cardSpan + leftPad)), sp + (index & 1) * (UnitTile.getBaseHeight() + sp), tally,false);		  			
			itemList.addChild(card);
	    }
		int pages = visibleRows;
		// There is one stop per column, minus one, but never fewer than one. Three columns give
		// stops at 0 and one pitch; an empty list still gets a stop at 0.
		float[] gates = new float[Math.max(1, pages - 1)];
		for (int index = 0; index < gates.length; index++) {
			gates[index] = (cardSpan + leftPad) * index;
		}
		itemList.setStops(gates);
		addElement(itemList);	
        addElement(new ImageButton(4857, designWidth + (designWidth/16), designHeight/2,false));
        AnimatedCard back = new AnimatedCard(false,4662,designWidth,0);
        int style = 99;
        back.setAction(1,style);
        addElement(back);
	}

	@Override
	protected final void onResult(final int inputResult) {
	}

	/**
	 * Hands the new position, together with the stored zone values, to Game.moveItem. Before any
	 * screen has been built, those values are still 0.
	 */
	public static void sendPlacement(int newCol, int newRow) {
		Game.moveItem(zoneId, zoneCol, zoneRow, newCol, newRow);		
	}

	@Override
	public final int handleInput() {
		int event = super.handleInput();
		if (event == 99 || KeyState.wasJustReleased(4)) {
			ScreenManager.pop();
		}
		return event;
	}

}
