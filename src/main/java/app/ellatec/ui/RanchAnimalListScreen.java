/*
 * Builds a list of attraction records, ordered against the player's rank level, and routes a
 * chosen entry into the ranch game state. The constructor sorts and measures the records only when
 * the level changes. It caches the result in static fields shared by all instances, then lays out
 * one slot per record along a scrolling strip. selectAnimal receives the choice and places or
 * moves an animal into the slot index given to the most recent constructor.
 */
package app.ellatec.ui;

import app.economy.CurrencyTracker;
import app.farm.ranch.GameState;
import app.collections2.ObjectList;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.craft.slot.BuildingSlot;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.CountersRecord;

/**
 * Panel for picking an entry from the list of all attractions for placement
 * onto the map.
 *
 */
public final class RanchAnimalListScreen extends Screen2 {
    /*
     * UI parts
     */
    ScrollBar rowList;
    /*
     * Parts of request
     */
    private static int selectedIndex;
    /**
     * Chooses in selectAnimal between placeAnimal (true) and moveAnimal (false); unlike
     * selectedIndex it belongs to this instance.
     */
    private boolean multiSelect;
    /*
     * Cached data
     */
    private static ObjectList sortedAnimals = null;
    /**
     * Level the cache was last built for; a different level at construction forces a fresh sort
     * and measurement.
     */
    private static int lastSortHash = 0;
    /**
     * Widest slot plus one base width, used as the per-row stride before the shift gap is added.
     */
    private static int maxRowHeight = 0;
    
    public RanchAnimalListScreen(int index, boolean multiSelect) { 
        super();
        
        initTitledPanel(StringTable.getString(2818048));

        selectedIndex = index;
        this.multiSelect = multiSelect;
        
        /*
         * Sort attractions
         */
        
        int level = CurrencyTracker.levelForRank(GameState.ranch.rankData.rank);
        // The order depends only on level and the records, so a new instance at the same level
        // reuses the cached list and stride.
        if(sortedAnimals == null || level != lastSortHash) {
            // Make list of all attractions
            CountersRecord[] buildings = GameState.attractions.attractionRecords;
            ObjectList objectList = new ObjectList(buildings.length);
            // Starts at 1, so record 0 never appears in the list.
            for(int i=1; i<buildings.length; i++)
                objectList.add(buildings[i]);
            
            // Sort with bubblesort
            int n = objectList.getSize();
            // Records whose count7 is at or below level come first, and higher ones follow in
            // ascending count7. Ties fall back to ascending count3 when either is positive, then
            // count2, then count5.
            while(true) {
                int swapCount = 0;
                for(int i=1; i<n; i++) {
                    // Get the attractions
                    CountersRecord before = (CountersRecord) objectList.get(i-1);
                    CountersRecord after = (CountersRecord) objectList.get(i);
                    
                    // Test sort order
                    boolean swap = before.count7 > level && after.count7 <= level;
                    if(!swap) {
                        if(before.count7 <= level && after.count7 > level)
                            swap = false;
                        else if(before.count7 > level && after.count7 > level 
                                && before.count7 != after.count7)
                            swap = before.count7 > after.count7;
                        else if(before.count3 > 0 || after.count3 > 0)
                            swap = before.count3 > after.count3;
                        else if(before.count2 != after.count2)
                            swap = before.count2 > after.count2;
                        else if(before.count5 > after.count5)
                            swap = true;
                    }
                    
                    // Perform sort
                    if(swap) {
                        objectList.set(i-1,after);
                        objectList.set(i,before);
                        swapCount = i;
                    }
                }
                // Everything after the last swap is already in order, so the next pass stops
                // there. A pass with no swaps leaves 0 and ends the loop, as does a list of one or
                // zero records.
                n = swapCount;
                if(n <= 0)
                    break;
            }
            
            sortedAnimals = objectList;
            
            // Find maximum button size
            maxRowHeight = BuildingSlot.getBaseWidth();
            // Example: base width 100 and a largest widthFor of 150 give a stride of 250.
            for(int i=0; i<sortedAnimals.getSize(); i++) {
                int type = ((CountersRecord) sortedAnimals.get(i)).count1;
                int width = BuildingSlot.widthFor(type);
                maxRowHeight = Math.max(maxRowHeight, width+BuildingSlot.getBaseWidth());
            }
        }
        lastSortHash = level;

        /*
         * Construct layout
         */
        
        // Grab list size
        int n = sortedAnimals.getSize();
        
        // Construct shop list
        int h = screenHeight - 48 - 8;
        // Second coordinate shared by every slot: a third of the area left after two base heights.
        int slowHeight = (h-BuildingSlot.getBaseHeight()*2)/3;
        int shift = BuildingSlot.getBaseWidth()/6;
        // The content length reserves one spare stride beyond the n slots.
        rowList = new ScrollBar(8,56,screenWidth-16,h,(n+1)*(maxRowHeight+shift),false);
        for(int i=n-1; i>=0; i--) {
            CountersRecord anml = (CountersRecord) sortedAnimals.get(i);
            
            // Example: shift 10 and a stride of 200 put slot 2 at 10 + 210*2 = 430.
            BuildingSlot slot = new BuildingSlot(shift+(maxRowHeight+shift)*i,slowHeight,anml,i,false);
            rowList.addChild(slot);
        }
        
        // Set scroll snapping
        float[] rowSnaps = new float[Math.max(1, n-1)];
        // One snap at each slot start from 0 up to slot n-2, with at least one entry at 0 when the
        // list has one record or none.
        for(int i=0; i<rowSnaps.length; i++)
            rowSnaps[i] = (maxRowHeight+shift)*i;
        rowList.setSnapPoints(rowSnaps);
        addElement(rowList);
        
        // Add the background sprite
        SpriteButton next = new SpriteButton(4857, screenWidth+screenWidth/16, screenHeight/2, false);
        addElement(next);
        
        // Add back button
        StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
        closeButton.setPressedColor(1, 99); // Close on click
        this.addElement(closeButton);

    }

    @Override
    public final int pollResult() {
        int state = super.pollResult();
        
        // Result 99 comes from the close button; the back key pops as well.
        if(state == 99 || KeyInput.isReleased(4)) {
            // Pop on back
            SceneManager.pop();
        }
        
        return state;
    }

    /**
     * No custom button handling
     */
    @Override
    protected final void onStep(int state) {

    }
    
    /**
     * Called by RanchAttractionScreen with the chosen record's count1. Because selectedIndex is
     * static, the target slot is the one given to the latest constructor.
     */
    public final void selectAnimal(int index) {
    	if (multiSelect)
    		GameState.placeAnimal(index, selectedIndex, true);
    	else
    		GameState.moveAnimal(index, selectedIndex);
    }
}
