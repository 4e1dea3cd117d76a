/*
 * Asks the user to confirm a pet name by showing a prompt and the name. The confirm button (code
 * 10) starts a naming request for the given PetRenameScreen2, stores the task in its nameTask,
 * logs the event and closes. The close and left buttons both report 99, which, like key 4, only
 * pops the screen.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

@SuppressWarnings("unused")
public final class PetRenameScreen extends Screen {
	PetRenameScreen2 pet;
	String petName;

	public PetRenameScreen(PetRenameScreen2 pet, String name) {
		initWithTitle(StringTable.getString(1114112));
		MusicPlayer.switchTrack(48, 0, true, true);
		MusicPlayer.setChannelParam(0, 1);
		MusicPlayer.stopAll();
		petName = name;
		this.pet = pet;
		int cx = contentWidth / 2;
		addElement(new TextButton(60, (int) (contentHeight * 0.25F), contentWidth - 120,
				(int) (contentHeight * 0.25F), 0, StringTable.getString(1114117), 1));
		addElement(new TextButton(60, (int) (contentHeight * 0.5F), contentWidth - 120,
				(int) (contentHeight * 0.25F), 0, petName, 0));
		TowerSprite closeBtn = new TowerSprite(false, 4662, contentWidth, 0);
		TowerSprite leftBtn = new TowerSprite(false, 4677, cx - 60, contentHeight * 7 / 8);
		TowerSprite rightBtn = new TowerSprite(false, 4678, cx + 60, contentHeight * 7 / 8);
		closeBtn.setColor(1, 99);
		leftBtn.setColor(1, 99);
		rightBtn.setColor(1, 10);
		addElement(rightBtn);
		addElement(leftBtn);
		addElement(closeBtn);
	}

	@Override
	public final int handleInput() {
		int result = super.handleInput();
		if (result != 99 && !KeyInput.isKeyReleased(4)) {
			if (result == 10) {
				PetRenameScreen2 target = pet;
				// The request sends the pet's x and lane with target.pendingName, so the caller
				// must set pendingName first; petName is only displayed here.
				target.nameTask = ServiceConfig.petService.createPetNameRequest(ServiceConfig.dataSet.sessionId,
						target.pet.getX(), target.pet.getLane(), target.pendingName);
				target.nameTask.start();
				CurrencyTracker.logEvent("Pet renamed");
				ScreenManager.pop();
			}
		} else {
			ScreenManager.pop();
		}
		return result;
	}
}
