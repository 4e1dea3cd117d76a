package app.ellatec.ui;

import app.animation.SpritePlayer;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.farm.ranch.GameState;
import app.geometry2.Point2D;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.craft.slot.UnitSlot;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.webservice.AttractionRecord;
import app.webservice.StateRecord;

/**
 * Detail screen for animals in RanchLand that have not been placed in the
 * field.  Through this screen the player can buy this animal.
 * 
 *
 */
public final class RanchAnimalScreen extends Screen2 {
    // Prices for buying animals in RanchLand
    private static int[] cashCosts = new int[]{50000,50000,50000,50000,50000,50000,50000,50000,50000,50000, 50000,50000,50000,50000,50000,50000,50000,50000,50000,50000, 50000,50000,50000};
    // Dimensions of animals in RanchLand
    private static int[] unitWidths = new int[]{350,350,350,350,350,350,350,350,350,350, 350,350,350,350,350,350,350,350,350,350, 350,350,350};
    /**
     * Indexed by the animal's sizeIndex, which must be in 0..22.
     */
    private static int[] unitHeights = new int[]{230,230,230,230,230,230,230,230,230,230,230,230,230,230,230,230, 230,230,230,230,230,230,230};
    private static int[] unitSpacing = new int[]{40,40,40,40,40,40,40,40,40,40,60,60,60,40,40,60,60,40,40,40,40,40,40};
    private static int[] unitDepths = new int[]{90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90};
    // The animal being manipulated.
    protected int animalType;
    // A container for the traits of the animal
    protected AttractionRecord animal;
    // The index of the slot in which to place this animal if it is bought.
    protected int slotIndex;

    /**
     * A null animal gets the empty-slot view with no buy button, so the purchase case never runs
     * without an animal.
     */
    public RanchAnimalScreen(int animalType, AttractionRecord animal, int slotIndex) {
        super();
        this.animalType = animalType;
        this.animal = animal;
        this.slotIndex = slotIndex;
        
        // Switch the music track.
        MusicPlayer.switchTrack(8, 0, true, true);
        MusicPlayer.rewind();
        
        if(this.animal == null) {
            /*
             * Handle empty slots
             */
            
            // Add title
            initTitledPanel(StringTable.getString(2883584));
            
            // Add placeholder sprite
            int centerX = (int)(screenWidth*.50f);
            // Placeholder sits at 50% of width and 55% of height; on 480x320 that is (240, 176).
            int centerY = (int)(screenHeight*.55f);
            TargetMarker unit = new TargetMarker(new SpritePlayer((short)16516),centerX,centerY,false);
            addElement(unit);
            
        } else {
            /*
             * Construct panel for buyable animal.
             */
            
            initTitledPanel(StringTable.getString(2555905));

            StateRecord[] shapshot = GameState.ranch.stateRecords;
            
            // Rounded down to whole 32-pixel tiles: 350 becomes 320 and 230 becomes 224. On a
            // 480x320 screen the origin is (80, 48).
            final int unitWidth = (unitWidths[this.animal.sizeIndex]/32)*32;
            final int unitHeight = (unitHeights[this.animal.sizeIndex]/32)*32;
            final Point2D unitOrigin = new Point2D((screenWidth-unitWidth)/2,(screenHeight-unitHeight)/2);
            
            // Add the animal preview
            UnitSlot unit = new UnitSlot(unitOrigin.x,unitOrigin.y,this.animal,0,true);
            addElement(unit);
            // Add the background sprite
            SpriteButton list = new SpriteButton(4857, screenWidth+screenWidth/16, screenHeight/2, false);
            addElement(list);
            
            int cx = screenWidth/2;

            // Add buy and prev buttons
            StateButton nextButton = new StateButton(false, 4678, cx+123, screenHeight*7/8);
            StateButton prevButton = new StateButton(false, 4677, cx-123, screenHeight*7/8);
            // Back reports 99, the same result as the close button.
            prevButton.setPressedColor(1, 99); 
            nextButton.setStateColor(1, 10, 1320);
            addElement(nextButton);
            addElement(prevButton);
        }
        
        // Add back button
        StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
        closeButton.setPressedColor(1, 99);
        addElement(closeButton);

    }
    
    // Action on press of "back" button.
    @Override
    public final int pollResult() {
        int state = super.pollResult();

        // onStep still runs for this result after the pop.
        if(state == 99 || KeyInput.isReleased(4)) {
            // Pop on back
            SceneManager.pop();
        }
        
        onStep(state);
        return state;
    }
    
    // Custom button logic
    @Override
    protected final void onStep(int state) {
        switch(state) {
        // Result 100 comes from the coin-shortfall dialog and only closes this screen. Result 101
        // comes from the other dialogs and opens the shop, except for guests.
        case 100:
            SceneManager.pop();
            break;
        case 101:
            if(!(ServiceConfig.guest))
                SceneManager.push(new ShopScreen());
            else SceneManager.pop();
            break;
        case 10:
            // Prices come from the animal record, not from the cashCosts table.
            final int cashCost = this.animal.coinCost;
            final int gpCost = this.animal.sapphireCost;
            final int gemCost = this.animal.rubyCost;
            // The purchase needs all three balances to cover their costs. Otherwise exactly one
            // dialog appears: coins are checked first, then sapphires, else rubies.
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
                GameState.addAnimal(animalType,animal,slotIndex);
                // The animal is added before the purchase is logged. Afterwards every screen on
                // the stack is removed, not just this one.
                GameState.logPurchase(cashCost, gpCost, gemCost, "New ellaTec animal");
                while(!SceneManager.isEmpty()) SceneManager.pop();
            }
            break;
        }
    }

}
