/*
 * Shows a titled confirmation panel with a cancel button, a confirm button, a top-right corner
 * button and a centered message from the string table. pollResult takes the pressed code from the
 * base screen, closes the screen on code 99 or on a released back key, and then passes the code to
 * onStep. Code 10 starts a confirm request, completes achievement group 19 if it is still open,
 * shows a dialog and sets confirmed. Code 100 pops a scene.
 */
package app.ui.hotel;

import app.economy.ServiceConfig;
import app.loader.Achievement;
import app.loader.TaskRunner;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import c.a.a.a.d.KeyInput;

public final class ConfirmScreen extends Screen2 {
    /**
     * Starts false and becomes true only after code 10 has been handled in onStep.
     */
    public boolean confirmed;
    
    public ConfirmScreen() {
        this.initTitledPanel(StringTable.getString(917505));
        this.confirmed = false;
        // The two buttons share a row at three quarters of the screen height, with cancel at midX
        // - 82 and confirm at midX + 80.
        final int midX = ConfirmScreen.screenWidth / 2;
        final int buttonY = ConfirmScreen.screenHeight * 6 / 8;
        // Placed at x = screenWidth, y = 0, the top-right corner, and reports the same code 99 as
        // cancel.
        final StateButton quitButton = new StateButton(false, 4662, ConfirmScreen.screenWidth, 0);
        final StateButton cancelButton = new StateButton(false, 4677, midX - 82, buttonY);
        final StateButton confirmButton = new StateButton(false, 4678, midX + 80, buttonY);
        quitButton.setPressedColor(1, 99);
        cancelButton.setPressedColor(1, 99);
        // The confirm button reports code 10, which onStep turns into the confirm request.
        confirmButton.setStateColor(1, 10, 1320);
        this.addElement(confirmButton);
        this.addElement(cancelButton);
        this.addElement(quitButton);
        // The text box is inset by an eighth of the screen height on each side; for a height of
        // 480 the margin is 60, so the box is screenWidth - 120 wide and 240 tall.
        final int textMargin = ConfirmScreen.screenHeight / 8;
        final TextButton confirmText = new TextButton(textMargin, textMargin, ConfirmScreen.screenWidth - textMargin * 2, ConfirmScreen.screenHeight / 2, 0, StringTable.getString(917506), 1);
        confirmText.shadow = true;
        confirmText.centered = true;
        this.addElement(confirmText);
    }
    
    @Override
    public final int pollResult() {
        final int button = super.pollResult();
        // The back key counts only while this screen is the top of the SceneManager stack.
        if (button == 99 || (SceneManager.peek() == this && KeyInput.isReleased(4))) {
            SceneManager.pop();
        }
        // onStep receives every polled code and acts only on 10 and 100.
        this.onStep(button);
        return button;
    }
    
    @Override
    protected final void onStep(final int code) {
        switch (code) {
            case 10: {
                // The request is started at once and its result is not kept here.
                ServiceConfig.sbvService.sendConfirmRequest(ServiceConfig.serviceTable.userId, ServiceConfig.version).start();
                final Achievement[] groups = TaskRunner.getGroups();
                // The guard means finishGroup runs only while group 19 is incomplete, so a
                // repeated confirm does not finish it again.
                if (!TaskRunner.findGroup(groups[19].className).isComplete()) {
                    TaskRunner.finishGroup(groups[19].className);
                }
                // The dialog is shown on whichever scene is on top of the stack at this moment.
                SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(917507), 4661, 100, -1, -1));
                this.confirmed = true;
                break;
            }
            case 100: {
                SceneManager.pop();
                break;
            }
        }
    }
}
