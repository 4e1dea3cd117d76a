/*
 * Presents two measured text blocks with an image between them inside a scroll panel, plus cancel,
 * OK and close buttons. handleInput maps the close code 99 and the back key to popping the screen.
 * OK (98) marks the screen confirmed, switches to phase 1 and pops. The final check then calls
 * EventLog.enterEditMode whenever confirmed is set and dialogOpen is cleared.
 */
package app.ui.screen2;

import app.game.battle.EventLog;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.draw.PanelDrawer;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/**
 * Scrollable text with an image between two blocks, plus OK and cancel. OK enters
 * the edit mode (EventLog.enterEditMode).
 */
public final class TextConfirmScreen
extends Screen
{
    public boolean confirmed;
    /**
     * Starts true and is cleared on every path that pops the screen; together with confirmed it
     * gates the enterEditMode call.
     */
    public boolean dialogOpen;
    /**
     * 0 while the buttons are live, 1 after OK; in phase 1 only the dialog check runs.
     */
    private int phase;
    
    public TextConfirmScreen() {
        this.initWithTitle(StringTable.getString(589824));
        this.confirmed = false;
        this.dialogOpen = true;
        this.phase = 0;
        final int textWidth = (int)(this.contentWidth * 0.9f);
        final int textX = (this.contentWidth - textWidth) / 2;
        final String firstText = StringTable.getString(589825);
        final String secondText = StringTable.getString(589826);
        final int firstHeight = PanelDrawer.measureText(firstText, 2, textWidth);
        final int secondHeight = PanelDrawer.measureText(secondText, 2, textWidth);
        // The image sits at firstHeight + 47, inside the 95-pixel gap before the second block.
        // With a first block of 200 it is at 247 and the second block starts at 295.
        final ObjectSprite objectSprite = new ObjectSprite(new AnimatedActor((short)16407), textWidth / 2, firstHeight + 47);
        objectSprite.scale = 55705;
        // Content height covers both blocks plus the gap, e.g. 200 + 95 + 150 = 445, against a
        // visible height of 70% of the content area.
        final ScrollPanel scrollPanel = new ScrollPanel(textX, 24, textWidth, (int)(this.contentHeight * 0.7f), firstHeight + 95 + secondHeight, true);
        scrollPanel.addChild(new TextButton(0, 0, textWidth, firstHeight, 0, firstText, 2));
        scrollPanel.addChild(objectSprite);
        scrollPanel.addChild(new TextButton(0, firstHeight + 95, textWidth, secondHeight, 0, secondText, 2));
        this.addElement(scrollPanel);
        final TowerSprite cancelButton = new TowerSprite(false, 4662, this.contentWidth / 2 - 60, this.contentHeight - 24);
        cancelButton.setColor(1, 99);
        this.addElement(cancelButton);
        final TowerSprite okButton = new TowerSprite(false, 4678, this.contentWidth / 2 + 60, this.contentHeight - 24);
        okButton.setColor(1, 98);
        this.addElement(okButton);
        final TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
        closeButton.setColor(1, 99);
        this.addElement(closeButton);
        this.addElement(new Icon(4871, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false));
    }
    
    @Override
    public final int handleInput() {
        final int action = super.handleInput();
        // In phase 1 the screen pops once no dialog is showing.
        if (this.phase == 1) {
            if (!this.isShowingDialog()) {
                this.dialogOpen = false;
                ScreenManager.pop();
            }
        }
        else {
            // The back key pops here only when action 98 or 99 is not already popping below.
            if (action != 98 && action != 99 && KeyInput.isKeyReleased(4)) {
                this.dialogOpen = false;
                ScreenManager.pop();
            }
            switch (action) {
                case 99: {
                    this.dialogOpen = false;
                    ScreenManager.pop();
                    break;
                }
                // confirmed ends true and dialogOpen false here, so the check after the switch
                // enters edit mode in this same call.
                case 98: {
                    this.phase = 1;
                    this.confirmed = false;
                    this.dialogOpen = false;
                    this.confirmed = true;
                    ScreenManager.pop();
                    break;
                }
            }
        }
        if (!this.dialogOpen && this.confirmed) {
            EventLog.enterEditMode();
        }
        return action;
    }
    
    @Override
    protected final void onChoice(final int choice) {
        if (choice == 3) {
            this.dismissDialog();
        }
    }
}
