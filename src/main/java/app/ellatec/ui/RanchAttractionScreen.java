/*
 * Shows one attraction record with prev, buy and close buttons and charges for it when buy is
 * pressed. The constructor stores the record, its index and the list screen, the last two in
 * static fields, so the latest instance's values are the ones onStep uses. pollResult pops on
 * close or back, then passes every result to onStep. onStep either opens a shortage dialog or
 * hands the record's count1 to the list screen's selectAnimal and clears the whole scene stack.
 */
package app.ellatec.ui;

import app.economy.ServiceConfig;
import app.farm.ranch.GameState;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.craft.slot.BuildingSlot;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.CountersRecord;

/**
 * A panel for showing attraction information and letting the user
 * buy it.
 * 
 *
 */
public final class RanchAttractionScreen extends Screen2 {
    // The costs of parts in RanchLand
    private static int[] buyPrices = new int[]{54000,54000,54000,54000,54000,54000,54000,54000,54000,54000,54000,54000,54000,54000,54000,54000,54000};
    /**
     * Indexed by the record's count1 in the constructor and rounded down to a multiple of 32, so
     * 210 becomes 192.
     */
    private static int[] unitWidths = new int[]{210,210,210,210,210,210,210,210,210,210,210,210,210,210,210,210,210,210,210,210,210,210,210,210};
    /**
     * 320 is already a multiple of 32, so the height stays 320.
     */
    private static int[] unitHeights = new int[]{320,320,320,320,320,320,320,320,320,320,320,320,320,320,320,320,320,320,320,320,320,320,320,320};
    private static int[] unitSpacing = new int[]{48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48};
    private static int[] unitDepths = new int[]{55,55,55,55,55,55,55,55,55,55,55,55,55,55,55,55,55,55,55,55,55,55,55,55};
    
    // Containers for attraction info
    protected CountersRecord attraction;
    /**
     * Copied from count1; it must be below the length of unitWidths and unitHeights.
     */
    protected int attractionType;

    // The list screen that receives the selected attraction.
    private static RanchAnimalListScreen listScreen;
    // The index of the selected attraction in the attraction info record.
    private static int attractionIndex;

    //Constructor
    public RanchAttractionScreen(CountersRecord attraction, int index, RanchAnimalListScreen listScreen) {
        super();
        
        // Add title
        initTitledPanel(StringTable.getString(2555905));
        
        // Static, so a later RanchAttractionScreen replaces the target for every instance.
        RanchAttractionScreen.listScreen = listScreen;
        // Index into GameState.attractions.attractionRecords; onStep reads the three costs from
        // that record rather than from the attraction field.
        attractionIndex = index;
        this.attraction = attraction;
        attractionType = attraction.count1;
        
        final int unitWidth = (unitWidths[attractionType]/32)*32;
        final int unitHeight = (unitHeights[attractionType]/32)*32;
        // Centres the preview: a 192-wide unit on a 1024-wide screen gives unitX = 416.
        final int unitX = (screenWidth-unitWidth)/2;
        final int unitY = (screenHeight-unitHeight)/2;
        BuildingSlot shed = new BuildingSlot(unitX,unitY,attraction,0,true);
        addElement(shed);
        
        // Add the background sprite
        SpriteButton list = new SpriteButton(4857, screenWidth+screenWidth/16, screenHeight/2, false);
        addElement(list);
        
        // Calculate dimensions
        int cx = screenWidth/2;
        // Prev and next sit 123 pixels either side of the centre, seven eighths of the way down.
        int prevX = cx-123;
        int nextX = cx+123;
        int py = screenHeight*7/8;
        
        // Add navigation buttons
        StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
        StateButton prevButton = new StateButton(false, 4677, prevX, py);
        StateButton nextButton = new StateButton(false, 4678, nextX, py);
        closeButton.setPressedColor(1, 99); // Close on click
        // Prev reports 99 like close, so pollResult pops this screen for either.
        prevButton.setPressedColor(1, 99); // Close on click
        // Result 10 is the purchase handled in onStep.
        nextButton.setStateColor(1, 10, 1320);
        this.addElement(nextButton);
        this.addElement(prevButton);
        this.addElement(closeButton);
    }

    @Override
    public final int pollResult() {
        int state = super.pollResult();
        
        if(state == 99 || KeyInput.isReleased(4)) {
            // Pop on back
            SceneManager.pop();
        } 
        
        // Runs even after a pop on 99, which matches no case in the switch.
        onStep(state);
        return state;
    }

    /**
     * Custom event handling for attraction selection
     */
    @Override
    protected final void onStep(int state) {
        switch(state) {
        // Results 100 and 101 are the ones set on the shortage dialogs below.
        case 100:
            // Exit out to the previous screen
            SceneManager.pop();
            break;
        case 101:
            // Buy gold pieces
            if(!(ServiceConfig.guest))
                SceneManager.push(new ShopScreen());
            else SceneManager.pop();
            break;
        case 10:
            // Grab costs
            final int cashCost = GameState.attractions.attractionRecords[attractionIndex].count2;
            final int gpCost = GameState.attractions.attractionRecords[attractionIndex].count3;
            final int gemCost = GameState.attractions.attractionRecords[attractionIndex].count4;
            
            // Insufficient funds
            if(!(ServiceConfig.serviceTable.coins >= cashCost
                    && ServiceConfig.serviceTable.sapphires >= gpCost
                    && ServiceConfig.serviceTable.rubies >= gemCost)) {
                // Insufficient coins
                if(cashCost > ServiceConfig.serviceTable.coins)
                    SceneManager.peek().showDialog(new Dialog(null, 
                            StringTable.getString(3604489), 
                            4661,100, -1, -1));
                // Insufficient gold pieces
                else if( cashCost <= ServiceConfig.serviceTable.coins
                        && gpCost > ServiceConfig.serviceTable.sapphires)
                    SceneManager.peek().showDialog(new Dialog(null, 
                            StringTable.getString(3604490), 
                            4661,101, -1, -1));
                // Insufficient gems
                else SceneManager.peek().showDialog(new Dialog(null, 
                        StringTable.getString(3604491), 
                        4661,101, -1, -1));
            } else {
                // Buy the unit
                listScreen.selectAnimal(attraction.count1);
                // The log entry follows the selectAnimal call, then every scene is popped until
                // the stack is empty.
                GameState.logPurchase(cashCost, gpCost, gemCost, "New ellaTec attraction");
                while(!SceneManager.isEmpty()) SceneManager.pop();
            }
            break;
        }
    }

}
