/*
 * Confirmation screen for a pet rename: it shows a description, the given name, a back card and
 * two bottom cards. The left and back cards share action 99 and close the screen. The right card's
 * action 10 builds a rename request from the PetRenameScreen2 passed in, using that object's pet
 * and pendingName. It stores the request on that object and starts it, then logs the event and
 * pops.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.GameState;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;

public final class PetRenameScreen extends Screen
{

    String petName;
    PetRenameScreen2 petInfo;

    public PetRenameScreen( PetRenameScreen2 petInfo, String petName )
    {
        initLayoutWithTitle(StringTable.getString(1114112));
        MusicSequencer.switchTrack(48, 0, true, true);
        MusicSequencer.setCurrentVolume(0, 1);
        MusicSequencer.stopMusic();
        this.petName = petName;
        this.petInfo = petInfo;
        int centerX = designWidth / 2;

        // Description text
        addElement(new LabelButton(123, (int)(designHeight * 0.25F), designWidth - 246, (int)(designHeight * 0.25F),
            0, StringTable.getString(1114117), 1));
        // Pet name display
        addElement(new LabelButton(123, (int)(designHeight * 0.5F), designWidth - 246, (int)(designHeight * 0.25F), 0,
            this.petName, 0));
        // Back button
        AnimatedCard backButton = new AnimatedCard(false, 4662, designWidth, 0);
        AnimatedCard leftButton = new AnimatedCard(false, 4677, centerX - 123, designHeight * 7 / 8);
        AnimatedCard rightButton = new AnimatedCard(false, 4678, centerX + 123, designHeight * 7 / 8);
        backButton.setColor(1, 99);
        leftButton.setColor(1, 99);
        rightButton.setColor(1, 10);
        addElement(rightButton);
        addElement(leftButton);
        addElement(backButton);
    }

    @Override
    public final int handleInput()
    {
        int action = super.handleInput();
        if(action == 99 || KeyState.wasJustReleased(4))
        {
            ScreenManager.pop();
        }
        else if(action == 10)
        {
            PetRenameScreen2 info = this.petInfo;
            // The request is stored on petInfo because this screen pops right after starting it;
            // nothing here waits for the result.
            info.renameRequest = GameState.petService.renamePet(GameState.gameData.sessionId, info.pet.getPetId(), info.pet.getPetType(), info.pendingName);
            info.renameRequest.start3();
            CurrencyLedger.logEvent("Pet renamed");
            ScreenManager.pop();
        }
        return action;
    }
}
