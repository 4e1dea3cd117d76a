/*
 * Builds the hit rectangles for the memory game's eleven buttons and maps single-pointer touches
 * onto them. init fills one array with eight small-button rects (indexes 0-7) followed by three
 * large ones (8-10). Press, drag and release all convert screen coordinates into grid coordinates,
 * using FogGrid's origin and fixed cell sizes, before calling into RoundLogic.
 */
package app.game.memory.layout;

import app.game.memory.round.RoundLogic;
import app.core.state.ServerConfig;
import game.fog.FogGrid;
import b.a.a.d.p.geometry.Rect2;

/**
 * Manages the layout of the memory mini-game buttons and their touch handling.
 */
public final class ButtonLayout {
    private static int[][] buttonCenters = {
        {347, 414}, {480, 414}, {615, 414}, {750, 414}, // Top row
        {306, 484}, {466, 484}, {630, 484}, {787, 484}  // Bottom row
    };
    
    private static int[][] bigButtonCenters = {
        {494, 599}, {602, 599}, {711, 599} // Large buttons
    };
    
    private static int[] buttonSize = {135, 68};
    private static int[] bigButtonSize = {104, 125};
    
    /** Touch areas for all buttons */
    private static Rect2[] buttons;
    
    private static int cellSize, cellHeight;
    /**
     * Guards the one-time halving of the static size and centre tables, which are changed in place
     * and would shrink again on each later init call.
     */
    private static boolean initialized = false;
    private static boolean needsRebuild;

    public static void init() {
        if (!initialized) {
            initialized = true;
            cellSize = 68;
            cellHeight = 121;
            
            // With tutorialDone, every centre and size is halved once using integer division, e.g.
            // centre (347, 414) becomes (173, 207) and size 135x68 becomes 67x34.
            if (ServerConfig.tutorialDone) {
                for (int i = 0; i < buttonCenters.length; i++)
                    for (int j = 0; j < buttonCenters[i].length; j++)
                        buttonCenters[i][j] /= 2;
                
                for (int i = 0; i < bigButtonCenters.length; i++)
                    for (int j = 0; j < bigButtonCenters[i].length; j++)
                        bigButtonCenters[i][j] /= 2;

                for (int i = 0; i < buttonSize.length; i++)
                    buttonSize[i] = buttonSize[i] / 2;
                
                for (int i = 0; i < bigButtonSize.length; i++)
                    bigButtonSize[i] = bigButtonSize[i] / 2;
            }
        }
        needsRebuild = false;
        
        // Rects are rebuilt on every call from the current tables. For the first button at full
        // size, the half-sizes 67 and 34 give corners (280, 380) and (414, 448); odd widths lose
        // one pixel to integer division.
        buttons = new Rect2[buttonCenters.length + bigButtonCenters.length];
        
        for (int i = 0; i < buttonCenters.length; i++) {
            int x1 = buttonCenters[i][0] - buttonSize[0] / 2;
            int y1 = buttonCenters[i][1] - buttonSize[1] / 2;
            int x2 = buttonCenters[i][0] + buttonSize[0] / 2;
            int y2 = buttonCenters[i][1] + buttonSize[1] / 2;
            buttons[i] = new Rect2(x1, y1, x2, y2);
        }
        
        for (int i = 0; i < bigButtonCenters.length; i++) {
            int x1 = bigButtonCenters[i][0] - bigButtonSize[0] / 2;
            int y1 = bigButtonCenters[i][1] - bigButtonSize[1] / 2;
            int x2 = bigButtonCenters[i][0] + bigButtonSize[0] / 2;
            int y2 = bigButtonCenters[i][1] + bigButtonSize[1] / 2;
            buttons[buttonCenters.length + i] = new Rect2(x1, y1, x2, y2);
        }
    }
    
    public static void onTouchDown(int x, int y, int pointer) {
        // Only the first pointer is handled, here and in the other two handlers.
        if (pointer > 0) return;
        
        int gridX = FogGrid.originX + x / cellSize;
        int gridY = FogGrid.originY + y / cellHeight;
        
        int buttonIndex = -1;
        
        // The first rect that contains the point wins, so small buttons are tested before large
        // ones; the array index is the button value passed on.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].contains(gridX, gridY)) {
                buttonIndex = i;
                break;
            }
        }
        
        if (buttonIndex >= 0)
            RoundLogic.onTouchPress(buttonIndex, gridX, gridY);
        
        // Runs on every press, whether or not a button was hit.
        RoundLogic.tick();
    }
    
    public static void onTouchUp(int x, int y, int pointer) {
        if (pointer > 0) return;
        
        int gridX = FogGrid.originX + x / cellSize;
        int gridY = FogGrid.originY + y / cellHeight;
        
        // Lifting the finger feeds RoundLogic.onTouchMove, the speed-tracking handler, which acts
        // only in input state 3.
        RoundLogic.onTouchMove(gridX, gridY);
    }
    
    public static void onTouchDragged(int x, int y, int pointer) {
        if (pointer > 0) return;
        
        int gridX = FogGrid.originX + x / cellSize;
        int gridY = FogGrid.originY + y / cellHeight;
        
        // Dragging feeds RoundLogic.onTouchRelease, which judges any held button against the
        // expected sequence.
        RoundLogic.onTouchRelease(gridX, gridY);
    }
}
