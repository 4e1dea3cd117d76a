/*
 * Asks the player a yes/no question. The close and left buttons return 99, and the right button
 * returns CLAIM. handleInput pops the screen on 99 or a key-4 release, then forwards every result
 * to onResult. On CLAIM, onResult commits a session, completes device entry 19 if it is not
 * complete, shows a popup on the top screen and sets done. On DISMISS, it pops the screen.
 */
package app.ui.screen4;

import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.profile.SyncManager;
import app.profile.Trophy;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;

public final class WelcomeScreen extends Screen {
    public static final int CLAIM = 10;
    static final int DISMISS = 100;
    public boolean done;

    public WelcomeScreen() {
        super.initLayoutWithTitle(StringTable.getString(917505));
        this.done = false;
        int half = super.designWidth / 2;
        
        AnimatedCard closeButton = new AnimatedCard(false, 4662, super.designWidth, 0);
        AnimatedCard answerLeft = new AnimatedCard(false, 4677, half - 82, super.designHeight * 6 / 8);
        AnimatedCard answerRight = new AnimatedCard(false, 4678, half + 80, super.designHeight * 6 / 8);
        closeButton.setColor(1, 99);
        answerLeft.setColor(1, 99);
        // Gives the right button code 10, which is CLAIM.
        answerRight.setStyle(1, 10, 1320);
        super.addElement(answerRight);
        super.addElement(answerLeft);
        super.addElement(closeButton);

        int margin = super.designHeight / 8;
        LabelButton prompt = new LabelButton(margin, margin, super.designWidth - margin * 2, super.designHeight / 2, 0, StringTable.getString(917506), 1);
        prompt.filled = true;
        prompt.bordered = true;
        super.addElement(prompt);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        if(result == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }

        // Called for every result, so CLAIM is handled here in the same call that returned it.
        this.onResult(result);
        return result;
    }

    @Override
    protected final void onResult(int result) {
        switch(result) {
        case CLAIM:
           ServerConfig.sbvService.openSession(ServerConfig.gameData.profileId, ServerConfig.stateCode).commit();
           Trophy[] devices = SyncManager.getDevices();
           // The device entry at index 19 is completed only if its lookup is not already complete.
           if(!SyncManager.lookupDevice(devices[19].key).isComplete()) {
              SyncManager.completeDevice(devices[19].key);
           }

           // The popup is shown on whatever screen is on top of the stack. Its arguments include
           // 100, the DISMISS code handled below.
           ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(917507), 4661, 100, -1, -1));
           this.done = true;
           break;
        case DISMISS:
           ScreenManager.pop();
           break;
        default:
           break;
        }
    }
}
