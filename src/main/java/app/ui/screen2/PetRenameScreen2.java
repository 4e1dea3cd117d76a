/*
 * Lets the player rename a pet, showing its sprite, a name field seeded with the current name, and
 * rename prices in up to three currencies. handleInput runs in two states. In state 0 it waits on
 * a pending nameTask, or else reacts to the OK (98), close (99) and touch-area (100) codes. When
 * the task finishes, it shows a result dialog and moves to state 1, where closing that dialog
 * empties the whole screen stack. A changed name of at most 10 characters is handed to
 * PetRenameScreen together with this screen.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.game.battle.CarWidget;
import app.game.battle.EventLog;
import app.ellatec.soap.TimedRecord2;
import app.input.KeyInput;
import app.currency.tracking.MusicPlayer;
import app.sprite.AnimatedActor;
import app.tasks.QueuedObjectTask;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class PetRenameScreen2
extends Screen
{
    /**
     * 0 while editing, 1 once a rename result has been shown; no path sets it back to 0.
     */
    private int state;
    CarWidget pet;
    TimedRecord2 petData;
    TextButton nameField;
    /**
     * Holds the name last passed to PetRenameScreen; the success path reads nameField again
     * instead of this.
     */
    String pendingName;
    /**
     * When non-null, handleInput waits for it to finish and ignores every button until then.
     */
    QueuedObjectTask nameTask;
    
    public PetRenameScreen2(CarWidget pet) {
        this.initWithTitle(StringTable.getString(1114112));
        this.state = 0;
        this.nameTask = null;
        this.pet = pet;
        this.petData = pet.getData();
        // Width is 6/8 of the content width rounded up past the next multiple of 16. For 320:
        // 240/16 = 15, plus 1 gives 16 blocks of 16, so 256.
        final int fieldWidth = (this.contentWidth * 6 / 8 / 16 + 1) * 16;
        final int fieldX = (this.contentWidth - fieldWidth) / 2;
        final int contentHeight = this.contentHeight;
        final TowerSprite okButton = new TowerSprite(false, 4678, this.contentWidth, contentHeight);
        okButton.setColor(1, 98);
        this.addElement(okButton);
        final TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
        closeButton.setColor(1, 99);
        this.addElement(closeButton);
        final int spriteY = (int)(contentHeight * 0.4f);
        final int typeIndex = ServiceConfig.dataSet.pets[this.petData.petId].petType;
        this.addElement(new ObjectSprite(new AnimatedActor(CarWidget.normalIds[typeIndex]), this.contentWidth / 2, spriteY));
        final int touchWidth = this.layout.getWidth() * 8 / 10;
        final int touchHeight = this.layout.getHeight() * 8 / 10;
        // Large touch area that re-focuses the name field
        final SimpleButton touchArea = new SimpleButton((this.layout.getWidth() - touchWidth) / 2, (this.layout.getHeight() - touchHeight) / 2, touchWidth, touchHeight);
        touchArea.setColor(1, 100);
        this.addElement(touchArea);
        final String prompt = StringTable.getString(1114113);
        final Panel panel = new Panel(-1, fieldX, spriteY + 19, fieldWidth, 16);
        this.nameField = new TextButton(0, 0, panel.getWidth(), 12, 0, this.petData.name, 2);
        this.nameField.shadow = true;
        this.nameField.multiline = true;
        this.nameField.setCallback(true, "", prompt);
        panel.addChild(this.nameField);
        this.addElement(panel);
        final int promptY = (int)(contentHeight * 0.6f);
        final TextButton btn = new TextButton(0, promptY, this.contentWidth, 13, 0, prompt, 2);
        btn.multiline = true;
        btn.shadow = true;
        this.addElement(btn);
        final int firstCost = ServiceConfig.dataSet.pets[this.petData.petId].renameCrownPrice;
        final int secondCost = ServiceConfig.dataSet.pets[this.petData.petId].renameRubyPrice;
        final int thirdCost = ServiceConfig.dataSet.pets[this.petData.petId].renameSapphirePrice;
        // Prices are laid out left to right in steps of 20% of the width, starting at 48%, and
        // zero prices are skipped. When both the first and second are set, the start moves left by
        // 10%. For a width of 400 with all three set, they sit at 152, 232 and 312.
        int costX = (int)(this.contentWidth * 0.48f);
        final int costY = (int)(contentHeight * 0.75f);
        if (firstCost > 0) {
            if (secondCost > 0) {
                costX -= (int)(this.contentWidth * 0.1f);
            }
            TextDraw.addIconCount(this, costX, costY, 4603, firstCost);
            costX += (int)(this.contentWidth * 0.2f);
        }
        if (secondCost > 0) {
            TextDraw.addIconCount(this, costX, costY, 4602, secondCost);
            costX += (int)(this.contentWidth * 0.2f);
        }
        if (thirdCost > 0) {
            TextDraw.addIconCount(this, costX, costY, 4601, thirdCost);
        }
        this.addElement(new Icon(4869, this.contentWidth + this.contentWidth / 16, contentHeight / 2, false));
        // Starts with the name field focused, as action 100 does later.
        this.nameField.hovered = true;
    }
    
    @Override
    public final int handleInput() {
        final int action = super.handleInput();
        done: {
            if (this.state != 1) {
                if (this.nameTask != null) {
                    if (this.nameTask.isFinished()) {
                        String message;
                        // On failure the name is kept and nothing is charged. On success the three
                        // rename prices are deducted before the new name is stored, and the name
                        // used is the field's current text.
                        if (!this.nameTask.isReady()) {
                            message = StringTable.getString(131077);
                        }
                        else {
                            final String newName = this.nameField.getDisplayText();
                            final int recordId = this.petData.petId;
                            EventLog.deductCosts(ServiceConfig.dataSet.pets[recordId].renameCrownPrice, ServiceConfig.dataSet.pets[recordId].renameRubyPrice, ServiceConfig.dataSet.pets[recordId].renameSapphirePrice, "Renamed pet");
                            this.petData.name = newName;
                            message = StringTable.getString(1114115) + newName;
                        }
                        this.showDialog(new Dialog("", message, 4661, -1));
                        this.nameTask = null;
                        this.state = 1;
                    }
                    break done;
                }
                // The back key pops only when the close code is not also handled in this call, so
                // a single pop happens.
                if (action != 99 && KeyInput.isKeyReleased(4)) {
                    ScreenManager.pop();
                    break done;
                }
                dispatch: {
                    switch (action) {
                        case 99: {
                            ScreenManager.pop();
                            break dispatch;
                        }
                        case 98: {
                            final String enteredName = this.nameField.getDisplayText();
                            // Names over 10 characters show an error dialog and play a track
                            // through MusicPlayer instead of going on.
                            if (enteredName.length() > 10) {
                                this.showDialog(new Dialog("", StringTable.getString(1114114), 4661, -1));
                                MusicPlayer.switchTrack(48, 0, true, true);
                                MusicPlayer.setChannelParam(0, 2);
                                MusicPlayer.stopAll();
                                break dispatch;
                            }
                            // compareTo needs an exact, case-sensitive match, so an unchanged name
                            // leaves the screen open with nothing pushed.
                            if (enteredName.compareTo(this.petData.name) != 0) {
                                ScreenManager.push(new PetRenameScreen(this, this.pendingName = enteredName));
                                break dispatch;
                            }
                            break dispatch;
                        }
                        case 100: {
                            this.nameField.hovered = true;
                            break dispatch;
                        }
                    }
                }
                break done;
            }
            // Result shown: once the dialog is closed, leave every screen
            if (!this.isShowingDialog()) {
                while (!ScreenManager.isEmpty()) {
                    ScreenManager.pop();
                }
            }
        }
        return action;
    }
    
    @Override
    protected final void onChoice(final int choice) {
        // Choice 3 closes the open dialog; in state 1 that lets the next handleInput empty the
        // screen stack.
        if (choice == 3) {
            this.dismissDialog();
        }
    }
}
