/*
 * Provides a rename confirmation screen that shows a prompt and the given name, with confirm,
 * cancel and back buttons. Confirm reports 10: it builds a rename request from the owner's pet id,
 * slot and `pendingName`, stores the request in the owner's `namePrompt`, starts it, logs the
 * event and pops. Cancel, back (both 99) and a release of key 4 only pop. The shown name comes
 * from the constructor argument, while the request uses the owner's `pendingName`.
 */
package app.ui.hotel;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

public final class PetRenameScreen extends Screen2 {
    PetDetailScreen petOwner;
    String petName;

    public PetRenameScreen(PetDetailScreen petOwner, String pName) {
        super.initTitledPanel(StringTable.getString(1114112));
        MusicPlayer.switchTrack(48, 0, true, true);
        MusicPlayer.setChannelParam(0, 1);
        MusicPlayer.rewind();
        this.petName = pName;
        this.petOwner = petOwner;
        int wX = screenWidth >> 1;
        // The prompt and the name each take a quarter-height band, starting at 25% and 50% of the
        // screen height.
        TextButton newName = new TextButton(123, (int) ((float) screenHeight * 0.25f), screenWidth - 246, (int) ((float) screenHeight * 0.25f), 0, StringTable.getString(1114117), 1);
        super.addElement(newName);
        newName = new TextButton(123, (int) ((float) screenHeight * 0.5f), screenWidth - 246, (int) ((float) screenHeight * 0.25f), 0, this.petName, 0);
        super.addElement(newName);
        // back button in top right, cancel and confirm buttons below
        StateButton x2 = new StateButton(false, 4662, screenWidth, 0);
        StateButton cancelCook = new StateButton(false, 4677, wX - 123, (screenHeight * 7) / 8);
        StateButton startCook = new StateButton(false, 4678, wX + 123, (screenHeight * 7) / 8);
        x2.setPressedColor(1, 99);
        // Cancel shares code 99 with the back button, so both simply leave the screen.
        cancelCook.setPressedColor(1, 99);
        startCook.setPressedColor(1, 10);
        super.addElement(startCook);
        super.addElement(cancelCook);
        super.addElement(x2);
    }

    @Override
    public final int pollResult() {
        int state = super.pollResult();
        // Any exit path takes precedence, so confirm runs only when neither 99 nor a release of
        // key 4 occurred.
        if (state != 99 && !KeyInput.isReleased(4)) {
            if (state == 10) {
                // save rename and pop
                petOwner.namePrompt = ServiceConfig.petService.renamePet(ServiceConfig.serviceTable.petList,
                        petOwner.pet.getId(), petOwner.pet.getSlot(), petOwner.pendingName);
                // The request is kept on the owner, which outlives this popped screen.
                this.petOwner.namePrompt.start();
                CurrencyTracker.logEvent("Pet renamed");
                SceneManager.pop();
            }
        } else {
            SceneManager.pop();
        }
        return state;
    }
}
