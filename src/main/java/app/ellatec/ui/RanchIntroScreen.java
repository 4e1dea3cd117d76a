package app.ellatec.ui;

import app.farm.ranch.GameState;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

/**
 * Introductory screen shown before entering the ranch
 * 
 *
 */
public final class RanchIntroScreen extends Screen2 {
    // Modal states
    public boolean exitPending = false;
    /**
     * Stays true while the screen is live and is cleared on every exit path. It is checked
     * together with exitPending below.
     */
    public boolean active9 = true;
    private int stage = 0;

    /**
     * Construct the menu
     */
    public RanchIntroScreen() {
        super();
        initTitledPanel(StringTable.getString(720896));
        
        // Determine the dimensions of the description text field.
        int contentWidth = (screenWidth * 6 / 8 / 32 + 1) * 32;
        int contentX = (screenWidth - contentWidth) / 2;
        // Half the height left after 80 pixels of chrome. For 320 high this gives 120.
        int contentHeight = (screenHeight - 64 - 16) / 2;
        int contentY = 102;

        // Gather the text to display and then display it in a TextButton.
        String descriptionText = StringTable.getString(720897);
        TextButton t = new TextButton(contentX, contentY, contentWidth,
                contentHeight, 0, descriptionText, 2);
        t.centered = false;
        t.shadow = true;
        addElement(t);
        // Add the button for showing the next part.
        StateButton nextButton = new StateButton(false, 4678,
                screenWidth / 2, screenHeight - 102);
        // 98 is the next button and 99 is the close button. pollResult handles both.
        nextButton.setPressedColor(1, 98);
        addElement(nextButton);

        // Add the exit button.
        StateButton closeButton = new StateButton(false, 4662,
                screenWidth, 0);
        closeButton.setPressedColor(1, 99);
        addElement(closeButton);
        // Add the background sprite.
        SpriteButton mg = new SpriteButton(4871, screenWidth+screenWidth/16, screenHeight/2, false);
        addElement(mg);
    }
    
    /**
     * The method that handles button presses.
     */
    @Override
    public final int pollResult() {
        int state = super.pollResult();
        // Once the intro has finished, buttons and the back key are no longer handled. The screen
        // only waits until no dialog is open.
        if (stage == 1) {
            if (!hasDialog()) {
                active9 = false;
                SceneManager.pop();
            }
        } else {
            // Results 98 and 99 are excluded so that back plus next or close in the same poll pops
            // only once.
            if(state != 98 && state != 99 && KeyInput.isReleased(4)) {
                // Pop on back
                active9 = false;
                SceneManager.pop();
            }

            switch (state) {
            case 98:
                // Mark the intro as finished.
                stage = 1;
                exitPending = false;
                active9 = false;
                // Go into the ranch.
                exitPending = true;
                SceneManager.pop();
                break;
            case 99:
                // Exit the menu.
                active9 = false;
                SceneManager.pop();
                break;
            }
        }
        // Only the next button sets exitPending, so closing or going back leaves without starting
        // the ranch.
        if (!active9 && exitPending) {
            GameState.startRanch();
        }
        return state;
    }

    /**
     * Callback for custom button logic
     * @param result - the index of the button pressed
     */
    @Override
    protected final void onStep(int result) {
        // Special button handling
        switch(result) {
        // Result 3 closes the open dialog.
        case 3:
            dismissDialog();
            break;
        }
    }
}
